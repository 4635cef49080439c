/*
 * Main activity that sets up the user, server and module managers, decides at startup whether to
 * log in, connect or run in safe mode, and turns every returning activity result into a step of
 * one login state machine. That state comes from getLoginState: 0 with no logged-in user, 1 when
 * offline or a login is still running, 2 when logged in and connected. After a login succeeds, an
 * attached IFramework is told, or else checkDBSW fetches pending-work counts into dbswCounts. The
 * getDBSWCount methods and a walk of the menu tree sum those counts for the widget badge. The
 * activity also starts the TBS web core and the push manager, and opens the module named by a
 * notification intent once the user is logged in.
 */
package valsazo.android.gtma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import app.identity.AppEntrySupport;

import com.google.gson.reflect.TypeToken;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;

import valsazo.android.gtma.components.a_control.DocFileInfoLab;
import valsazo.android.gtma.lib.oacb.BaseMac;
import valsazo.android.gtma.lib.oacb.IFramework;
import valsazo.android.gtma.lib.oacb.IGTMA;
import valsazo.android.gtma.lib.oacb.IMacActivity;
import valsazo.android.gtma.lib.oacb.MacIntent;
import valsazo.android.gtma.lib.oacb.MacManager;
import valsazo.android.gtma.lib.oacb.MacPackage;
import valsazo.android.gtma.lib.oacb.Module;
import valsazo.android.gtma.lib.oacb.ProxyFragmentActivity;
import valsazo.android.gtma.lib.oacb.ServerInfo;
import valsazo.android.gtma.lib.oacb.ServiceReceiver;
import valsazo.android.gtma.lib.oacb.UserInfo;
import valsazo.android.gtma.lib.oacb.UserMenu;
import valsazo.android.gtma.lib.push.IPushHost;
import valsazo.android.gtma.lib.push.IPushManager;
import valsazo.android.gtma.lib.rfid.RYKBean;
import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceClient;
import valsazo.android.gtma.lib.service.ServiceEndpoint;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;
import valsazo.android.gtma.lib.util.DateTimeUtil;
import valsazo.android.gtma.lib.util.GTLog;
import valsazo.android.gtma.lib.util.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Serves as the IGTMA host for modules, since onCreate hands this object to MacManager for user
 * options, module rights and general access, and as the IPushHost for the push manager.
 */
