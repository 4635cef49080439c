/*
 * Receives broadcasts and does nothing with them, because onReceive is empty.
 */
package valsazo.android.gtma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShortcutReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
