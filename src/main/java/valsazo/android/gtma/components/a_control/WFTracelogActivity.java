/*
 * Shows the trace log of one workflow instance as a scrolling list. onCreate sets the layout,
 * toolbar and adapter, reads the workflow id and instance number from the launching intent, then
 * calls the workflow service asynchronously. The callback deserializes the returned rows into
 * wfTracelogs and refreshes the adapter. Each row is rendered by bindItemView as an end row, a
 * pending step or a completed step.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;

import java.util.ArrayList;

public class WFTracelogActivity extends BaseActivity {

	/**
	 * Intent extra keys; WorkFlow.wftracelog puts the id and instance number under these names
	 * before starting this activity.
	 */
	public static String EXTRA_WFTRACELOG_WFID = "gtma.wftracelog.wfid";
	public static String EXTRA_WFTRACELOG_WFINST = "gtma.wftracelog.wfinst";
	/**
	 * Stays null until the service call succeeds; the adapter's getCount treats null as an empty
	 * list, so the screen starts blank.
	 */
	ArrayList<WFTracelog> wfTracelogs;
	protected ListView listView;
	private BaseAdapter listAdapter;
	int wfinst;
	String wfid;
	
	private void initToolbar() {
		GTToolBar toolbar=(GTToolBar)findViewById(getLibRes().getToolBarWFTraceLogActivityResId());

		// 返回
		GTToolButton btnback = new GTToolButton(that);
		btnback.setText("返回");
		btnback.setIcon(getLibRes().getIconToolbarBackResId());
		btnback.setGtID("sys_back");
		btnback.setCategory(0);
		btnback.setDisplayMode(1);
		btnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing the activity is the whole back action; nothing is returned to the
				// caller.
				WFTracelogActivity.this.finish();
			}
		});

		toolbar.addButton(btnback);
	}
	
	/**
	 * Picks one of three row layouts. A step named "结束" is the end row. An empty AEND means the
	 * step is still pending. Any other value means the step is completed.
	 */
	public void bindItemView(View view,WFTracelog trobj){
		TextView tvstate=(TextView)view.findViewById(getLibRes().getTextViewStateWFTracelogActivityResId());
		TextView tvinfo=(TextView)view.findViewById(getLibRes().getTextViewInfoWFTracelogActivityResId());
		TextView tvoption=(TextView)view.findViewById(getLibRes().getTextViewOptionWFTracelogActivityResId());
		String overtime="";
		boolean  isEnd=trobj.getWPMC().equals("结束");
		if (!isEnd) {
			int i=0;
			// OVERTME is parsed leniently: null or non-numeric text leaves i at 0, so no overdue
			// suffix is added. Any nonzero number, for example "3", yields " 超期3天".
			String overtme=trobj.getOVERTME();
			if (overtme!=null) {
				try {
					i=Integer.parseInt(overtme.trim());
				} catch (NumberFormatException e) {
					// not a number: treated as not overdue
				}
			}
			if (i!=0) overtime=" 超期"+trobj.getOVERTME()+"天"; 
		}
		
		if (isEnd){
			//如果流程为结束状态，则没有流转状态，只显示“已结束”
			tvstate.setText("  ");
			tvinfo.setText("已结束");
			tvinfo.setEnabled(false);
		} else {
			//未结束有两种状态，一种处理完毕，一种正在处理，需要分开显示。
			if (trobj.getAEND().isEmpty()){
				tvstate.setText("●");
				tvstate.setEnabled(true);
				tvinfo.setText("当前    待["+trobj.getAWAITER()+"] "+trobj.getWPMC()+overtime);
				tvinfo.setEnabled(true);
			}else {
				tvstate.setText(trobj.getStateDirection());
				tvstate.setEnabled(true);
				// Keeps only the first 16 characters of AEND, so a completed row needs an AEND at
				// least that long or substring throws.
				tvinfo.setText(trobj.getAEND().substring(0, 16)+" ["+trobj.getAUSER()+"] 完成"+trobj.getWPMC()+trobj.getStateName()+overtime);
				tvinfo.setEnabled(false);
			}
		}
		
		//显示处理意见，没有意见的就不显示。
		if (isEnd || trobj.getOPINION()==null || trobj.getOPINION().isEmpty()){
			tvoption.setVisibility(View.GONE);
		}else{
			tvoption.setText("处理意见:"+trobj.getOPINION());
			tvoption.setVisibility(View.VISIBLE);
			tvoption.setTextIsSelectable(true);
			tvoption.setEnabled(true);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLibRes().getLayoutWFTraceLogActivityResId());
		
		initToolbar();
		
		listView =(ListView) findViewById(getLibRes().getListViewWFTraceLogActivityResId());
		listAdapter=new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				if (convertView == null) {
					LayoutInflater inflater = getLayoutInflater();
					view=inflater.inflate(getLibRes().getLayoutListItemWFTracelogActivityResId(), null);
				}else view=convertView;
				
				bindItemView(view,(WFTracelog) getItem(position));
				return view;
			}
			
			@Override
			public long getItemId(int position) {
				// Every row reports id 0.
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return wfTracelogs.get(position);
			}
			
			@Override
			public int getCount() {
				return wfTracelogs==null?0:wfTracelogs.size();
			}
		};

		listView.setAdapter(listAdapter);
		
		Intent intent=getIntent();
		wfid=intent.getStringExtra(EXTRA_WFTRACELOG_WFID);
		// Defaults to 0 when the extra is absent.
		wfinst=intent.getIntExtra(EXTRA_WFTRACELOG_WFINST, 0);

		ServiceParams params=new ServiceParams();
		params.put("sWFID", wfid);
		params.put("dWFINST", wfinst);
		
		ServiceCallback callback=new ServiceCallback() {
			
			@Override
			public void onServiceResult(String service, int serviceid, String method,
					ServiceResult result) {
				if (result.isSuccess()){
					// The TypeToken carries the full ArrayList<WFTracelog> type past generic
					// erasure, so Gson builds WFTracelog objects rather than generic maps.
					java.lang.reflect.Type type = new TypeToken<ArrayList<WFTracelog>>(){}.getType();
					wfTracelogs= (ArrayList<WFTracelog>) result.getValue(type);
				}
				// Runs on failure too; the list then keeps whatever it held before, which is empty
				// on first load.
				listAdapter.notifyDataSetChanged();
			}
		};
		
		// The result arrives later through the callback above, so wfTracelogs is still null when
		// onCreate returns.
		getService().invoke("N_WORKFLOW", 100214008, "getWFTracelogList", params, callback);
		
		that.getActionBar().setTitle("流程跟踪");
	}
}