@SuppressLint("SimpleDateFormat")
public class FrameworkActivity extends ProxyFragmentActivity implements
        IGTMA, IPushHost {
    private UserManager userLib;
    private ServerManager serverLib;
    private MacManager macManager;
    /**
     * Time in milliseconds of the previous back press. It starts at 0, so the first press always
     * finds more than 2000 ms elapsed and only shows the toast.
     */
    private long lastBackkeyTime = 0;
    /**
     * Starts true, so getLoginState reports at most 1 until a login result or login callback in
     * onActivityResult clears it.
     */
    private boolean isLogining = true;
    /**
     * Set in onCreate when the update retry counter exceeds 3 while a user is logged in and the
     * server is connected. In safe mode, modules are not loaded and no push manager is attached.
     */
    private boolean isSafeMode = false;
    /**
     * Last list returned by getDBSWCountList. It is null before the first success and is reset to
     * null at the start of each result, and all count lookups return 0 while it is null.
     */
    private ArrayList<DBSWCount> dbswCounts;
    /**
     * Created lazily by getService and used only while no module activity is attached.
     */
    private ServiceClient service;

    /**
     * Registered only on API 26 and above, and unregistered and cleared in onDestroy.
     */
    private ServiceReceiver serviceReceiver = null;

    /**
     * Chooses which launcher entry to enable: "unknown_xtid" when the endpoint has no XTID,
     * otherwise the endpoint's app icon ID. Debug-signed builds return before changing any entry.
     */
    @SuppressLint("NewApi")
    private void doAppWidget() {
        String appIconID;
        if (StringUtil.isEmpty(ServiceEndpoint.get().getXTID())) {
            appIconID = "unknown_xtid";
        } else {
            appIconID = ServiceEndpoint.get().getAppIconID();
        }

        if (AppEntrySupport.isDebugSigned(this)) {
            return;
        }

        AppEntrySupport.setAppEntryEnabled(this, appIconID, true);

        // The fallback entry is turned off only after the chosen entry reports enabled, and never
        // when the fallback is itself the chosen entry.
        if (!appIconID.equalsIgnoreCase("unknown_xtid") && AppEntrySupport.isEntryEnabled(this, appIconID)) {
            AppEntrySupport.setAppEntryEnabled(this, "unknown_xtid", false);
        }
    }

    /**
     * Sums pending-work counts over a menu tree by recursion, and returns 0 for a null root. Only
     * leaves of type F or B with a nonzero base module ID, whose module is found in a loaded
     * package, add anything. For example, a folder whose two leaves count 3 and 2 yields 5.
     */
    private int getTotalDbswCount(UserMenu root) {
        int dbswCount = 0;

        if (root == null) {
            return dbswCount;
        }

        ArrayList<UserMenu> children = root.getChildren();
        if (children == null || children.size() == 0) {
            if ((root.getType() != null)
                    && (root.getType().equals("F") || root.getType().equals("B"))) {
                int umid = root.getUmId();
                int mobileMdID = root.getBaseMdId();
                if (mobileMdID != 0) {
                    MacPackage macPackage = macManager
                            .getPackage(mobileMdID);
                    if (macPackage != null) {
                        Module module = macPackage.getMac().getModule(mobileMdID);
                        if (module != null) {
                            // A non-empty GTMAF001 option on the leaf's menu ID is taken as a list
                            // of workflow IDs. Otherwise the module's own wfid is matched by
                            // business ID and module ID.
                            String option = getUserOption(umid, "GTMAF001");
                            if (option != null && !option.isEmpty()) {
                                dbswCount = getDBSWCountByWFID(option, root.getXTID());
                            } else {
                                dbswCount = getDBSWCountByYWID(module.getWfid(), mobileMdID, root.getXTID());
                            }
                        }
                    }
                }
            }
        } else {
            for (UserMenu child : children) {
                dbswCount += getTotalDbswCount(child);
            }
        }

        return dbswCount;
    }

    /**
     * Configures the Tencent X5 web core at the start of onCreate. Downloads may use mobile data,
     * and both the pre-init callback and the listener only log progress.
     */
    private void initTBS() {
        QbSdk.setDownloadWithoutWifi(true);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                GTLog.write("gtma", "TBS onViewInitFinished successed " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
                GTLog.write("gtma", "TBS onCoreInitFinished");
            }

        };

        QbSdk.initX5Environment(getApplicationContext(), cb);
        QbSdk.setTbsListener(new TbsListener() {

            @Override
            public void onDownloadFinish(int i) {
                GTLog.write("gtma", "TBS X5    "
                        + "内核下载完成");
            }

            @Override
            public void onInstallFinish(int i) {
                GTLog.write("gtma", "TBS X5  " + "内核安装完成");
            }

            @Override
            public void onDownloadProgress(int i) {
                GTLog.write("gtma", " TBS X5  " + "内核下载进度:" + i);
            }
        });

        // Asks whether the oversea core must be downloaded, and starts the download only when the
        // answer is yes.
        boolean need = TbsDownloader.needDownload(this,
                TbsDownloader.DOWNLOAD_OVERSEA_TBS);
        GTLog.write("gtma", "TBS X5 need download " + need);

       if (need) {
            TbsDownloader.startDownload(this);
        }

    }

    /**
     * Sends the pending module-run record, with its entry time and the current time as exit, as an
     * AppModuleLog call. It does so only when a record is pending, meaning Ri_umid is nonzero, and
     * option XTU548 of menu 101385001 equals "Y" in any case.
     */
    private void logRunInfo() {
        ServiceEndpoint se = ServiceEndpoint.get();
        if (se.getRi_umid() != 0) {
            String option = getUserOption(101385001, "XTU548");
            if (option != null && option.equalsIgnoreCase("Y")) {
                ServiceParams params = new ServiceParams();
                params.put("amId", String.valueOf(se.getRi_umid()));
                params.put("enter", se.getRi_enter());
                params.put("exit", DateTimeUtil.nowToString());
                getService().invokeNonBlocking("N_MISPRO", 100208066, "AppModuleLog", params, null);
            }
            // Cleared whether or not the log was sent, so the same record is never reported twice.
            // onActivityResult calls this first on every returning result.
            se.setRi_umid(0);
        }
    }

    /**
     * Opens the module named by notification extras, and returns true only when a module activity
     * was started.
     */
    @SuppressWarnings("deprecation")
    private boolean processNotification(Intent intent) {
        int umid = intent.getIntExtra("NOTIFICATION_UMID", 0);
        GTLog.write("processNotification", "UMID:" + umid);
        if (umid == 0) {
            return false;
        } else {
            // Zeroes the extra on the intent itself. A later call with the same intent, such as
            // getIntent() after login, then returns false instead of reopening the module.
            intent.putExtra("NOTIFICATION_UMID", 0);
        }

        UserMenu um = null;
        UserInfo user = userLib.getDefaultUser();
        // Looks the ID up in the user's menu tree first. Failing that, it builds a menu entry from
        // the package, mac and module registered under that ID, and gives up if any of them is
        // missing.
        if (user != null && user.getMenuItem() != null) {
            um = user.getMenuItem().findUmid(umid);
            if (um == null) {
                MacPackage pkg = macManager.getPackage(umid);
                if (pkg == null) {
                    GTLog.write("processNotification", "umid not in MacPackage");
                    return false;
                }
                BaseMac mac = pkg.getMac();
                if (mac == null) {
                    GTLog.write("processNotification", "mac not in Package:" + pkg.packageName);
                    return false;
                }
                Module module = mac.getModule(umid);
                if (module == null) {
                    GTLog.write("processNotification", "module not in Mac:" + mac.name);
                    return false;
                }
                um = new UserMenu();
                um.setUmId(umid);
                um.setName(module.getName());
                um.setMacId(pkg.getMacId());
                um.setBaseMdId(module.getId());
            }
            intent.putExtra("gtma.macid", um.getMacId());
        }

        String wfid = intent.getStringExtra("NOTIFICATION_WFID");
        int wfinst = intent.getIntExtra("NOTIFICATION_WFINST", 0);
        String key = intent.getStringExtra("NOTIFICATION_KEY");

        // A module is opened only with a resolved menu entry and either a workflow ID with a
        // nonzero instance or a non-empty key.
        if (um != null && ((!StringUtil.isEmpty(wfid) && wfinst != 0) || !StringUtil.isEmpty(key))) {
            MacIntent mintent = new MacIntent();
            mintent.setMdId(um.getBaseMdId());
            mintent.setUmId(um.getUmId());
            mintent.setModuleName(um.getName());

            mintent.putExtra("NOTIFICATION_WFID", wfid);
            mintent.putExtra("NOTIFICATION_WFINST", wfinst);
            mintent.putExtra("NOTIFICATION_KEY", key);
            // Info action 1 is used when only a key is present (instance 0), and 4 when a workflow
            // instance is given.
            if (wfinst == 0) {
                mintent.setInfoAction(1);
            } else {
                mintent.setInfoAction(4);
            }
            mintent.putExtra("gtma.info.wfid", wfid);
            mintent.putExtra("gtma.info.wfinst", wfinst);
            mintent.putExtra("gtma.info.key", key);

            String xtid = intent.getStringExtra("NOTIFICATION_XTID");
            // The XTID is passed on only when it and the endpoint XTID are both non-empty and
            // differ. Otherwise the module runs under the current system.
            if (!StringUtil.isEmpty(xtid)) {
                if (!StringUtil.isEmpty(ServiceEndpoint.get().getXTID())) {
                    if (!xtid.equals(ServiceEndpoint.get().getXTID()))
                        mintent.setXTID(xtid);
                }
            }
            macManager.startMacActivity(this, mintent);
            return true;
        }

        return false;
    }

    @SuppressWarnings("deprecation")
    private void registerSystemBroadcast() {
        // On API levels below 26 nothing is registered and serviceReceiver stays null, so
        // onDestroy skips the unregister.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            filter.setPriority(1000);
            serviceReceiver = new ServiceReceiver();
            this.registerReceiver(serviceReceiver, filter);
        }
    }

    /**
     * With no framework attached, sets the subtitle from the login state. The server name is
     * appended after "." when a default server exists, and state 2 adds a safe-mode marker.
     * invalidateOptionsMenu makes onPrepareOptionsMenu run again for the new state.
     */
    @SuppressWarnings("deprecation")
    private void updateActionBar() {
        if (framework == null) {
            switch (getLoginState()) {
                case 0:
                    getActionBar().setSubtitle(
                            "未登录"
                                    + (serverLib == null
                                    || serverLib.getDefaultServer() == null ?
                                    "" : "."
                                    + serverLib.getDefaultServer()
                                    .getServerName()));
                    break;
                case 1:
                    getActionBar().setSubtitle(
                            userLib.getDefaultUser().getUserName() + "(离线)"
                                    + (serverLib == null
                                    || serverLib.getDefaultServer() == null ?
                                    "" : "."
                                    + serverLib.getDefaultServer()
                                    .getServerName()));
                    break;
                case 2:
                    getActionBar().setSubtitle(
                            userLib.getDefaultUser().getUserName() + "."
                                    + serverLib.getDefaultServer().getServerName()
                                    + (isSafeMode ? "【安全模式】" : ""));
                    break;
            }
            invalidateOptionsMenu();
        } else {
            framework.updateActionBar();
        }
    }

    /**
     * Set by attach when the attached module activity implements IFramework. While set, it takes
     * over action bar updates and is told about logins and changes in the counts.
     */
    private IFramework framework = null;

    @Override
    public void attach(IMacActivity activity, MacManager manager) {
        // The base class attaches first, and only then is the activity checked for IFramework and
        // given this host.
        super.attach(activity, manager);
        if (activity instanceof IFramework) {
            framework = (IFramework) activity;
            framework.attachGTMA(this);
        }
    }

    /**
     * Runs only in state 2 and returns at once. The callback replaces dbswCounts, notifies the
     * framework, and then either runs the one-time update check or refreshes the widget badge.
     */
    public void checkDBSW() {
        if (getLoginState() == 2) {
            getService().invokeNonBlocking("N_SWZX", 100238009,
                    "getDBSWCountList", new ServiceCallback() {
                        @Override
                        public void onServiceResult(String target, int transID,
                                                    String proxy, ServiceResult result) {

                            String vpnType;
                            // Cleared before parsing, so a failed call leaves no stale counts
                            // behind.
                            dbswCounts = null;
                            if (result.isSuccess()) {
                                // The anonymous TypeToken subclass keeps the generic type
                                // ArrayList<DBSWCount>, so Gson can build typed elements.
                                TypeToken token = new TypeToken<ArrayList<DBSWCount>>() {
                                };
                                dbswCounts = (ArrayList<DBSWCount>) result.getValue(token.getType());
                            }
                            if (framework != null) {
                                // A failure in the framework is logged and swallowed, so the
                                // update-check step below still runs.
                                try {
                                    framework.onDBSWChanged();
                                } catch (Exception e) {
                                    GTLog.write(this.getClass().getName(), "A_FRAMEWORK.onDBSWChanged有错误:" + e.getMessage());
                                }
                            }

                            // The update check runs once per process. The flag is set before
                            // checking, so later results refresh the widget badge instead. The
                            // check is skipped, and the flag left unset, under a GARNEZA VPN, so it
                            // is tried again on the next result.
                            if (!ServiceEndpoint.get().isNewAppVersionChecked()) {
                                vpnType = null;
                                ServerInfo server = ServerManager
                                        .getInstance(FrameworkActivity.this)
                                        .getDefaultServer();
                                if (server != null) {
                                    vpnType = server.getVpnType(FrameworkActivity.this);
                                }

                                if (vpnType != null && vpnType.equalsIgnoreCase("GARNEZA")) {
                                    GTLog.write(this.getClass().getName(), "Garneza VPN环境下,本次不检查更新部件");
                                } else {
                                    ServiceEndpoint.get().setNewAppVersionChecked(true);
                                    AppUpdater au = new AppUpdater(FrameworkActivity.this, getService());
                                    au.checkForUpdates();
                                }

                            } else {
                                updateAppWidgetBadgeNumber();
                            }
                        }

                    });
        }
    }

    /**
     * Without a VPN, it calls onActivityResult directly with REQUEST_CODE_CONNECT and RESULT_OK,
     * which starts the service login at once. With a VPN, it starts the VPN login and passes the
     * same request code. Nothing happens when there is no default server.
     */
    public void connectServer() {
        ServerInfo server = serverLib.getDefaultServer();
        if (server != null) {
            if (server.getVpnType(this) == null) {
                onActivityResult(REQUEST_CODE_CONNECT, Activity.RESULT_OK, null);
            } else {
                VpnManager.getInstance().loginVpn(this, server, REQUEST_CODE_CONNECT);
            }
        }
        updateActionBar();
    }

    /**
     * Persists connected=false, logs out of the VPN and clears its server info, which drops the
     * login state from 2 to 1.
     */
    public void disconnectServer() {
        ServerInfo server = serverLib.getDefaultServer();
        serverLib.getDefaultServer().setConnected(false);
        serverLib.saveServers();
        VpnManager.getInstance().logoutVpn(this, server);
        VpnManager.getInstance().updateServerInfo(this, null);
        updateActionBar();
    }

    /**
     * Passes a null XTID, so only counts that carry no XTID are summed.
     */
    public int getDBSWCountByWFID(String wfid) {
        return getDBSWCountByWFID(wfid, null);
    }

    public int getDBSWCountByYWID(String ywid) {
        return getDBSWCountByYWID(ywid, null);
    }

    @Override
    public int getIMMessageCount() {
        // Only push managers that implement IPushManager2 can report IM messages; any other kind,
        // or none, gives 0.
        if (pushManager != null && pushManager instanceof IPushManager.IPushManager2) {
            return ((IPushManager.IPushManager2) pushManager).getIMMessageCount(this);
        }
        return 0;
    }

    /**
     * For example, at startup with a saved login and a connected server, isLogining is still true,
     * so the result is 1 until a login callback clears it, and then 2.
     */
    public int getLoginState() {
        if (userLib == null || userLib.getDefaultUser() == null
                || !userLib.getDefaultUser().isLogined()) {
            return 0;
        }
        if (serverLib.getDefaultServer() != null
                && serverLib.getDefaultServer().isConnected() && !isLogining) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Returns null when there is no user, no menu tree, or no menu entry with that ID.
     */
    public String getModuleName(int umid) {

        UserInfo user = userLib.getDefaultUser();
        if (user == null) {
            return null;
        }
        UserMenu root = user.getMenuItem();
        if (root == null) {
            return null;
        }

        UserMenu um = root.findUmid(umid);

        if (um == null) {
            return null;
        }
        return um.getName();
    }

    @Override
    public String getRYID() {
        if (userLib != null && userLib.getDefaultUser() != null) {
            return userLib.getDefaultUser().getRYID();
        } else {
            return null;
        }
    }

    @Override
    public ServerInfo getServerInfo() {
        return serverLib == null ? null : serverLib.getDefaultServer();
    }

    @Override
    public ArrayList<ServerInfo> getServerList() {

        // Blank names are filled with a placeholder on the ServerInfo objects themselves, not on
        // copies, so the change is also seen through serverLib.
        ArrayList<ServerInfo> slist = serverLib == null ? null : serverLib
                .getServers();
        if (slist != null) {
            for (ServerInfo server : slist) {
                if (StringUtil.isEmpty(server.getServerName())) {
                    server.setServerName("<未命名>");
                }
            }
        }
        return slist;

    }

    /**
     * While a module activity is attached, its client is used. Otherwise one client of this
     * activity is created on first use and reused.
     */
    public ServiceClient getService() {
        if (getMacActivity() == null) {
            if (service == null) {
                service = new ServiceClient(this);
            }
            return service;
        } else {
            return getMacActivity().getService();
        }
    }

    @Override
    public UserInfo getUserInfo() {
        return userLib.getDefaultUser();
    }

    /**
     * Options are grouped per module under the module ID as a string. For example, umid 101385001
     * looks up "101385001", or "A1:101385001" when current XTID "A1" differs from the endpoint
     * XTID.
     */
    @Override
    public String getUserOption(int umid, String option) {
        UserInfo user = userLib.getDefaultUser();
        if (user == null) {
            return null;
        }
        HashMap<String, HashMap<String, String>> options = user.getUserOptions();
        if (options == null) {
            return null;
        }
        HashMap<String, String> module = null;
        String currxtid = ServiceEndpoint.get().getCurrentXTID();
        String key = String.valueOf(umid);
        // options of another system are stored under "<xtid>:<umid>"
        if (!StringUtil.isEmpty(currxtid)) {
            if (!currxtid.equals(ServiceEndpoint.get().getXTID())) {
                key = currxtid + ":" + key;
            }
        }
        module = options.get(key);
        if (module != null) {
            return module.get(option);
        } else {
            return null;
        }
    }

    public String getXTID() {
        if (serverLib != null && serverLib.getDefaultServer() != null) {
            return serverLib.getDefaultServer().getXtID();
        } else {
            return null;
        }
    }

    /**
     * Defaults to 8 when there is no default server or the server reports 0. A value of 10 hides
     * server settings in state 0 and hides logout and disconnect in state 2.
     */
    public int getXTVer() {
        int xtver = 8;
        if (serverLib != null && serverLib.getDefaultServer() != null) {
            xtver = serverLib.getDefaultServer().getXTVer();
            if (xtver == 0) {
                xtver = 8;
            }
        }
        return xtver;
    }

    public boolean hasModuleRight(int umid) {
        UserInfo user = userLib.getDefaultUser();
        // The endpoint's module ID offset is added before comparing. With an offset of 1000, umid
        // 5 matches an authorized entry of 1005.
        long umidoff = ServiceEndpoint.get().getModuleIdOffset() + umid;
        if (user != null) {
            for (long um : user.getAuthorizedModules()) {
                if (um == umidoff)
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAppInBackground() {
        return ServiceEndpoint.get().isAppInBackground();
    }

    public boolean isUICSXT() {
        if (serverLib != null && serverLib.getDefaultServer() != null) {
            return serverLib.getDefaultServer().isUICSXT();
        } else {
            return false;
        }
    }

    /**
     * The result comes back as REQUEST_CODE_LOGIN, which clears isLogining without a further
     * service login.
     */
    public void loginServer() {
        startActivityForResult(new Intent(this, LoginActivity2.class),
                REQUEST_CODE_LOGIN);
        updateActionBar();
    }

    public void logoutServer() {
        ServerInfo server = serverLib.getDefaultServer();
        // The cleared flag is saved, so the next onCreate treats the user as not logged in and
        // opens the login screen.
        userLib.getDefaultUser().setLogined(false);
        userLib.saveUsers();

        VpnManager.getInstance().logoutVpn(this, server);
        VpnManager.getInstance().updateServerInfo(this, null);
        updateActionBar();
    }

    /**
     * Handles every returning result: VPN, login, update, server edit and server switch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // The pending module-run record is flushed and the endpoint XTID handled on every result,
        // before any case below runs.
        logRunInfo();

        ServiceEndpoint.get().backtoXTID();

        if (resultCode == Activity.RESULT_OK) {
            final UserInfo user = userLib.getDefaultUser();
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    // The login screen has already authenticated, so only the flag, saved users,
                    // framework or count refresh, and push registration are handled here.
                    isLogining = false;
                    userLib.saveUsers();
                    if (framework != null) {
                        framework.onLogined();
                    } else {
                        checkDBSW();
                    }
                    if (pushManager != null) {
                        pushManager.onLogined(ServiceEndpoint.get().getAppIconID());
                    }
                    break;

                case REQUEST_CODE_UPDATE:
                    // The update flow ended successfully, so the downloaded package is installed.
                    new AppUpdater(this, service).installApk();
                    break;

                case REQUEST_CODE_CONNECT:
                    // The VPN, or no VPN, is ready, so the service login starts with true as its
                    // fourth argument. The reconnect cases pass the server's saved connected flag
                    // there instead.
                    userLib.login(getService(), user.getUserId(), user.getPassword(), true, new LoginListener() {

                        @Override
                        public void onAfterLogin(boolean success, String msg) {
                            if (success) {
                                isLogining = false;

                                if (framework != null) {
                                    framework.onLogined();
                                } else {
                                    checkDBSW();
                                }
                                // Runs only after a successful login, so a notification that
                                // launched the app opens its module once the user is
                                // authenticated.
                                processNotification(getIntent());
                                if (pushManager != null) {
                                    pushManager.onLogined(ServiceEndpoint.get().getAppIconID());
                                }

                            } else {
                                serverLib.showLoginFailure(FrameworkActivity.this, getService(),
                                        userLib.getDefaultUser().getUserId(), msg);
                            }

                            updateActionBar();
                        }
                    });

                    // The VPN server info is updated right after the asynchronous login is
                    // started, without waiting for its callback.
                    if (serverLib.getDefaultServer().getVpnType(this) != null) {
                        VpnManager.getInstance().updateServerInfo(this, serverLib.getDefaultServer());
                    }

                    break;
                // Reconnects after a VPN token refresh and soft connects from onCreate share one
                // login path.
                case REQUEST_CODE_RECONNECT:
                case REQUEST_CODE_CONNECT_SOFT:
                    userLib.login(getService(), user.getUserId(), user.getPassword(), serverLib.getDefaultServer().isConnected(), new LoginListener() {

                        @Override
                        public void onAfterLogin(boolean success, String msg) {
                            if (success) {
                                isLogining = false;

                                if (framework != null) {
                                    framework.onLogined();
                                } else {
                                    checkDBSW();
                                }
                                processNotification(getIntent());
                                if (pushManager != null) {
                                    pushManager.onLogined(ServiceEndpoint.get().getAppIconID());
                                }

                            } else {
                                serverLib.showLoginFailure(FrameworkActivity.this, getService(),
                                        userLib.getDefaultUser().getUserId(), msg);
                            }

                            updateActionBar();
                        }
                    });

                    if (serverLib.getDefaultServer().getVpnType(this) != null) {
                        VpnManager.getInstance().updateServerInfo(this, serverLib.getDefaultServer());
                    }

                    break;

                // The server list screen returned OK, so edits are persisted.
                case REQUEST_EDIT_SERVER:
                    serverLib.saveServers();
                    break;

                case REQUEST_SWITCH_SERVER:
                    // With data, the SWITCH_SERVER_TO string is parsed as a UUID and the matching
                    // server is switched to. Without data, the login screen opens if nobody is
                    // logged in and a default server exists.
                    if (data != null) {
                        String toserver = data.getStringExtra("SWITCH_SERVER_TO");
                        if (toserver != null) {
                            ServerInfo server = serverLib.findServer(UUID
                                    .fromString(toserver));
                            if (server != null) {
                                switchToServer(server);
                            }
                        }
                    } else {
                        if (getLoginState() == 0) {
                            if (serverLib.getDefaultServer() != null) {
                                loginServer();
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        } else {
            // A failed or cancelled VPN connect or reconnect only shows a toast, and the login
            // state stays as it was.
            if (requestCode == REQUEST_CODE_CONNECT || requestCode == REQUEST_CODE_RECONNECT) {
                Toast.makeText(this, "VPN连接失败", Toast.LENGTH_SHORT).show();
            }
            if (requestCode == REQUEST_SWITCH_SERVER || requestCode == REQUEST_CODE_LOGIN) {
                if (data != null) {
                    // A login or switch screen that returns this extra closes the activity.
                    if (data.getStringExtra(REQUEST_KEY_DISAGREE_PRIVACY_TO_EXIT_APP) != null) {
                        finish();
                    }
                }
            }
        }

        // Refresh codes are handled whatever the result code. They rerun the VPN login with
        // CONNECT or RECONNECT, so the follow-up result comes back through the cases above.
        switch (requestCode) {
            case REQUEST_CODE_REFRESH_SECRETKEY:
                VpnManager.getInstance().loginVpn(this, ServerManager.getInstance(this)
                        .getDefaultServer(), REQUEST_CODE_CONNECT);
                break;

            case REQUEST_CODE_REFRESH_TOKEN:
                VpnManager.getInstance().loginVpn(this, ServerManager.getInstance(this)
                        .getDefaultServer(), REQUEST_CODE_RECONNECT);
                break;

            default:
                break;
        }

        // The action bar is refreshed after every result, and the base class sees the result last.
        updateActionBar();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The order matters: TBS and managers first, then the safe-mode decision, module loading and
     * framework class choice. super.onCreate runs only after these, and then comes auto-login or
     * the login prompt.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        initTBS();
        DocFileInfoLab.setRootGrp(getFilesDir() + "/GTMA/tmpdoc/");
        userLib = UserManager.getInstance(this);
        serverLib = ServerManager.getInstance(this);
        macManager = MacManager.getInstance(this);
        macManager.setLibRes(LibResFactory.getLibRes());
        macManager.setUserOption(this);
        macManager.setModuleRight(this);
        macManager.setGtma(this);

        UserInfo user = userLib.getDefaultUser();
        ServerInfo server = serverLib.getDefaultServer();
        // The retry counter goes up on each start. For example, a returned value of 4 gives safe
        // mode, but only if a user is logged in and the server is connected. Otherwise the counter
        // is reset and safe mode is cleared.
        int retries = AppEntrySupport.increaseUpdateRetryTimes(this);
        isSafeMode = retries > 3;
        if (user == null || !user.isLogined()) {
            GTLog.write("gtma", "nologin mode");
            isSafeMode = false;
            AppEntrySupport.resetUpdateRetryTimes(this);
        } else {
            if (server == null || !server.isConnected()) {
                GTLog.write("gtma", "nologin mode");
                isSafeMode = false;
                AppEntrySupport.resetUpdateRetryTimes(this);
            }
        }

        if (!isSafeMode) {
            macManager.loadMacs();
            attachPushManager();
        } else {
            GTLog.write("gtma", "SAFE MODE");
        }
        doAppWidget();

        // When a framework package is loaded, the package and class name are put on the launch
        // intent before super.onCreate runs. FrameworkActivity2 is picked for one system ID or a
        // test user, FrameworkActivity3 for XTVer 10 or another test user, and FrameworkActivity
        // otherwise.
        String pkgname = macManager.getFrameworkPackageName();
        if (pkgname != null) {
            getIntent().putExtra("gtma.package", pkgname);
            if ((server != null && !StringUtil.isEmpty(server.getXtID()) && server.getXtID()
                    .equalsIgnoreCase("0577000102"))
                    || (user != null && user.getUserId().equalsIgnoreCase("TEST_FWK2"))) {
                getIntent().putExtra("gtma.class", pkgname + ".FrameworkActivity2");

            } else if ((server != null && server.getXTVer() == 10)
                    || (user != null && user.getUserId().equalsIgnoreCase("TEST_FWK3"))) {
                getIntent().putExtra("gtma.class", pkgname + ".FrameworkActivity3");
            } else {
                getIntent().putExtra("gtma.class", pkgname + ".FrameworkActivity");
            }
        }
        super.onCreate(savedInstanceState);
        // The built-in layout is used only when no framework package exists.
        if (pkgname == null) {
            setContentView(LayoutIds.frameworkMain);
        }

        if (user != null && user.isLogined()) {
            if (server != null && server.isConnected()) {
                // A saved login on a connected server without a VPN logs in through the
                // CONNECT_SOFT case at once. With a VPN, the VPN login runs first and reports back
                // as RECONNECT.
                if (server.getVpnType(this) == null) {
                    onActivityResult(REQUEST_CODE_CONNECT_SOFT, Activity.RESULT_OK, null);
                } else {
                    VpnManager.getInstance().loginVpn(this, server, REQUEST_CODE_RECONNECT);
                }
            } else {
                user.setLogined(user.isLogined());
            }
        }

        updateActionBar();
        GtmaAppWidgetProvider.setOngoingNotification(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen size is stored on the shared endpoint.
        ServiceEndpoint.get().setScreenPixels(metrics.widthPixels,
                metrics.heightPixels);
        boolean needlogin = false;

        // With no saved servers, switchToServer(null) adds the default server, and the login
        // screen opens when no user exists. With servers and a default but no logged-in user, the
        // login screen opens as well.
        if (serverLib.getServers().size() == 0) {
            switchToServer(null);
            if (serverLib.getDefaultServer() != null) {
                if (user == null) {
                    loginServer();
                }
            }
        } else {
            if (server != null) {
                if (user == null || !user.isLogined()) {
                    needlogin = true;
                }
            }
        }
        if (needlogin) {
            loginServer();
        }
        RYKBean.clear(this);

        registerSystemBroadcast();
        // Cleared at startup, so logRunInfo does not report a module-run record left from before.
        ServiceEndpoint.get().setRi_umid(0);
    }

    /**
     * The built-in menu is used only while no module activity is attached; otherwise the base
     * class builds the menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getMacActivity() == null) {
            getMenuInflater().inflate(IdRes.frameworkMenu, menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public void onCurrentMenuFolderChanged(int folderId) {
        UserInfo user = userLib.getDefaultUser();
        if (user != null) {
            // Users are saved even when there is no default user to update.
            user.setCurrentMenuFolderID(folderId);
        }
        userLib.saveUsers();
    }

    @Override
    protected void onDestroy() {
        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            // A second back press within 2000 ms exits. For example, a press at 10000 ms shows the
            // toast, and a press at 11500 ms is 1500 ms later, so the app leaves.
            if ((System.currentTimeMillis() - lastBackkeyTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                lastBackkeyTime = System.currentTimeMillis();
                return true;
            } else {
                // Before finishing, it marks the update check as done, logs out of the VPN and
                // clears its server info. The event then still goes to the base class.
                ServiceEndpoint.get().setNewAppVersionChecked(true);
                VpnManager.getInstance().logoutVpn(this, serverLib.getDefaultServer());
                VpnManager.getInstance().updateServerInfo(this, null);
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses reflection on the platform MenuBuilder to show icons in the overflow menu. Any failure
     * is ignored, so the menu still opens without icons.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // show icons in the overflow menu
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if ("MenuBuilder".equals(menu.getClass().getSimpleName())) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification tapped while the activity is alive opens its module here, if the user is
        // logged in.
        processNotification(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items of the built-in menu map to login, logout, connect, disconnect and server
        // settings. Unknown items return false.
        if (getMacActivity() == null) {
            int id = item.getItemId();
            if (id == ResourceIds.loginItem) {
                loginServer();
                return true;
            } else if (id == ResourceIds.logoutItem) {
                logoutServer();
                return true;
            } else if (id == ResourceIds.connectItem) {
                connectServer();
                return true;
            } else if (id == ResourceIds.disconnectItem) {
                disconnectServer();
                return true;
            } else if (id == ResourceIds.serverSettingItem) {
                serverSetting();
                return true;
            }
            return false;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        if (getMacActivity() == null) {
            // State 0 offers login and server settings, state 1 offers logout and connect, and
            // state 2 offers logout and disconnect. XTVer 10 hides server settings in state 0 and
            // both items in state 2.
            switch (getLoginState()) {
                case 0:
                    menu.findItem(ResourceIds.loginItem).setVisible(true);
                    menu.findItem(ResourceIds.logoutItem).setVisible(false);
                    menu.findItem(ResourceIds.connectItem).setVisible(false);
                    menu.findItem(ResourceIds.disconnectItem).setVisible(false);
                    menu.findItem(ResourceIds.serverSettingItem).setVisible(getXTVer() != 10);
                    break;
                case 1:
                    menu.findItem(ResourceIds.loginItem).setVisible(false);
                    menu.findItem(ResourceIds.logoutItem).setVisible(true);
                    menu.findItem(ResourceIds.connectItem).setVisible(true);
                    menu.findItem(ResourceIds.disconnectItem).setVisible(false);
                    menu.findItem(ResourceIds.serverSettingItem).setVisible(false);
                    break;
                case 2:
                    menu.findItem(ResourceIds.loginItem).setVisible(false);
                    menu.findItem(ResourceIds.logoutItem).setVisible(getXTVer() != 10);
                    menu.findItem(ResourceIds.connectItem).setVisible(false);
                    menu.findItem(ResourceIds.disconnectItem).setVisible(getXTVer() != 10);
                    menu.findItem(ResourceIds.serverSettingItem).setVisible(false);
                    break;
            }
            return true;
        } else {
            return super.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * The result comes back as REQUEST_EDIT_SERVER, which saves the server list on OK.
     */
    public void serverSetting() {
        startActivityForResult(new Intent(this, ServerListActivity2.class),
                REQUEST_EDIT_SERVER);
        updateActionBar();
    }

    @Override
    public void setDefaultServer(ServerInfo server) {
        serverLib.setDefaultServer(server);
    }

    @SuppressLint("NewApi")
    @Override
    public void switchToServer(ServerInfo server) {
        // For a given server, it logs out if in state 2 or else only drops the VPN, makes the
        // server the default, and connects to it.
        if (server != null) {
            if (getLoginState() == 2) {
                logoutServer();
            } else {
                VpnManager.getInstance().logoutVpn(this, serverLib.getDefaultServer());
                VpnManager.getInstance().updateServerInfo(this, null);
            }
            serverLib.setDefaultServer(server);

            if (framework != null) {
                framework.updateActionBar();
            }

            connectServer();
        } else {
            // Without a server, it adds the default server when none exist; otherwise it opens the
            // server list in switch mode, and the pick comes back as REQUEST_SWITCH_SERVER.
            if (serverLib.getServers().size() == 0) {
                serverLib.addDefaultServer();
            } else {
                Intent intent = new Intent(this, ServerListActivity2.class);
                intent.putExtra("SWITCH_SERVER", true);
                startActivityForResult(intent, REQUEST_SWITCH_SERVER);
            }
        }
    }

    @SuppressLint("NewApi")
    public void updateAppWidgetBadgeNumber() {
        UserInfo user = userLib.getDefaultUser();
        if (user == null) {
            return;
        }
        // The badge is the sum of pending-work counts over the whole menu tree, and 0 when no
        // counts have loaded.
        int count = getTotalDbswCount(user.getMenuItem());

        Intent intent = new Intent();
        intent.setAction("gtma.appwidget.action.BADGE_NUMBER_CHANGED");
        // The broadcast is limited to this app's own package.
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("BADGE_NUMBER", count);
        sendBroadcast(intent);
    }

    @Override
    public void uploadAppLog() {
        CrashHandler.getInstance().sendLog(getService());
    }

    /**
     * Stays null when no push manager is registered or when onCreate runs in safe mode, and every
     * use checks for null.
     */
    IPushManager pushManager = null;

    /**
     * Initializes the push manager and puts it in a static field of the vendor message component,
     * so that component can forward tokens and messages. The token fetch or registration runs on
     * its own thread, because HMS getToken blocks.
     */
    private void attachPushManager() {
        pushManager = macManager.getPushManager();
        if (pushManager != null) {
            pushManager.init(this);
            if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                GTHmsMessageService.pushManager = pushManager;

                new Thread() {
                    @Override
                    public void run() {
                        String appId = null;
                        try {
                            appId = AGConnectServicesConfig.fromContext(FrameworkActivity.this)
                                    .getString("client/app_id");
                            String token = HmsInstanceId.getInstance(FrameworkActivity.this).getToken(appId, "HCM");
                            if (!StringUtil.isEmpty(token)) {
                                pushManager.onNewToken(token);
                            }
                        } catch (ApiException e) {
                            GTLog.write("gtma", "get PushToken failed, " + e);
                        }
                    }
                }.start();
            } else {
                // Any device not made by Huawei registers with Xiaomi push instead.
                GTXiaomiMessageReceiver.pushManager = pushManager;

                new Thread() {
                    @Override
                    public void run() {
                        com.xiaomi.mipush.sdk.MiPushClient.registerPush(FrameworkActivity.this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                    }
                }.start();
            }
        } else {
            GTLog.write("gtma", "no pushManager");
        }
    }

    @Override
    public void sendPushBroadcast(final Intent intent) {
        sendBroadcast(intent);
    }

    /**
     * The comma list is upper-cased and wrapped in commas so only whole entries match. For
     * example, "a1,b2" becomes ",A1,B2,", which matches a count with WFID "B2" but not "B". A
     * count matches on XTID when both sides are empty or both are equal.
     */
    @Override
    public int getDBSWCountByWFID(String wfid, String xtid) {
        int mdcount = 0;
        if (wfid != null && !wfid.isEmpty() && dbswCounts != null) {
            String vMobileWFID = "," + wfid.toUpperCase() + ",";
            for (DBSWCount cnt : dbswCounts) {
                if (vMobileWFID.contains("," + cnt.getWFID() + ",")) {
                    if ((StringUtil.isEmpty(xtid) && StringUtil.isEmpty(cnt.getXTID())) ||
                            (!StringUtil.isEmpty(xtid) && !StringUtil.isEmpty(cnt.getXTID()) && xtid.equals(cnt.getXTID()))) {
                        mdcount += cnt.getCount();
                    }
                }
            }
        }
        return mdcount;
    }

    /**
     * A count with no YWID is matched by its WFID instead, and the comparison ignores case. The
     * XTID rule is the same as for workflow IDs.
     */
    @Override
    public int getDBSWCountByYWID(String ywid, String xtid) {
        int mdcount = 0;

        if (ywid != null && !ywid.isEmpty() && dbswCounts != null) {
            for (DBSWCount cnt : dbswCounts) {
                String yw = cnt.getYWID();
                if (yw == null || yw.isEmpty()) {
                    yw = cnt.getWFID();
                }
                if (yw.equalsIgnoreCase(ywid)) {
                    if ((StringUtil.isEmpty(xtid) && StringUtil.isEmpty(cnt.getXTID())) ||
                            (!StringUtil.isEmpty(xtid) && !StringUtil.isEmpty(cnt.getXTID()) && xtid.equals(cnt.getXTID()))) {
                        mdcount += cnt.getCount();
                    }
                }
            }
        }
        return mdcount;
    }

    @Override
    public ServerInfo getServerInfo(UUID serverId) {
        return serverLib.findServer(serverId);
    }

    @Override
    public UserInfo getUserInfo(String userId) {
        return userLib.findUser(userId);
    }

    /**
     * Passes a null XTID, so only counts without an XTID are summed.
     */
    @Override
    public int getDBSWCountByYWID(String ywid, int mobilemdid) {
        return getDBSWCountByYWID(ywid, mobilemdid, null);
    }

    @Override
    public int getDBSWCountByYWID(String ywid, int mobilemdid, String xtid) {
        int mdcount = 0;

        if (ywid != null && !ywid.isEmpty() && dbswCounts != null) {
            for (DBSWCount cnt : dbswCounts) {
                String yw = cnt.getYWID();
                if (yw == null || yw.isEmpty()) {
                    yw = cnt.getWFID();
                }
                // A count matches on its mobile module ID, or, when that ID is 0, on its business
                // ID. For example, with module 7, a count for module 7 or one for module 0 with a
                // matching YWID is added, but one for module 8 is not.
                if ((cnt.getMOBILEMDID() == mobilemdid || (cnt.getMOBILEMDID() == 0 && yw.equalsIgnoreCase(ywid)))) {
                    if ((StringUtil.isEmpty(xtid) && StringUtil.isEmpty(cnt.getXTID())) ||
                            (!StringUtil.isEmpty(xtid) && !StringUtil.isEmpty(cnt.getXTID()) && xtid.equals(cnt.getXTID()))) {
                        mdcount += cnt.getCount();
                    }
                }
            }
        }
        return mdcount;
    }

    /**
     * Codes passed to startActivityForResult or to VPN login, each handled by its own case in
     * onActivityResult.
     */
    static final int REQUEST_CODE_LOGIN = 1001;
    static final int REQUEST_EDIT_SERVER = 1003;
    static final int REQUEST_SWITCH_SERVER = 1004;
    static final int REQUEST_CODE_CONNECT = 101;
    static final int REQUEST_CODE_RECONNECT = 102;
    static final int REQUEST_CODE_UPDATE = 10086;
    static final int REQUEST_CODE_REFRESH_SECRETKEY = 105;
    static final int REQUEST_CODE_REFRESH_TOKEN = 106;
    static final int REQUEST_CODE_CONNECT_SOFT = 108;

    /**
     * Extra that a login or server-switch screen returns to make onActivityResult close the app.
     */
    private static String REQUEST_KEY_DISAGREE_PRIVACY_TO_EXIT_APP = "DISAGREE_PRIVACY_TO_EXIT_APP";
}
