// Stand-in for the fingerprint SDK's FakeDectRectParams (not on any registry): 4-byte EEPROM record, stripe point.
package com.quanetia.android.biometric.module.fingerprintreader.meta;

public class FakeDectRectParams {
    private int stripeReferencePointX, stripeReferencePointY;

    public void unPacket(byte[] p) {
        stripeReferencePointX = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
        stripeReferencePointY = (p[2] & 0xFF) | (p[3] & 0xFF) << 8;
    }

    public int getStripe_Reference_Point_X() { return stripeReferencePointX; }

    public int getStripe_Reference_Point_Y() { return stripeReferencePointY; }
}
