// Stand-in for the Tencent X5 SDK's CookieManager (not on any registry): hands each call to android.webkit.CookieManager.
package com.tencent.smtt.sdk;

import android.webkit.ValueCallback;

public class CookieManager {
    private static CookieManager instance;
    private final android.webkit.CookieManager m = android.webkit.CookieManager.getInstance();

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    public void setAcceptCookie(boolean accept) {
        m.setAcceptCookie(accept);
    }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        m.setAcceptThirdPartyCookies(webView.view, accept);
    }

    public void removeSessionCookies(ValueCallback<Boolean> callback) {
        m.removeSessionCookies(callback);
    }

    public void setCookie(String url, String value) {
        m.setCookie(url, value);
    }

    public void flush() {
        m.flush();
    }
}
