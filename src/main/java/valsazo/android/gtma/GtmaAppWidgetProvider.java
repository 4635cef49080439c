/*
 * Builds a home-screen widget that shows an app icon, a title and an optional badge count, and
 * opens FrameworkActivity when tapped. buildRemoteViews draws the widget by first resolving a
 * per-device IconConfig in getIconConfig, then loading, cropping and scaling the icon and title in
 * loadIconAndTitle; the config, icon and title are cached in instance fields. A badge broadcast
 * saves the count to default preferences and redraws every instance, and onUpdate redraws from
 * that saved count. The class also flags in preferences whether any widget exists, and posts the
 * ongoing notification when asked by broadcast.
 */
package valsazo.android.gtma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import app.identity.AppEntrySupport;
import valsazo.android.gtma.lib.base.BaseService;
import valsazo.android.gtma.lib.oacb.MacManager;
import valsazo.android.gtma.lib.oacb.ServerInfo;
import valsazo.android.gtma.lib.util.GTLog;

public class GtmaAppWidgetProvider extends AppWidgetProvider {
	/**
	 * Icon, title and config are built once and cached in these fields.
	 */
	Bitmap icon=null;
	String appTitle = null;
	
	/**
	 * Masks the icon to a rounded square with corners of iconConfig.cornerRadius pixels, so
	 * iconConfig must already be set. The mask is drawn opaque first, and SRC_IN then keeps source
	 * pixels only where the mask covers them.
	 */
	private Bitmap cropRoundRect(Bitmap bitmap) {
    	Paint paint = new Paint();
    	paint.setAntiAlias(true);

    	// The output is square and sized by the source width alone, so a taller source is cut off
    	// at the bottom.
    	int bmpSize = bitmap.getWidth();

    	Bitmap output = Bitmap.createBitmap(bmpSize, bmpSize, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(output);
    	
    	canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), iconConfig.cornerRadius, iconConfig.cornerRadius, paint);

    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    	canvas.drawBitmap(bitmap, 0, 0, paint);

