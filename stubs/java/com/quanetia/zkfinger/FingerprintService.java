// Stand-in for the fingerprint algorithm's FingerprintService (native, not on any registry): keeps the callback.
package com.quanetia.zkfinger;

public class FingerprintService {
    public interface CBInterface {
        int CheckSensor(int type);
    }

    public static CBInterface callBack;

    public static void SetCallBack(CBInterface cb) {
        callBack = cb;
    }

    public static void ResetCallBack(CBInterface cb) {
        if (callBack == cb) {
            callBack = null;
        }
    }

    /** Writes nothing: no algorithm version here. */
    public static int version(byte[] buffer) {
        return 0;
    }
}
