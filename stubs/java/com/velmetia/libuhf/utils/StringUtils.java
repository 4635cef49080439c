// Stand-in for the Speedata-type UHF SDK's StringUtils (not on any registry).
package com.velmetia.libuhf.utils;

public class StringUtils {
    /** Hex text ("3000A1") to bytes, two digits a byte. */
    public static byte[] stringToByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
