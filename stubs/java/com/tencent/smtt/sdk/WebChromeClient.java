// Stand-in for the Tencent X5 SDK's WebChromeClient (not on any registry): setting one gives the system view a default chrome client.
package com.tencent.smtt.sdk;

public class WebChromeClient {
}
