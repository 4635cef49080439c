// Stand-in for the fingerprint firmware upgrader (native, not on any registry): opens only over a connection; writes nothing.
package com.quanetia.biometric;

import android.hardware.usb.UsbDeviceConnection;

public class ZKSensorUpgrade {
    /** A handle, 0 when there is no connection. */
    public static long openDevice(UsbDeviceConnection connection, int index) {
        return connection == null ? 0 : connection.getFileDescriptor();
    }

    public static int upgrade(long handle, byte[] data, int length) {
        return -1;
    }

    public static void closeDevice(long handle) {
    }
}
