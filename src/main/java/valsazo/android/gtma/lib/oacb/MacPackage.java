/*
 * Holds one runtime-loaded APK's path, DexClassLoader, AssetManager, Resources and PackageInfo.
 * getMac and getUI each load a class named after the package through that loader, instantiate it
 * once and cache it. A failure leaves the field null and is retried on the next call. libRes is
 * filled only as a side effect of getMac, which is why getLibRes goes through it.
 */
package valsazo.android.gtma.lib.oacb;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

import valsazo.android.gtma.lib.service.ServiceEndpoint;

public class MacPackage {
	
	public AssetManager assetManager;
	public DexClassLoader classLoader;
	public String packageName;

	//APK包的路径
	public String path;
	public PackageInfo packageInfo;
	public Resources resources;
	
	private BaseMac mac = null;
	private ILibRes libRes = null;

	private IUI ui = null;
	private boolean soLoaded = false;
	
	public MacPackage(String packageName, String path, DexClassLoader classLoader, AssetManager assetManager,
                      Resources resources, PackageInfo packageInfo) {
		this.packageName = packageName;
		this.path = path;
		this.classLoader = classLoader;
		this.assetManager = assetManager;
		this.resources = resources;
		this.packageInfo = packageInfo;
		// Mutates the caller's PackageInfo; a null packageInfo or applicationInfo makes the
		// constructor throw.
		packageInfo.applicationInfo.publicSourceDir = path;
	}
	
	public ILibRes getLibRes(){
		if(libRes == null) getMac();
		return libRes;
	}
	
	public BaseMac getMac() {
		if (this.mac == null){
			Class<?> localClass = null;
			try {
				// For packageName "a.b.demo" this loads "a.b.demo.Mac".
				localClass = classLoader.loadClass(packageName + ".Mac");
			} catch (ClassNotFoundException localClassNotFoundException) {
				localClassNotFoundException.printStackTrace();
			}
			if (localClass != null && BaseMac.class.isAssignableFrom(localClass)) {
				try {
					this.mac = ((BaseMac) localClass.newInstance());
				} catch (Exception localException) {
					localException.printStackTrace();
				}
			}
		}
		// Runs even when mac is already cached, so libRes is re-read on each call; an exception
		// keeps the old value.
		if(mac != null) {
			try {
				libRes = mac.getLibRes();
			}catch(Exception e){}
		}
		return mac;
	}

	public String getMacId(){
		String[] macStrs = packageName.split("\\.");
		if (macStrs != null && macStrs.length > 0)
		{
			// Last dot segment upper-cased plus a suffix: "a.b.demo" gives "DEMO8" when getXTVer()
			// is 8, else "DEMOA"; a name made only of dots splits to an empty array and yields
			// null.
			return macStrs[macStrs.length-1].toUpperCase() + (ServiceEndpoint.get().getXTVer() == 8 ? "8" : "A");
		}
		return null;
	}
	
	public Resources getResources(Resources appresources){
		// Only orientation is compared; on a mismatch new Resources over the APK's AssetManager,
		// with the host's metrics and configuration, replace the cached ones.
		if (appresources.getConfiguration().orientation != resources.getConfiguration().orientation){
			resources = new Resources(assetManager, appresources.getDisplayMetrics(),  appresources.getConfiguration());
		}
		return resources;
	}

	public IUI getUI(){
		if (ui == null)
		{
			Class<?> localClass = null;
			try
			{
				localClass = classLoader.loadClass(packageName + ".UI");
			}
			catch (ClassNotFoundException localClassNotFoundException)
			{
				localClassNotFoundException.printStackTrace();
			}
			if (localClass != null && IUI.class.isAssignableFrom(localClass))
			{
				try
				{
					ui = (IUI)localClass.newInstance();
				}
				catch (Exception localException)
				{
					localException.printStackTrace();
				}
			}
		}
		return ui;
	}


	public boolean isNo_so_Or_So_has_loaded() {
		return soLoaded;
	}

	public void setNo_so_Or_So_has_loaded(boolean soLoaded) {
		this.soLoaded = soLoaded;
	}
	
}
