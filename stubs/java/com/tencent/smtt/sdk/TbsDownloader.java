// Stand-in for the Tencent X5 SDK's TbsDownloader (not on any registry): the system WebView needs no core download.
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsDownloader {
    public static final boolean DOWNLOAD_OVERSEA_TBS = false;

    public static boolean needDownload(Context context, boolean oversea) {
        return false;
    }

    public static void startDownload(Context context) {
    }
}
