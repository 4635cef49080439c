package valsazo.android.gtma.lib.oacb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On boot and on unlock, starts ProxyService and wakes the module services it hosts.
 */
public class ServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, ProxyService.class);
		service.putExtra("gtma.service.command", "WAKE_UP");
		context.startService(service);
	}
}
