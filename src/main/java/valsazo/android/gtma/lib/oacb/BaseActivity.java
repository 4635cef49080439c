/*
 * Gives app screens a base activity that runs either as a normal activity or inside a host
 * activity passed to attach. In the hosted case, window, view, resource, intent and fragment calls
 * are forwarded to the host kept in that. startMode picks the path: 0 runs the framework's own
 * code, and 1 forwards to the host and skips most super lifecycle calls. onCreate builds the
 * shared helpers (manager, service client, NFC filters, RFID reader) and sets the title. onResume
 * and onPause switch NFC foreground dispatch and the RFID reader on and off, and onNewIntent hands
 * scanned tag data to visible BaseFragment instances. Runtime permissions flow from
 * requestPermissions through onRequestPermissionsResult, with a trip to the settings screen that
 * ends in onActivityResult.
 */
package valsazo.android.gtma.lib.oacb;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PatternMatcher;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mapapi.SDKInitializer;

import valsazo.android.gtma.lib.rfid.RFID;
import valsazo.android.gtma.lib.rfid.RFIDManager;
import valsazo.android.gtma.lib.service.ServiceClient;
import valsazo.android.gtma.lib.service.ServiceEndpoint;
import valsazo.android.gtma.lib.util.PermissionSettingUtil;
import valsazo.android.gtma.lib.util.StringUtil;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 提供公共接口，支持独立模式和插件模式。
 */
public abstract class BaseActivity extends FragmentActivity implements IMacActivity {
    /**
     * Request code shared by the runtime permission request and the settings-screen launch, so
     * onRequestPermissionsResult and onActivityResult can both recognise replies that belong to
     * this class's own permission flow.
     */
    final static int PERMISSION_REQUEST_CODE = 61128;
    /**
     * Shared manager from MacManager.getInstance, set in onCreate in both modes; most delegating
     * helpers below need it.
     */
    protected MacManager macManager;
    /**
     * Set only by attach; it stays null in standalone mode, and getLibRes uses that null to choose
     * its source.
     */
    protected MacPackage macPackage;
    /**
     * Target of forwarded calls: the host in plugin mode, or this activity once onCreate runs in
     * standalone mode. It is null before either, so helpers that use it need attach or onCreate to
     * have run.
     */
    public FragmentActivity that;
    /**
     * Switched to 1 only by attach. Every overridden framework method branches on it, so attach
     * must run before onCreate for plugin mode to take effect.
     */
    protected int startMode = 0; //0-独立模式, 1-插件模式
    /**
     * Filled by getLibRes on first call and reused afterwards.
     */
    private ILibRes libRes;
    private ServiceClient service;
    private NfcAdapter nfcAdapter;
    private PendingIntent nfcReadPendingIntent;
    private IntentFilter[] nfcIntentFilters;
    private String[][] nfcTechFilters;
    private RFID rfid;
    /**
     * Bound to the main looper so the delayed RFID open runs on the UI thread; onPause clears its
     * queue.
     */
    private final Handler rfidHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept from requestPermissions so replies that arrive later, including the return from the
     * settings screen, are checked against the same callback.
     */
    private OnPermissionCallback permissionCallback;
    /**
     * Kept so onActivityResult can recheck the same list after the user visits the settings
     * screen.
     */
    private String[] permissions;
    /**
     * Created lazily by play and released in onDestroy.
     */
    SoundManager soundManager;
    private static final String TAG = "oacb.BaseActivity";

