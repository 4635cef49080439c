/*
 * What a push manager needs from its host: broadcasts, background state, service client, XTID and
 * RYID.
 */
package valsazo.android.gtma.lib.push;

import android.content.Intent;

import valsazo.android.gtma.lib.service.ServiceClient;

public interface IPushHost {
	void sendPushBroadcast(Intent intent);
	boolean isAppInBackground();
	ServiceClient getService();
	String getXTID();
	String getRYID();
}
