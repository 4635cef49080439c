/*
 * Opens the system app-details settings screen for the running app, so the user can grant
 * permissions by hand. It starts the screen for a result, using the activity and request code
 * given to the constructor.
 */
package valsazo.android.gtma.lib.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

//Android6.0 permissions setting
public class PermissionSettingUtil {

    private final String logTag = "PermissionSettingUtil";
    // App applicationId
    private String appId = "gtma.android.gtma";

    private Activity activity = null;
    private int requestCode = 0;

    public PermissionSettingUtil(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    // Application Detail Setting
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The target package comes from the activity's own package name.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            // Any failure to start the screen, such as no app handling the intent, is logged
            // instead of thrown.
            activity.startActivityForResult(intent, requestCode);
        }catch (Exception e){
            GTLog.write(logTag,e.getMessage());
        }
    }

    // goto Setting 
    public void gotoPermissionSetting() {
        String phoneFlag = Build.MANUFACTURER;
        openAppSettings();
    }

}
