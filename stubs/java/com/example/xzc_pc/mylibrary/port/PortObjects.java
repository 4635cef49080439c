// Stand-in for the serial printer library's PortObjects (missing from the first commit, not on any registry).
package com.example.xzc_pc.mylibrary.port;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class PortObjects {
    protected boolean mPortOpened;
    protected InputStream mInputStream;
    protected OutputStream mOutputStream;

    public abstract int OpenPort(String address, boolean needSu);

    public abstract int ReadFromPort(byte[] buffer, int size);

    public abstract int ReadFromPort(byte[] buffer);

    public abstract int WriteToPort(byte[] buffer, int offset, int count);

    public abstract int ClosePort();

    public abstract boolean IsConnected();
}
