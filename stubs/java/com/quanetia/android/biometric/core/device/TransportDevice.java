// Stand-in for the fingerprint SDK's USB transport (not on any registry): transfers accepted, data untouched, reads empty.
package com.quanetia.android.biometric.core.device;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

public class TransportDevice {
    private UsbDeviceConnection connection;
    public boolean opened, ctlRetry = true;

    public void init() throws BiometricTransportException {
    }

    public void open(int index) throws BiometricTransportException {
        opened = true;
    }

    public void open(UsbDevice device) throws BiometricTransportException {
        opened = true;
    }

    public void close(int index) throws BiometricTransportException {
        opened = false;
    }

    public void free(int index) throws BiometricTransportException {
    }

    public void destroy() {
        opened = false;
    }

    /** Bytes transferred. */
    public int controlEx(int handle, int requestType, int request, int value, int index, byte[] data, int length, int timeout) throws BiometricTransportException {
        if (!opened) {
            throw new BiometricTransportException(-1, -1, "device not open");
        }
        return length;
    }

    /** Bytes read. */
    public int read(int handle, byte[] data, int length, int timeout) throws BiometricTransportException {
        if (!opened) {
            throw new BiometricTransportException(-1, -1, "device not open");
        }
        return 0;
    }

    public void setCtlRetryFlag(boolean retry) {
        ctlRetry = retry;
    }

    public String getSerialNumber(int index) {
        return connection == null ? null : connection.getSerial();
    }

    public UsbDeviceConnection getConnectionService() {
        return connection;
    }
}
