// Stand-in for the Xiaomi MiPush SDK's MiPushClient (not on any registry): there is no MiPush service to register with.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    /** No register result ever arrives, so the receiver gets no token. */
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
