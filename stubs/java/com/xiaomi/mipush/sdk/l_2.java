// Stand-in for the Xiaomi MiPush SDK's internal l_2 (not on any registry): its o(Context) has nothing to act on without the MiPush service.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class l_2 {
    public static void o(Context context) {
    }
}
