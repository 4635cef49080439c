// Stand-in for the fingerprint SDK's PerspAdjustParams (not on any registry): 10-byte EEPROM record.
package com.quanetia.android.biometric.module.fingerprintreader.meta;

public class PerspAdjustParams extends MetaPacket {
    private int left, top, right, bottom;

    public void unPacket(byte[] p) {
        left = word(p, 0);
        top = word(p, 1);
        right = word(p, 2);
        bottom = word(p, 3);
        sum(p);
    }

    public int getLeft() { return left; }

    public int getTop() { return top; }

    public int getRight() { return right; }

    public int getBottom() { return bottom; }
}
