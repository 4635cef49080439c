// Stand-in for the Baidu map SDK's SDKInitializer (not on any registry): the stand-in map needs no key or engine set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
