// Stand-in for the fingerprint SDK's EEPROM record base (not on any registry): LE 16-bit words, last byte = byte sum.
package com.quanetia.android.biometric.module.fingerprintreader.meta;

public abstract class MetaPacket {
    private boolean sumOk;

    protected static int word(byte[] p, int i) {
        return (p[2 * i] & 0xFF) | (p[2 * i + 1] & 0xFF) << 8;
    }

    protected void sum(byte[] p) {
        int sum = 0;
        for (int i = 0; i < p.length - 1; i++) {
            sum += p[i];
        }
        sumOk = (byte) sum == p[p.length - 1];
    }

    public boolean checkDataSum() {
        return sumOk;
    }
}
