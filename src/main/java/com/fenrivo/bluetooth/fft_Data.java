/*
 * Holds paired X and Y arrays for a time series and a frequency series.
 */
package com.fenrivo.bluetooth;

import valsazo.android.gtma.lib.service.IDTO;

public class fft_Data  implements IDTO {
    public double[] timeXData;
    public double[] timeYData;
    public double[] fftXData;
    public double[] fftYData;
}
