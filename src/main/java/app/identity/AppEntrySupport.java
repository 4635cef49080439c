/*
 * Answers whether the app's signing certificate matches one fixed SHA-1 fingerprint or a marker
 * file exists on external storage, and turns launcher entry components on and off per sysId. Each
 * entry is a component named after the package plus ".app_" and the sysId. The last enabled sysId
 * is kept in the default shared preferences, so enabling a new entry first disables the previous
 * one. An update retry counter lives in the same preferences and is raised and reset by separate
 * calls.
 */
package app.identity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import valsazo.android.gtma.lib.util.GTLog;
import valsazo.android.gtma.lib.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class AppEntrySupport {
    /**
     * 是否是debug版本
     */
    public static boolean isDebugSigned(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        String PackgeName = context.getPackageName();
        String signHA1 = null;
        X509Certificate cert;
        try {
            // Only the first signature is used, and the SHA-1 runs over the certificate's encoded
            // form.
            byte[] signature = packageManager.getPackageInfo(PackgeName, PackageManager.GET_SIGNATURES).signatures[0]
                    .toByteArray();
            cert = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(
                    new ByteArrayInputStream(signature));
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            signHA1 = StringUtil.byte2HexFormatted(sha1.digest((cert.getEncoded())));
        } catch (Exception e) {
            signHA1 = null;
        }

        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/GTMA/bin/DeBug.mod");

        // The marker file counts only once a fingerprint was computed: if hashing failed, the
        // result is false even when the file exists.
        if (signHA1 != null
                && (signHA1.equals("53:4F:24:96:37:AA:44:55:2F:2D:19:1D:C2:F5:29:3F:E2:89:B0:1D") || file.exists()))
            return true;
        else
            return false;
    }

    @SuppressLint("NewApi")
    public static void setAppEntryEnabled(Context context, String sysId, boolean enabled) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Read before any change, so during the nested disable call below it still names the entry
        // that was enabled before.
        String lastSysId = pref.getString("gtma.lastAppEntrySysId", null);
        //禁止上一个应用入口
        if (enabled) {
            // Re-enabling the same sysId, compared ignoring case, skips this step. Otherwise the
            // recursive call runs with enabled false, so it never recurses further.
            if (lastSysId != null && !lastSysId.equalsIgnoreCase(sysId))
                setAppEntryEnabled(context, lastSysId, false);
        }
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = getEntryComponent(context, sysId);
        if (componentName == null) {
            GTLog.write("gtma.launcher.appicon", "no icon entrence for " + sysId);
            return;
        }
        if (enabled) {
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            GTLog.write("gtma.launcher.appicon", sysId + "icon Enabled");
            // commit writes synchronously, so the stored id is current before returning; disabling
            // an entry never clears it.
            if (lastSysId == null || !lastSysId.equalsIgnoreCase(sysId))
                pref.edit().putString("gtma.lastAppEntrySysId", sysId).commit();
        } else {
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            GTLog.write("gtma.launcher.appicon", sysId + "icon Disabled");
        }
    }

    public static boolean isEntryEnabled(Context context, String sysId) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = getEntryComponent(context, sysId);
        if (componentName == null)
            return false;
        int state = packageManager.getComponentEnabledSetting(componentName);
        // Both an explicit enabled state and the manifest default count as enabled; only an
        // explicit disabled setting gives false.
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    private static ComponentName getEntryComponent(Context context, String sysId) {
        // For package com.example and sysId 42, this names the class com.example.app_42 inside
        // this app.
        return new ComponentName(context.getApplicationContext(), context.getPackageName() + ".app_" + sysId);
    }

    public static int increaseUpdateRetryTimes(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int times = pref.getInt("gtma.updateRetryTimes", 0);
        // The pre-increment stores and returns the new count, so the first call on empty
        // preferences returns 1; apply writes asynchronously.
        pref.edit().putInt("gtma.updateRetryTimes", ++times).apply();
        return times;
    }

    public static void resetUpdateRetryTimes(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putInt("gtma.updateRetryTimes", 0).apply();
    }
}
