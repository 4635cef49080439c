/*
 * Keeps one process-wide badge count in a static field and pushes it to the launcher icon by a
 * different route per manufacturer: a launcher content-provider call, a vendor broadcast, and on
 * some makers a silent notification carrying the count. Every public entry point ends in
 * applyBadgeNumber; add, dec and set-with-value pass inBackground false, while
 * setBadgeNumber(Context) re-sends the stored count with it true. The count and the notification
 * id counter are static and shared by all callers.
 */
package valsazo.android.gtma.lib.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import valsazo.android.gtma.lib.service.ServiceEndpoint;
import valsazo.android.gtma.lib.util.GTLog;

// 不同手机角标设置原理与用法
public class BadgeUtil {
	
	/**
	 * Last value handed to applyBadgeNumber, kept even when negative or unsent; add and dec start
	 * from it, so after a set of -1 an add of 1 sends 0.
	 */
	private static int badgeNumber=0;
	private static int notificationSeq;//保证小米等手机每条通知id的唯一性
	/**
	 * Class name of the component in this package's launch intent, or null after logging whether
	 * the intent or its component was missing.
	 */
	private static String getLauncherClassName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent != null) {
			ComponentName myComponent = launchIntent.getComponent();
			if (myComponent != null) {
				GTLog.write("Badge", "Launcher component class name " + myComponent.getClassName());
				return myComponent.getClassName();
			}else {
				GTLog.write("Badge", "Unknown launcher component name");
			}
		}else {
			GTLog.write("Badge", "Unknown launcher intent");
		}
		return null;
	}
	
	public static void addBadgeNumber(Context context) {
		addBadgeNumber(context, 1);
	}

	/**
	 * Stores the count first, then matches Build.MANUFACTURER case-insensitively. Returns true for
	 * huawei, xiaomi, oppo, vivo and samsung even when the vendor call failed or was skipped, and
	 * for any negative count, which is stored but never sent; other makers get false.
	 */
	private static boolean applyBadgeNumber(Context context, int badgeNumber, boolean inBackground) {
		BadgeUtil.badgeNumber = badgeNumber;
		if(badgeNumber<0) return true;
		String appIconID = ServiceEndpoint.get().getAppIconID();
		
		GTLog.write("Badge", "Set APP .app_" + appIconID + " Badge number:"+ BadgeUtil.badgeNumber);
		
        String MANUFACTURER = Build.MANUFACTURER;
		if(MANUFACTURER.equalsIgnoreCase("huawei")){
            try {
                Bundle localBundle = new Bundle();
                localBundle.putString("package", context.getPackageName());
                // Targets the component package + ".app_" + the icon id from ServiceEndpoint, e.g.
                // icon id 2 gives <package>.app_2.
                String launcherClassName = context.getPackageName() + ".app_" + appIconID;
                localBundle.putString("class", launcherClassName);
                localBundle.putInt("badgenumber", badgeNumber);
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, localBundle);
            } catch (Exception e) {
                GTLog.write("Badge", "This huawei device does not support badge number:" + e.getMessage());
            }
			return true;
		}
		
		// xiaomi, oppo: 仅在后台时通过反射设置消息数并发送通知
		if(MANUFACTURER.equalsIgnoreCase("xiaomi")|| MANUFACTURER.equalsIgnoreCase("oppo")){
			// Foreground calls, which is every add, dec and set-with-value, stop here with nothing
			// sent.
			if (!inBackground) return true;		
			try {
				Notification notification = new NotificationCompat.Builder(context, "gtXiaomi").build();
				// The built notification serves only to reach extraNotification by reflection; if
				// the field or setMessageCount is absent the exception is logged and the count is
				// still posted below.
				Field field = notification.getClass().getDeclaredField("extraNotification");
				Object extraNotification = field.get(notification);
				Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
				method.invoke(extraNotification, BadgeUtil.badgeNumber);
			} catch (Exception e) {
				GTLog.write("Badge", "xiaomi try method ivoke exception:", e);
			}
			
			postBadgeNotification(context, BadgeUtil.badgeNumber);
			
			return true;
		}
		
		
		if(MANUFACTURER.equalsIgnoreCase("vivo")){
			try {
	            Intent intent = new Intent();
	            intent.setAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
	            intent.putExtra("packageName", context.getPackageName());
	            // Unlike the huawei branch, the class name is fixed and does not depend on the
	            // icon id.
	            intent.putExtra("className", "valsazo.android.gtma.LoaderActivity");
	            intent.putExtra("notificationNum", badgeNumber);
	            context.sendBroadcast(intent);
	            GTLog.write("Badge", "set VIVO badge number:"+ badgeNumber);
	        } catch (Exception e) {
	        	GTLog.write("Badge", "This vivo device does not support badge number:" + e.getMessage());
	        }
			return true;
		}
		
		// SAMSUNG
		if (MANUFACTURER.equalsIgnoreCase("samsung")) {
			String launcherClassName = BadgeUtil.getLauncherClassName(context);
			// With no launcher class name nothing is broadcast or posted, yet the call still
			// reports true.
			if (launcherClassName == null) return true;
			try {
	            Intent intent = new Intent();
	            intent.setAction("android.intent.action.BADGE_COUNT_UPDATE");
			    intent.putExtra("badge_count_package_name", context.getPackageName());
			    intent.putExtra("badge_count_class_name", launcherClassName);
	            intent.putExtra("badge_count", badgeNumber);
	            context.sendBroadcast(intent);
	            GTLog.write("Badge", "set SAMSUNG badge number:"+badgeNumber);
				// Runs inside the try, so a failing broadcast also skips this notification.
				postBadgeNotification(context, BadgeUtil.badgeNumber);
	        } catch (Exception e) {
	        	GTLog.write("Badge", "This samsung device does not support badge number:" + e.getMessage());
	        }
			return true;
		}
		//当前状态无法设置
		return false;
	}

	/**
	 * Posts a silent, empty notification carrying the count on channel gtXiaomi, replacing the
	 * previous one; a zero count only removes it. Below Android 8.0 it does nothing.
	 */
	private static void postBadgeNotification(Context context, int badgeNumber) {
		// 从 android 8.0 开始必需
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// Same channel id as the xiaomi/oppo builder; registering an existing channel id again
			// does not create a second channel, so doing it on every post is allowed.
			String CHANNEL_ID = "gtXiaomi";
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "xiaomi"/* 显示给用户的名称*/, NotificationManager.IMPORTANCE_MIN);
			notificationChannel.enableLights(false);
			notificationChannel.enableVibration(false);
			notificationChannel.setShowBadge(true);
			notificationManager.createNotificationChannel(notificationChannel);

			Notification notification = new Notification.Builder(context, CHANNEL_ID)
					.setSmallIcon(android.R.drawable.sym_def_app_icon)
					.setContentTitle("")
					.setContentText("")
					.setChannelId(CHANNEL_ID)
					.setNumber(badgeNumber)
					.build();
			// Each post takes a new id; the previous badge notification is cancelled first.
			if (notificationSeq > 0) notificationManager.cancel(notificationSeq - 1);
			// Zero only clears: the old id is cancelled above and notificationSeq stays. E.g. seq
			// 3 with count 5 cancels id 2, posts id 3 and leaves seq 4; a later 0 cancels id 3 and
			// returns with seq 4.
			if (badgeNumber == 0) return;
			notificationManager.notify(notificationSeq++, notification);
			GTLog.write("Badge", "notify badge id " + notificationSeq + " number " + badgeNumber);
		}
	}

	public static void decBadgeNumber(Context context) {
		decBadgeNumber(context, 1);
	}

	/**
	 * Takes no new value and resends the stored one, e.g. 2 after two single adds from 0.
	 */
	public static boolean setBadgeNumber(Context context) {
		GTLog.write("Badge", "Set Badge number in background:"+badgeNumber);
		return applyBadgeNumber(context, badgeNumber, true);
	}

	public static void addBadgeNumber(Context context, int addendum) {
		BadgeUtil.setBadgeNumber(context, badgeNumber + addendum);
	}

	public static  void decBadgeNumber(Context context, int subtrahend) {
		BadgeUtil.setBadgeNumber(context, badgeNumber - subtrahend);
	}
	
	public static boolean setBadgeNumber(Context context, int value) {
		return applyBadgeNumber(context, value, false);
	}

}
