// Stand-in for the fingerprint reader SDK's FingerprintException (not on any registry).
package com.quanetia.android.biometric.module.fingerprintreader.exception;

public class FingerprintException extends Exception {
    private final int errorCode, internalErrorCode;

    public FingerprintException(int errorCode, int internalErrorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.internalErrorCode = internalErrorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getInternalErrorCode() {
        return internalErrorCode;
    }

    public static FingerprintException openFingerprintSensorFailed(int internal) {
        return new FingerprintException(-1, internal, "open fingerprint sensor failed");
    }

    public static FingerprintException closeFingerprintSensorFailed(int internal) {
        return new FingerprintException(-2, internal, "close fingerprint sensor failed");
    }

    public static FingerprintException startCaptureThreadFailed() {
        return new FingerprintException(-3, 0, "start capture thread failed");
    }

    public static FingerprintException stopCaptureThreadFailed() {
        return new FingerprintException(-4, 0, "stop capture thread failed");
    }

    public static FingerprintException initFpServiceFailed(int internal) {
        return new FingerprintException(-5, internal, "init fingerprint service failed");
    }

    public static FingerprintException GetIMAGEFail(int internal) {
        return new FingerprintException(-6, internal, "get image failed");
    }

    public static FingerprintException DetIMAGEFail(int internal) {
        return new FingerprintException(-7, internal, "detect image failed");
    }

    public static FingerprintException GetGPIOFail(int internal) {
        return new FingerprintException(-8, internal, "get GPIO failed");
    }

    public static FingerprintException SetGPIOFail(int internal) {
        return new FingerprintException(-9, internal, "set GPIO failed");
    }

    public static FingerprintException ReadEepromFail(int internal) {
        return new FingerprintException(-10, internal, "read EEPROM failed");
    }

    public static FingerprintException SetCorrectParamsFail(int internal) {
        return new FingerprintException(-11, internal, "set correction parameters failed");
    }
}
