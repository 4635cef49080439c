/*
 * Provides a base fragment that shows one record (Info) taken from an InfoLab list and lets the
 * user view, create, copy, edit, save and delete it, and run its workflow actions from a toolbar.
 * onCreate finds the record by the key argument. onCreateView inflates a shell layout plus the
 * subclass layout, builds the toolbar and calls updateUI, and onResume binds the record into the
 * views. The record's state field decides which toolbar buttons, menu items and views are shown: 0
 * is viewing, 1 is a new unsaved record and 2 is editing a saved one. setState changes that state
 * and tells the host activity through Callbacks, while save, delete, new, copy and workflow calls
 * finish asynchronously and update the record, the UI and the host in their callbacks.
 */
package valsazo.android.gtma.lib.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebSettings;

import valsazo.android.gtma.components.a_control.GTDocList;
import valsazo.android.gtma.components.a_control.GTToolBar;
import valsazo.android.gtma.components.a_control.GTToolButton;
import valsazo.android.gtma.components.a_control.GTWFTraceList;
import valsazo.android.gtma.components.a_control.GTWebViewTBS;
import valsazo.android.gtma.components.a_control.WorkFlow;
import valsazo.android.gtma.components.a_control.WorkFlowProc;
import valsazo.android.gtma.lib.doc.DocUtil;
import valsazo.android.gtma.lib.doc.IDoc;
import valsazo.android.gtma.lib.doc.IDocEditable;
import valsazo.android.gtma.lib.oacb.BaseFragment;
import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.oacb.MacIntent;
import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;
import valsazo.android.gtma.lib.util.MessageDialog;
import valsazo.android.gtma.lib.util.StringUtil;
import valsazo.android.gtma.lib.util.YesNo;
import valsazo.android.gtma.lib.workflow.FieldRight;
import valsazo.android.gtma.lib.workflow.WorkFlowRights;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses supply the record accessors, the owning InfoLab, their own layout, view setup and
 * data binding. The host activity must implement Callbacks, because it is cast to that type on
 * attach and whenever the reference is missing.
 */
public abstract class BaseInfoFragment extends BaseFragment {
	/**
	 * onStateChanged receives true when the record is in viewing state (0). onHandled is called
	 * when this fragment is done with the record: a new record was cancelled, the record was
	 * deleted, or a workflow step moved it away from the current user.
	 */
	public interface Callbacks {
		boolean onBack(); 
		void onStateChanged(boolean viewing);
		void onNewInfo(Info info);
		void onSavedInfo(Info info);
		void onSavedInfo(Info info, boolean runtimeWorkflow);
		void onHandled(Info info);
		void setCurFragment(BaseInfoFragment curFragment);
	}

	/**
	 * setArguments sets this flag to true, so the first onResume binds data even when the record
	 * is new or being edited; the flag is cleared after that bind.
	 */
	static final String ARGUMENT_NEED_TO_BINDDATA = "gtma.info.need_to_binddata";

	/**
	 * The view mode only chooses between lineSummary and lineDetail while the record is in viewing
	 * state; in any other state the detail line is always shown.
	 */
	protected static final int VIEW_MODE_SUMMARY = 0;
	protected static final int VIEW_MODE_DETAIL = 1;

	GTToolBar toolbar;
	protected View vRoot;
	protected int viewMode = VIEW_MODE_SUMMARY;

	private Callbacks callbacks;
	/**
	 * Subclasses may assign these in initInfoView; updateUI skips whichever one is null.
	 */
	protected View lineSummary = null;
	protected View lineDetail = null;
	/**
	 * Kept so setState can refresh the save and cancel items without waiting for the system to
	 * prepare the menu again.
	 */
	private Menu menu;

	GTDocList gtDocList = null;
	GTWFTraceList gtWFTraceList = null;
	protected GTWebViewTBS webView;
	/**
	 * Map from a view's tag string to that view, used to apply workflow field rights. It is filled
	 * once from vRoot on first use, so views added afterwards are not in it.
	 */
	private HashMap<String,View> tagedControls;
	/**
	 * False until the first onResume completes; used to replay the visibility hint once.
	 */
	private boolean isFragmentInitialized = false;
	
	/**
	 * 进入编辑状态时保存原记录的值，用户取消编辑时用于恢复。
	 */
	private Info oldInfo = null;
	
	/**
	 * Read from the activity intent in onCreateView. Values 2 and 5 open the record directly in
	 * editing state, and 5 also makes cancel finish the activity without asking.
	 */
	protected int infoAction;
	/**
	 * 打开明细(子表)记录的请求码
	 */
	private final int REQUEST_INFOMX = 1621;

	abstract protected Info getInfo();
	abstract protected void setInfo(Info info);
	/**
	 * 当前信息(Info)所属的列表数据类
	 */
	abstract protected InfoLab<? extends Info> getInfoLab();
	abstract protected int getLayoutInfoFragmentResId();
	abstract protected void initInfoView();
	abstract protected void bindData();

	/**
	 * Hook run whenever a detail activity started with REQUEST_INFOMX returns, whatever its result
	 * code.
	 */
	protected void onReturnFromMXInfo() {
		
	}
	/**
	 * Chooses the non-scrolling shell; it is only consulted when there is no map view and the
	 * fragment is not web-only.
	 */
	protected boolean isNoScrollView() {
		return false;
	}
	protected boolean isWebViewOnly() {
		return false;
	}

	public boolean isPromptToCancelEdit() {
		return true;
	}
	
