// Stand-in for the printer port SDK's PrinterInstance (missing from the first commit): a printer on an SPort.
package roco.iot.sdk;

import android.os.Handler;

import java.io.File;

public class PrinterInstance {
    private final IPrinterPort port;

    protected PrinterInstance(File file, int baudrate, Handler handler) {
        port = new SPort(file, baudrate, handler);
    }

    public void openConnection() {
        port.open();
    }

    public void closeConnection() {
        port.close();
    }

    public boolean isConnected() {
        return port.getState() == 101;
    }

    public byte[] read() {
        return port.read();
    }

    /** 1 sent, -1 failed. */
    public int sendByteData(byte[] data) {
        return port.write(data);
    }

    public String getEncoding() {
        return "GBK";
    }
}
