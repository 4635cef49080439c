// Stand-in for the fingerprint SDK's ExposureParams (not on any registry): 12-byte EEPROM record.
package com.quanetia.android.biometric.module.fingerprintreader.meta;

public class ExposureParams extends MetaPacket {
    private int sensorExposure, sensorRedGain, sensorGreenGain1, sensorGreenGain2, sensorBlueGain;

    public void unPacket(byte[] p) {
        sensorExposure = word(p, 0);
        sensorRedGain = word(p, 1);
        sensorGreenGain1 = word(p, 2);
        sensorGreenGain2 = word(p, 3);
        sensorBlueGain = word(p, 4);
        sum(p);
    }

    public int getSensorExposure() { return sensorExposure; }

    public int getSensorRedGain() { return sensorRedGain; }

    public int getSensorGreenGain1() { return sensorGreenGain1; }

    public int getSensorGreenGain2() { return sensorGreenGain2; }

    public int getSensorBlueGain() { return sensorBlueGain; }
}
