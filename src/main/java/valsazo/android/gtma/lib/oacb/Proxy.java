/*
 * Runs an activity class from a loaded APK inside a host Activity. onCreate comes first: it reads
 * the package and class names from the Intent, gets the MacPackage from MacManager, takes its
 * assets and resources, instantiates the class and attaches host and target to each other.
 * launchTargetActivity then resolves the manifest entry, applies theme and orientation, and calls
 * the target's onCreate. The getters let the host hand out the APK's objects.
 */
package valsazo.android.gtma.lib.oacb;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.os.Build;
import android.os.Bundle;

import valsazo.android.gtma.lib.util.GTLog;

public class Proxy {
	private Activity activity;
	protected IMacActivity macActivity;
	private ActivityInfo activityInfo;
	
	private String activityClassName;
	private String packageName;
	
	private MacPackage macPackage;
	
	private MacManager macManager;
	
	private AssetManager assets;
	private Resources resources;
	
	private Theme theme;
	
	public Proxy(Activity activity){
		this.activity = activity;
	}

	private void applyThemeAndOrientation() {
		
		int theme_id = activityInfo.theme;
	
		if (theme_id > 0) {
			
			// Starts from a copy of the host's current theme and layers the activity's style over
			// it with force set, so its attributes win; any failure leaves the plain copy.
			Theme theme1 = activity.getTheme();
			theme = resources.newTheme();
			theme.setTo(theme1);
			try {
				int theme_id1 = theme_id;
				ILibRes libRes1 = macActivity.getLibRes();
				if(libRes1 instanceof ILibRes.ILibRes2) {
					ILibRes.ILibRes2 libRes2 = (ILibRes.ILibRes2)libRes1;
					theme_id1 = libRes2.getLibResThemeId(theme_id1);
				}
				theme.applyStyle(theme_id1, true);
			}catch(Exception e){}
		}

		int orientation = activityInfo.screenOrientation;
		// -1 is SCREEN_ORIENTATION_UNSPECIFIED, so only an explicit manifest orientation is
		// requested.
		if (orientation != -1){
			activity.setRequestedOrientation(orientation);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void attachTargetActivity(Bundle savedInstanceState) {
		macActivity.onCreate(savedInstanceState);
	}

	private void resolveActivityInfo() {
		PackageInfo packageInfo = macPackage.packageInfo;
		ActivityInfo[] activities = packageInfo.activities;
		if ((activities != null) && (activities.length > 0))
		{
			if (activityClassName == null){
				activityClassName = activities[0].name;
			}
			int appTheme = packageInfo.applicationInfo.theme;
			for (ActivityInfo activity : activities){
				if (activity.name.equals(activityClassName))
				{
					activityInfo = activity;
					// The fallback order is the activity's own theme, then the application theme,
					// then Theme_DeviceDefault. It is written into the shared PackageInfo, so it
					// persists for later launches.
					if ((activityInfo.theme == 0) && (appTheme != 0)) {
						activityInfo.theme = appTheme;
					}else if(activityInfo.theme == 0) {
						activityInfo.theme = android.R.style.Theme_DeviceDefault;
					}
				}
			}
		}
	}
	
	public AssetManager getAssets(){
		return assets;
	}
	
	public ClassLoader getClassLoader(){
		return macPackage.classLoader;
	}
	
	public IMacActivity getRemoteActivity(){
		return macActivity;
	}
	
	public Resources getResources(){
		return resources;
	}
	
	public Theme getTheme(){
		return theme;
	}
	
	public void launchTargetActivity(Bundle savedInstanceState)
	{
		if (macActivity == null) {
			return;
		}

		// Order matters: the theme is read from activityInfo and must be in place before the
		// target's onCreate creates its views.
		resolveActivityInfo();
		applyThemeAndOrientation();
		attachTargetActivity(savedInstanceState);

	}

	public boolean onCreate(Intent intent){
		
		packageName = intent.getStringExtra(OacbConstants.GTMA_PACKAGE);
		activityClassName = intent.getStringExtra(OacbConstants.GTMA_CLASS);
		
		if (packageName == null){
			GTLog.write("oacb.Proxy","no packageName, maybe A_FRAMEWORK was not loaded");
			// Returning true with no package lets the host run as a plain activity; false makes
			// ProxyFragmentActivity finish.
			return true;
		}
		
		macManager = MacManager.getInstance(activity);
		macPackage = macManager.getPackage(packageName);
		if(macPackage == null) {
			GTLog.write("oacb.Proxy","no macPackage for packageName:" + packageName);
			return false;
		}

		assets = macPackage.assetManager;
		resources = macPackage.getResources(activity.getResources());
		
		try {
			// Needs a public no-argument constructor. A class that is not an IMacActivity, or a
			// host that is not an IProxy, lands in the catch and returns false.
			macActivity = (IMacActivity)getClassLoader().loadClass(activityClassName).getConstructor(new Class[0]).newInstance(new Object[0]);
			((IProxy)activity).attach(macActivity, macManager);
			macActivity.attach(activity, macPackage);
			return true;
		} catch (Exception err){
			GTLog.write("oacb.Proxy","load class fail " + packageName + "-" + activityClassName, err);
		}
		return false;
	}
	
}
