// Stand-in for the printer wrapper's StringUtils (not in the first commit, not on any registry).
package com.selrador.print.jx.utils;

public class StringUtils {
    /** Hex text to bytes, two digits a byte; an odd length gets a leading 0. */
    public static byte[] hexStringToByte(String hex) {
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
