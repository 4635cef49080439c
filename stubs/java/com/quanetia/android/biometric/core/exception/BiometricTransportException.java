// Stand-in for the fingerprint reader SDK's BiometricTransportException (not on any registry).
package com.quanetia.android.biometric.core.exception;

public class BiometricTransportException extends Exception {
    private final int errorCode, internalErrorCode;

    public BiometricTransportException(int errorCode, int internalErrorCode, String message) {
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
}
