// Stand-in for the fingerprint SDK's LedParams (not on any registry): 10-byte EEPROM record, a byte per LED.
package com.quanetia.android.biometric.module.fingerprintreader.meta;

public class LedParams extends MetaPacket {
    private int main1LED, main2LED, side1LED, side2LED, anti1LED, anti2LED;

    public void unPacket(byte[] p) {
        main1LED = p[0] & 0xFF;
        main2LED = p[1] & 0xFF;
        side1LED = p[2] & 0xFF;
        side2LED = p[3] & 0xFF;
        anti1LED = p[4] & 0xFF;
        anti2LED = p[5] & 0xFF;
        sum(p);
    }

    public int getMain1LED() { return main1LED; }

    public int getMain2LED() { return main2LED; }

    public int getSide1LED() { return side1LED; }

    public int getSide2LED() { return side2LED; }

    public int getAnti1LED() { return anti1LED; }

    public int getAnti2LED() { return anti2LED; }
}
