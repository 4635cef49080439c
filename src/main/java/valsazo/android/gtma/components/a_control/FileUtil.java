/*
 * Reads a whole file or stream into one byte array; the file stream is closed in finally even when
 * reading throws.
 */
package valsazo.android.gtma.components.a_control;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读取
 */
public class FileUtil {

    public static byte[] readFileByBytes(String filePath) throws IOException {
        InputStream in = new FileInputStream(filePath);
        try {
            return readBytes(in);
        } finally {
            in.close();
        }
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream and may fill fewer than 8192 bytes, so only the
        // first n are copied.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