    	return output;
    }
	
	/**
	 * Same masking as cropRoundRect, but with a circle centred in the square.
	 */
	private Bitmap cropCircle(Bitmap bitmap) {
    	Paint paint = new Paint();
    	paint.setAntiAlias(true);

    	int bmpSize = bitmap.getWidth();

    	Bitmap output = Bitmap.createBitmap(bmpSize, bmpSize, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(output);
    	
    	// Integer division: a 97-pixel width gives a radius of 48, not 48.5.
    	float radius = bmpSize / 2;
    	canvas.drawCircle(radius, radius, radius, paint);

    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    	canvas.drawBitmap(bitmap, 0, 0, paint);

    	return output;
    }
	
	/**
	 * Asks the system widget picker to act on the first existing instance of this provider, with
	 * request code 0.
	 */
	public static void addAppWidgetToHomeScreen(Activity activity) {
		AppWidgetManager awm = AppWidgetManager.getInstance(activity);
		 
		ComponentName cn = new ComponentName(activity, GtmaAppWidgetProvider.class);
		 
		int[] ids = awm.getAppWidgetIds(cn);
		// Returns without doing anything when this provider has no placed instance.
		if (ids == null || ids.length == 0) return;
		 
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]);
		activity.startActivityForResult(intent, 0);
	}
	/**
	 * Null until getIconConfig first runs. loadIconAndTitle and both crop methods read it, so it
	 * must be set before they are called.
	 */
	private IconConfig iconConfig;
	/**
	 * Layout tweaks for one device. Paddings and cornerRadius are pixels, textSize is sp for the
	 * title, and iconScale multiplies the decoded icon size. The defaults stand for any device no
	 * branch matches.
	 */
	class IconConfig {
		int iconPaddingTop = 0;
		int iconPaddingBottom = 0;
		int iconPaddingLeft = 0;
		int iconPaddingRight = 0;
		IconShape iconShape = IconShape.ICON_RECT;
		float iconScale = 1;
		int cornerRadius = 30;
		int textPaddingTop = 0;
		int textPaddingBottom = 0;
		int textPaddingLeft = 0;
		int textPaddingRight = 0;
		int textSize = 11;
	}
	/**
	 * ICON_RECT leaves the icon uncropped.
	 */
	enum IconShape {ICON_RECT, ICON_CIRCLE, ICON_ROUND};
	// Per-device adjustments of the widget icon and title layout
	private IconConfig getIconConfig(Context context) {
		// Built only once per instance; later calls return the cached object even if the display
		// changes.
		if (iconConfig == null) {
			iconConfig = new IconConfig();
			String manufacturer = Build.MANUFACTURER;
			String model = android.os.Build.MODEL;
			String fingerPrint =android.os.Build.FINGERPRINT;
			String apiVersion = Build.VERSION.RELEASE;
			ScreenSize screenSize = getScreenSize(context);
			// Manufacturer names are compared ignoring case. Release strings must match exactly,
			// so a release of "9.0" does not match the "9" branches. Models are matched by prefix
			// or by substring depending on the branch. In the first manufacturer branch, the shape
			// becomes round even when neither fingerprint check matches.
			if (manufacturer.equalsIgnoreCase("huawei")) {
				iconConfig.iconShape = IconShape.ICON_ROUND;
				if (fingerPrint.contains("HUAWEI/")) {
					if (apiVersion.equalsIgnoreCase("6.0")) {
						iconConfig.textSize = 12;
						iconConfig.iconScale = 1.2f;
						iconConfig.textPaddingTop = 20;
						iconConfig.textPaddingBottom = 15;
					} else if (apiVersion.equalsIgnoreCase("8.0.0")) {
						if (model.startsWith("NXT")) {
							iconConfig.iconPaddingBottom = 25;
							iconConfig.textPaddingBottom = 20;
							iconConfig.textSize = 10;
						} else if (model.startsWith("EVA")) {
							iconConfig.iconPaddingBottom = 35;
							iconConfig.textPaddingTop = -8;
							iconConfig.textPaddingBottom = 5;
							iconConfig.textSize = 11;
							iconConfig.iconScale = 1.08f;
							iconConfig.cornerRadius = 30;
						}
					} else if (apiVersion.equalsIgnoreCase("9")) {
						if (model.startsWith("ELE")) {
							iconConfig.textPaddingTop = 22;
							iconConfig.textPaddingBottom = 13;
							iconConfig.textSize = 12;
							iconConfig.iconScale = 1.06f;
							iconConfig.cornerRadius = 30;
						}
						else if (model.startsWith("BLA")) {
							iconConfig.iconPaddingTop = 2;
							iconConfig.textPaddingTop = 20;
							iconConfig.textPaddingBottom = 15;
							iconConfig.textSize = 11;
							iconConfig.iconScale = 0.98f;
							iconConfig.cornerRadius = 30;
						} 
						else if (model.startsWith("HWI")) {
							iconConfig.iconPaddingTop = 5;
							iconConfig.iconPaddingBottom = 15;
							iconConfig.textPaddingTop = 4;
							iconConfig.textPaddingBottom = 9;
							iconConfig.textSize = 11;
							iconConfig.iconScale = 1.02f;
							iconConfig.cornerRadius = 30;
						}
						else if (model.startsWith("MHA")) {
							iconConfig.iconPaddingTop = 8;
							iconConfig.iconPaddingBottom = 22;
							iconConfig.textPaddingBottom = 20;
							iconConfig.textSize = 11;
							iconConfig.iconScale = 0.95f;
							iconConfig.cornerRadius = 20;
						}
						else {
							iconConfig.textSize = 12;
							iconConfig.iconScale = 1.1f;
							iconConfig.textPaddingTop = 15;
							iconConfig.textPaddingBottom = 20;
						}
					} else {
						iconConfig.textSize = 12;
						iconConfig.iconScale = 1.1f;
						iconConfig.textPaddingTop = 15;
						iconConfig.textPaddingBottom = 20;
					}
				} else if (fingerPrint.contains("HONOR/")) {
					iconConfig.textSize = 12;
					iconConfig.iconScale = 1.1f;
					iconConfig.textPaddingTop = 15;
					iconConfig.textPaddingBottom = 20;
				}
			} else if (manufacturer.equalsIgnoreCase("xiaomi")) {
				// Only an exact 1080x2160 real display size takes this branch; every other size
				// takes the else branch.
				if (screenSize == ScreenSize.ST1080x2160) {
					iconConfig.textPaddingTop = 20;
					iconConfig.textPaddingBottom = 20;
					iconConfig.textSize = 12;
					iconConfig.cornerRadius = 20;
					iconConfig.iconShape = IconShape.ICON_ROUND;;
				} else {               	
					iconConfig.textPaddingTop = 22;
					iconConfig.textPaddingBottom = 18;
					iconConfig.textSize = 12;
					iconConfig.iconScale = 0.96f;
					iconConfig.cornerRadius = 15;
					iconConfig.iconShape = IconShape.ICON_ROUND;
				}
			} else if (manufacturer.equalsIgnoreCase("oppo")) {
				if (apiVersion.equalsIgnoreCase("8.1.0")) {
					iconConfig.iconPaddingLeft = 10;
					iconConfig.textPaddingLeft = 12;
					iconConfig.textSize = 13;
					iconConfig.iconScale = 1.2f;
					iconConfig.cornerRadius = 20;
					iconConfig.iconShape = IconShape.ICON_ROUND;
				} else if (apiVersion.equalsIgnoreCase("7.1.1")) {
					iconConfig.iconPaddingTop = 5;
					iconConfig.iconPaddingLeft = 15;
					iconConfig.iconPaddingBottom = 10;
					iconConfig.textPaddingTop = 12;
					iconConfig.textPaddingLeft = 10;
					iconConfig.textPaddingBottom = 5;
					iconConfig.textSize = 13;
					iconConfig.iconScale = 1.1f;
					iconConfig.cornerRadius = 20;
					iconConfig.iconShape = IconShape.ICON_ROUND;
				}
			} else if (manufacturer.equalsIgnoreCase("vivo")) {
				if (apiVersion.equalsIgnoreCase("9")) {
					if (model.contains("X21i")) {
						iconConfig.iconPaddingTop = 3;
						iconConfig.iconPaddingBottom = -3;
						iconConfig.textPaddingTop = 3;
						iconConfig.textPaddingBottom = -3;
						iconConfig.textSize = 13;
						iconConfig.iconScale = 1.07f;
						iconConfig.cornerRadius = 25;
						iconConfig.iconShape = IconShape.ICON_ROUND;
					} else if (model.contains("X21A")) {
						iconConfig.iconPaddingTop = 6;
						iconConfig.textPaddingTop = 2;
						iconConfig.textSize = 13;
						iconConfig.iconScale = 1.04f;
						iconConfig.cornerRadius = 40;
						iconConfig.iconShape = IconShape.ICON_ROUND;
					}
				} else if (apiVersion.equalsIgnoreCase("8.1.0")) {
					iconConfig.iconPaddingTop = 5;
					iconConfig.iconPaddingBottom = 2;
					iconConfig.textPaddingTop = 3;
					iconConfig.textPaddingBottom = -5;
					iconConfig.textSize = 12;
					iconConfig.iconScale = 1.05f;
					iconConfig.cornerRadius = 45;
					iconConfig.iconShape = IconShape.ICON_ROUND;
				}
			} else if (manufacturer.equalsIgnoreCase("samsung")) {
				iconConfig.iconPaddingTop = 15;
				iconConfig.iconPaddingLeft = 30;
				iconConfig.iconPaddingRight = 10;
				iconConfig.textPaddingTop = 20;
				iconConfig.textPaddingBottom = 90;
				iconConfig.textPaddingLeft = 10;
				iconConfig.textPaddingRight = 10;
				iconConfig.textSize = 16;
				iconConfig.iconScale = 1.2f;
				iconConfig.cornerRadius = 50;
				iconConfig.iconShape = IconShape.ICON_ROUND;
			} else if (manufacturer.equalsIgnoreCase("oneplus")) {
				if (model.contains("A6000")) {
					iconConfig.iconPaddingTop = 5;
					iconConfig.iconPaddingLeft = 21;
					iconConfig.iconPaddingBottom = 40;
					iconConfig.iconPaddingRight = 21;
					iconConfig.textPaddingBottom = 25;
					iconConfig.textSize = 14;
					iconConfig.iconScale = 1.1f;
					iconConfig.cornerRadius = 20;
					iconConfig.iconShape = IconShape.ICON_ROUND;
				} else if (model.contains("A5000")) {
					iconConfig.iconPaddingTop = 22;
					iconConfig.iconPaddingLeft = 21;
					iconConfig.iconPaddingBottom = 23;
					iconConfig.iconPaddingRight = 21;
					iconConfig.textPaddingTop = 18;
					iconConfig.textPaddingBottom = 7;
					iconConfig.textSize = 14;
					iconConfig.cornerRadius = 20;
					iconConfig.iconShape = IconShape.ICON_ROUND;
				}
			} else if (manufacturer.equalsIgnoreCase("360")) {
				iconConfig.iconPaddingTop = 20;
				iconConfig.textPaddingTop = 25;
				iconConfig.textSize = 11;
				iconConfig.cornerRadius = 20;
				iconConfig.iconShape = IconShape.ICON_ROUND;
			}
		}
		return iconConfig;
	}
	
	/**
	 * The icon and title are loaded together, so asking for either fills both.
	 */
	private Bitmap getIcon(Context context) {
		if (icon == null) loadIconAndTitle(context);
		return icon;
	}
	private String getAppTitle2(Context context) {
		if (appTitle == null) loadIconAndTitle(context);
		return appTitle;
	}
	
	/**
	 * Builds the complete widget view each time it is called, so every update replaces the whole
	 * look.
	 */
	@SuppressLint("NewApi")
	private RemoteViews buildRemoteViews(Context context, int badgeCount) {
        RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.appWidget);
        
        Intent openIntent = new Intent(context.getApplicationContext(), FrameworkActivity.class);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1 keeps this PendingIntent distinct from the notification's code 2, even
        // though both target FrameworkActivity.
        PendingIntent openPendingIntent = PendingIntent.getActivity(context, 1, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Must run before getIcon, because loadIconAndTitle reads iconConfig for the shape and
        // scale.
        iconConfig = getIconConfig(context);
        views.setImageViewBitmap(ResourceIds.appWidgetIcon, getIcon(context));
        views.setTextViewText(ResourceIds.appWidgetTitle, getAppTitle2(context));
        // A count of 0 hides the badge; any other value, even a negative one, is shown as text.
        if (badgeCount == 0) {
        	views.setViewVisibility(ResourceIds.appWidgetBadge, View.GONE);
        } else {
        	views.setTextViewText(ResourceIds.appWidgetBadge, String.valueOf(badgeCount));
        	views.setViewVisibility(ResourceIds.appWidgetBadge, View.VISIBLE);
        }
        views.getLayoutId();
        // RemoteViews padding is in pixels, so the same config gives different visual gaps on
        // screens of different density.
        views.setViewPadding(ResourceIds.appWidgetIcon, iconConfig.iconPaddingLeft, iconConfig.iconPaddingTop, iconConfig.iconPaddingRight, iconConfig.iconPaddingBottom);
        views.setViewPadding(ResourceIds.appWidgetTitle, iconConfig.textPaddingLeft, iconConfig.textPaddingTop, iconConfig.textPaddingRight, iconConfig.textPaddingBottom);
        views.setTextViewTextSize(ResourceIds.appWidgetTitle, TypedValue.COMPLEX_UNIT_SP, iconConfig.textSize);
        // The icon, badge and title all open the same activity.
        views.setOnClickPendingIntent(ResourceIds.appWidgetIcon, openPendingIntent);
        views.setOnClickPendingIntent(ResourceIds.appWidgetBadge, openPendingIntent);
        views.setOnClickPendingIntent(ResourceIds.appWidgetTitle, openPendingIntent);
        
        return views;
	}
	/**
	 * Classifies the real display size in pixels, as width then height. A 1080x2160 screen gives
	 * ST1080x2160, but the same screen reported as 2160x1080 gives ST_OTHER, because only the
	 * listed widths are checked first.
	 */
	@SuppressLint("NewApi")
	private ScreenSize getScreenSize(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getRealMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		if (width == 1080) {
			if (height == 2160) return ScreenSize.ST1080x2160;
			if (height == 1920) return ScreenSize.ST1080x1920;
			if (height == 2248) return ScreenSize.ST1080x2248;
			return ScreenSize.ST_OTHER;
		} else if (width == 1440) {
			if (height == 2560) return ScreenSize.ST1440x2560;
			return ScreenSize.ST_OTHER;
		} else if (width == 720) {
			if (height == 1280) return ScreenSize.ST720x1280;
			return ScreenSize.ST_OTHER;
		} else if (width == 960) {
			if (height == 540) return ScreenSize.ST960x540;
			return ScreenSize.ST_OTHER;
		} else if (width == 480) {
			if (height == 800) return ScreenSize.ST480x800;
			return ScreenSize.ST_OTHER;
		}
		return ScreenSize.ST_OTHER;
	}
	/**
	 * Only ST1080x2160 changes the icon config; the other values are returned but no branch here
	 * tests them.
	 */
	enum ScreenSize {ST1080x2248, ST1080x2160, ST1080x1920, ST1440x2560, ST720x1280, ST480x800, ST960x540, ST_OTHER};

	/**
	 * Reads the widget-present flag that onEnabled and onDisabled keep in default preferences; it
	 * is false when never written.
	 */
	public static boolean getAppWidgetExist(Context context) {
        SharedPreferences pref =
            PreferenceManager.getDefaultSharedPreferences(context);
        boolean exist = pref.getBoolean("gtma.AppWidgetExist", false);
        return exist;
	}
	public static void setAppWidgetExist(Context context, boolean exist) {
        SharedPreferences.Editor editor =
            PreferenceManager.getDefaultSharedPreferences(context).edit();
            // commit writes synchronously, so a read right after sees the new value.
            editor.putBoolean("gtma.AppWidgetExist", exist)
            .commit();
	}
	
	/**
	 * Fills both icon and appTitle, and needs iconConfig to be set first.
	 */
	private void loadIconAndTitle(Context context) {
        MacManager mm = MacManager.getInstance(context);
        // Loads the configuration data only when MacManager has none yet.
        if (mm.getGtma() == null)
        	mm.loadMacs();
		
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        Bitmap bitmap = null;
        // A zero icon resource id means none is given, so the packaged icon is used instead. The
        // UI-package icon is decoded against that package's resources.
        if (mm.getUIPackage() != null) {
        	if (mm.getUIPackage().getUI().getAppIcon() != 0) {
        		bitmap = BitmapFactory.decodeResource(
        				mm.getUIPackage().getResources(context.getApplicationContext().getResources()),
        				mm.getUIPackage().getUI().getAppIcon(), 
        				options);
        	} 
        	if (mm.getUIPackage().getUI().getAppTitle() != null)
        		appTitle = mm.getUIPackage().getUI().getAppTitle();
        }
        // Falls back to the app's own icon when no UI package exists or its icon is missing.
        if (bitmap == null) bitmap = BitmapFactory.decodeResource(
            		context.getApplicationContext().getResources(),
            		DrawableIds.appIcon,
            		options);
        // A title from the UI package wins; a fixed literal is used only when none was found.
        if (appTitle == null) appTitle = "示例应用";

        icon = bitmap;
        
        // Cropping happens before scaling, so the corner radius applies to the unscaled bitmap. A
        // 96-pixel icon with radius 30 and scale 1.2 ends up 115 pixels wide with corners of about
        // 36 pixels.
        if (iconConfig.iconShape == IconShape.ICON_ROUND)
        	icon = cropRoundRect(icon);
        else if (iconConfig.iconShape == IconShape.ICON_CIRCLE)
        	icon = cropCircle(icon);
        
        // Example: width 96 times 1.08 is 103.68, which rounds to 104.
        int width = Math.round(icon.getWidth() * iconConfig.iconScale);
        int height = Math.round(icon.getHeight() * iconConfig.iconScale);
        icon = Bitmap.createScaledBitmap(icon, width, height, true);
	}
	
	/**
	 * Called when the first instance is placed. It records that a widget now exists.
	 */
	@Override
    public void onEnabled(Context context) {
        setAppWidgetExist(context, true);
        super.onEnabled(context);
        GTLog.write("gtma.appwidget.provider", "onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
    	// Called when the last instance is removed. It clears the flag and turns the "default"
    	// entry back on through AppEntrySupport.
    	setAppWidgetExist(context, false);
        AppEntrySupport.setAppEntryEnabled(context, "default", true);
        super.onDisabled(context);
        GTLog.write("gtma.appwidget.provider", "onDisabled");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        GTLog.write("gtma.appwidget.provider", "onDeleted");
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
		// The two custom actions are handled here and never reach the base class; only other
		// actions go to super for normal widget dispatch.
		if (action.equals("gtma.appwidget.action.BADGE_NUMBER_CHANGED")) {
			// A missing extra counts as 0, which hides the badge.
			int badgeCount = intent.getIntExtra("BADGE_NUMBER", 0);
			// Saved first so that a later onUpdate redraws with the same count.
			PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("gtma.AppWidgetBadgeNumber", badgeCount).apply();
    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			RemoteViews views = buildRemoteViews(context, badgeCount);
			// Updates every instance of this provider at once, not only particular widget ids.
			appWidgetManager.updateAppWidget(new ComponentName(context, GtmaAppWidgetProvider.class), views);
		} 
		else if (action.equals("gtma.appwidget.action.NOTIFICATION_NUMBER_CHANGED")) {
			setOngoingNotification(context);
		}
    	else					
    		super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context,
                AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        GTLog.write("gtma.appwidget.provider", "onUpdate");
        // Redraws with the last count saved by the badge broadcast, or 0 if none was saved.
        appWidgetManager.updateAppWidget(appWidgetIds, buildRemoteViews(context,
                PreferenceManager.getDefaultSharedPreferences(context).getInt("gtma.AppWidgetBadgeNumber", 0)));
        // The base implementation is called after the views are already pushed.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
    /**
     * Posts the app's ongoing notification under one fixed id, so each call replaces the last: its
     * number is the module services' count, its text the default server and its VPN, if any.
     */
    public static void setOngoingNotification(Context context) {
        ServerInfo server = ServerManager.getInstance(context).getDefaultServer();
        // With no default server, nothing is posted and any earlier notification stays as it was.
        if (server != null) {
            String vpnType = server.getVpnType(context);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            // 从 android 8.0 开始必需
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel("gtOngoing", "gtma", NotificationManager.IMPORTANCE_LOW));
                builder.setChannelId("gtOngoing");
            }
            Intent openIntent = new Intent(context.getApplicationContext(), FrameworkActivity.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The content text is the server name, plus " (VPN: type)" only when a VPN type
            // exists; for example, server S1 with type T gives "S1 (VPN: T)".
            builder.setSmallIcon(DrawableIds.appIcon)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText(server.getServerName() + (vpnType == null ? "" : " (VPN: " + vpnType + ")"))
                    .setNumber(BaseService.getNotificationNumber())
                    .setOngoing(true)
                    .setContentIntent(PendingIntent.getActivity(context, 2, openIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            // Tag and id together identify the notification, so each call replaces the previous
            // one instead of adding another.
            notificationManager.notify("gtma.ongoing", ONGOING_NOTIFICATION_ID, builder.build());
        }
    }
    private static final int ONGOING_NOTIFICATION_ID = 1;
}
