// Stand-in for the fingerprint image library (native, not on any registry): no algorithms; correctImage copies through.
package com.quanetia.android.biometric.util;

public class SilkidService {
    private static long handles;

    public static synchronized long correctInit() {
        return ++handles;
    }

    public static int correctFree(long handle) {
        return 0;
    }

    public static int correctQuality(long handle, int quality) {
        return 0;
    }

    public static int correctPerspective(long handle, int left, int top, int right, int bottom) {
        return 0;
    }

    public static int correctOption(long handle, int a, int denoise, int b, int c, int d, int e) {
        return 0;
    }

    public static int correctSizeorigin(long handle, int width, int height) {
        return 0;
    }

    public static int correctGrid(long handle, int ltx, int lty, int rtx, int rty, int lbx, int lby, int rbx, int rby) {
        return 0;
    }

    public static int sizeTarget(long handle, int width, int height) {
        return 0;
    }

    public static int correctUniform(long handle, byte[] black, byte[] white) {
        return 0;
    }

    /** Copies src into dst uncorrected. */
    public static int correctImage(long handle, byte[] src, byte[] dst) {
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
        return 0;
    }

    public static int silkidComputeMainFIQEx(long handle, byte[] image, int orgWidth, int orgHeight, int dstWidth, int dstHeight, int[] fiqList) {
        return 0;
    }

    public static int silkidComputeMainFIQ(byte[] image, int width, int height) {
        return 0;
    }

    public static int silkidBayerSmoothWithGreenOnly(byte[] image, int width, int height) {
        return 0;
    }

    public static int silkidAntiFakeInit(int x, int y) {
        return 0;
    }

    public static int silkidAntiFakeSetImage(byte[] image, int width, int height, int first) {
        return 0;
    }

    public static int silkidAntiFakeGetStatus(int[] status, int level) {
        return 0;
    }

    public static int silkidAntiFakeFree() {
        return 0;
    }
}
