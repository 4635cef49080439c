// Stand-in for the Urovo framework's android.device.ScanManager (not on any registry): no engine; decodes come as broadcasts.
package android.device;

public class ScanManager {
    public boolean opened, triggerLocked = true, decoding;
    public int outputMode;

    public boolean openScanner() {
        return opened = true;
    }

    public boolean closeScanner() {
        opened = decoding = false;
        return true;
    }

    public boolean switchOutputMode(int mode) {
        outputMode = mode;
        return true;
    }

    public boolean unlockTrigger() {
        triggerLocked = false;
        return true;
    }

    public boolean startDecode() {
        return decoding = opened;
    }

    public boolean stopDecode() {
        decoding = false;
        return true;
    }

    /** Values of the given parameter ids; none is set here. */
    public String[] getParameterString(int[] ids) {
        return new String[ids.length];
    }
}
