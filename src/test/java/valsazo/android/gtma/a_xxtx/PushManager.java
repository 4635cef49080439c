/*
 * Records each callback the app makes on the package's push manager in public fields that callers
 * can read afterwards. It keeps the host from init, the last login id and token, and every
 * received message in arrival order. getIMMessageCount reports the size of that message list.
 */
package valsazo.android.gtma.a_xxtx;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import valsazo.android.gtma.lib.push.IPushHost;
import valsazo.android.gtma.lib.push.IPushManager;
import valsazo.android.gtma.lib.push.PushMessage;

/** The package's push manager: keeps what the app hands it. */
public class PushManager implements IPushManager.IPushManager2 {
	public IPushHost host;
	public String token, loginId;
	public final List<PushMessage> messages = new ArrayList<>();

	@Override
	public void init(IPushHost host) {
		this.host = host;
	}

	@Override
	public void onLogined(String lastLoginID) {
		loginId = lastLoginID;
	}

	@Override
	public void onNewToken(String token) {
		this.token = token;
	}

	@Override
	public void onMessageReceived(PushMessage msg) {
		messages.add(msg);
	}

	/**
	 * The overload that takes a context records the message the same way, so both delivery paths
	 * feed the one list and the one count.
	 */
	@Override
	public void onMessageReceived(Context context, PushMessage msg) {
		messages.add(msg);
	}

	@Override
	public int getIMMessageCount(Context context) {
		return messages.size();
	}
}
