// Stand-in for Huawei AGConnect's config.a.e_2 (not on any registry): lower-case hex of bytes, as resource names need.
package com.huawei.agconnect.config.a;

final class e_2 {
    static String a(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
