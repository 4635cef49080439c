// Stand-in for the fingerprint SDK's DistortionParams (not on any registry): 30-byte EEPROM record, sizes and corners.
package com.quanetia.android.biometric.module.fingerprintreader.meta;

public class DistortionParams extends MetaPacket {
    private int orgWidth, orgHeight, dstWidth, dstHeight;
    private int leftTopX, leftTopY, rightTopX, rightTopY, leftBottomX, leftBottomY, rightBottomX, rightBottomY;

    public void unPacket(byte[] p) {
        orgWidth = word(p, 0);
        orgHeight = word(p, 1);
        dstWidth = word(p, 2);
        dstHeight = word(p, 3);
        leftTopX = word(p, 4);
        leftTopY = word(p, 5);
        rightTopX = word(p, 6);
        rightTopY = word(p, 7);
        leftBottomX = word(p, 8);
        leftBottomY = word(p, 9);
        rightBottomX = word(p, 10);
        rightBottomY = word(p, 11);
        sum(p);
    }

    public int getOrgWidth() { return orgWidth; }

    public int getOrgHeight() { return orgHeight; }

    public int getDstWidth() { return dstWidth; }

    public void setDstWidth(int dstWidth) { this.dstWidth = dstWidth; }

    public int getDstHeight() { return dstHeight; }

    public int getLeftTopX() { return leftTopX; }

    public int getLeftTopY() { return leftTopY; }

    public int getRightTopX() { return rightTopX; }

    public int getRightTopY() { return rightTopY; }

    public int getLeftBottomX() { return leftBottomX; }

    public int getLeftBottomY() { return leftBottomY; }

    public int getRightBottomX() { return rightBottomX; }

    public int getRightBottomY() { return rightBottomY; }
}
