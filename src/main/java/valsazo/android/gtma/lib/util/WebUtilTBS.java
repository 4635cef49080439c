/*
 * Helpers for the com.tencent.smtt WebView. They rewrite showModalDialog call markers in HTML in
 * both directions, report the active network type, load cookies from ServiceEndpoint into the
 * WebView cookie store, and load HTML with the service endpoint as the base URL.
 */
package valsazo.android.gtma.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import valsazo.android.gtma.lib.service.ServiceEndpoint;

/**
 * 处理放入WebView中的HTML
 */
public class WebUtilTBS {
    /**
     * 针对服务器返回的HTML进行处理，替换其中showModalDialog的UI相关设置
     */
    public static String adapteHtmlFromApp(String strHtml){
        if(strHtml == null) return "";

        // replaceAll reads the first argument as a regex, so its '.' matches any character. The
        // "\\." in the replacement writes a literal dot. "app.showModalDialog(" becomes
        // "javascript:top.GT_showModalDialog(", and adapteHtmlToApp reverses this.
        return strHtml.replaceAll("app.showModalDialog","javascript:top\\.GT_showModalDialog");
    }
    /**
     * 将HTML传递给服务器前的处理
     */
    public static String adapteHtmlToApp(String strHtml){
        if(strHtml == null) return "";

        return strHtml.replaceAll("javascript:top\\.GT_showModalDialog","app.showModalDialog");
    }

    /**
     * 获取当前网络类型ID，无可用网络时返回-1
     */
    public static int getNetworkConnectedType(Context context) {
        // Returns -1 for a null context or when no network is available. Otherwise it returns a
        // ConnectivityManager type constant such as TYPE_WIFI.
        if (context == null) return -1;

        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) return -1;
        return info.getType();  // Returns the type of Network Type (TYPE_MOBILE, TYPE_WIFI, TYPE_WIMAX, ...)
    }

    /**
     * cookie同步
     */
    @SuppressLint("NewApi")
    public static void initCookie(WebView webView){
        try {
            // Cookies, including third-party ones, are accepted and session cookies are removed
            // before the server cookies are set. Any exception, such as a null cookie string, is
            // logged and swallowed.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.removeSessionCookies(null);

            ServiceEndpoint host = ServiceEndpoint.get();
            String v = host.getHost();
            // 注入服务端Cookie
            String sCookieValue = host.getCookie();
            // The cookie string is split on ';', and each non-blank piece is set on its own for
            // the endpoint host.
            String[] cookies = sCookieValue.split("\\;");
            if(cookies != null && cookies.length > 0) {
                for (int index = 0; index < cookies.length; index++) {
                    if (!StringUtil.isEmpty(cookies[index])) {
                        cookieManager.setCookie(v, cookies[index]);
                    }
                }
            }
            // flush writes the cookies to persistent storage so that the next page load sends
            // them.
            cookieManager.flush();
        }catch (Exception e){
            Log.e("gtma.lib.WebUtilTBS",e.toString());
        }
    }

    /**
     * 传入HTML片段显示在WEBVIEW结果上
     */
    @Deprecated
    public static void loadData(WebView webView, String strHTML){
        // Using the service endpoint as the base URL makes relative links resolve against the
        // server. The fragment is wrapped in an html element.
        webView.loadDataWithBaseURL(ServiceEndpoint.get().getEndpoint(), "<html>" + strHTML + "</html>", "text/html", "utf-8", null);
    }

    /**
     * 传入HTML片段显示在WEBVIEW结果上
     */
    @Deprecated
    public static void loadDataEditable(WebView webView, String strHTML){
        // contenteditable on the root element makes the whole loaded fragment editable by the
        // user.
        webView.loadDataWithBaseURL(ServiceEndpoint.get().getEndpoint(), "<html contenteditable='true'>" + strHTML + "</html>", "text/html", "utf-8", null);
    }
    /**
     * 传入HTML显示在WEBVIEW结果上
     */
    @Deprecated
    public static void loadHtml(WebView webView, String strHTML){
        // The HTML is loaded as it is, with no wrapping element.
        webView.loadDataWithBaseURL(ServiceEndpoint.get().getEndpoint(), strHTML, "text/html", "utf-8", null);
    }

}
