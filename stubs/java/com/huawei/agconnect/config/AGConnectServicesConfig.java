// Stand-in for Huawei AGConnect's AGConnectServicesConfig (not on any registry): values from the overlaid agconnect-services.json.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class AGConnectServicesConfig {
    private static final AGConnectServicesConfig instance = new AGConnectServicesConfig();
    private LazyInputStream overlay;
    private JSONObject json;

    /** One config for the app, so a later call sees the overlay set at start. */
    public static AGConnectServicesConfig fromContext(Context context) {
        return instance;
    }

    public synchronized void overlayWith(LazyInputStream input) {
        overlay = input;
        json = null;
    }

    /**
     * The path names nested keys, e.g. "client/app_id". Null when there is no overlay, the
     * stream is null or unreadable, or the path is absent.
     */
    public synchronized String getString(String path) {
        if (json == null && overlay != null) {
            try (InputStream in = overlay.get(overlay.context)) {
                json = in == null ? null : new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                json = null;
            }
        }
        JSONObject node = json;
        String[] keys = path.split("/");
        for (int i = 0; node != null && i < keys.length - 1; i++) {
            node = node.optJSONObject(keys[i]);
        }
        return node == null ? null : node.optString(keys[keys.length - 1], null);
    }
}
