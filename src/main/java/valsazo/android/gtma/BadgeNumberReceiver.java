/*
 * Receives a broadcast carrying a badge count and hands that count, with the receiving context, to
 * BadgeUtil.setBadgeNumber.
 */
package valsazo.android.gtma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import valsazo.android.gtma.lib.push.BadgeUtil;

@SuppressWarnings("unused")
public class BadgeNumberReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the BADGE_NUMBER extra yields 0.
        int number = intent.getIntExtra("BADGE_NUMBER", 0);
        BadgeUtil.setBadgeNumber(context, number);
    }

}
