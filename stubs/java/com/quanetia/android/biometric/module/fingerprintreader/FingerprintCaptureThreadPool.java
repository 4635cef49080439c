// Stand-in for the fingerprint SDK's FingerprintCaptureThreadPool (not on any registry): runs no thread; keeps what captures.
package com.quanetia.android.biometric.module.fingerprintreader;

import java.util.HashSet;
import java.util.Set;

public class FingerprintCaptureThreadPool {
    public static final Set<String> capturing = new HashSet<>();

    public static synchronized void start(FingerprintSensor sensor, int index) {
        capturing.add(FingerprintSensor.KEY_CAPTURE_LISTENER_PREFIX + index);
    }

    public static synchronized void cancel(FingerprintSensor sensor, int index) {
        capturing.remove(FingerprintSensor.KEY_CAPTURE_LISTENER_PREFIX + index);
    }

    public static synchronized void destroy() {
        capturing.clear();
    }
}
