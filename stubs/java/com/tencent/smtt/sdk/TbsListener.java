// Stand-in for the Tencent X5 SDK's TbsListener (not on any registry): core download/install progress.
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int percent);
}
