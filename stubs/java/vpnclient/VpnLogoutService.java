// Stand-in for the sangfor/garneza VPN clients' logout service (not on any registry): takes the logout and stops itself.
package vpnclient;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class VpnLogoutService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
