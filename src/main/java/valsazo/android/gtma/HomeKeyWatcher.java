/*
 * Turns the system's close-system-dialogs broadcast into home-key callbacks. A "reason" of
 * "homekey" calls onHomePressed and "recentapps" calls onRecentAppsPressed. Any non-null reason is
 * logged, whether or not a callback is set. register creates a new receiver and registers it on
 * the constructor's context, and unregister removes it. The callback can be set before or after
 * register. Until it is set, presses are only logged.
 */
package valsazo.android.gtma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import valsazo.android.gtma.lib.util.GTLog;

public class HomeKeyWatcher {
    public static interface HomeKeyCallback {
        void onRecentAppsPressed();

        void onHomePressed();
    }

    private Context context;
    private IntentFilter filter = null;
    private HomeKeyCallback callback = null;
    private HomeReceiver receiver = null;
        
       
    public HomeKeyWatcher(Context context){
        this.context=context;
    }

    private void handleCloseDialog(Context context, Intent intent){
        if(intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason=intent.getStringExtra("reason");
            if(reason!=null) {
                if (callback != null) {
                    if (reason.equals("homekey")) {
                        callback.onHomePressed();
                    } else if (reason.equals("recentapps")) {
                        callback.onRecentAppsPressed();
                    }
                }
                // The log runs for every non-null reason, including ones matching neither branch,
                // and even when no callback is set.
                GTLog.write("HomeListener","reason:" + reason);
            }
        }
    }
    
    public void setCallback(HomeKeyCallback c){
        this.callback=c;
    }

    class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleCloseDialog(context,intent);
        }
    }

    /**
     * Each call replaces the receiver field, so only the latest receiver can be unregistered. Pair
     * every register with an unregister.
     */
    public void register(){
        receiver=new HomeReceiver();
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(receiver, filter);
    }
    
    public void unregister(){
        // The null guard makes a second unregister, or one with no register before it, do nothing.
        if(receiver!=null) context.unregisterReceiver(receiver);
        receiver=null;
        filter=null;
    }
}
