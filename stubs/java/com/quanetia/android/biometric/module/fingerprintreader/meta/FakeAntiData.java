// Stand-in for the fingerprint SDK's FakeAntiData (not on any registry): status = the reply's first little-endian int.
package com.quanetia.android.biometric.module.fingerprintreader.meta;

public class FakeAntiData {
    private int status;

    public void UnPacket(byte[] p) {
        status = (p[0] & 0xFF) | (p[1] & 0xFF) << 8 | (p[2] & 0xFF) << 16 | (p[3] & 0xFF) << 24;
    }

    public int getStatus() { return status; }
}
