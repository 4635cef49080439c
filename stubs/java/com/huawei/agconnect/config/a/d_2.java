// Stand-in for Huawei AGConnect's config.a.d_2 (not on any registry): the string source h_2 implements.
package com.huawei.agconnect.config.a;

interface d_2 {
    String getString(String key, String def);
}
