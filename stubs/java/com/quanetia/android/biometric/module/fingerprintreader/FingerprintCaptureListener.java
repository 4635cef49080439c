// Stand-in for the fingerprint reader SDK's FingerprintCaptureListener (not on any registry): type only.
package com.quanetia.android.biometric.module.fingerprintreader;

public interface FingerprintCaptureListener {
}
