// Stand-in for the fingerprint reader SDK's LogHelper (not on any registry).
package com.quanetia.android.biometric.core.utils;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "Biometric";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
