// Stand-in for the printer port SDK's IPrinterPort (missing from the first commit, not on any registry).
package roco.iot.sdk;

public interface IPrinterPort {
    void open();

    void close();

    /** 101 opened, 102 open failed, 103 closed. */
    int getState();

    /** The bytes that arrived, or null when none did. */
    byte[] read();

    /** 1 sent, -1 failed. */
    int write(byte[] data);
}
