// Stand-in for the fingerprint reader SDK's TransportType (not on any registry).
package com.quanetia.android.biometric.core.device;

public enum TransportType { USB }
