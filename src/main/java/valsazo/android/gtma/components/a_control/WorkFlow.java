/*
 * Client-side helpers that drive workflow actions on a record. Each action method sends the
 * workflow id and instance number to a named service method and reads the returned WorkFlowResult
 * in its callback. A workflow-level failure either shows the error as a toast or opens a
 * WFSelectDialog listing possible steps, tagged with a request code so the calling fragment can
 * tell the dialogs apart. Successful submit and pullback calls show a confirmation through
 * showWorkflowOK and hand the first returned step to a WorkFlowCallback. wftracelog validates the
 * ids and opens the trace list screen.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import valsazo.android.gtma.lib.base.BaseInfoFragment;
import valsazo.android.gtma.lib.oacb.BaseFragment;
import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;

public class WorkFlow {
	
	/**
	 * Compared case-insensitively with the result's error message. A match is not shown as an
	 * error; the step dialog opens instead with the countersign flag set.
	 */
	public static String WORKFLOW_COUNTERSIGN="等待其他人会签";
	/**
	 * Sent as sCLYJ by deliver, dispatch, return and submitEx. Submit and pullback send an empty
	 * sCLYJ instead.
	 */
	public static String WORKFLOW_SELECTIVE_OPERATION="选择性流程处理";
	
	/**
	 * workflow request code.
	 */
	public static final int REQUEST_WORKFLOW_SUBMIT_DIALOG = 1001;
	/**
	 * Each action passes its own code to showDialog, so dialog results can be matched to the
	 * action that opened them.
	 */
	public static final int REQUEST_WORKFLOW_RETURN_DIALOG = 1002;
	public static final int REQUEST_WORKFLOW_PULLBACK_DIALOG = 1003;
	public static final int REQUEST_WORKFLOW_DELIVER_DIALOG = 1004;
	public static final int REQUEST_WORKFLOW_DISPATCH_DIALOG = 1005;
	public static final int REQUEST_WORKFLOW_COMMENT_DIALOG = 1006;
	
	/**
	 * show Workflow OK
	 * @param activity
	 * @param action
	 * @param wpid_cur
	 * @param wpid_next
	 * @param wpmc_next
	 * @param awaiters_next
	 */
	public static void showWorkflowOK(Context activity,String action,
			String wpid_cur,String wpid_next,String wpmc_next,String awaiters_next){
		// Three message forms. Pullback ("撤回") gets a fixed text. Handover ("转交") adds an awaiter
		// line only when awaiters are present. Every other action reports either the countersign
		// wait or the next step.
		if (action.equalsIgnoreCase("撤回")){
			Toast.makeText(activity, "流程撤回成功！", Toast.LENGTH_SHORT).show();
		}else if (action.equalsIgnoreCase("转交")){
			Toast.makeText(activity, "流程转交成功！"+
					((awaiters_next==null || awaiters_next.isEmpty())?"":"\n待处理人:"+awaiters_next), 
					Toast.LENGTH_SHORT).show();
		}else{
			// The next step id is compared case-insensitively with the current one, and equality
			// means the step stays put for countersigning. Example: action "提交", current "A", next
			// "B", name "X" and no awaiters give "流程提交成功！\n下一步骤:X".
			Toast.makeText(activity, 
					"流程"+action+"成功！\n"+
					(wpid_next.equalsIgnoreCase(wpid_cur) ? 
							"等待其他人会签:"+awaiters_next :
								"下一步骤:"+wpmc_next+
									((awaiters_next==null || awaiters_next.isEmpty())?"":"\n待处理人:"+awaiters_next)
					), 
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Requests a delivery with no next step or awaiter chosen. A workflow-level failure that
	 * carries step choices opens the WFDeliver selection dialog. If the service reports success
	 * outright, this callback does nothing further.
	 */
	public void wfdeliver(final BaseFragment fragmentCaller,String service,int serviceid,final String wfid,final String wpid,final int wfinst) {
		ServiceParams params = new ServiceParams();
		params.put("sWFID", wfid);
		params.put("dWFINST", wfinst);
		params.put("sNextWPID", "");
		params.put("sNextAwaiter", "");
		params.put("sCLYJ", WORKFLOW_SELECTIVE_OPERATION);
		
		ServiceCallback callback=new ServiceCallback() {
			
			@Override
			public void onServiceResult(String service, int serviceid, String method,
					ServiceResult result) {
				// Two levels of success: result.isSuccess covers the service call itself, and
				// wfresult.isSuccess covers the workflow action. A failed call is dropped silently
				// here.
				if (result.isSuccess()){
					WorkFlowResult wfresult=result.getValue(WorkFlowResult.class);
					
					String errmsg=wfresult.getErrorMessage();
					if (!wfresult.isSuccess()) {
						// The countersign flag is worked out before the error check, so the
						// countersign message falls through to the dialog instead of being
						// toasted.
						boolean iscountersign=errmsg!=null && errmsg.equalsIgnoreCase(WORKFLOW_COUNTERSIGN);
						if (errmsg!=null && !errmsg.isEmpty() && !iscountersign) {
							Toast.makeText(fragmentCaller.getActivity(), errmsg, Toast.LENGTH_SHORT).show();
							return;
						}
						
						// Only a null list stops here; an empty list still opens the dialog with
						// nothing to choose.
						if (wfresult.getWFProcs()==null){
							Toast.makeText(fragmentCaller.getActivity(), "没有可选择的下步事务", Toast.LENGTH_SHORT).show();
							return;
						}else{
							fragmentCaller.showDialog(WFSelectDialog.get(fragmentCaller.getLibRes(), "WFDeliver",
									wfresult.getWFProcs(), service, serviceid, 
									wfid, wfinst, wpid, "",iscountersign), REQUEST_WORKFLOW_DELIVER_DIALOG);
						}
					}
				}
			}
		};
		
		fragmentCaller.getService().invoke(service, serviceid, "WFDeliver", params, callback);
	}
	
	/**
	 * Same flow as wfdeliver but for a BaseInfoFragment. Before the dialog opens, the returned
	 * step that matches the current wpid is marked.
	 */
	public void wfdispatch(final BaseInfoFragment fragmentCaller,String service,int serviceid,final String wfid,final String wpid,final int wfinst) {
		ServiceParams params = new ServiceParams();
		params.put("sWFID", wfid);
		params.put("dWFINST", wfinst);
		params.put("sNextWPID", "");
		params.put("sNextAwaiter", "");
		params.put("sCLYJ", WORKFLOW_SELECTIVE_OPERATION);
		
		ServiceCallback callback=new ServiceCallback() {
			
			@Override
			public void onServiceResult(String service, int serviceid, String method,
					ServiceResult result) {
				if (result.isSuccess()){
					WorkFlowResult wfresult=result.getValue(WorkFlowResult.class);
					
					String errmsg=wfresult.getErrorMessage();
					if (!wfresult.isSuccess()) {
						boolean iscountersign=errmsg!=null && errmsg.equalsIgnoreCase(WORKFLOW_COUNTERSIGN);
						if (errmsg!=null && !errmsg.isEmpty() && !iscountersign) {
							Toast.makeText(fragmentCaller.getActivity(), errmsg, Toast.LENGTH_SHORT).show();
							return;
						}
						
						if (wfresult.getWFProcs()==null){
							Toast.makeText(fragmentCaller.getActivity(), "没有可选择的下步事务", Toast.LENGTH_SHORT).show();
							return;
						}else{
							// Only the first step whose WPID matches case-insensitively is marked.
							// If none matches, no step is marked.
							for (WorkFlowProc proc : wfresult.getWFProcs()) {
								if (proc.getWPID().equalsIgnoreCase(wpid)){
									proc.setCurWP(true);
									break;
								}
							}
							fragmentCaller.showDialog(WFSelectDialog.get(fragmentCaller.getLibRes(), "WFDispatch",
									wfresult.getWFProcs(), service, serviceid, 
									wfid, wfinst, wpid, "",iscountersign), REQUEST_WORKFLOW_DISPATCH_DIALOG);
						}
					}
				}
			}
		};
		
		fragmentCaller.getService().invoke(service, serviceid, "WFDispatch", params, callback);
	}
	
	/**
	 * Called after a successful submit or pullback with the first step the service returned.
	 */
	public interface WorkFlowCallback {
		void onAfterAction(WorkFlowProc selectedProc);
	}
	
	/**
	 * Unlike the other actions, sends only the id, instance and an empty sCLYJ, without next-step
	 * fields.
	 */
	public void wfpullback(final BaseFragment fragmentCaller,String service,int serviceid,final String wfid,final String wpid,final int wfinst,final WorkFlowCallback callback) {
		ServiceParams params = new ServiceParams();
		params.put("sWFID", wfid);
		params.put("dWFINST", wfinst);
		params.put("sCLYJ", "");
		
		ServiceCallback iservicecallback=new ServiceCallback() {
			
			@Override
			public void onServiceResult(String service, int serviceid, String method,
					ServiceResult result) {
				if (result.isSuccess()){
					WorkFlowResult wfresult=result.getValue(WorkFlowResult.class);
					
					String errmsg=wfresult.getErrorMessage();
					if (!wfresult.isSuccess()) {
						boolean iscountersign=errmsg!=null && errmsg.equalsIgnoreCase(WORKFLOW_COUNTERSIGN);
						if (errmsg!=null && !errmsg.isEmpty() && !iscountersign) {
							Toast.makeText(fragmentCaller.getActivity(), errmsg, Toast.LENGTH_SHORT).show();
							return;
						}
						
						if (wfresult.getWFProcs()==null){
							Toast.makeText(fragmentCaller.getActivity(), "没有可选择的下步事务", Toast.LENGTH_SHORT).show();
							return;
						}else{
							fragmentCaller.showDialog(WFSelectDialog.get(fragmentCaller.getLibRes(), "WFPullback",
									wfresult.getWFProcs(), service, serviceid, 
									wfid, wfinst, wpid, "",iscountersign), REQUEST_WORKFLOW_PULLBACK_DIALOG);
						}
					}else if (callback!=null){
						WorkFlowProc proc=wfresult.getWFProcs().get(0);
						showWorkflowOK(fragmentCaller.getActivity(),"撤回",wpid,proc.getWPID(),proc.getWPNAME(),proc.getUserNames());
						callback.onAfterAction(proc);
					}
				}
			}
		};
		
		fragmentCaller.getService().invoke(service, serviceid, "WFPullback", params, iservicecallback);
	}

	/**
	 * Identical to wfdeliver except for the WFReturn method name, the dialog key and the return
	 * request code.
	 */
	public void wfreturn(final BaseFragment fragmentCaller,String service,int serviceid,final String wfid,final String wpid,final int wfinst) {
		ServiceParams params = new ServiceParams();
		params.put("sWFID", wfid);
		params.put("dWFINST", wfinst);
		params.put("sNextWPID", "");
		params.put("sNextAwaiter", "");
		params.put("sCLYJ", WORKFLOW_SELECTIVE_OPERATION);
		
		ServiceCallback iservicecallback=new ServiceCallback() {
			
			@Override
			public void onServiceResult(String service, int serviceid, String method,
					ServiceResult result) {
				if (result.isSuccess()){
					WorkFlowResult wfresult=result.getValue(WorkFlowResult.class);
					
					String errmsg=wfresult.getErrorMessage();
					if (!wfresult.isSuccess()) {
						boolean iscountersign=errmsg!=null && errmsg.equalsIgnoreCase(WORKFLOW_COUNTERSIGN);
						if (errmsg!=null && !errmsg.isEmpty() && !iscountersign) {
							Toast.makeText(fragmentCaller.getActivity(), errmsg, Toast.LENGTH_SHORT).show();
							return;
						}
						
						if (wfresult.getWFProcs()==null){
							Toast.makeText(fragmentCaller.getActivity(), "没有可选择的下步事务", Toast.LENGTH_SHORT).show();
							return;
						}else{
							fragmentCaller.showDialog(WFSelectDialog.get(fragmentCaller.getLibRes(), "WFReturn",
									wfresult.getWFProcs(), service, serviceid, 
									wfid, wfinst, wpid, "",iscountersign), REQUEST_WORKFLOW_RETURN_DIALOG);
						}
					}
				}
			}
		};
		
		fragmentCaller.getService().invoke(service, serviceid, "WFReturn", params, iservicecallback);
	}

	/**
	 * Note the parameter order: wfinst comes before wpid here, while the other action methods take
	 * wpid first.
	 */
	public void wfsubmit(final BaseFragment fragmentCaller,String service,int serviceid,final String wfid,final int wfinst,final String wpid, final WorkFlowCallback callback) {
		ServiceParams params = new ServiceParams();
		params.put("sWFID", wfid);
		params.put("dWFINST", wfinst);
		params.put("sNextWPID", "");
		params.put("sNextAwaiter", "");
		params.put("sCLYJ", "");
		
		ServiceCallback iservicecallback=new ServiceCallback() {
			
			@Override
			public void onServiceResult(String service, int serviceid, String method,
					ServiceResult result) {
				if (result.isSuccess()){
					WorkFlowResult wfresult=result.getValue(WorkFlowResult.class);
					
					String errmsg=wfresult.getErrorMessage();
					if (!wfresult.isSuccess()) {
						boolean iscountersign=errmsg!=null && errmsg.equalsIgnoreCase(WORKFLOW_COUNTERSIGN);
						if (errmsg!=null && !errmsg.isEmpty() && !iscountersign) {
							Toast.makeText(fragmentCaller.getActivity(), errmsg, Toast.LENGTH_SHORT).show();
							return;
						}
						
						if (wfresult.getWFProcs()==null){
							Toast.makeText(fragmentCaller.getActivity(), "没有可选择的下步事务", Toast.LENGTH_SHORT).show();
							return;
						}else{
							fragmentCaller.showDialog(WFSelectDialog.get(fragmentCaller.getLibRes(), "WFSubmit",
									wfresult.getWFProcs(), service, serviceid, 
									wfid, wfinst, wpid, "",iscountersign), REQUEST_WORKFLOW_SUBMIT_DIALOG);
						}
					}else if (callback!=null){
						// Success path mirrors wfpullback, reporting the action as "提交".
						WorkFlowProc proc=wfresult.getWFProcs().get(0);
						showWorkflowOK(fragmentCaller.getActivity(),"提交",wpid,proc.getWPID(),proc.getWPNAME(),proc.getUserNames());
						callback.onAfterAction(proc);
					}
				}
			}
		};
		fragmentCaller.getService().invoke(service, serviceid, "WFSubmit", params, iservicecallback);
	}
	
	/**
	 * Sends the selective-operation marker and takes no callback, so a direct success shows no
	 * confirmation. A failure opens the same WFSubmit dialog and uses the same request code as
	 * wfsubmit.
	 */
	public void wfsubmitEx(final BaseFragment fragmentCaller,String service,int serviceid,final String wfid,final String wpid,final int wfinst) {
		ServiceParams params = new ServiceParams();
		params.put("sWFID", wfid);
		params.put("dWFINST", wfinst);
		params.put("sNextWPID", "");
		params.put("sNextAwaiter", "");
		params.put("sCLYJ", WORKFLOW_SELECTIVE_OPERATION);
		
		ServiceCallback iservicecallback=new ServiceCallback() {
			
			@Override
			public void onServiceResult(String service, int serviceid, String method,
					ServiceResult result) {
				if (result.isSuccess()){
					WorkFlowResult wfresult=result.getValue(WorkFlowResult.class);
					
					String errmsg=wfresult.getErrorMessage();
					if (!wfresult.isSuccess()) {
						boolean iscountersign=errmsg!=null && errmsg.equalsIgnoreCase(WORKFLOW_COUNTERSIGN);
						if (errmsg!=null && !errmsg.isEmpty() && !iscountersign) {
							Toast.makeText(fragmentCaller.getActivity(), errmsg, Toast.LENGTH_SHORT).show();
							return;
						}
						
						if (wfresult.getWFProcs()==null){
							Toast.makeText(fragmentCaller.getActivity(), "没有可选择的下步事务", Toast.LENGTH_SHORT).show();
							return;
						}else{
							fragmentCaller.showDialog(WFSelectDialog.get(fragmentCaller.getLibRes(), "WFSubmit",
									wfresult.getWFProcs(), service, serviceid, 
									wfid, wfinst, wpid, "",iscountersign), REQUEST_WORKFLOW_SUBMIT_DIALOG);
						}
					}
				}
			}
		};
		fragmentCaller.getService().invoke(service, serviceid, "WFSubmit", params, iservicecallback);
	}
	
	public void wftracelog(final BaseFragment fragmentCaller,final String wfid,final int wfinst) {
		// Rejects a null or empty id and any instance number of 0 or below. 0 is also the value
		// the trace screen would read if the extra were missing.
		if (wfid==null || wfid.isEmpty() || wfinst <= 0){
			Toast.makeText(fragmentCaller.getActivity(), "无效的工作流号或工作流实例号", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The extras are keyed by the trace activity's own constants, so both sides agree on the
		// names.
		Intent intent=new Intent();
		intent.putExtra(WFTracelogActivity.EXTRA_WFTRACELOG_WFID, wfid);
		intent.putExtra(WFTracelogActivity.EXTRA_WFTRACELOG_WFINST, wfinst);
		intent.setClass(fragmentCaller.getActivity(), WFTracelogActivity.class);

		fragmentCaller.getActivity().startActivity(intent);
	}
}
