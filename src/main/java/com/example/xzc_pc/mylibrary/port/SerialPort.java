/*
 * Wraps a native serial device as a port object: OpenPort parses the address, optionally makes the
 * device readable and writable through a root shell, opens it natively and wraps the descriptor in
 * the input and output streams that ReadFromPort and WriteToPort use. The inherited mPortOpened
 * flag is the shared state: OpenPort sets it, WriteToPort checks it, IsConnected reports it and
 * ClosePort clears it.
 */
package com.example.xzc_pc.mylibrary.port;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SerialPort extends PortObjects {

    private static native FileDescriptor open(String path, int baudrate, int flags);
    private static native void close();

    static {
        // The static initializer loads the native library when the class is initialized, so open
        // and close can be resolved before OpenPort calls them.
        System.loadLibrary("serialportprinter");
    }

    public ArrayList<String> GetBoundDevice() {
        return null;
    }

    @Override
    //address is "path:baudrate"; returns 1 when opened, 2 when the permissions could not be granted, else 0
    public int OpenPort(String address, boolean needSu) {
        // Cleared first so that a failed attempt leaves the port reported as not connected.
        mPortOpened = false;
        // Example: "/dev/ttyS1:115200" gives the device path and the baud rate 115200.
        String[] split = address.split(":");
        if (split == null)
            return 0;
        File device = new File(split[0].toString());
        int baurate = Integer.parseInt(split[1].trim());
        if (needSu) {
            if (!device.canRead() || !device.canWrite()) {
                try {
                    Process su = Runtime.getRuntime().exec("/system/bin/su");
                    String cmd = "chmod 777 " + device.getAbsolutePath() + "\n"
                            + "exit\n";
                    su.getOutputStream().write(cmd.getBytes());
                    // Closing the shell's input after the commands lets it reach the end of input,
                    // so waitFor can return.
                    su.getOutputStream().close();
                    if (su.waitFor() != 0 ||!device.canRead()||!device.canWrite()) {
                        return 2;
                    }
                } catch (Exception e) {
                    return 2;
                }
            }
        }
        // The flags argument is always 0 here, and a null descriptor means the open failed, giving
        // 0.
        FileDescriptor mFd = open(device.getAbsolutePath(), baurate, 0);
        if (mFd == null) {
            return 0;
        }
        // Both streams share the one descriptor, so reads and writes go to the same device.
        mInputStream = new FileInputStream(mFd);
        mOutputStream = new FileOutputStream(mFd);
        mPortOpened = true;
        return 1;
    }

    @Override
    public int ReadFromPort(byte[] mbuffer,int size) {
        int count = 0;
        int n = 0;
        int bytesAvailable;
        // The first poll that finds no data sleeps 10 ms and the next empty poll ends the loop; a
        // full buffer also ends it. Example: size 8 with 5 bytes waiting gives a read of 5, then
        // one sleep, then a return of 5.
        while (true) {
            try {
                bytesAvailable = mInputStream.available();
                if (bytesAvailable == 0 && count < 1) {
                    Thread.sleep(10);
                    count++;
                } else if (bytesAvailable == 0) {
                    break;
                } else {
                    int readNum = mInputStream.read(mbuffer, n, size - n);
                    n += readNum;
                    if (n == size) {
                        break;
                    }
                }
            } catch (IOException e) {
                // An IOException ends the loop and returns the bytes read so far.
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        return n;
    }
    @Override
    public int ReadFromPort(byte[] mbuffer) {
       return 0;
    }

    @Override
    public int WriteToPort(byte[] mbuffer, int offset, int count) {
        // Returns count on success and 0 if the port is not open or the write throws.
        if (mPortOpened) {
            try {
                mOutputStream.write(mbuffer, offset, count);
                return count;
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int ClosePort() {
        // Returns 1 whatever the native close does.
        close();
        mPortOpened = false;
        return 1;
    }


    @Override
    public boolean IsConnected() {
        return mPortOpened;
    }
}
