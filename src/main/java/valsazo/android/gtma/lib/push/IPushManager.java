/*
 * Push manager contract: init receives the host, then callbacks report logins, new tokens and
 * incoming messages; IPushManager2 adds no members.
 */
package valsazo.android.gtma.lib.push;

import android.content.Context;

import valsazo.android.gtma.lib.service.IDTO;

public interface IPushManager extends IDTO {
	void init(IPushHost host);
	void onLogined(String lastLoginID);
	void onNewToken(String token);
	void onMessageReceived(PushMessage msg);
	void onMessageReceived(Context context, PushMessage msg);
	int getIMMessageCount(Context context);

	interface IPushManager2 extends IPushManager {

	}

}
