/*
 * Loads plug-in archives (".mfc" files under the app's files directory) and gives each its own
 * DexClassLoader, AssetManager and Resources. It then starts module screens, taking their classes
 * either from the host app or from those loaded packages. Loaded packages are kept by package name
 * in packages and, on first lookup, by module id in packagesById. The framework package name, the
 * UI package and the service map are worked out lazily from packages and cached, so loadMacs or
 * loadMacApk should run before those lookups; loadMacs clears only the service cache. One instance
 * per process comes from getInstance, and the host injects user options, module rights and
 * environment info through setters.
 */
package valsazo.android.gtma.lib.oacb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.widget.Toast;

import dalvik.system.DexClassLoader;

import valsazo.android.gtma.lib.base.BaseDialog;
import valsazo.android.gtma.lib.base.BaseService;
import valsazo.android.gtma.lib.push.IPushHost;
import valsazo.android.gtma.lib.push.IPushManager;
import valsazo.android.gtma.lib.service.BoolResult;
import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceClient;
import valsazo.android.gtma.lib.service.ServiceEndpoint;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;
import valsazo.android.gtma.lib.util.GTLog;
import valsazo.android.gtma.lib.util.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class MacManager {
    /**
     * Return codes of startMacActivityForResult; a missing module right returns 4, which has no
     * constant here.
     */
    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_NO_PKG = 1;
    public static final int START_RESULT_NO_CLASS = 2;
    public static final int START_RESULT_TYPE_ERROR = 3;

    /**
     * Created lazily by getInstance; the context of the first call fixes appContext for the
     * process.
     */
    private static MacManager instance;

    private Context appContext;
    /**
     * Set by the constructor to the app-private "solib" directory and passed as the native library
     * search path to every DexClassLoader.
     */
    private String solibPath = null;
    /**
     * Keyed by the package name read from each archive. loadMacApk adds an entry only when the
     * name is absent, so a second archive with the same package name is ignored.
     */
    private final HashMap<String, MacPackage> packages = new HashMap<>();
    /**
     * Filled on demand by getPackage(int); nothing shown clears it, so an id stays bound to the
     * first package found for it.
     */
    private final SparseArray<MacPackage> packagesById = new SparseArray<>();
    private MacPackage uiPackage = null;
    private String frameworkPackageName = null;
    private IUserOption userOption;
    private IModuleRight moduleRight;
    private IGTMA gtma;
    private ILibRes libRes;
    /**
     * 0 makes startMacActivityForResult resolve modules through the host app's own Mac class.
     * loadMacApk sets it to 1, which switches to loaded packages, and nothing shown sets it back.
     */
    private int macLoadMode = 0;
    private SysEnvInfo sysEnvInfo;
    /**
     * Source directory of the WebView provider, found once by loadMacs on API 24+. Every
     * AssetManager created after it is set also gets the WebView package added as a shared
     * library.
     */
    String webViewPath = null;
    /**
     * Cache built by getServices; loadMacs sets it to null so the next call rebuilds it from the
     * current packages.
     */
    HashMap<String, BaseService> services = null;

    /**
     * Builds an AssetManager by reflection and adds the archive through the hidden addAssetPath
     * method. When webViewPath is known, it also adds that path through
     * addAssetPathAsSharedLibrary; a failure there is only logged. Any other failure returns null,
     * and createResources then receives that null.
     */
    private AssetManager createAssetManager(String macFilePath) {
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, macFilePath);
            if(webViewPath!=null){
                try {
                    Method addAssetPathAsSharedLibrary = assetManager.getClass().getDeclaredMethod("addAssetPathAsSharedLibrary", String.class);
                    addAssetPathAsSharedLibrary.invoke(assetManager, webViewPath);
                } catch (Exception e) {
                    GTLog.write("CreateAssertManager", "Add webviewpath exception:"+e.getMessage());
                }
            }
            return assetManager;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private DexClassLoader createDexClassLoader(String macFilePath) {
        // Optimized dex output goes to the app-private "dex" directory. The parent is the host
        // class loader, so classes such as BaseMac and BaseActivity resolve to the host's own
        // Class objects and the isAssignableFrom checks hold.
        String optimizedDirectory = appContext.getDir("dex", 0).getAbsolutePath();
        DexClassLoader loader = new DexClassLoader(macFilePath, optimizedDirectory, solibPath, appContext.getClassLoader());
        return loader;
    }

    private Resources createResources(AssetManager assetManager) {
        Resources res = appContext.getResources();
        // The package gets its own Resources over its own assets, but with the host's current
        // display metrics and configuration.
        return new Resources(assetManager, res.getDisplayMetrics(), res.getConfiguration());
    }


    private MacManager(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an Activity.
        appContext = context.getApplicationContext();
        File solibFolder = appContext.getDir("solib", 0);
        solibPath = solibFolder.getAbsolutePath();
    }

    public String getFrameworkPackageName() {
        // Only a non-null result is cached, so a null answer (no match, or an AndroidX framework)
        // repeats the scan on every call.
        if (frameworkPackageName == null) {
            // find() matches "a_framework" anywhere in the key, for example "com.x.a_framework2".
            // HashMap order decides which key wins when several match.
            Pattern pattern = Pattern.compile("a_framework(.*)");
            for (Map.Entry<String, MacPackage> e : packages.entrySet()) {
                if (pattern.matcher(e.getKey()).find()) {
                    if(e.getValue().getMac()!=null&&e.getValue().getMac().isAndroidX())
                        frameworkPackageName = null;
                    else
                        frameworkPackageName = e.getValue().packageName;
                    break;
                }
            }
        }
        return frameworkPackageName;
    }

    public IGTMA getGtma() {
        return gtma;
    }

    public ILibRes getLibRes() {
        return libRes;
    }

    /**
     * Returns one entry for the host app, named "GTMA", plus one entry per loaded package, sorted
     * by name. If the host's own package info cannot be read, the host entry is left out.
     */
    public ArrayList<MacVersionInfo> getMacVersions() {
        ArrayList<MacVersionInfo> list = new ArrayList<>();
        MacVersionInfo vi = new MacVersionInfo();

        android.content.pm.PackageManager pm = appContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
            vi.setName("GTMA");
            vi.setLabel("示例移动集成平台");
            vi.setVersionCode(pi.versionCode);
            vi.setTimeStamp(pi.versionName);
            list.add(vi);
        } catch (android.content.pm.PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }


        for (HashMap.Entry<String, MacPackage> entry : packages.entrySet()) {
            MacVersionInfo mvi = new MacVersionInfo();
            String[] pns = entry.getKey().split("\\.");
            // The name is the last dot-separated segment, upper-cased: "com.foo.a_ui" gives
            // "A_UI". A key with no dot is used whole.
            mvi.setName(pns[pns.length - 1].toUpperCase());
            mvi.setLabel(entry.getValue().packageInfo.applicationInfo.loadLabel(pm).toString());
            mvi.setVersionCode(entry.getValue().packageInfo.versionCode);
            mvi.setTimeStamp(entry.getValue().packageInfo.versionName);
            list.add(mvi);
        }

        Collections.sort(list, new Comparator<MacVersionInfo>() {
            @Override
            public int compare(MacVersionInfo o1, MacVersionInfo o2) {
                // This is a case-sensitive String comparison; since every name is upper case, the
                // order is plain alphabetical.
                return o1.getName().compareTo(o2.getName());
            }
        });

        return list;
    }

    public String getModuleName(int moduleId) {
        // Without a module-right provider the name is the empty string, not null.
        if (moduleRight == null) {
            return "";
        }
        return moduleRight.getModuleName(moduleId);
    }

    public MacPackage getPackage(String packageName) {
        return packages.get(packageName);
    }

    /**
     * Looks for the first package whose name ends in ".a_xxtx" and loads "<package>.PushManager"
     * from its class loader. If that class implements IPushManager, it is created with its no-arg
     * constructor, so each call returns a new instance. Any failure, or no such package, gives
     * null.
     */
    public IPushManager getPushManager() {
        for (Map.Entry<String, MacPackage> e : packages.entrySet()) {
            String packageName = e.getKey();
            if (packageName.endsWith(".a_xxtx")) {
                try {
                    Class<IPushManager> tClass = IPushManager.class;
                    Class c = e.getValue().classLoader.loadClass(packageName + ".PushManager");
                    if (tClass.isAssignableFrom(c)) {
                        try {
                            return (IPushManager) c.newInstance();
                        } catch (Exception ex1) {
                            ex1.printStackTrace();
                        }
                    }
                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                }
                // only the first push package is considered
                break;
            }
        }
        return null;
    }

    /**
     * The first call builds the map and later calls return the same object until loadMacs clears
     * it.
     */
    public HashMap<String, BaseService> getServices() {
        if(services!=null)
            return services;
        services = new HashMap<>();
        for (Map.Entry<String, MacPackage> e : packages.entrySet()) {
            BaseMac mac = e.getValue().getMac();
            if (mac != null) {
                ArrayList<Module> modules = mac.getModules();
                for (Module m : modules) {
                    // Only modules of type "S" (any case) are services. Each is created from the
                    // class name the module gives for a null page id and is stored under its
                    // module id in decimal form. If two packages declare the same id, HashMap
                    // iteration order decides which one stays.
                    if (m.getType().equalsIgnoreCase("S")) {
                        String className = m.getActivityClassName(null);
                        BaseService service = null;
                        if (className.startsWith(".")) {
                            // A leading dot makes the name relative to the package: ".svc.Foo" in
                            // package "com.a" becomes "com.a.svc.Foo".
                            className = e.getValue().packageName + className;
                        }
                        try {
                            Class<?> clazz = e.getValue().classLoader.loadClass(className);
                            service = (BaseService) clazz.newInstance();
                        } catch (Exception ex) {
                            // A class that cannot be loaded or created shows a toast and leaves
                            // that module out of the map; the loop goes on.
                            Toast.makeText(appContext, "服务类不存在", Toast.LENGTH_SHORT).show();
                        }
                        if (service != null)
                            services.put(String.valueOf(m.getId()), service);
                    }
                }
            }
        }
        return services;
    }

    public SysEnvInfo getSysEnvInfo() {
        return sysEnvInfo;
    }

    public MacPackage getUIPackage() {
        if (uiPackage == null) {
            // Matches a 'u', at least one more character, then "_a_ui" anywhere in the key. The
            // first match is kept only if its getUI() is non-null; a null result is not cached, so
            // the scan repeats.
            Pattern pattern = Pattern.compile("u(.)+_a_ui");
            for (Map.Entry<String, MacPackage> e : packages.entrySet()) {
                if (pattern.matcher(e.getKey()).find()) {
                    uiPackage = e.getValue();
                    if (uiPackage.getUI() == null)
                        uiPackage = null;
                    break;
                }
            }
        }
        return uiPackage;
    }

    public String getUserOption(int userId, String option) {
        if (userOption != null)
            return userOption.getUserOption(userId, option);
        return null;
    }

    public boolean hasModuleRight(int moduleId) {
        // Without a provider every module is allowed.
        if (moduleRight == null) {
            return true;
        }

        return moduleRight.hasModuleRight(moduleId);
    }

    /**
     * The context passed on later calls is ignored once the instance exists.
     */
    public static MacManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MacManager.class) {
                if (instance == null)
                    instance = new MacManager(context);
            }
        }
        return instance;
    }

    public MacPackage loadMacApk(String apkPath) {

        // The mode switches to loaded packages even when the archive below fails to parse.
        macLoadMode = 1;
        android.content.pm.PackageManager pm = appContext.getPackageManager();
        // A null result means the archive could not be parsed as a package; the method then logs
        // this and returns null.
        PackageInfo pi = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);

        if (pi == null) {
            android.util.Log.d("ocab.MacManager", "fail to load mac: " + apkPath);
            return null;
        }

        MacPackage mp = null;
        String pn = pi.packageName;
        // An existing entry with the same package name is returned as is, so a replaced archive
        // file is not reloaded under that name.
        mp = packages.get(pn);
        if (mp == null) {
            DexClassLoader dcl = createDexClassLoader(apkPath);
            AssetManager assertManager = createAssetManager(apkPath);
            Resources res = createResources(assertManager);
            mp = new MacPackage(pn, apkPath, dcl, assertManager, res, pi);
            packages.put(pn, mp);
        }
        return mp;
    }

    /**
     * Resolves the WebView path before loading any archive, so every new AssetManager can add it.
     * It then loads each ".mfc" file in files/GTMA/bin apart from gtma.mfc and WPSOffice.mfc.
     * listFiles gives no defined order, which matters only when two files carry the same package
     * name.
     */
    public void loadMacs() {
        File f = new File(appContext.getFilesDir() + "/GTMA/bin/");

        // Runs only once per instance, since a found path is kept. A failure is logged and leaves
        // the path null, so the next loadMacs tries again.
        if(webViewPath==null&&android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            try {
                Class webviewClass = Class.forName("android.webkit.WebViewFactory");
                Method method = webviewClass.getDeclaredMethod("getWebViewContextAndSetProvider");
                method.setAccessible(true);
                Object t = method.invoke(webviewClass);
                if(t instanceof Context){
                    Context c = (Context)t;
                    webViewPath = c.getApplicationInfo().sourceDir;
                    GTLog.write("loadMacs", "WebViewPath:"+webViewPath);
                }
            } catch (Exception e) {
                GTLog.write("loadMacs", "WebViewPath exception:"+e.getMessage());
            }
        }
        if (f.isDirectory()) {
            File[] files = f.listFiles(new FilenameFilter() {
                @SuppressLint("DefaultLocale")
                @Override
                public boolean accept(File dir, String filename) {
                    // The name is lower-cased first, so ".MFC" files also pass; the two excluded
                    // names are compared ignoring case.
                    filename = filename.toLowerCase();
                    return filename.endsWith(".mfc") && !(filename.equalsIgnoreCase("gtma.mfc") || filename.equalsIgnoreCase("WPSOffice.mfc"));
                }
            });
            if (files != null) {
                for(File f0: files) {
                    loadMacApk(f0.getAbsolutePath());
                }
            }
        }
        // Drops the service cache so getServices sees newly loaded packages.
        services = null;
    }

    public void setGtma(IGTMA gtma) {
        this.gtma = gtma;
    }

    public void setLibRes(ILibRes libRes) {
        this.libRes = libRes;
    }

    public void setModuleRight(IModuleRight moduleRight) {
        this.moduleRight = moduleRight;
    }

    public void setSysEnvInfo(SysEnvInfo sysEnvInfo) {
        this.sysEnvInfo = sysEnvInfo;
    }

    public void setUserOption(IUserOption userOption) {
        this.userOption = userOption;
    }

    public int startMacActivity(Context activity, MacIntent intent) {
        // A request code of -1 makes Activity.startActivityForResult behave like a plain start
        // with no result.
        return this.startMacActivityForResult(activity, intent, -1);
    }

    /**
     * Copies the module ids into extras and sets the module name. It uses the intent's own name if
     * set; otherwise the module-right name for UmId, falling back to MdId. With no provider and no
     * name, no name extra is added. A missing MacId is only logged. The caller must be a support
     * Fragment or an Activity, because any other object fails the cast.
     */
    private void startActivityWithExtras(Object activity, MacIntent intent, int requestCode) {
        intent.putExtra("gtma.UMID", intent.getUmId());
        intent.putExtra("gtma.base.module.id", intent.getMdId());
        intent.putExtra("gtma.macid", intent.getMacId());
        if (StringUtil.isEmpty(intent.getModuleName())) {
            if (moduleRight != null) {
                String moduleName = moduleRight.getModuleName(intent.getUmId());
                if (StringUtil.isEmpty(moduleName))
                    moduleName = moduleRight.getModuleName(intent.getMdId());
                intent.putExtra("gtma.module.name", moduleName);
            }
        } else
            intent.putExtra("gtma.module.name", intent.getModuleName());

        if (StringUtil.isEmpty(intent.getMacId())) {
            GTLog.write("ocab.MacManager", String.format("StartMacActivity must set MacID for moId %s", intent.getUmId()));
        }
        if (activity instanceof Fragment)
            ((Fragment) activity).startActivityForResult(intent, requestCode);
        else
            ((Activity) activity).startActivityForResult(intent, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public int startMacActivityForResult(Object activity, MacIntent intent, int requestCode) {
        // For a fragment, toasts and package names come from its host activity.
        Context context = (activity instanceof Fragment) ? ((Fragment) activity).getActivity() : (Context) activity;

        int moId = intent.getMdId();
        String pageId = intent.getPageId();
        // Mode 0: module definitions come from the "<host package>.Mac" class, which must extend
        // BaseMac and have a no-arg constructor. Otherwise the module lookup below finds nothing
        // and START_RESULT_NO_CLASS is returned.
        if (macLoadMode == 0) {
            BaseMac mac = null;
            Class c = null;
            try {
                String cName = context.getPackageName() + ".Mac";
                c = context.getClassLoader().loadClass(cName);
            } catch (ClassNotFoundException ex1) {
                ex1.printStackTrace();
            }
            if (c != null && BaseMac.class.isAssignableFrom(c)) {
                try {
                    mac = (BaseMac) c.newInstance();
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }

            Module m = mac == null ? null : mac.getModule(moId);
            if (m == null) {
                Toast.makeText(context, "模块不存在", Toast.LENGTH_SHORT).show();
                return START_RESULT_NO_CLASS;
            }

            String pkgName = context.getPackageName();
            String className = m.getActivityClassName(pageId);

            // A null class name means either the module or the requested page is unknown; the
            // toast text depends on whether a page id was given.
            if (className == null) {
                if (pageId == null || pageId.isEmpty())
                    Toast.makeText(context, "模块不存在", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, "模块页面不存在", Toast.LENGTH_SHORT).show();
                return START_RESULT_NO_CLASS;
            }
            if (className.startsWith(".")) {
                className = pkgName + className;
            } else {
                // A name that does not start with a dot is parsed for parameters. If any are
                // present, the entry redirects to the module id 101271002 rather than naming a
                // class.
                HashMap<String, String> params = StringUtil.parseParams(className);
                if (!params.isEmpty()) {
                    int moIdInt = 0;
                    try {
                        // A missing or non-numeric NET_MDID leaves 0, which is rejected next. For
                        // example, NET_MDID "42" is put into the extra "42", MdId becomes
                        // 101271002, and the recursive call resolves that module instead.
                        moIdInt = Integer.valueOf(params.get("NET_MDID"));
                    } catch (Exception ex) {

                    }

                    String designedForApp = params.get("DESIGNED_FOR_APP");
                    if (moIdInt == 0) {
                        Toast.makeText(context, "无效的NET_MDID参数", Toast.LENGTH_SHORT).show();
                        return START_RESULT_NO_CLASS;
                    }
                    intent.setMdId(101271002);
                    intent.putExtra("NET_MDID", String.valueOf(moIdInt));
                    if (designedForApp != null && designedForApp.equalsIgnoreCase("Y"))
                        intent.putExtra("DESIGNED_FOR_APP", "Y");
                    return startMacActivityForResult(activity, intent, requestCode);
                }
            }
            // In mode 0 the class name is used against the host application, so it must be an
            // activity of the host app.
            intent.setClassName(appContext, className);
            intent.putExtra("gtma.base.module.name", m.getName());
            startActivityWithExtras(activity, intent, requestCode);

        } else {
            // Mode 1: the package that declares the module id is found through the packagesById
            // cache or a scan.
            MacPackage mp = this.getPackage(moId);
            if (mp == null) {
                Toast.makeText(context, "模块不存在", Toast.LENGTH_SHORT).show();
                return START_RESULT_NO_PKG;
            }

            ClassLoader classLoader = mp.classLoader;
            String pkgName = mp.packageName;
            BaseMac mac = mp.getMac();
            Module m = mac.getModule(moId);
            String className = m.getActivityClassName(pageId);

            if (className == null) {
                if (pageId == null || pageId.isEmpty())
                    Toast.makeText(context, "模块不存在", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, "模块页面不存在", Toast.LENGTH_SHORT).show();
                return START_RESULT_NO_CLASS;
            }

            // Native libraries are loaded at most once per package, before its first screen. The
            // flag is set even when the package names no library, so the check is skipped from
            // then on.
            if (!mp.isNo_so_Or_So_has_loaded()) {
                if ((mac.getSoLibName()) != null)
                    SoLibManager.getSoLoader().loadSoLibs(context, pkgName, mac);
                mp.setNo_so_Or_So_has_loaded(true);
            }

            if (className.startsWith(".")) {
                className = pkgName + className;
            } else {
                HashMap<String, String> params = StringUtil.parseParams(className);
                if (!params.isEmpty()) {
                    int moIdInt = 0;
                    try {
                        moIdInt = Integer.valueOf(params.get("NET_MDID"));
                    } catch (Exception ex) {

                    }

                    String designedForApp = params.get("DESIGNED_FOR_APP");
                    if (moIdInt == 0) {
                        Toast.makeText(context, "无效的NET_MDID参数", Toast.LENGTH_SHORT).show();
                        return START_RESULT_NO_CLASS;
                    }
                    intent.setMdId(101271002);
                    intent.putExtra("NET_MDID", String.valueOf(moIdInt));
                    if (designedForApp != null && designedForApp.equalsIgnoreCase("Y"))
                        intent.putExtra("DESIGNED_FOR_APP", "Y");
                    // Before recursing, the stored Ri_umid is set to the redirect target, so the
                    // redirected start sees it.
                    if(ServiceEndpoint.get().getRi_umid()!=moIdInt)
                        ServiceEndpoint.get().setRi_umid(moIdInt);
                    return startMacActivityForResult(activity, intent, requestCode);
                }
            }
            Class c = null;
            try {
                c = classLoader.loadClass(className);
            } catch (ClassNotFoundException ex) {
                Toast.makeText(context, "界面类不存在", Toast.LENGTH_SHORT).show();
                return START_RESULT_NO_CLASS;
            }
            // Only subclasses of the host's BaseActivity can be shown; this relies on the package
            // loader delegating BaseActivity to the host.
            if (BaseActivity.class.isAssignableFrom(c)) {
                // The XTID is switched before the right check. It is restored to the old value
                // when the right check fails, the login reports failure or no client can make it.
                // On success it stays switched.
                String oldXTID = ServiceEndpoint.get().getCurrentXTID(), currentXTID = null;
                if (!StringUtil.isEmpty(intent.getXTID())) {
                    currentXTID = ServiceEndpoint.get().setCurrentXTID(intent.getXTID());
                }

                // The right check applies only to module types "F" and "I", and it uses UmId
                // rather than MdId.
                if ((m.getType().equals("F") || m.getType().equals("I")) && !hasModuleRight(intent.getUmId())) {
                    Toast.makeText(context, "没有模块权限", Toast.LENGTH_SHORT).show();
                    ServiceEndpoint.get().setCurrentXTID(oldXTID);
                    return 4;
                }

                // The real screen class and its package travel as extras, and the intent itself
                // targets the host's ProxyFragmentActivity.
                intent.putExtra("gtma.class", className);
                intent.putExtra("gtma.package", pkgName);
                intent.putExtra("gtma.base.module.name", m.getName());
                intent.setClass(context, ProxyFragmentActivity.class);
                if (StringUtil.isEmpty(intent.getMacId())) {
                    intent.setMacId(mp.getMacId());
                }

                // Ri_umid is set to UmId unless this is the redirect module 101271002 and the
                // stored value already equals UmId.
                if (moId != 101271002 || intent.getUmId() != ServiceEndpoint.get().getRi_umid())
                    ServiceEndpoint.get().setRi_umid(intent.getUmId());

                // The screen starts at once when no XTID was switched or the switched one is
                // already logged in; otherwise a login call runs first.
                if (StringUtil.isEmpty(currentXTID) || ServiceEndpoint.get().isLogined(currentXTID)) {
                    startActivityWithExtras(activity, intent, requestCode);
                } else {
                    // The service client comes from the caller, tested in this order; the first
                    // matching type wins, and a ProxyFragmentActivity supplies its hosted
                    // activity's client.
                    ServiceClient service = null;
                    if (activity instanceof BaseFragment) {
                        BaseFragment fragment = (BaseFragment) activity;
                        service = fragment.getService();
                    } else if (activity instanceof BaseActivity) {
                        BaseActivity baseActivity = (BaseActivity) activity;
                        service = baseActivity.getService();
                    } else if (activity instanceof BaseDialog) {
                        BaseDialog dialog = (BaseDialog) activity;
                        service = dialog.getService();
                    } else if (activity instanceof IPushHost) {
                        service = ((IPushHost) activity).getService();
                    } else if (activity instanceof ProxyFragmentActivity && ((ProxyFragmentActivity) activity).getMacActivity() != null) {
                        service = ((ProxyFragmentActivity) activity).getMacActivity().getService();
                    }

                    if (service != null) {
                        ServiceParams params = new ServiceParams();
                        // The credentials come from SysEnvInfo, so setSysEnvInfo must have been
                        // called before this path is reached.
                        params.put("userId", getSysEnvInfo().getUserId());
                        params.put("password", getSysEnvInfo().getPassword());
                        params.put("clientType", "a");
                        params.put("epId", getSysEnvInfo().getDeviceId());
                        final String xtid = currentXTID;
                        // The call is asynchronous, so this method returns START_RESULT_SUCCESS
                        // before the outcome is known. Only a successful call with a true result
                        // starts the screen; a false result marks the XTID as not logged in and
                        // restores the old one.
                        service.invoke(currentXTID + ":" + "N_MISPRO", 100208057, "Login",
                                params, new ServiceCallback() {
                                    @Override
                                    public void onServiceResult(String id, int serviceId, String methodName, ServiceResult serviceResult) {
                                        if (serviceResult.isSuccess()) {
                                            BoolResult result = serviceResult.getValue(BoolResult.class);
                                            if (result.getSuccess()) {
                                                ServiceEndpoint.get().setLogined(xtid, true);
                                                startActivityWithExtras(activity, intent, requestCode);
                                            } else {
                                                ServiceEndpoint.get().setLogined(xtid, false);
                                                Toast.makeText(context, xtid + ":区块链登录失败\n" + result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                                ServiceEndpoint.get().setCurrentXTID(oldXTID);
                                            }
                                        }
                                    }
                                });
                    } else {
                        // With no client to log in through, the old XTID is restored and the start
                        // is refused.
                        Toast.makeText(context, currentXTID + ":区块链登录失败", Toast.LENGTH_SHORT).show();
                        ServiceEndpoint.get().setCurrentXTID(oldXTID);
                        return START_RESULT_TYPE_ERROR;
                    }
                }
            } else {
                Toast.makeText(context, "界面类必须基于模板类", Toast.LENGTH_SHORT).show();
                return START_RESULT_TYPE_ERROR;
            }
        }
        // Success also covers a start that is still waiting on the login callback.
        return START_RESULT_SUCCESS;
    }

    /**
     * Checks the id cache first, then scans packages for one whose Mac declares the module and
     * caches it. A miss is not cached, so unknown ids rescan on every call, and HashMap order
     * decides between packages declaring the same id.
     */
    public MacPackage getPackage(int moduleId) {
        MacPackage mp = packagesById.get(moduleId);
        if (mp == null) {
            for (java.util.Map.Entry<String, MacPackage> e : packages.entrySet()) {
                BaseMac mac = e.getValue().getMac();
                if (mac != null && mac.getModule(moduleId) != null) {
                    mp = e.getValue();
                    packagesById.put(moduleId, mp);
                    break;
                }
            }
        }
        return mp;
    }


}
