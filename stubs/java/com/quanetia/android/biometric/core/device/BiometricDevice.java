// Stand-in for the fingerprint reader SDK's BiometricDevice (not on any registry).
package com.quanetia.android.biometric.core.device;

import android.content.Context;

import java.util.Map;

public class BiometricDevice {
    protected final Context context;
    protected final TransportDevice transportDevice = new TransportDevice();

    public BiometricDevice(Context context, TransportType transportType, Map<String, Object> config) {
        this.context = context;
    }
}
