// Stand-in for the Tencent X5 SDK's QbSdk (not on any registry): there is no X5 core here, the system WebView serves.
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.Map;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        /** isX5Core is false: pages are shown by the system WebView. */
        void onViewInitFinished(boolean isX5Core);
    }

    public static void setDownloadWithoutWifi(boolean enabled) {
    }

    public static void initTbsSettings(Map<String, Object> settings) {
    }

    /** Nothing to load, so init is finished at once. */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    /** No core is ever downloaded or installed, so the listener is never called. */
    public static void setTbsListener(TbsListener listener) {
    }
}
