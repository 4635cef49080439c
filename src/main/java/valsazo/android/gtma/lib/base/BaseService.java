/*
 * Base service that gives subclasses a context reference, a logo bitmap lookup and a process-wide
 * notification count. The count's changes are announced by broadcast.
 */
package valsazo.android.gtma.lib.base;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import valsazo.android.gtma.lib.oacb.MacManager;

public abstract class BaseService extends Service {
	public static final String EXTRA_SERVICE_COMMAND = "gtma.service.command";
	public static final String EXTRA_SERVICE_UMID = "gtma.service.umid";
	public static final String COMMAND_WAKE_UP = "WAKE_UP";
	public static final String ACTION_BROADCAST = "gtma.service.action.BROADCAST";
	/**
	 * Static, so the count is shared by every instance in the process.
	 */
	private static int notificationNumber;

	protected abstract int getUmid();

	protected Service that;

	/**
	 * Calling this before onCreate keeps the supplied service, because onCreate only fills a null
	 * reference.
	 */
	public final void attach(Service that) {
		this.that = that;
	}
	
	public Bitmap getLogoIcon(){
		// 获取服务图标
		Bitmap icon = null;
		// Prefers a non-zero icon id from the MacManager UI package's resources; the application
		// icon is the fallback.
		MacManager macManager = MacManager.getInstance(that);
		if (macManager.getUIPackage() != null
				&& macManager.getUIPackage().getUI().getAppIcon() != 0) {
			Resources res = macManager.getUIPackage().getResources(
					that.getApplicationContext().getResources());
			icon = BitmapFactory.decodeResource(res, macManager.getUIPackage().getUI().getAppIcon());
		}

		// 若未设置，取Svc默认图标
		if (icon == null) {
			icon = BitmapFactory.decodeResource(that.getApplicationContext()
					.getResources(), that.getApplicationInfo().icon);
		}
		
		return icon;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		if (that == null) {
			that = this;
		}
	}

	public void onWakeUp() {

	}

	public static int getNotificationNumber() {
		return notificationNumber;
	}

	protected void setNotificationNumber(int newNotificationNumber) {
		// Broadcasts only on a real change; setting 3 twice sends one broadcast.
		if (newNotificationNumber != notificationNumber) {
			notificationNumber = newNotificationNumber;
			// 发送Notification数目发生变化广播
			Intent intent = new Intent(
					"gtma.appwidget.action.NOTIFICATION_NUMBER_CHANGED");
			that.sendBroadcast(intent);
		}
	}
}
