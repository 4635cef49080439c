// Stand-in for the fingerprint reader SDK's FingerprintInterface (not on any registry).
package com.quanetia.android.biometric.module.fingerprintreader;

import com.quanetia.android.biometric.FingerprintExceptionListener;
import com.quanetia.android.biometric.module.fingerprintreader.exception.FingerprintException;

public interface FingerprintInterface {
    void SetFingerprintExceptionListener(FingerprintExceptionListener listener);

    void open(int index) throws FingerprintException;

    void close(int index) throws FingerprintException;

    void startCapture(int index) throws FingerprintException;

    void stopCapture(int index) throws FingerprintException;

    void destroy();

    String getFirmwareVersion();

    String getStrSerialNumber();

    int getImageHeight();

    int getImageWidth();

    int getLastTempLen();

    void setFingerprintCaptureListener(int index, FingerprintCaptureListener listener);
}
