// Stand-in for SerialPortJoyar (missing from the first commit): the device node as plain streams, line speed untouched.
package com.android.print.demo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortJoyar {
    private final FileInputStream in;
    private final FileOutputStream out;

    public SerialPortJoyar(File device, int baudrate, int flags) throws IOException {
        in = new FileInputStream(device);
        try {
            out = new FileOutputStream(device);
        } catch (IOException e) {
            in.close();
            throw e;
        }
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }
}
