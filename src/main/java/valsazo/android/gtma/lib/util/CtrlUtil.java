/*
 * Resolves the hosting activity, the library resource interface and the service client from an
 * Android Context or View, and reads two values from the service endpoint. Each lookup checks for
 * a ProxyFragmentActivity first, then a BaseActivity, and otherwise unwraps a ContextThemeWrapper
 * to its base context and tries again, so a themed wrapper around one of those activities still
 * resolves. Any other context, including null, fails every instanceof test and yields null.
 */
package valsazo.android.gtma.lib.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.View;

import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.oacb.IMacActivity;
import valsazo.android.gtma.lib.oacb.ProxyFragmentActivity;
import valsazo.android.gtma.lib.service.ServiceClient;
import valsazo.android.gtma.lib.service.ServiceEndpoint;

public class CtrlUtil {
    public static FragmentActivity getActivity(Context context){
        FragmentActivity macbActivity = null;
        if(context instanceof ProxyFragmentActivity){
            macbActivity = (ProxyFragmentActivity)context;
        }else if(context instanceof BaseActivity){
            macbActivity = (BaseActivity)context;
        } else if (context instanceof ContextThemeWrapper) {
            // Recursion stops once a base context is not a ContextThemeWrapper; a wrapper around a
            // wrapper around a BaseActivity resolves after two unwrapping steps.
            macbActivity = getActivity(((ContextThemeWrapper)context).getBaseContext());
        }
        return macbActivity;
    }

    public static ILibRes getLibRes(View view){
        ILibRes libRes = null;
        // A null view returns null without consulting any context.
        if(view != null){
            libRes = getLibRes(view.getContext());
        }
        return libRes;
    }

    public static ILibRes getLibRes(Context context) {
        ILibRes libRes = null;
        if(context instanceof ProxyFragmentActivity){
            // For the proxy, resources come from the IMacActivity it wraps, not from the proxy
            // itself.
            IMacActivity activity = ((ProxyFragmentActivity)context).getMacActivity();
            libRes = activity.getLibRes();
        }else if(context instanceof BaseActivity){
            BaseActivity activity = (BaseActivity)context;
            libRes = activity.getLibRes();
        } else if (context instanceof ContextThemeWrapper) {
            libRes = getLibRes(((ContextThemeWrapper)context).getBaseContext());
        }
        return libRes;
    }

    public static ServiceClient getService(View view){
        ServiceClient service = null;
        if(view != null){
            service = getService(view.getContext());
        }
        return service;
    }

    public static ServiceClient getService(Context context) {
        ServiceClient service = null;
        if(context instanceof ProxyFragmentActivity){
            // The proxy again delegates to its wrapped activity, here for the service client.
            IMacActivity activity = ((ProxyFragmentActivity)context).getMacActivity();
            service = activity.getService();
        }else if(context instanceof BaseActivity){
            BaseActivity activity = (BaseActivity)context;
            service = activity.getService();
        } else if (context instanceof ContextThemeWrapper) {
            service = getService(((ContextThemeWrapper)context).getBaseContext());
        }
        return service;
    }

    public static int getXTVer() {
        // Both values are read from the endpoint returned by ServiceEndpoint.get() on each call.
        return ServiceEndpoint.get().getXTVer();
    }

    public static boolean isUICSXT() {
        return ServiceEndpoint.get().isUICSXT();
    }
}
