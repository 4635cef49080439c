// Stand-in for the Tencent X5 SDK's WebSettings (not on any registry): hands each setting to android.webkit.WebSettings.
package com.tencent.smtt.sdk;

public class WebSettings {
    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN }

    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings settings) {
        s = settings;
    }

    public void setJavaScriptEnabled(boolean flag) {
        s.setJavaScriptEnabled(flag);
    }

    public void setSupportZoom(boolean support) {
        s.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        s.setBuiltInZoomControls(enabled);
    }

    public void setDisplayZoomControls(boolean enabled) {
        s.setDisplayZoomControls(enabled);
    }

    public void setUseWideViewPort(boolean use) {
        s.setUseWideViewPort(use);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        s.setLoadWithOverviewMode(overview);
    }

    public void setLayoutAlgorithm(LayoutAlgorithm l) {
        s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(l.name()));
    }
}