	@Override
	protected GTToolBar getToolbar() {
		return toolbar;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Shell layouts are tried in a fixed order: map, web-only, no-scroll, then the scrolling
		// info layout. Only the last one looks up the attachment list and the workflow trace list,
		// so in the other shells both fields stay null and every later use of them is skipped.
		if (this.hasMapView())
			vRoot = inflater.inflate(getLibRes().getLayoutMapFragmentResId(), container, false);
		else if (isWebViewOnly())
			vRoot = inflater.inflate(getLibRes().getLayoutWebFragmentResId(), container, false);
		else if(this.isNoScrollView()){
			vRoot = inflater.inflate(getLibRes().getLayoutNoScrollFragmentResId(), container, false);
		}else{
			vRoot=inflater.inflate(getLibRes().getLayoutInfoFragmentResId(), container, false);
			if (isShowDocList())
				gtDocList = (GTDocList) vRoot.findViewById(getLibRes().getGTDocListResId());
			if (isShowWFTraceList()) {
				gtWFTraceList = (GTWFTraceList) vRoot.findViewById(getLibRes().getGTWFTraceListResId());
				// A click on a document in the trace list opens that document through DocUtil.
				gtWFTraceList.setiWFTListener(new GTWFTraceList.IWFTListener() {
					@Override
					public boolean OnDocClick(int i) {
						DocUtil docUtil = new DocUtil(BaseInfoFragment.this);
						docUtil.view(i);
						return false;
					}
				});
			}
		}
		
		// In web-only mode no subclass layout is inflated; the web view already in the shell is
		// used instead. In every other mode the subclass layout goes into the shell's container.
		ViewGroup vgContainer = (ViewGroup) vRoot.findViewById(getLibRes().getInfoFragmentContainerResId());
		if (this.isWebViewOnly()) {
			webView = (GTWebViewTBS) vRoot.findViewById(getLibRes().getWebViewWebFragmentResId());
		} else
			inflater.inflate(getLayoutInfoFragmentResId(), vgContainer);

		// A header layout id of 0 means none; a non-zero id is inflated into the shell's condition
		// container.
		int iLayoutHeaderInfoFragmentResId = getLayoutHeaderInfoFragmentResId();
		if (iLayoutHeaderInfoFragmentResId != 0)
		{
			vgContainer = (ViewGroup) vRoot.findViewById(getLibRes().getFragmentConditionContainerResId());
			inflater.inflate(iLayoutHeaderInfoFragmentResId, vgContainer);
		}
		
		// The toolbar must exist before updateUI runs, because updateUI calls
		// onPrepareToolbarState, which finds buttons by their IDs.
		initToolbar();
		initInfoView();
		initUserOption();	//添加用户自定义的控制
		
		// setState(2) also clones the record into oldInfo so that cancelling can restore it, but
		// the state itself only changes if the fragment is currently visible to the user.
		infoAction = getActivity().getIntent().getIntExtra("gtma.info.action", 0);
		if (infoAction == 2 || infoAction == 5) {
			setState(2);
		}
		// A record that is new or being edited is always shown in detail mode.
		if (getInfo() != null && getInfo().state != 0) {
			viewMode = VIEW_MODE_DETAIL;
		}

		updateUI();

		return vRoot;
	}

	protected int getLayoutHeaderInfoFragmentResId() {
		return 0;
	}
	
	protected boolean isShowDocList() {
		return true;
	}

	protected boolean isShowWFTraceList() {
		return true;
	}

	/**
	 * Replaces the container's layout params with LinearLayout params copied from the old ones and
	 * with all margins set to zero. This assumes the container is a FrameLayout inside a
	 * LinearLayout. Weight 1 lets a web or map container take the remaining height.
	 */
	public void clearModelMargin() {
		ViewGroup v = (FrameLayout) vRoot.findViewById(getLibRes().getInfoFragmentContainerResId());
		ViewGroup.LayoutParams p = v.getLayoutParams();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(p);
		lp.setMargins(0, 0, 0, 0);
		if (isWebViewOnly() || hasMapView())
			lp.weight = 1;
		v.setLayoutParams(lp);
	}

	// 将包含WebView的ScrollView设置为软件绘制
	private void setScrollViewLayerTypeToSoftware() {
		// Walks up from the web view through its parents, switches the first ScrollView found to
		// software drawing and stops. If no ScrollView is found, the loop ends at the root, whose
		// parent is not a View.
		View view = webView;
		while (view != null) {
			view = (View) view.getParent();
			if (view instanceof ScrollView) {
				view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				break;
			}
		}
	}

