/*
 * Looks up configuration strings among the app's string resources. Each key is hashed with
 * SHA-256, passed through e_2 and prefixed with "agc_" to form a resource name, and that name is
 * resolved in the given package. A missing name, identifier or resource gives back the supplied
 * default.
 */
package com.huawei.agconnect.config.a;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class h_2 implements d_2 {
    private final Context a;
    private final String b;

    h_2(Context context, String packageName) {
        this.a = context;
        this.b = packageName;
    }

    @Override
    public String getString(String key, String def) {
        String resourceKey = a(key);
        if (TextUtils.isEmpty(resourceKey)) {
            return def;
        }
        // getIdentifier returns 0 when package b has no string resource with that name.
        int id = this.a.getResources().getIdentifier(resourceKey, "string", this.b);
        if (id == 0) {
            return def;
        }
        try {
            return this.a.getResources().getString(id);
        } catch (Resources.NotFoundException e) {
            return def;
        }
    }

    private static String a(String key) {
        try {
            return "agc_" + e_2.a(a(key.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            // A failed encoding or digest gives an empty key, which getString treats as missing.
            return "";
        }
    }

    private static byte[] a(byte[] input) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(input);
    }
}