    /**
     * 检测列表中未授权的权限
     *
     * @param permissions permissions
     * @return 未授权权限数组
     */
    private String[] checkNewPermissions(String[] permissions) {
        // Null means nothing needs asking, because below API 23 permissions are granted at
        // install; every caller treats null the same as an empty array.
        if (Build.VERSION.SDK_INT < 23 || permissions == null) {
            return null;
        }
        // Example: checking {CAMERA, ACCESS_FINE_LOCATION} with only location denied returns
        // {ACCESS_FINE_LOCATION}.
        ArrayList<String> neededPermissions = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(that, perm) == PackageManager.PERMISSION_DENIED) {
                neededPermissions.add(perm);
            }
        }

        return neededPermissions.toArray(new String[0]);
    }

    /**
     * 检测授权结果
     *
     * @param permissions  permissions
     * @param grantResults grantResults
     * @return 未授权权限数组
     */
    private String[] checkPermissionResult(String[] permissions, int[] grantResults) {
        ArrayList<String> noPermissions = new ArrayList<>();
        // grantResults and permissions are parallel arrays from the framework, so index i pairs a
        // result with its name. An empty result array yields an empty array, which the caller
        // reads as all granted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                noPermissions.add(permissions[i]);
            }
        }

        return noPermissions.toArray(new String[0]);
    }

    /**
     * 读取NFC数据，TAG和NDEF格式
     *
     * @param intent intent
     */
    private void readNfcTagData(Intent intent) {
        Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        String nfcData = "";
        // Sector 15 holds blocks 60 to 63 as the note says; only blocks 61 and 62 are read below.
        int cardSector = 15; //区起始区块份为60，每个块16字节，60～62为用户区，63为标识区。
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            // NDEF path: the payloads of every record in every message are concatenated, each
            // decoded with the platform default charset.
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                for (int i = 0; i < rawMsgs.length; i++) {
                    NdefMessage item = (NdefMessage) rawMsgs[i];
                    for (int j = 0; j < item.getRecords().length; j++) {
                        NdefRecord record = item.getRecords()[j];
                        nfcData += new String(record.getPayload());
                    }
                }
            }
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            String[] techList = tagFromIntent.getTechList();
            // Tech path: only the first tech entry whose name contains "MifareClassic" is handled,
            // and the break after it ends the loop whether or not the read succeeded.
            for (String tech : techList) {
                if (tech.indexOf("MifareClassic") >= 0) {
                    MifareClassic mifareTag = MifareClassic.get(tagFromIntent);
                    try {
                        mifareTag.connect();
                        boolean isAuthenticated = false;
                        if (!isAuthenticated) {
                            // Key B is tried with three well-known keys in turn, stopping at the
                            // first that authenticates. If none works, nfcData stays empty and
                            // nothing is delivered.
                            isAuthenticated = mifareTag.authenticateSectorWithKeyB(cardSector, MifareClassic.KEY_DEFAULT);
                        }
                        if (!isAuthenticated) {
                            isAuthenticated = mifareTag.authenticateSectorWithKeyB(cardSector, MifareClassic.KEY_MIFARE_APPLICATION_DIRECTORY);// 应用
                        }
                        if (!isAuthenticated) {
                            isAuthenticated = mifareTag.authenticateSectorWithKeyB(cardSector, MifareClassic.KEY_NFC_FORUM);// NFC Forum
                        }
                        if (isAuthenticated) {
                            byte[] userPart1, userPart2;
                            // Each read returns a 16-byte block. The two are decoded, joined and
                            // trimmed; trim strips characters at or below space from both ends,
                            // including any zero bytes.
                            userPart1 = mifareTag.readBlock(61);
                            userPart2 = mifareTag.readBlock(62);
                            nfcData = new String(userPart1) + new String(userPart2);
                            nfcData = nfcData.trim();
                        }
                    } catch (Exception e) {
                        // Any connect, authentication or read failure is printed and leaves
                        // nfcData empty.
                        e.printStackTrace();
                    } finally {
                        // close runs on every path so the tag connection is released; its own
                        // IOException is ignored.
                        if (mifareTag != null) {
                            try {
                                mifareTag.close();
                            } catch (IOException e) {
                            }
                        }
                    }

                    break;
                }
            }
        }
        // Data goes only to BaseFragment instances whose user-visible hint is set, paired with the
        // tag id formatted as hex. An empty read produces no callback.
        if (!StringUtil.isEmpty(nfcData)) {
            //当前屏幕立即生效
            String tagId = StringUtil.byte2HexFormatted(tagFromIntent.getId());
            FragmentManager fragManager = getSupportFragmentManager();
            if (fragManager.getFragments() != null) {
                for (Fragment frag : fragManager.getFragments()) {
                    if (frag instanceof BaseFragment) {
                        if (frag.getUserVisibleHint()) {
                            ((BaseFragment) frag).onNFCTagReadResult(nfcData, tagId);
                        }
                    }
                }
            }
        }
    }

    /**
     * 检测未授权权限，是否提示授权说明
     *
     * @param permissions permissions
     * @return true 是，false 否
     */
    private boolean shouldShowRequestPermissionsRationale(String[] permissions) {
        // Returns true only when every refused permission can still show a rationale, meaning none
        // is marked by the user as never ask again. A single blocked permission makes it false,
        // and an empty array returns true.
        for (String perm : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(that, perm)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 显示权限说明
     */
    private void showPermissionRationale() {
        (new AlertDialog.Builder(that)).setTitle("权限信息").setMessage("当前应用缺少必要权限，请单击【设置】按钮前往设置中心进行权限授权。")
                .setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Cancelling the dialog ends the flow with onDenied.
                d.dismiss();
                if (permissionCallback != null) {
                    permissionCallback.onDenied();
                }
            }
        }).setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The settings screen is opened with PERMISSION_REQUEST_CODE, so its return
                // arrives in onActivityResult, which rechecks the stored permissions.
                d.dismiss();
                (new PermissionSettingUtil(that, PERMISSION_REQUEST_CODE)).gotoPermissionSetting();
            }
        }).show();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#addContentView(android.view.View, android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Forwarding pattern used throughout: mode 0 runs the framework's own implementation, and
        // mode 1 sends the call to the host held in that.
        if (startMode == 0) {
            super.addContentView(view, params);
        } else {
            that.addContentView(view, params);
        }
    }

    /**
     * 开启模式设置为插件模式
     *
     * @param proxyActivity proxyActivity
     * @param aPackage      aPackage
     */
    @Override
    public void attach(Activity proxyActivity, MacPackage aPackage) {
        Log.i(TAG, "attach: proxyActivity= " + proxyActivity);
        // Must be called before onCreate, whose plugin branch relies on that and macPackage being
        // set here.
        startMode = 1;
        that = (FragmentActivity) proxyActivity;
        macPackage = aPackage;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#findViewById(int)
     */
    @Override
    public View findViewById(int id) {
        if (startMode == 0) {
            return super.findViewById(id);
        } else {
            return that.findViewById(id);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        if (startMode == 0) {
            super.finish();
        } else {
            that.finish();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#getActionBar()
     */
    @Override
    public ActionBar getActionBar() {
        if (startMode == 0) {
            return super.getActionBar();
        } else {
            return that.getActionBar();
        }
    }

    /*
     * (non-Javadoc)
     * @see valsazo.android.gtma.lib.oacb.IMacActivity#getActionBarTitle()
     */
    @Override
    public String getActionBarTitle() {
        // Subclasses override this to supply a title. An empty string means none, and onCreate
        // then falls back to the module titles from the intent.
        return "";
    }

    /**
     * 获得APK应用上下文，提供资源管理
     *
     * @return applicationContext
     */
    @Override
    public Context getApplicationContext() {
        if (startMode == 0) {
            return super.getApplicationContext();
        } else {
            return that.getApplicationContext();
        }
    }

    /**
     * 获得基础模块ID
     *
     * @return 模块标识
     */
    public int getBaseMdId() {
        Intent intent = getIntent();
        Bundle bnd = intent.getExtras();
        // Missing extras give 0, and with extras present Bundle.getInt also returns 0 for a
        // missing key.
        return bnd == null ? 0 : bnd.getInt("gtma.base.module.id");
    }

    /**
     * 获得基础模块标题
     *
     * @return 模块标题
     */
    protected String getBaseTitle() {
        String moduleName = getIntent().getStringExtra("gtma.base.module.name");

        // Null is mapped to an empty string so the isEmpty and equalsIgnoreCase checks in onCreate
        // cannot throw.
        return moduleName == null ? "" : moduleName;
    }

    @Override
    public ClassLoader getClassLoader() {
        if (startMode == 0) {
            return super.getClassLoader();
        } else {
            return that.getClassLoader();
        }
    }

    /**
     * 获得扩展模块标题
     *
     * @return 模块标题
     */
    protected String getExtTitle() {
        String moduleName = getIntent().getStringExtra("gtma.module.name");

        return moduleName == null ? "" : moduleName;
    }

    /**
     * @return 未读消息数
     */
    public int getIMMessageCount() {
        // Returns zero when the manager or its Gtma object is absent.
        if (getMacManager() != null && getMacManager().getGtma() != null) {
            return getMacManager().getGtma().getIMMessageCount();
        } else {
            return 0;
        }
    }

    @Override
    public Intent getIntent() {
        if (startMode == 0) {
            return super.getIntent();
        } else {
            return that.getIntent();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#getLayoutInflater()
     */
    @Override
    public LayoutInflater getLayoutInflater() {
        if (startMode == 0) {
            return super.getLayoutInflater();
        } else {
            return that.getLayoutInflater();
        }
    }

    /**
     * 获得libRes
     *
     * @return libRes
     */
    @Override
    public ILibRes getLibRes() {
        // Plugin mode takes resources from the attached package and standalone mode from the
        // manager. In standalone mode macManager must therefore be set first, which onCreate does
        // before calling this.
        if (null == libRes) {
            if (null == macPackage) {
                libRes = macManager.getLibRes();
            } else {
                libRes = macPackage.getLibRes();
            }
        }

        return libRes;
    }

    /**
     * 获得移动应用标识
     *
     * @return macId
     */
    public String getMacId() {
        Intent intent = getIntent();
        // Null when the intent carries no mac id extra.
        return intent.getStringExtra("gtma.macid");
    }

    @Override
    public MacManager getMacManager() {
        return macManager;
    }

    @Override
    public MenuInflater getMenuInflater() {
        if (startMode == 0) {
            return super.getMenuInflater();
        } else {
            return that.getMenuInflater();
        }
    }

    /**
     * 获得模块名称
     *
     * @return name
     */
    public String getModuleName() {
        Intent intent = getIntent();
        Bundle bnd = intent.getExtras();
        // Returns an empty string only when there are no extras. Extras without the key give null,
        // unlike getExtTitle, which reads the same key and maps null to "".
        return bnd == null ? "" : bnd.getString("gtma.module.name");
    }

    @Override
    public String getPackageName() {
        if (startMode == 0) {
            return super.getPackageName();
        } else {
            // In plugin mode the name comes from the attached package, not from the host activity.
            return macPackage.packageName;
        }
    }

    /**
     * @return RFID
     */
    public RFID getRFID() {
        return rfid;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#getResources()
     */
    @Override
    public Resources getResources() {
        if (startMode == 0) {
            return super.getResources();
        } else {
            return that.getResources();
        }
    }

    /**
     * 获得服务
     *
     * @return service
     */
    @Override
    public ServiceClient getService() {
        return service;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#getSharedPreferences(java.lang.String, int)
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        if (startMode == 0) {
            return super.getSharedPreferences(name, mode);
        } else {
            return that.getSharedPreferences(name, mode);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#getSupportFragmentManager()
     */
    @Override
    public FragmentManager getSupportFragmentManager() {
        if (startMode == 0) {
            return super.getSupportFragmentManager();
        } else {
            return that.getSupportFragmentManager();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#getSupportLoaderManager()
     */
    @Override
    public LoaderManager getSupportLoaderManager() {
        if (startMode == 0) {
            return super.getSupportLoaderManager();
        } else {
            return that.getSupportLoaderManager();
        }
    }

    /**
     * 获得系统环境变量
     *
     * @return 系统环境变量
     */
    protected SysEnvInfo getSysEnvInfo() {
        // Depends on macManager, which onCreate sets.
        SysEnvInfo sysEnvInfo = getMacManager().getSysEnvInfo();

        return sysEnvInfo;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#getSystemService(java.lang.String)
     */
    @Override
    public Object getSystemService(String name) {
        if (startMode == 0) {
            return super.getSystemService(name);
        } else {
            return that.getSystemService(name);
        }
    }

    /**
     * 获得用户ID
     *
     * @return umId
     */
    @Override
    public int getUmId() {
        Intent intent = getIntent();
        Bundle bnd = intent.getExtras();
        // Same extras rule as getBaseMdId: 0 when there are no extras or no key.
        return bnd == null ? 0 : bnd.getInt("gtma.UMID");
    }

    public String getUserOption(int umId, String code) {
        return macManager.getUserOption(umId, code);
    }

    @Override
    public Window getWindow() {
        if (startMode == 0) {
            return super.getWindow();
        } else {
            return that.getWindow();
        }
    }

    @Override
    public WindowManager getWindowManager() {
        if (startMode == 0) {
            return super.getWindowManager();
        } else {
            return that.getWindowManager();
        }
    }

    /**
     * 判定模块权限
     *
     * @param moduleId 模块标识
     * @return true 有，false 无
     */
    protected boolean hasModuleRight(int moduleId) {
        return macManager.hasModuleRight(moduleId);
    }

    /**
     * 子类LBS移动应用
     *
     * @return true 是，false 否
     */
    @Override
    public boolean isLbsSupported() {
        // Subclasses that return true make onCreate initialise the map SDK with the application
        // context before any of its components are used.
        return false;
    }

    /**
     * 子类NFC移动应用
     *
     * @return true 是，false 否
     */
    public boolean isNFCSupported() {
        // Returning true makes onCreate build the NFC filters and lets onResume, onPause and
        // onNewIntent handle tags.
        return false;
    }

    /**
     * 子类RFID移动应用
     *
     * @return true 是，false 否
     */
    public boolean isRFIDSupported() {
        // Returning true makes onCreate obtain the RFID reader; key events and the lifecycle then
        // drive it.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The settings screen returns no grant results, so the stored list is rechecked. If
            // all are granted (or the list is null below API 23), onGranted is called; anything
            // still denied calls onDenied.
            String[] neededPermissions = checkNewPermissions(permissions);
            if (neededPermissions == null || neededPermissions.length < 1) {
                if (permissionCallback != null) {
                    permissionCallback.onGranted();
                }
            } else {
                if (permissionCallback != null) {
                    permissionCallback.onDenied();
                }
            }
        } else if (startMode == 0) {
            // Other results reach super only in standalone mode.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // finish forwards to the host in plugin mode. In standalone mode super.onBackPressed also
        // runs afterwards.
        finish();
        if (startMode == 0) {
            super.onBackPressed();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (startMode == 0) {
            // Standalone branch: super.onCreate runs first. Then that points at this activity, and
            // the manager is created before getLibRes, which needs it.
            super.onCreate(savedInstanceState);
            that = this;
            macManager = MacManager.getInstance(this);
            ILibRes libRes = this.getLibRes(); //预装载
            // Only ILibRes2 resources map themes: this activity's manifest theme id is translated
            // through the library and applied. A missing activity entry leaves the theme
            // unchanged.
            if (null != libRes && libRes instanceof ILibRes.ILibRes2) {
                PackageManager pm = getPackageManager();
                try {
                    ActivityInfo info = pm.getActivityInfo(
                            getComponentName(), PackageManager.GET_META_DATA);
                    int curTheme = info.getThemeResource();
                    setTheme(libRes.getLibResThemeId(curTheme));
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        } else {
            // Plugin branch: attach has already set that, so the host serves as context.
            macManager = MacManager.getInstance(that);
        }

        // Created in both modes with the forwarding target; onDestroy cleans it, so onCreate must
        // precede onDestroy.
        service = new ServiceClient(that);
        // getWindow forwards in plugin mode, so these settings apply to the host's window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); //调整窗口大小并隐藏软键盘
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        if (isLbsSupported()) {
            //在使用SDK各组件之前初始化context信息
            SDKInitializer.initialize(that.getApplicationContext());
        }
        //取消永久菜单键
        try {
            // Reflection clears the framework's cached permanent-menu-key flag so the action bar
            // keeps its overflow menu on devices with a hardware menu key. Any failure is ignored
            // and leaves the default.
            ViewConfiguration mConfiguration = ViewConfiguration.get(this);
            Field mFlag = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (mFlag != null) {
                mFlag.setAccessible(true);
                mFlag.setBoolean(mConfiguration, false);
            }
        } catch (Exception e) {
        }

        //设置标题
        if (!getExtTitle().isEmpty()
                && (getActionBarTitle().isEmpty() || this.getBaseTitle().equalsIgnoreCase(getActionBarTitle()))) {
            // The extension title wins when it is present and the subclass gives no title or only
            // repeats the base title. Example: ext "Orders", base "Sales", subclass "sales" gives
            // "Orders". Otherwise a non-empty subclass title is used, and with neither the title
            // is left as it is.
            that.getActionBar().setTitle(getExtTitle());
        } else if (!getActionBarTitle().isEmpty()) {
            that.getActionBar().setTitle(getActionBarTitle());
        }

        if (isNFCSupported()) {
            // The adapter can be null on devices without NFC; onResume and onPause then skip
            // dispatch.
            nfcAdapter = NfcAdapter.getDefaultAdapter(that);
            // Relaunches this same class as single-top, so a tag seen while the screen is in front
            // arrives through onNewIntent instead of starting a new instance.
            nfcReadPendingIntent = PendingIntent.getActivity(that, 0,
                    new Intent(that, that.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            // The NDEF filter matches external-type records under the given path prefix. The tech
            // filter catches other tags, limited by nfcTechFilters.
            IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            filter.addDataScheme("vnd.android.nfc");
            filter.addDataAuthority("ext", null);
            filter.addDataPath("/valsazo.com:nfc", PatternMatcher.PATTERN_PREFIX);
            IntentFilter filter2 = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            nfcIntentFilters = new IntentFilter[]{filter, filter2};
            // Each inner array is one alternative: a tag matches if it supports every tech in any
            // one array, so a tag with any of these three techs qualifies.
            nfcTechFilters = new String[][]{ //技术列表，支持NDEF,NFC Forum Tag Types 1–4, and MiFare Classic。
                    new String[]{Ndef.class.getName()},
                    new String[]{NdefFormatable.class.getName()},
                    new String[]{MifareClassic.class.getName()}
            };
        }

        if (isRFIDSupported()) {
            // The reader is obtained once here and reused across every resume and pause.
            rfid = RFIDManager.getRFID(that);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (startMode == 0) {
            return super.onCreateOptionsMenu(menu);
        } else {
            return true;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, and relies on onCreate having created the service.
        service.clean();
        if (startMode == 0) {
            super.onDestroy();
        }
        if (isRFIDSupported() && rfid != null) {
            // Ends the reader service here, while onPause only closes the reader.
            rfid.closeRFIDService();
        }
        if (soundManager != null) {
            soundManager.release();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isRFIDSupported() && rfid != null) {
            // The RFID reader sees each key first; if it consumes the key, the event goes no
            // further.
            if (rfid.onKeyDown(keyCode, event)) {
                return true; //已被PDA接管
            }
        }
        if (startMode == 0) {
            return super.onKeyDown(keyCode, event);
        } else {
            // In plugin mode the event is reported as unhandled, leaving it to the host.
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isRFIDSupported() && rfid != null) {
            // The reader is told of every key release but cannot consume it, so normal handling
            // continues.
            rfid.onKeyUp(keyCode, event); //继续处理事件
        }
        if (startMode == 0) {
            return super.onKeyUp(keyCode, event);
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onMenuOpened(int, android.view.Menu)
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        //强制显示菜单图标
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // Only the internal MenuBuilder class has setOptionalIconsVisible. Calling it by
            // reflection makes icons show in the menu, and any failure is ignored.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method method = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    method.setAccessible(true);
                    method.invoke(menu, true);
                } catch (Exception e) {
                }
            }
        }

        return startMode == 0 ? super.onMenuOpened(featureId, menu) : true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (startMode == 0) {
            super.onNewIntent(intent); //做兼容
        }
        // Only NDEF and tech discoveries are read; other intents just pass through.
        if (isNFCSupported() && (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(
                intent.getAction()) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()))) {
            readNfcTagData(intent);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up button closes the screen. Other items return false so subclasses or
        // fragments can handle them.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        if (startMode == 0) {
            super.onPause();
        }
        if (isNFCSupported() && nfcAdapter != null) {
            // Dispatch is disabled before the screen leaves the foreground, pairing with the
            // enable in onResume.
            nfcAdapter.disableForegroundDispatch(that);
        }
        // Dropping pending callbacks cancels an openRFID still queued from onResume, so the reader
        // cannot be opened after the closeRFID below.
        rfidHandler.removeCallbacksAndMessages(null);
        if (isRFIDSupported() && rfid != null) {
            rfid.closeRFID();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (startMode == 0) {
            return super.onPrepareOptionsMenu(menu);
        } else {
            return true;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Reply from the system dialog. An empty list of refusals means all were granted.
            String[] allPermissions = checkPermissionResult(permissions, grantResults);
            if (allPermissions == null || allPermissions.length < 1) {
                if (permissionCallback != null) {
                    permissionCallback.onGranted();
                }
            } else {
                // If every refused permission can still show a rationale, the user simply
                // declined, and onDenied ends the flow. If any is blocked from being asked again,
                // the dialog offers the settings screen instead.
                if (shouldShowRequestPermissionsRationale(allPermissions)) {
                    if (permissionCallback != null) {
                        permissionCallback.onDenied();
                    }
                } else {
                    showPermissionRationale();
                }
            }
        } else {
            // Unlike most overrides here, this reaches super in both modes.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    public void onRestart() {
        if (startMode == 0) {
            super.onRestart();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (startMode == 0) {
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        if (startMode == 0) {
            super.onResume();
        }
        if (isNFCSupported() && nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(that, nfcReadPendingIntent,
                    nfcIntentFilters, nfcTechFilters);
        }
        if (isRFIDSupported() && rfid != null) {
            // Opening is delayed by 500 ms after resume; onPause removes the task if the screen
            // leaves first.
            rfidHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rfid.openRFID();
                }
            }, 500);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (startMode == 0) {
            super.onSaveInstanceState(outState);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        if (startMode == 0) {
            super.onStart();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        if (startMode == 0) {
            super.onStop();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (startMode == 0) {
            return super.onTouchEvent(event);
        } else {
            // In plugin mode touches are reported as unhandled.
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onWindowAttributesChanged(android.view.WindowManager.LayoutParams)
     */
    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        if (startMode == 0) {
            super.onWindowAttributesChanged(params);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (startMode == 0) {
            super.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * 播放指定ID声音效果
     *
     * @param id 声音标识
     */
    public void play(int id) {
        if (soundManager == null) { //懒加载
            // Created on the first play with that as context and reused afterwards; onDestroy
            // releases it.
            soundManager = new SoundManager(that);
        }
        soundManager.play(id);
    }

    /**
     * 动态权限（6.0以上权限申请）
     *
     * @param permissions        permissions
     * @param permissionCallback permissionCallback
     */
    public void requestPermissions(@NonNull String[] permissions,
                                   @NonNull OnPermissionCallback permissionCallback) {
        // An empty list returns without calling either callback.
        if (permissions.length < 1) {
            return;
        }
        // Stored before the check so onActivityResult can recheck the same list after a trip to
        // the settings screen.
        this.permissions = permissions;
        this.permissionCallback = permissionCallback;
        String[] neededPermissions = checkNewPermissions(permissions);
        if (neededPermissions == null || neededPermissions.length < 1) {
            if (this.permissionCallback != null) {
                this.permissionCallback.onGranted();
            }
        } else {
            // Only the still-denied subset is requested, and the answer returns through
            // onRequestPermissionsResult. Example: asking for {CAMERA, RECORD_AUDIO} with CAMERA
            // already granted requests only {RECORD_AUDIO}.
            ActivityCompat.requestPermissions(that, neededPermissions, PERMISSION_REQUEST_CODE);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#setContentView(android.view.View)
     */
    @Override
    public void setContentView(View view) {
        if (startMode == 0) {
            super.setContentView(view);
        } else {
            that.setContentView(view);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#setContentView(android.view.View, android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (startMode == 0) {
            super.setContentView(view, params);
        } else {
            that.setContentView(view, params);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        if (startMode == 0) {
            super.setContentView(layoutResId);
        } else {
            // In plugin mode any exception from the host's setContentView is swallowed, so the
            // caller sees no error.
            try {
                that.setContentView(layoutResId);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 隐藏软键盘后显示对话框
     *
     * @param fragment 对话框
     * @param dlgId    对话框标识
     */
    public void showDialog(DialogFragment fragment, int dlgId) {
        InputMethodManager imm = (InputMethodManager) that.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the focused view's window token. With no focused view it
        // is left as it is.
        if (imm.isActive() && that.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(that.getCurrentFocus().getApplicationWindowToken(), 0);
        }
        // The tag is built from the id, so dlgId 7 gives "DIALOG_7" in the host's fragment
        // manager.
        fragment.show(that.getSupportFragmentManager(), "DIALOG_" + dlgId);
    }

    public int startMacActivity(MacIntent macIntent) {
        // -1 marks a start that expects no result.
        return startMacActivityForResult(macIntent, -1);
    }

    /**
     * 启动移动应用（调用移动应用分层实现）
     *
     * @param macIntent      信息
     * @param requestCode    请求码
     * @return 启动结果
     */
    public int startMacActivityForResult(MacIntent macIntent, int requestCode) {
        // The launch is delegated to the manager with that as the launching activity, so in plugin
        // mode the host performs it.
        return macManager.startMacActivityForResult(that, macIntent, requestCode);
    }

    /**
     * 启动移动模块
     *
     * @param moduleId 模块标识
     * @return 结果
     */
    public int startMacModule(int moduleId) {
        MacIntent intent = new MacIntent(moduleId);
        // The module id is wrapped in a MacIntent and started without a result.
        return startMacActivity(intent);
    }

    public String translate(String en, boolean processEscape) {
        // Translates through the shared endpoint, keyed by the mac id read from the intent.
        return ServiceEndpoint.get().translate(en, getMacId(), processEscape);
    }

    public String getUserOption(String code) {
        // Uses the user id taken from the intent extras, which is 0 when missing.
        return macManager.getUserOption(getUmId(), code);
    }

    public String translate(String en) {
        // Delegates with escape processing turned off.
        return translate(en, false);
    }

    public String getModuleName(int moduleId) {
        return macManager.getModuleName(moduleId);
    }

    public int startMacModule(int mdId, String pid) {
        MacIntent intent = new MacIntent(mdId, pid);
        // Same as startMacModule(int), with pid also passed to the MacIntent.
        return startMacActivity(intent);
    }
}
