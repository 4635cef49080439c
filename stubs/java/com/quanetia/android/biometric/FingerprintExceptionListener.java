// Stand-in for the fingerprint reader SDK's FingerprintExceptionListener (not on any registry): type only.
package com.quanetia.android.biometric;

public interface FingerprintExceptionListener {
}
