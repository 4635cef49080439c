// Stand-in for the Tencent X5 SDK's WebViewClient (not on any registry): the callbacks WebView hands on from the system client.
package com.tencent.smtt.sdk;

public class WebViewClient {
    /** False lets the view load the URL itself. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }
}
