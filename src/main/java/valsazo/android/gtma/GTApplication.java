/*
 * Application subclass that sets up process-wide startup work. In attachBaseContext, on devices
 * whose manufacturer is Huawei, it overlays the AGConnect config with agconnect-services.json from
 * assets. In onCreate it checks the log size, initialises the crash handler, installs
 * VpnLifecycleManager and then starts the guard. The guard calls exitIfIllegal at once when the
 * app is debuggable. Otherwise it checks for a tracer at start, then on a background thread checks
 * every five minutes for a connected debugger or an attached tracer. isBeingTraced reads the
 * TracerPid field of this process's /proc status file.
 */
package valsazo.android.gtma;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;

import valsazo.android.gtma.lib.util.GTLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class GTApplication extends Application {

    private void startSafeGuard() {
        // A debuggable build exits here before the thread starts, so the later checks only run in
        // non-debuggable builds.
        if(isDebuggable()) {
            exitIfIllegal();
        }
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Loops for the life of the process; an interrupt is only printed and the
                        // loop carries on.
                        while (true) {
                            try {
                                // Sleeps 300000 ms (five minutes) before each check, so the first
                                // periodic check comes five minutes after startup.
                                Thread.sleep(300000L);
                                // 自调试检测
                                if(Debug.isDebuggerConnected()) {
                                    exitIfIllegal();
                                }
                                // 自被附加检测
                                if(isBeingTraced()) {
                                    exitIfIllegal();
                                }
                            } catch(InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                },
                "SafeGuardThread").start();
        // Checks for a tracer immediately rather than waiting for the thread's first wake-up.
        if(isBeingTraced()) {
            exitIfIllegal();
        }
    }
    private void exitIfIllegal() {
        GTLog.write("GTApplication","Debug release version is illegal.");
        // Logs first, then ends the whole process with status 0.
        System.exit(0);
    }
    private boolean isBeingTraced() {
        String path = String.format(Locale.US,"/proc/%d/status",android.os.Process.myPid());
        File file = new File(path);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // A status line such as "TracerPid:\t1234" splits on ':' into two items; a nonzero
                // trimmed number means another process is tracing this one.
                if (line.contains("TracerPid")) {
                    String[] items = line.split(":");
                    if (items.length == 2) {
                        int id = Integer.parseInt(items[1].trim());
                        if (id != 0) {
                            return true;
                        }
                    }
                }
            }
            reader.close();
            // Reaching the end of the file without a nonzero TracerPid returns false, and any read
            // or parse exception also ends in false.
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The manufacturer string is compared case-insensitively, so "HUAWEI" and "Huawei" both
        // match.
        if(Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            // 华为初始化配置
            AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(base);
            config.overlayWith (new LazyInputStream(base){
                @Override
                public InputStream get(Context context) {
                    try {
                        // If the asset cannot be opened, the exception is swallowed and the
                        // supplier returns null.
                        return context.getAssets().open("agconnect-services.json");
                    } catch (IOException e) {
                    }
                    return null;
                }
            });
        }
    }

    public boolean isDebuggable() {
        // FLAG_DEBUGGABLE reflects the manifest's android:debuggable setting.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GTLog.checkLogSize();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        VpnLifecycleManager.install(this);
        // 启动安全哨兵
        startSafeGuard();
    }
}
