// Stand-in for the Speedata framework's DeviceControlSpd (not on any registry): keeps the power state, drives no GPIO.
package android.serialport;

import java.io.IOException;

public class DeviceControlSpd {
    public enum PowerType { NEW_MAIN, NEW_MAIN_FG }

    public final PowerType powerType;
    public final int[] gpios;
    public boolean powered;

    public DeviceControlSpd(PowerType powerType, int... gpios) throws IOException {
        this.powerType = powerType;
        this.gpios = gpios;
    }

    public void PowerOnDevice() throws IOException {
        powered = true;
    }

    public void PowerOffDevice() throws IOException {
        powered = false;
    }

    public void newSetDir(int gpio, int dir) throws IOException {
    }
}
