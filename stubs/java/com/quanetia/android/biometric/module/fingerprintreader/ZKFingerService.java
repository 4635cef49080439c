// Stand-in for the fingerprint algorithm service (not on any registry): no algorithm; 0 = ok.
package com.quanetia.android.biometric.module.fingerprintreader;

import java.util.HashMap;
import java.util.Map;

public class ZKFingerService {
    public static final Map<Integer, Integer> parameters = new HashMap<>();

    public static int init() {
        return 0;
    }

    public static int setParameter(int code, int value) {
        parameters.put(code, value);
        return 0;
    }

    public static int free() {
        parameters.clear();
        return 0;
    }
}