	@Override
	public void initToolbar() {
		// Every button gets a gtID that onPrepareToolbarState uses to show, hide, enable or number
		// it. Back, submit, attach and new use display mode 1; the remaining buttons use display
		// mode 2.
		toolbar = (GTToolBar) vRoot.findViewById(getLibRes().getToolBarResId());

		GTToolButton b;
		//返回
		b = new GTToolButton(getActivity());
		b.setText(translate("返回", true));
		b.setIcon(getLibRes().getIconToolbarBackResId());
		b.setGtID("sys_back");
		b.setCategory(0);
		b.setDisplayMode(1);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The host may handle back itself by returning true from onBack; otherwise the
				// activity's normal back handling runs.
				if (!getCallbacks().onBack())
					getHostActivity().onBackPressed();
			}
		});
		toolbar.addButton(b);
		
		//提交
		b = new GTToolButton(getActivity());
		b.setText(translate("提交", true));
		b.setIcon(getLibRes().getIconToolbarSubmitResId());
		b.setGtID("sys_wf_submit");
		b.setCategory(0);
		b.setDisplayMode(1);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onWFSubmit();
			}
		});
		toolbar.addButton(b);

		//附件
		b = new GTToolButton(getActivity());
		b.setText(translate("附件", true));
		b.setIcon(getLibRes().getIconToolbarDocResId());
		b.setGtID("sys_doc_attach");
		b.setCategory(0);
		b.setDisplayMode(1);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The record is cast to IDoc without a check; this is only reached when the button
				// is visible, which onPrepareToolbarState allows only for IDoc records. Editable
				// documents pass their own permission, and all others pass 0.
				IDoc info = (IDoc) getInfo();
				DocUtil docUtil = new DocUtil(BaseInfoFragment.this);
				if (info instanceof IDocEditable) {
					docUtil.view(info,
							((IDocEditable) info).getDocPermission());
				} else
					docUtil.view(info, 0);
			}
		});
		toolbar.addButton(b);
		//新建
		b = new GTToolButton(getActivity());
		b.setText(translate("新建", true));
		b.setIcon(getLibRes().getIconToolbarNewResId());
		b.setGtID("sys_new");
		b.setCategory(0);
		b.setDisplayMode(1);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onNew();
			}
		});
		toolbar.addButton(b);

		//退回
		b = new GTToolButton(getActivity());
		b.setText(translate("退回", true));
		b.setIcon(getLibRes().getIconToolbarReturnResId());
		b.setGtID("sys_wf_return");
		b.setCategory(0);
		b.setDisplayMode(2);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onWFReturn();
			}
		});
		toolbar.addButton(b);
		
		//转即提交
		b = new GTToolButton(getActivity());
		// Uses the same label as the plain submit button but has its own ID and icon and calls
		// onWFSubmitEx.
		b.setText(translate("提交", true));
		b.setIcon(getLibRes().getIconToolbarSubmitExResId());
		b.setGtID("sys_wf_submitex");
		b.setCategory(0);
		b.setDisplayMode(2);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onWFSubmitEx();
			}
		});
		toolbar.addButton(b);
		
		//撤回
		b = new GTToolButton(getActivity());
		b.setText(translate("撤回", true));
		b.setIcon(getLibRes().getIconToolbarPullbackResId());
		b.setGtID("sys_wf_pullback");
		b.setCategory(0);
		b.setDisplayMode(2);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onWFPullback();
			}
		});
		toolbar.addButton(b);

		//转交
		b = new GTToolButton(getActivity());
		b.setText(translate("转交", true));
		b.setIcon(getLibRes().getIconToolbarDeliverResId());
		b.setGtID("sys_wf_deliver");
		b.setCategory(0);
		b.setDisplayMode(2);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onWFDeliver();
			}
		});
		toolbar.addButton(b);

		//调度
		b = new GTToolButton(getActivity());
		b.setText(translate("调度", true));
		b.setIcon(getLibRes().getIconToolbarDispatchResId());
		b.setGtID("sys_wf_dispatch");
		b.setCategory(0);
		b.setDisplayMode(2);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onWFDispatch();
			}
		});
		toolbar.addButton(b);

		//流程跟踪
		b = new GTToolButton(getActivity());
		b.setText(translate("流程跟踪", true));
		b.setIcon(getLibRes().getIconToolbarTraceLogResId());
		b.setGtID("sys_wf_tracelog");
		b.setCategory(0);
		b.setDisplayMode(2);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onWFTraceLog();
			}
		});
		toolbar.addButton(b);
		//评论
		b = new GTToolButton(getActivity());
		b.setText(translate("评论", true));
		//新界面资源有评论图标，否则使用流程跟踪图标
		if (getLibRes() instanceof ILibRes.ILibRes4)
			b.setIcon(getLibRes().getIconToolbarCommentResId());
		else
			b.setIcon(getLibRes().getIconToolbarTraceLogResId());
		b.setGtID("sys_wf_comment");
		b.setCategory(0);
		b.setDisplayMode(2);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onWFComment();
			}
		});
		toolbar.addButton(b);
		//复制
		b = new GTToolButton(getActivity());
		b.setText(translate("复制", true));
		b.setIcon(getLibRes().getIconToolbarCopyResId());
		b.setGtID("sys_copy");
		b.setCategory(0);
		b.setDisplayMode(2);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCopy();
			}
		});
		toolbar.addButton(b);
		//编辑
		b = new GTToolButton(getActivity());
		b.setText(translate("编辑", true));
		b.setIcon(getLibRes().getIconToolbarEditResId());
		b.setGtID("sys_edit");
		b.setCategory(0);
		b.setDisplayMode(2);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onEdit();
			}
		});
		toolbar.addButton(b);
		//删除
		b = new GTToolButton(getActivity());
		b.setText(translate("删除", true));
		b.setIcon(getLibRes().getIconToolbarDeleteResId());
		b.setGtID("sys_delete");
		b.setCategory(0);
		b.setDisplayMode(2);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onDelete();
			}
		});
		toolbar.addButton(b);
	}

	/**
	 * Fetches the host again if onDetach has cleared the reference, so code that runs after an
	 * asynchronous call can still reach the host while it is attached.
	 */
	private Callbacks getCallbacks() {
		if (callbacks == null) {
			callbacks = (Callbacks) getHostActivity();
		}
		return callbacks;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callbacks = (Callbacks) getHostActivity();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	@Override
	public void onDestroyView() {
		// Before super runs, the web view is loaded with an empty page, its history is cleared,
		// and it is removed from its parent and destroyed, so no page keeps running after the view
		// hierarchy is gone.
		if (webView != null) {
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This check comes before the result-code check, so the hook also runs when the detail
		// activity was cancelled.
		if(requestCode == REQUEST_INFOMX) {
			onReturnFromMXInfo();
		}
		if (resultCode != Activity.RESULT_OK)
			return;
		// Request codes 1001 to 1005 all return the next workflow step's ID, name, a "myself" flag
		// and the new rights as intent extras, and all of them go to workflowOK.
		if (requestCode == 1001 || requestCode == 1002
				|| requestCode == 1003 || requestCode == 1004
				|| requestCode == 1005) {
			workflowOK(data.getStringExtra("WORKFLOW_NEXT_WPID"),
					data.getStringExtra("WORKFLOW_NEXT_WPNAME"),
					data.getBooleanExtra("WORKFLOW_NEXT_MYSELF", false),
					(WorkFlowRights) data.getSerializableExtra("WORKFLOW_WFRIGHTS"));
		} else if (requestCode == 1101) {
			//附件
			onPrepareToolbarState();
			if (gtDocList != null)
				gtDocList.view(getInfo().getDOCGRPID(), getHostActivity(), true);
		} else if (requestCode == 1006) {
			// Code 1006 is the comment screen started by onWFComment; a comment changes the trace,
			// so the trace list is reloaded with the force flag set.
			if (gtWFTraceList != null)
				gtWFTraceList.view(getInfo().getWFID(), getInfo().getWFINST(), true);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The record is resolved before any view is created, so onCreateView and updateUI can read
		// its state.
		String key = getArguments().getString("gtma.info.key");
		Info info = getInfoLab().getInfoByKey(key);
		setInfo(info);

		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle args = getArguments();
		// The first resume after setArguments always binds. After that, binding happens only in
		// viewing state, so returning to the fragment while a record is new or being edited does
		// not overwrite the user's unsaved input with the stored values.
		if (args.getBoolean(ARGUMENT_NEED_TO_BINDDATA)) {
			bindData();
			args.putBoolean(ARGUMENT_NEED_TO_BINDDATA, false);
		} else if (getInfo() != null && getInfo().state != 2 && getInfo().state != 1) {
			bindData();
		}
		// If the fragment was already visible before its first resume, the visibility handling
		// below is replayed once now that the views exist.
		if (!isFragmentInitialized && getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
		isFragmentInitialized = true;
		
	}
	@Override
	public void setArguments(Bundle args) {
		// The args must not be null; the flag is written into the caller's bundle before the
		// framework stores it.
		args.putBoolean(ARGUMENT_NEED_TO_BINDDATA, true);
		super.setArguments(args);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// When the fragment becomes visible, it tells the host its state and that it is now the
		// current fragment, shows any return opinion and marks an unread workflow item as read.
		if (isVisibleToUser) {
			if (callbacks == null) {
				callbacks = (Callbacks) getHostActivity();
			}
			if (callbacks != null) {
				if (getInfo() != null) {
					callbacks.onStateChanged(getInfo().state == 0);
				}
				callbacks.setCurFragment(this);
			}

			// 提示退回意见
			if (getInfo() != null) {
				String strACTNAME = getInfo().getACTNAME();
				// A step name ending in the arrow marks a returned step. The dialog appears only
				// when the opinion, last user and last step name are all present, and the message
				// starts with the first 16 characters of RTIME.
				if (!StringUtil.isEmpty(strACTNAME) && strACTNAME.endsWith("↑")) {	//退回
					String strOPINION = getInfo().getOPINION();
					String strLASTUSER = getInfo().getLASTUSER();
					String strLASTWPNAME = getInfo().getLASTWPNAME();
					if (!StringUtil.isEmpty(strOPINION) && !StringUtil.isEmpty(strLASTUSER) && !StringUtil.isEmpty(strLASTWPNAME)) {
						String strMSG = getInfo().getRTIME().substring(0, 16) + " " + strLASTUSER + " " + strLASTWPNAME + "退回\n退回意见：\n" + strOPINION;
						MessageDialog.show(getActivity(), "流程退回", translate(strMSG));
					}
				}
			}

			if (getInfo() != null && getInfoLab().isWorkflow()) {
				// 标记已读
				if (getInfo().getWFREAD() != null && (getInfo().getWFREAD()).equalsIgnoreCase("N")) {
					ServiceParams request = new ServiceParams();
					request.put("sWFID", getInfo().getWFID());
					request.put("dWFINST", getInfo().getWFINST());
					request.put("sRead", "Y");
					getService().invoke("N_MODEL", 100210066, "setWFRead", request,
							new ServiceCallback() {
								@Override
								public void onServiceResult(String macId, int requestCode, String methodName, ServiceResult result) {
									if (result.isSuccess()) {
										getInfo().setWFREAD("Y");
									}
								}
							});
				}
			}
		}
	}

	protected void setWebViewForApp(boolean wideViewPort) {
		// Only applies in web-only mode with a live web view. true gives a wide viewport with
		// overview mode and normal layout; false turns both off and uses single-column layout.
		if (isWebViewOnly()) {
			if (webView != null) {
				WebSettings settings = webView.getSettings();
				if (wideViewPort) {
					settings.setUseWideViewPort(true);
					settings.setLoadWithOverviewMode(true);
					settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				} else {
					settings.setUseWideViewPort(false);
					settings.setLoadWithOverviewMode(false);
					settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				}
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(getLibRes().getMenuEditResId(), menu);
		// Stored so that setState can call onPrepareOptionsMenu directly.
		this.menu = menu;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (getInfo() != null) {
			// Save and cancel are visible only while the record is new (1) or being edited (2).
			// With no record, the items keep their visibility from the menu resource.
			menu.findItem(getLibRes().getMenuItemSaveResId()).setVisible(
					getInfo().state == 1 ||
					getInfo().state == 2);
			menu.findItem(getLibRes().getMenuItemCancelResId()).setVisible(
					getInfo().state == 1 || 
					getInfo().state == 2);
		}
	}

	@Override
	public void onPrepareToolbarState() {
		//工作流按钮
		if (getInfoLab().isWorkflow() && getInfo() != null) {
			// Submit is also offered for a new record (state 1), because onWFSubmit saves it
			// first. Every other workflow action requires viewing state and its own right, and
			// deliver and dispatch also require the InfoLab to allow them. Trace log needs only
			// viewing state.
			setToolButtonVisible("sys_wf_submit", (getInfo().state == 0 && getInfo().getWFRights().CanSubmit()) || getInfo().state == 1);
			setToolButtonVisible("sys_wf_submitex", getInfo().getWFRights().CanSubmit() && getInfo().state == 0);
			setToolButtonVisible("sys_wf_return", getInfo().getWFRights().CanReturn()&& getInfo().state == 0);
			setToolButtonVisible("sys_wf_pullback", getInfo().state == 0 && getInfo().getWFRights().CanPullback());
			setToolButtonVisible("sys_wf_deliver", getInfo().state == 0 && getInfoLab().isCanDeliver() && getInfo().getWFRights().CanDeliver());
			setToolButtonVisible("sys_wf_dispatch", getInfo().state == 0 && getInfoLab().isCanDispatch() && getInfo().getWFRights().CanDispatch());
			setToolButtonVisible("sys_wf_tracelog", getInfo().state == 0);
			setToolButtonVisible("sys_wf_comment", getInfo().state == 0 && getInfo().getWFRights().CanComment());
		} else {
			setToolButtonVisible("sys_wf_submit", false);
			setToolButtonVisible("sys_wf_submitex", false);
			setToolButtonVisible("sys_wf_return", false);
			setToolButtonVisible("sys_wf_pullback", false);
			setToolButtonVisible("sys_wf_deliver", false);
			setToolButtonVisible("sys_wf_dispatch", false);
			setToolButtonVisible("sys_wf_tracelog", false);
			setToolButtonVisible("sys_wf_comment", false);
		}
		//资料
		if (getInfo() != null && getInfo() instanceof IDoc) {
			//有附件选项
			setToolButtonVisible("sys_doc_attach", true);
			IDoc doc = (IDoc) getInfo();
			// The attachment button is disabled only for a non-editable document with no
			// attachments in viewing state. For example, with FJS 0 and state 2 it stays enabled.
			// The count is shown in both branches.
			if (!(doc instanceof IDocEditable) && doc.getFJS() == 0 && getInfo().state == 0) {
				setToolButtonEnabled("sys_doc_attach", false);
				setToolButtonNum("sys_doc_attach", doc.getFJS());
			} else {
				setToolButtonEnabled("sys_doc_attach", true);
				setToolButtonNum("sys_doc_attach", doc.getFJS());
			}
		} else {
			//无附件选项
			setToolButtonVisible("sys_doc_attach", false);
		}
		if (getInfo() != null) {
			// Because && binds tighter than ||, new and copy require insert rights, or a detail
			// list whose master record is editable, and in both cases viewing state. Edit and
			// delete need the matching workflow right or the same detail-list condition.
			setToolButtonVisible("sys_new", (getInfoLab().isCanInsert() || getInfoLab().isDetailInfoLab() && getInfoLab().isMasterInfoCanEdit()) && getInfo().state == 0);
			setToolButtonVisible("sys_copy", (getInfoLab().isCanInsert() || getInfoLab().isDetailInfoLab() && getInfoLab().isMasterInfoCanEdit()) && getInfo().state == 0);
			setToolButtonVisible("sys_edit", ((getInfo().getWFRights() != null && getInfo().getWFRights().isCanEdit()) || (getInfoLab().isDetailInfoLab() && getInfoLab().isMasterInfoCanEdit()))  && getInfo().state == 0);
			setToolButtonVisible("sys_delete", ((getInfo().getWFRights() != null &&  getInfo().getWFRights().isCanDelete()) || (getInfoLab().isDetailInfoLab() && getInfoLab().isMasterInfoCanEdit())) && getInfo().state == 0);
		} else {
			// With no record, only the new button can appear, and only when the InfoLab allows
			// inserts.
			setToolButtonVisible("sys_new", getInfoLab().isCanInsert());
			setToolButtonVisible("sys_copy", false);
			setToolButtonVisible("sys_edit", false);
			setToolButtonVisible("sys_delete", false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == getLibRes().getMenuItemCancelResId()) {
			return onCancel();
		} else if (itemId == getLibRes().getMenuItemSaveResId()) {
			return onSave();
		}
		return super.onOptionsItemSelected(item);
	}
	//注意，取消的问题，第一种记录没有保存(state 1)
	//第二种，记录已经保存过，处于编辑态(state 2)
	protected boolean onCancel() {
		if (infoAction == 5) {
			this.cancelEdit();
			getHostActivity().finish();
			return true;
		}
		if (isPromptToCancelEdit()) {
			new YesNo(getActivity()).show("提示", "放弃正在编辑的数据吗？", new YesNo.OnChoiceListener() {
				public void onYes() {
					cancelEdit();
				}
				public void onNo() {
				}
			});
			return true;
		} else {
			cancelEdit();
			return true;
		}
	}

	public void cancelEdit() {
		// A new record (state 1) was never saved, so it is handed back to the host through
		// onHandled.
		if (getInfo().state == 1) {
			handled();
		} else if (getInfo().state == 2) {
			// Restores the snapshot without replacing the object that the InfoLab holds. The old
			// copy is bound into the views, the live object is put back, and storeData copies the
			// restored view values into it. Without a snapshot, the views are simply rebound from
			// the current record. States other than 1 and 2 do nothing.
			if (oldInfo != null) {
				Info infoOld = getInfo();
				setInfo(oldInfo);
				bindData();
				setInfo(infoOld);
				storeData();
				oldInfo = null;
			} else {
				bindData();
			}
			setState(0);
		}
	}

	/**
	 * The default does nothing; subclasses copy values from their views into the record here.
	 */
	protected void storeData() {
	}
	
	protected boolean onSave() {
		storeData();	//将数据更新到INFO中去
		// Returns true at once, before the save completes. On result state 0, the InfoLab's entry
		// is replaced by the returned record, the views are rebound, the record goes back to
		// viewing and the host is told with runtimeWorkflow false. Result states 1 and 2 show the
		// server message and leave the record in edit; any other result state is ignored.
		getInfoLab().saveInfo(getService(), getInfo(), new InfoLab.AfterDataChange() {
			public void onAfterDataChange(Info info) {
				switch (info.getStateMessage().getState()) {
				case 0:
					getInfoLab().replace(getInfo(), info);
					setInfo(info);
					bindData();
					setState(0);
					Toast.makeText(getActivity(), "数据保存成功！", Toast.LENGTH_SHORT).show();
					
					getCallbacks();
					if (callbacks != null)
						callbacks.onSavedInfo(info, false);
					break;
				case 1:
				case 2:
					Toast.makeText(getActivity(), translate(info.getStateMessage().getMessage()), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		return true;
	}
	
	protected boolean onWFSubmit() {
		// 若是新记录，则分两步。1. 先保存记录 2. 再启动工作流
		if (getInfo().state == 0) {
			// 检查字段权限，如果不能为空的字段，则此处拒绝主模组的数据提交
			if (isFieldRightNullOK()) {
				WorkFlow wf = new WorkFlow();
				wf.wfsubmit(this, getInfoLab().getServiceMacId(), getInfoLab().getServiceMdId(),
						getInfo().getWFID(), getInfo().getWFINST(), getInfo().getWPID(),
						new WorkFlow.WorkFlowCallback() {
							public void onAfterAction(WorkFlowProc wfp) {
								workflowOK(wfp.getWPID(), wfp.getWPNAME(), wfp.isMyself(), wfp.getWFRights());
							}
						});
			}
		} else if (getInfo().state == 1) {
			// A new record is saved first. After a successful save it is checked and submitted,
			// and the host hears about it with runtimeWorkflow true only after the workflow step
			// returns.
			storeData();
			getInfoLab().saveInfo(getService(), getInfo(), new InfoLab.AfterDataChange() {
				public void onAfterDataChange(Info info) {
					switch (info.getStateMessage().getState()) {
					case 0:
						getInfoLab().replace(getInfo(), info);
						setInfo(info);
						bindData();
						setState(0);
						Toast.makeText(getActivity(), "数据保存成功！", Toast.LENGTH_SHORT).show();
						// 检查字段权限，如果不能为空的字段，则此处拒绝主模组的数据提交（有启走工作流时）
						if (isFieldRightNullOK()) {
							WorkFlow wf = new WorkFlow();
							wf.wfsubmit(BaseInfoFragment.this, getInfoLab().getServiceMacId(), getInfoLab().getServiceMdId(),
									getInfo().getWFID(), getInfo().getWFINST(), getInfo().getWPID(),
									new WorkFlow.WorkFlowCallback() {
										public void onAfterAction(WorkFlowProc wfp) {
											workflowOK(wfp.getWPID(), wfp.getWPNAME(), wfp.isMyself(), wfp.getWFRights());
											// 工作流提交成功后，再通知主界面
											getCallbacks();
											if (callbacks != null)
												callbacks.onSavedInfo(getInfo(), true);
										}
									});
						}
						break;
					case 1:
					case 2:
						Toast.makeText(getActivity(), translate(info.getStateMessage().getMessage()), Toast.LENGTH_SHORT).show();
						break;
					// Result state 4 accepts the saved record and shows it like a success, along
					// with the server message, but does not start the workflow.
					case 4:
						getInfoLab().replace(getInfo(), info);
						setInfo(info);
						bindData();
						setState(0);
						Toast.makeText(getActivity(), translate(info.getStateMessage().getMessage()), Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
		}
		return true;
	}
	
	//退回
	protected boolean onWFReturn() {
		WorkFlow wf = new WorkFlow();
		wf.wfreturn(this, getInfoLab().getServiceMacId(), getInfoLab().getServiceMdId(),
				getInfo().getWFID(), getInfo().getWPID(), getInfo().getWFINST());
		return true;
	}

	protected boolean onWFDeliver() {
		WorkFlow wf = new WorkFlow();
		wf.wfdeliver(this, getInfoLab().getServiceMacId(), getInfoLab().getServiceMdId(),
				getInfo().getWFID(), getInfo().getWPID(), getInfo().getWFINST());
		return true;
	}

	protected boolean onWFDispatch() {
		WorkFlow wf = new WorkFlow();
		wf.wfdispatch(this, getInfoLab().getServiceMacId(), getInfoLab().getServiceMdId(),
				getInfo().getWFID(), getInfo().getWPID(), getInfo().getWFINST());
		return true;
	}
	
	//撤回
	protected boolean onWFPullback() {
		WorkFlow wf = new WorkFlow();
		wf.wfpullback(this, getInfoLab().getServiceMacId(),
				getInfoLab().getServiceMdId(), getInfo().getWFID(),
				getInfo().getWPID(), getInfo().getWFINST(),
				new WorkFlow.WorkFlowCallback() {
					public void onAfterAction(WorkFlowProc wfp) {
						workflowOK(wfp.getWPID(), wfp.getWPNAME(),
								wfp.isMyself(), wfp.getWFRights());
					}
				});
		return true;
	}
	
	// 检查字段权限，如果不能为空的字段，则此处拒绝主模组的数据提交
	private boolean isFieldRightNullOK() {
		if (isFieldRight()) {
			for (FieldRight fieldRight: getInfo().getWFRights().getFieldRights()) {
				View control = tagedControls.get(fieldRight.getCtrlName());
				if (control != null && !fieldRight.isNULLABLE() && 
						control instanceof EditText) {
					if (StringUtil.isEmpty(((EditText) control).getText().toString())) {
						Toast.makeText(getActivity(), translate(fieldRight.getCtrlDesc() + "不允许为空！"), Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
		}
		return true;
	}
	
	//转即提交
	protected boolean onWFSubmitEx() {
		// 检查字段权限，如果不能为空的字段，则此处拒绝主模组的数据提交
		if (isFieldRightNullOK()) {
			WorkFlow wf = new WorkFlow();
			wf.wfsubmitEx(this, getInfoLab().getServiceMacId(), getInfoLab().getServiceMdId(),
					getInfo().getWFID(), getInfo().getWPID(), getInfo().getWFINST());
		}
		return true;
	}

	protected boolean onWFTraceLog() {
		// There is nothing to trace without a record; the method still reports the action as
		// handled.
		if (getInfo() == null)
			return true;

		WorkFlow wf = new WorkFlow();
		wf.wftracelog(this, getInfo().getWFID(), getInfo().getWFINST());
		return true;
	}
	
	protected boolean onWFComment() {
		MacIntent intent = new MacIntent(101271008, null);
		intent.putExtra("sWFID", getInfo().getWFID());
		intent.putExtra("dWFINST", getInfo().getWFINST());
		// Request code 1006 makes onActivityResult reload the trace list after the comment screen
		// returns.
		startMacActivityForResult(intent, 1006);
		return true;
	}

	protected boolean onCopy() {
		// The current record is stored in the InfoLab before the copy starts; the new record is
		// handed to the host through onNewInfo.
		getInfoLab().setInfoBeforeNewCopy(getInfo());
		
		getInfoLab().copyInfo(getService(), getInfo(), new InfoLab.AfterDataChange() {
			public void onAfterDataChange(Info info) {
				callbacks.onNewInfo(info);
			}
		});
		return true;
	}

	protected boolean onEdit() {
		// setState(2) snapshots the record into oldInfo before editing starts.
		viewMode = VIEW_MODE_DETAIL;
		setState(2);
		return true;
	}

	protected boolean onNew() {
		getInfoLab().setInfoBeforeNewCopy(getInfo());
		
		getInfoLab().newInfo(getService(), new InfoLab.AfterDataChange() {
			public void onAfterDataChange(Info info) {
				callbacks.onNewInfo(info);
			}
		});
		return true;
	}

	protected void handled() {
		getCallbacks().onHandled(getInfo());
	}	
	
	protected boolean onDelete() {
		// Deletion runs only after confirmation. On success, the InfoLab's stored record is
		// cleared and the host is told through onHandled; on failure, the server message is shown.
		new YesNo(getActivity()).show("提示", "删除当前记录吗？", new YesNo.OnChoiceListener() {
			public void onYes() {
				getInfoLab().deleteInfo(getService(), getInfo(), new InfoLab.AfterDataChange() {
					public void onAfterDataChange(Info info) {
						FragmentActivity activity = getActivity();
						if (info.getStateMessage().getState() == 0) {
							getInfoLab().setInfoBeforeNewCopy(null);
							handled();
						    Toast.makeText(activity, "数据删除成功！", Toast.LENGTH_SHORT).show();
						} else {
						    Toast.makeText(activity, translate(info.getStateMessage().getMessage()), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			public void onNo() {
			}
		});
		return true;
	}

	public void setKey(String key) {
		// A null key clears the record. The views are rebound only when the fragment is visible;
		// otherwise binding waits for a later onResume.
		if (key == null)
			setInfo(null);
		else
			setInfo(getInfoLab().getInfoByKey(key));
		if (isVisible()) {
			bindData();
			updateUI();
		}
	}

	@Override
	public void updateUI() {

		// Field rights change enabled state only when the record is not in viewing state, while
		// their visibility is applied in every state. A control is enabled only when its field
		// right is enabled and not read-only.
		if (isFieldRight()) {
			for (FieldRight fieldRight: getInfo().getWFRights().getFieldRights()) {
				View control = tagedControls.get(fieldRight.getCtrlName());
				if (control != null) {
					if (getInfo().state != 0)
						control.setEnabled(fieldRight.isEnabled() && !fieldRight.isReadOnly());
					if (fieldRight.isVisible())	
						control.setVisibility(View.VISIBLE);
					else
						control.setVisibility(View.GONE);
				}
			}
		}
		
		onPrepareToolbarState();
		Info info = getInfo();
		if (info != null) {
			if (info.state == 0) {
				setTextViewStyle(vRoot, true);
				if (viewMode == VIEW_MODE_DETAIL) {
					if (lineDetail != null)
						lineDetail.setVisibility(View.VISIBLE);
					if (lineSummary != null)
						lineSummary.setVisibility(View.GONE);
				} else if (viewMode == VIEW_MODE_SUMMARY) {
					if (lineDetail != null)
						lineDetail.setVisibility(View.GONE);
					if (lineSummary != null)
						lineSummary.setVisibility(View.VISIBLE);
				}
			} else {
				setTextViewStyle(vRoot, false);
				if (lineDetail != null)
					lineDetail.setVisibility(View.VISIBLE);
				if (lineSummary != null)
					lineSummary.setVisibility(View.GONE);
			}

			// The attachment and trace lists are refreshed without the force flag here; result
			// handlers and workflowOK pass true instead.
			if (gtDocList != null && getInfo() instanceof IDoc)
				gtDocList.view(getInfo().getDOCGRPID(), getHostActivity(), false);
			if (gtWFTraceList != null && getInfoLab() != null
					&& getInfoLab().isWorkflow()) {
				gtWFTraceList.view(getInfo().getWFID(), getInfo().getWFINST(), false);
			}
		}
	}
	
	private boolean isFieldRight() {
		// Calling getTagedControls here builds the tag map on first use. It is evaluated last, so
		// the view tree is only scanned when the record actually has field rights.
		return getInfoLab().isWorkflow() &&
				getInfo() != null &&
				getInfo().getWFRights() != null &&
				getInfo().getWFRights().getFieldRights() != null &&
				getInfo().getWFRights().getFieldRights().size() > 0 &&
				!getTagedControls().isEmpty();
	}
	
	private HashMap<String, View> getTagedControls() {
		if (tagedControls == null) {
			tagedControls = new HashMap<String, View>();
			searchTagedControls(vRoot);
		}
		return tagedControls;
	}

	@SuppressLint("DefaultLocale")
	private void searchTagedControls(View view) {
		if (view.getTag() != null) {
			tagedControls.put(view.getTag().toString(), view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			int count = viewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				searchTagedControls(viewGroup.getChildAt(i));
			}
		}
	}
	
	protected void workflowOK(String wpid, String wpName, boolean myself, WorkFlowRights wfRights) {
		// If the next step still belongs to the current user and rights came back, the record is
		// updated in place and the views are refreshed. Otherwise, including when wfRights is
		// null, the record leaves this user: the InfoLab's stored record is cleared and the host
		// gets onHandled.
		if (myself && wfRights != null) {
			Info info = getInfo();
			info.setWPID(wpid);
			info.setWPNAME(wpName);
			info.setWFRights(wfRights);
			bindData();
			updateUI();

			//刷新流程跟踪记录
			if (gtWFTraceList != null)
				gtWFTraceList.view(info.getWFID(), info.getWFINST(), true);
		} else {
			getInfoLab().setInfoBeforeNewCopy(null);
			handled();
		}
	}

	public void setState(int state) {
		// The snapshot is taken even when the fragment is hidden, but the state, menu, host and UI
		// change only when it is visible. For example, setState(2) on a hidden page fills oldInfo
		// and leaves state at 0.
		if (state == 2)
			oldInfo = (Info) getInfo().clone();

		if (getUserVisibleHint()) {
			getInfo().state = state;
			if (menu != null)
				onPrepareOptionsMenu(menu);
			
			if (callbacks == null)
				callbacks = (Callbacks) getHostActivity();
			if (callbacks != null)
				callbacks.onStateChanged(getInfo().state == 0);
			updateUI();
		}
	}
	//由子类重写，返回明细页的InfoLab
	protected InfoLab<? extends Info>getMXInfoLab(String spageid){
		// Returning null means the page has no detail list, and the two detail methods below then
		// do nothing.
		return null;
	}
	//打开选中的明细记录
	protected void onMXInfoSelected(String spageid,Info info){
		// The detail InfoLab is loaded with the master record's detail list for this page and
		// marked as a detail list. Editing is allowed when the master's workflow rights allow it.
		// A record in state 1 is opened by the fixed new-record key instead of its own key.
		InfoLab<? extends Info> cinfoLab=getMXInfoLab(spageid);
		if(cinfoLab!=null){
			((InfoLab<Info>) cinfoLab).setInfos((ArrayList<Info>) getInfo().getMXInfos(spageid));
			cinfoLab.setDetailInfoLab(true);
			cinfoLab.setMasterInfoCanEdit(getInfo().getWFRights()!=null && getInfo().getWFRights().isCanEdit());
			MacIntent intent = new MacIntent(getActivity().getIntent());
			intent.setModuleName(null);
			intent.setPageId(spageid);
			
			if(info.state == 1)
				intent.setInfoKey("*新记录*");
			else
				intent.setInfoKey(info.key());
			intent.setInfoListMode(cinfoLab.getListMode());
			startMacActivityForResult(intent, REQUEST_INFOMX);
		}

	}
	//新增明细记录
	protected void onNewMXInfo(String spageid){
		// A new detail record is created through the detail InfoLab, and only once it exists is
		// the detail page opened with the new-record key.
		InfoLab<? extends Info> cinfoLab=getMXInfoLab(spageid);
		if(cinfoLab != null){
			((InfoLab<Info>) cinfoLab).setInfos((ArrayList<Info>) getInfo().getMXInfos(spageid));
			cinfoLab.newInfo(getService(), new InfoLab.AfterDataChange() {
				public void onAfterDataChange(Info info) {
					MacIntent intent = new MacIntent(getActivity().getIntent());
					intent.setPageId(spageid);
					intent.setModuleName(null);
					intent.setInfoKey("*新记录*");
					startMacActivityForResult(intent, REQUEST_INFOMX);
				}
			});
		}
	}

}
