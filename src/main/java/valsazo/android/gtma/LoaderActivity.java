/*
 * Acts as a pass-through launch screen: it reads notification extras, copies the relevant ones
 * onto a new intent, starts FrameworkActivity and finishes at once. A UMID of 0 means a normal
 * launch, so nothing is forwarded.
 */
package valsazo.android.gtma;

import android.content.Intent;
import android.os.Bundle;

import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.util.GTLog;
import valsazo.android.gtma.lib.util.StringUtil;

public class LoaderActivity extends BaseActivity {
    final static String TAG = "LoaderActivity";

    public LoaderActivity() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int umid = getIntent().getIntExtra("NOTIFICATION_UMID", 0);
        String wfid = getIntent().getStringExtra("NOTIFICATION_WFID");
        int wfinst = getIntent().getIntExtra("NOTIFICATION_WFINST", 0);
        String key = getIntent().getStringExtra("NOTIFICATION_KEY");
        String xtid = getIntent().getStringExtra("NOTIFICATION_XTID");
        GTLog.write(TAG, "Component Name:" + getIntent().getComponent().getClassName());
        Intent tempIntent = new Intent();
        
        if (umid == 0) {
        	// 如果不是通过点击通知栏进入的本应用程序，则不做任何处理
        	GTLog.write(TAG, "start normally");
        } else {
        	GTLog.write(TAG, "start from notification bar with UMID:" + umid
        			+ " WFID:" + wfid
        			+ " WFINST:" + wfinst
        			+ " KEY:" + key);
        	// Workflow fields and the key go together only when there is a workflow id with a
        	// nonzero instance, or a non-empty key. An id without an instance forwards neither.
        	if ((!StringUtil.isEmpty(wfid) && wfinst != 0) 
        			 || !StringUtil.isEmpty(key)) {
        		// 仅处理工作流相关通知
				tempIntent.putExtra("NOTIFICATION_UMID", umid);
        		if (wfid != null)
        			tempIntent.putExtra("NOTIFICATION_WFID", wfid.trim());
				tempIntent.putExtra("NOTIFICATION_WFINST", wfinst);
        		if (key != null)
        			tempIntent.putExtra("NOTIFICATION_KEY", key.trim());
			}
        	// The XTID is forwarded whenever it is non-empty, separately from the workflow check.
        	if (!StringUtil.isEmpty(xtid))
				tempIntent.putExtra("NOTIFICATION_XTID", xtid);
        	
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing FrameworkActivity, which then receives
        // these extras as a new intent instead of starting another copy.
        tempIntent.setClass(this, FrameworkActivity.class);
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		startActivity(tempIntent);
        
        finish();
    }
}
