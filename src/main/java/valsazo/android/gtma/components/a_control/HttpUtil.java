/*
 * Sends one form-encoded POST and returns the response body decoded as UTF-8, closing the stream
 * and disconnecting even when a step throws.
 */
package valsazo.android.gtma.components.a_control;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 表单 POST 到 url?access_token=accessToken，返回响应文本
 */
public class HttpUtil {

    public static String post(String url, String accessToken, String body) throws Exception {
        // The token is appended as given, so url must not already carry a query string and the
        // token must already be URL-safe.
        HttpURLConnection conn = (HttpURLConnection) new URL(url + "?access_token=" + accessToken).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // For an HTTP error status getInputStream throws, so the method throws instead of
            // returning the error body.
            InputStream in = conn.getInputStream();
            try {
                return new String(FileUtil.readBytes(in), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
