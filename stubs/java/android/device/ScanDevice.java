// Stand-in for the Stech framework's android.device.ScanDevice (not on any registry): no engine; decodes come as broadcasts.
package android.device;

public class ScanDevice {
    public boolean opened, scanning;
    public int outScanMode, scanLaserMode;

    public void setOutScanMode(int mode) {
        outScanMode = mode;
    }

    public void setScanLaserMode(int mode) {
        scanLaserMode = mode;
    }

    public boolean openScan() {
        return opened = true;
    }

    public boolean closeScan() {
        opened = scanning = false;
        return true;
    }

    public boolean startScan() {
        return scanning = opened;
    }

    public boolean stopScan() {
        scanning = false;
        return true;
    }
}
