/*
 * Watches every activity in the app, counting started activities to tell when the app moves
 * between foreground and background, and calls VpnManager to log the VPN out and back in. While an
 * activity is resumed, a HomeKeyWatcher bound to it turns home and recent-apps presses into a VPN
 * logout and sets loggedOutByHome. The next move to the foreground then calls the listener's
 * onForeground, which logs in again. Separately, any stop while the screen is off logs out and may
 * mark a relogin for the next resume. serverInfo, set through setServerInfo, is passed to every
 * VPN call and is null until set.
 */
package valsazo.android.gtma;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import valsazo.android.gtma.lib.oacb.ServerInfo;
import valsazo.android.gtma.lib.push.BadgeUtil;
import valsazo.android.gtma.lib.service.ServiceEndpoint;

public class VpnLifecycleManager implements Application.ActivityLifecycleCallbacks {
    public static interface ForegroundListener {
        void onBackground(Activity activity);

        void onForeground(Activity activity);
    }

    private static VpnLifecycleManager instance;

    /**
     * Only the first call registers and sets the listener. Later calls return the same instance
     * and ignore their app argument.
     */
    public static VpnLifecycleManager install(Application app) {
        if (instance == null) {
            app.registerActivityLifecycleCallbacks(instance = new VpnLifecycleManager());
            instance.setListener(new ForegroundListener() {
                @Override
                public void onForeground(Activity activity) {
                    Log.e("GTMAlifecycle", "SwitchToForegrand doVpnLogin");
                    VpnManager.getInstance().loginVpn(activity, instance.serverInfo, 0);
                }

                @Override
                public void onBackground(final Activity activity) {
                    // Going to the background only logs here. Logouts come from the home-key
                    // callbacks and from the screen-off check in onActivityStopped.
                    Log.e("GTMAlifecycle", "SwitchToBackground doVpnLogout only on Home key");
                }
            });
        }
        return instance;
    }

    /**
     * Set when an activity stops while the screen is off and the VPN is active; the next resume
     * consumes it and logs in again.
     */
    private boolean reloginPending = false;
    /**
     * Started activities minus stopped ones. A change from 0 to 1 marks the foreground and a
     * change from 1 to 0 the background.
     */
    private int activityCount = 0;
    /**
     * Must be set before the first activity stops, because onActivityStopped calls it without a
     * null check. install sets it.
     */
    private ForegroundListener listener;
    private ServerInfo serverInfo;
    /**
     * Set by either home-key callback. Cleared on the next move to the foreground, whether or not
     * that move logged in.
     */
    private boolean loggedOutByHome = false;
    private HomeKeyWatcher homeListener = null;

    /**
     * A new watcher is made for each resume and bound to that activity. The field keeps only the
     * latest, so onActivityPaused must unregister it before the next resume replaces it.
     */
    private void startHomeListening(final Activity activity) {
        homeListener = new HomeKeyWatcher(activity);
        homeListener.setCallback(new HomeKeyWatcher.HomeKeyCallback() {
            @Override
            public void onRecentAppsPressed() {
                loggedOutByHome = true;
                Log.e("GTMAlifecycle", "doVpnLogout by Home Long press");
                VpnManager.getInstance().logoutVpn(activity, serverInfo);
            }

            @Override
            public void onHomePressed() {
                loggedOutByHome = true;
                Log.e("GTMAlifecycle", "doVpnLogout by Home");
                VpnManager.getInstance().logoutVpn(activity, serverInfo);
            }
        });
    }

    public void setListener(ForegroundListener listener) {
        this.listener = listener;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.e("GTMAlifecycle", "OnStarted:" + activityCount + ":" + activity.toString());
        // The comparison uses the value before the increment. With a count of 0 the test passes
        // and the count becomes 1, so only the first start of a run does this work.
        if (activityCount++ == 0) {
            if (loggedOutByHome) {
                listener.onForeground(activity);
            }
            ServiceEndpoint.get().setAppInBackground(false);
            // Cleared after the listener call, so one home press leads to at most one relogin.
            loggedOutByHome = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        startHomeListening(activity);
        homeListener.register();
        // The VPN is marked inactive before logging in, so the login starts from a logged-out
        // state.
        if (reloginPending) {
            reloginPending = false;
            VpnManager vpn = VpnManager.getInstance();
            vpn.setVpnActive(false);
            vpn.loginVpn(activity, instance.serverInfo, 0);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Relies on onActivityResumed having run first for this activity, which creates and
        // registers the watcher.
        homeListener.unregister();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.e("GTMAlifecycle", "OnStopped:" + activityCount + ":" + activity.getLocalClassName());
        // Decrements before comparing. With a count of 1 it becomes 0 and the background branch
        // runs.
        if (--activityCount == 0) {
            listener.onBackground(activity);
            ServiceEndpoint.get().setAppInBackground(true);
            String manufacturer = Build.MANUFACTURER;
            // The manufacturer check ignores case, so "Xiaomi" and "XIAOMI" both match.
            if (manufacturer.equalsIgnoreCase("xiaomi") || manufacturer.equalsIgnoreCase("oppo") || manufacturer.equalsIgnoreCase("samsung")) {

                // Any exception from this call is dropped, so the badge update below is still
                // scheduled.
                try {
                    com.xiaomi.mipush.sdk.l_2.o(activity.getApplicationContext());
                } catch (Exception ex) {
                }
                // The Handler binds to the calling thread's looper. The badge is set 500 ms later
                // on that thread.
                android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        BadgeUtil.setBadgeNumber(activity.getApplicationContext());
                    }
                }, 500);
            }
        }

        // Checked on every stop, not only the last one. A stop with the screen off always logs out,
        // and marks a relogin for the next resume if the VPN was active (logout clears that flag).
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        boolean screenOn = powerManager.isScreenOn();
        // A screen-off stop logs out whatever the activity count is, so even a stop that leaves
        // other activities started triggers it.
        if (!screenOn) {
            reloginPending = VpnManager.getInstance().isVpnActive();
            VpnManager.getInstance().logoutVpn(activity, serverInfo);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
