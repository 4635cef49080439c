// Stand-in for the Baidu location SDK's LocationClient (not on any registry): fixes come from android.location.LocationManager.
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixes come from Android's LocationManager providers and stay in WGS84, unlike the Baidu SDK,
 * which locates through its own service and converts to the coordinate type the option sets.
 */
public class LocationClient {
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location l) {
            report(new BDLocation(l.getLatitude(), l.getLongitude(), LocationManager.GPS_PROVIDER.equals(l.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation));
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * GPS is asked when the option opens it or the mode is Device_Sensors, the network provider
     * unless the mode is Device_Sensors; fixes arrive on the main thread. With neither provider
     * enabled, a TypeServerError result is reported.
     */
    @SuppressLint("MissingPermission")
    public void start() {
        stop();
        started = true;
        boolean asked = false;
        if ((option.openGps || option.mode == LocationClientOption.LocationMode.Device_Sensors)
                && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, updates, Looper.getMainLooper());
            asked = true;
        }
        if (option.mode != LocationClientOption.LocationMode.Device_Sensors
                && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.scanSpan, 0, updates, Looper.getMainLooper());
            asked = true;
        }
        if (!asked) {
            report(new BDLocation(0, 0, BDLocation.TypeServerError));
        }
    }

    public void stop() {
        manager.removeUpdates(updates);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    private void report(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
