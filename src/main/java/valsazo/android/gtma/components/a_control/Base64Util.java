/*
 * Encodes bytes to Base64 as one unbroken line, since NO_WRAP drops the line breaks.
 */
package valsazo.android.gtma.components.a_control;

import android.util.Base64;

/**
 * Base64 编码
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
