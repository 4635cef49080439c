// Stand-in for the printer port SDK's Utils (missing from the first commit, not on any registry).
package roco.iot.sdk;

public class Utils {
    public static void Log(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
