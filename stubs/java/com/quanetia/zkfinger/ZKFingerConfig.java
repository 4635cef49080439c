// Stand-in for the fingerprint algorithm library's ZKFingerConfig (not on any registry).
package com.quanetia.zkfinger;

public class ZKFingerConfig {
    private static boolean onlyCapture;

    public static boolean isOnlyCapture() {
        return onlyCapture;
    }

    public static void setOnlyCapture(boolean only) {
        onlyCapture = only;
    }
}
