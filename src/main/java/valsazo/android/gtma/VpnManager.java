/*
 * Starts and stops VPN sessions by sending intents to this app's own package, with action names
 * built from the server's VPN type in lower case. A single lazily created instance holds a flag
 * for whether a session is believed active. loginVpn toggles that flag, while logoutVpn clears it
 * and shows a toast.
 */
package valsazo.android.gtma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import valsazo.android.gtma.lib.oacb.ServerInfo;
import valsazo.android.gtma.lib.service.ServiceEndpoint;

@SuppressLint("DefaultLocale")
public class VpnManager {
    private static VpnManager instance = null;
    final String tmpDocDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GTMA/tmpdoc/";

    private boolean vpnActive = false;

    /**
     * Created lazily and not synchronized.
     */
    public static VpnManager getInstance() {
        if (instance == null) {
            instance = new VpnManager();
        }
        return instance;
    }

    public void loginVpn(Activity activity, ServerInfo serverInfo, int requestCode) {
        if (serverInfo == null) return;
        String vendor = serverInfo.getVpnType(activity);
        if (vendor == null) {
            return;
        }
        // Acts as a toggle: when the flag is already set it is only cleared and no intent is sent,
        // so a second call starts nothing.
        if (isVpnActive()) {
            setVpnActive(false);
        } else {
            setVpnActive(true);
            vendor = vendor.toLowerCase();
            Intent intent = new Intent();
            // A VPN type of "ABC" gives the action gtma.vpn.abc.login.action; the result returns
            // to the activity under requestCode.
            intent.setAction("gtma.vpn." + vendor + ".login.action");
            intent.setPackage(activity.getPackageName());
            intent.putExtra("gtma.vpn.action", "login");
            intent.putExtra("gtma.vpn.address", serverInfo.getVpnAddress());
            intent.putExtra("gtma.vpn.authtype", serverInfo.getVpnAuthType());
            intent.putExtra("gtma.vpn.username", serverInfo.getVpnUsername());
            intent.putExtra("gtma.vpn.password", serverInfo.getVpnPassword());
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void logoutVpn(Activity activity, ServerInfo serverInfo) {
        if (serverInfo == null) return;
        String vendor = serverInfo.getVpnType(activity);
        if (vendor == null) {
            return;
        }
        vendor = vendor.toLowerCase();
        Intent intent = new Intent();
        // Logout goes through startService rather than an activity, and the flag is cleared right
        // after the intent is sent, without waiting for the service.
        intent.setAction("gtma.vpn." + vendor + ".logout.action");
        intent.setPackage(activity.getPackageName());
        activity.startService(intent);
        setVpnActive(false);
        Toast.makeText(activity, ServiceEndpoint.get().getAppTitle(activity)+ "已转入后台运行，VPN连接已断开", Toast.LENGTH_LONG).show();
    }

    public boolean isVpnActive() {
        return vpnActive;
    }

    public void updateServerInfo(Context context, ServerInfo ci) {
        Context applicationContext = context.getApplicationContext();
        // Applies only when the application object is a GTApplication; otherwise the server info
        // is dropped without notice.
        if (applicationContext instanceof GTApplication) {
            VpnLifecycleManager.install((GTApplication) applicationContext).setServerInfo(ci);
        }
    }

    public void setVpnActive(boolean vpnActive) {
        this.vpnActive = vpnActive;
    }
}
