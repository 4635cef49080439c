/*
 * Declares native entry points that turn arrays of double values into speed, distance or
 * acceleration results. The Characteristics functions return float arrays, and the fft functions
 * return fft_Data holding time and frequency series.
 */
package com.fenrivo.bluetooth;

import valsazo.android.gtma.lib.service.IDTO;

public class bluetooth_calculate  implements IDTO {
    public static native float[] speedFromByte_Characteristics(double[] data, int length, int vel);
    public static native float[] distanceFromByte_Characteristics(double[] data, int length, int dist);
    public static native float[] accFromByte_Characteristics(double[] data, int length, int acc);

    public static native fft_Data speedFromByte_fft(double[] data, int length, int fftLength);
    public static native fft_Data distanceFromByte_fft(double[] data, int length, int fftLength);
    public static native fft_Data accFromByte_fft(double[] data, int length, int fftLength);

    public static native fft_Data getStruct();
}
