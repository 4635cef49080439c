/*
 * Drives a handheld's UHF RFID reader and built-in barcode scanner from hardware key presses, and
 * reports results through an OnRFIDListener. The key mode picks what a held key does: scan a
 * barcode, inventory tags, search for given EPCs by sound, or initialize tags. The reader's
 * inventory and write callbacks post numbered messages to one Handler, which updates the shared
 * tag lists and plays sounds. Initializing runs a chain for each new tag: write EPC, set password,
 * lock password, lock EPC. Any failed step restarts inventory until the key is released. openRFID
 * should run before reading, and closeRFIDService releases the service, the receiver, queued
 * messages and sounds.
 */
package valsazo.android.gtma.components.a_control;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.velmetia.libuhf.IUHFService;
import com.velmetia.libuhf.UHFManager;
import com.velmetia.libuhf.bean.SpdInventoryData;
import com.velmetia.libuhf.bean.SpdWriteData;
import com.velmetia.libuhf.interfaces.OnSpdInventoryListener;
import com.velmetia.libuhf.interfaces.OnSpdWriteListener;
import com.velmetia.libuhf.utils.StringUtils;

import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.rfid.OnRFIDListener;
import valsazo.android.gtma.lib.rfid.RFID;
import valsazo.android.gtma.lib.rfid.RFIDModel;
import valsazo.android.gtma.lib.rfid.TagBean;
import valsazo.android.gtma.lib.util.CtrlUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements RFID with the UHF library's IUHFService, system properties and scanner broadcasts.
 */
public class RFIDVelmetia implements RFID {
    private static final String logTag = RFIDVelmetia.class.getName();

    Context context;

    RFIDModel rfidModel;

    IUHFService uhfService;

    /**
     * Starts at 0, which matches no case in onKeyDown or onKeyUp, so F1 is consumed but starts
     * nothing until setKeyMode is called.
     */
    int keyMode = 0;

    OnRFIDListener listener;

    /**
     * Null until setSearchTags is called; search mode returns early while it is null or empty.
     */
    private List<String> searchTags; // 要搜索的TAG

    /**
     * Cleared at the start of each read session; the same list object is passed to onReadTags when
     * the key is released.
     */
    private List<TagBean> readTags = new ArrayList<>(); // 已经读取的TAG

    /**
     * Filled during one initializing session, both with tags already marked and with tags that
     * finished the write chain.
     */
    private List<TagBean> initializedTags = new ArrayList<>();

    /**
     * False only between startInitializing and finishInitializing or closeRFIDService; the write
     * callbacks and startInitInventory check it so that releasing the key ends the chain.
     */
    private boolean idle = true;

    /**
     * Holds up to three streams; the three sound ids below are loaded once in the constructor and
     * played from the handler and the scan receiver.
     */
    SoundPool soundPool;
    int scanKeySoundId;
    int foundSoundId;
    int beepSoundId;
    
    /**
     * Builds the model, asks for the reader service only if the model says RFID is present, loads
     * the sounds and registers the scan receiver when a scanner is configured.
     */
    public RFIDVelmetia(Context context) {
        this.context = context;
        rfidModel = new RFIDModel(context);

        showKeyReportDialog(); // 扫描设置中，必须前置“启用扫描”

        try {
            if(rfidModel.isRfid()) {
                uhfService = UHFManager.getUHFService(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the model is marked as having no RFID, so later key presses skip every
            // RFID mode and uhfService stays null.
            rfidModel.setRfid(false);
            Toast.makeText(context, "RFID模块不存在", Toast.LENGTH_SHORT).show();
        }

        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC,0);

        ILibRes libRes = CtrlUtil.getLibRes(context);
        scanKeySoundId = soundPool.load(context, libRes.getRawScanKeyFileRFIDResId(), 0);
        foundSoundId = soundPool.load(context, libRes.getRawFoundFileRFIDResId(),0);
        beepSoundId = soundPool.load(context, libRes.getRawBeepFileBarcodeCaptureActivityResId(), 0);
        
        registerScanReceiver();
    }

    /**
     * Created on the constructing thread, so all list updates, sounds and listener calls for
     * inventory results run there. Codes: 1 search hit, 2 and 6 read hit, 3 init hit, 4 write
     * failure, 5 write success.
     */
    private Handler handler = new Handler() { // 消息机制
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Plays a sound only for EPCs in searchTags; louder and faster the stronger the
                // signal.
                case 1: { // 搜索TAG FOUND
                    SpdInventoryData data = (SpdInventoryData) msg.obj;
                    String uid = data.getEpc();
                    if(searchTags != null && searchTags.contains(uid)) {
                        int rssi = Integer.parseInt(data.getRssi());
                        // For example, -25 becomes -30 and -95 becomes -90, which keeps the log
                        // argument between 1 and 14.5.
                        rssi = rssi > -30 ? -30 : (rssi < -90 ? -90 : rssi); // -30~-90
                        // 设置扬声器音量和播放速率（rssi越大，音量越大）
                        float val = ((float) Math.log10((double) (rssi * -9 - 230)/40));
                        // At rssi -30 the argument is (270-230)/40 = 1 and val = 0, so volume 1
                        // and rate 6. At -60 it is 310/40 = 7.75, val about 0.889, volume about
                        // 0.29 and rate about 1.56. At -90 it is 14.5, val about 1.161, volume
                        // about 0.07 and rate about 0.19.
                        float volume = -0.8f * val + 1f;
                        float playRate = -5.0f * val + 6.0f;
                        soundPool.play(scanKeySoundId, volume, volume, 0, 0, playRate);
                    }
                    break;
                }
                case 2: { // 读取TAG FOUND
                    TagBean tagBean = toTagBean((SpdInventoryData) msg.obj);
                    // Ignores tags weaker than the configured active RSSI and tags failing
                    // isValsazoTag.
                    if(tagBean.getRssi() >= rfidModel.getActiveRssi() && tagBean.isValsazoTag()) {
                        boolean isNewTag = true;
                        // Duplicates are found by a linear scan comparing TIDs, so a tag read
                        // again goes to onTag rather than onNewTag.
                        for(TagBean tagBeanX: readTags) {
                            if(tagBeanX.getTid().equals(tagBean.getTid())){
                                isNewTag = false;
                                break;
                            }
                        }
                        if (isNewTag) {
                            readTags.add(tagBean);
                            soundPool.play(foundSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                            if (listener != null) {
                                listener.onNewTag(tagBean);
                            }
                        } else if (listener != null) {
                            listener.onTag(tagBean);
                        }
                    }
                    break;
                }
                // Marked tags are counted once with a sound. The first unmarked one pauses
                // inventory and starts the write chain in setEpc.
                case 3: { // 初始化TAGS
                    TagBean tagBean = toTagBean((SpdInventoryData) msg.obj);
                    if(tagBean.getRssi() >= rfidModel.getActiveRssi()) {
                        if (tagBean.isValsazoTag()) { // 已初始化的TAG
                            boolean isNewTag = true;
                            for(TagBean tagBeanX: initializedTags){
                                if(tagBeanX.getTid().equals(tagBean.getTid())){
                                    isNewTag = false;
                                    break;
                                }
                            }
                            if (isNewTag) {
                                initializedTags.add(tagBean);
                                soundPool.play(foundSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                            }
                        } else { // 未初始化的TAG
                            // Inventory must stop first, so no more code-3 results arrive while
                            // this tag is rewritten. The chain restarts it through code 4 or 5.
                            stopInventory(); // 暂停初始化TAGS
                            Log.d(logTag, "Tag:" + tagBean.getTid() + "[" + tagBean.getEpc() + "]");
                            setEpc(tagBean);
                        }
                    }
                    break;
                }
                // Any step of the write chain that fails lands here and resumes inventory. That
                // does nothing once idle is true.
                case 4: { // 操作RFID失败
                    String text = (String) msg.obj;
                    Log.d(logTag, text);
                    startInitInventory();
                    break;
                }
                case 5: { // 操作RFID成功
                    TagBean tagBean = (TagBean) msg.obj;
                    Log.d(logTag, "Tag OK:" + tagBean.getTid() + "[" + tagBean.getEpc() + "]");
                    // Stores the TID as the bean's EPC before recording it, then resumes inventory
                    // for the next tag.
                    tagBean.setEpc(tagBean.getTid());
                    initializedTags.add(tagBean);
                    soundPool.play(foundSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                    startInitInventory();
                    break;
                }
                // Same as code 2 but without the isValsazoTag check, so every tag at or above the
                // RSSI threshold is reported.
                case 6: { // 读取TAG FOUND
                    TagBean tagBean = toTagBean((SpdInventoryData) msg.obj);
                    if(tagBean.getRssi() >= rfidModel.getActiveRssi()) {
                        boolean isNewTag = true;
                        for(TagBean tagBeanX: readTags){
                            if(tagBeanX.getTid().equals(tagBean.getTid())){
                                isNewTag = false;
                                break;
                            }
                        }
                        if (isNewTag) {
                            readTags.add(tagBean);
                            soundPool.play(foundSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                            if (listener != null) {
                                listener.onNewTag(tagBean);
                            }
                        } else if (listener != null) {
                            listener.onTag(tagBean);
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Every inventory mode starts through here; it passes an empty selection, whereas the write
     * steps select one tag.
     */
    private void startInventory() {
        uhfService.selectCard(1, "", false);
        uhfService.setInvMode(1, 0, 6);
        uhfService.inventoryStart();
    }

    private void startSearchTags() {
        if(searchTags == null || searchTags.isEmpty()){
            return;
        }

        // Search uses a fixed power instead of the model's active power.
        uhfService.setAntennaPower(30); // antenna parameter: power:1-30
        uhfService.setOnInventoryListener(new OnSpdInventoryListener() {
            @Override
            public void getInventoryData(SpdInventoryData data) {
                handler.sendMessage(handler.obtainMessage(1, data));
            }
        });
        startInventory();
    }

    /**
     * The listener is removed before stopping, so no callback posts a new message after this call.
     */
    private void stopInventory() {
        uhfService.setOnInventoryListener(null);
        uhfService.inventoryStop();
    }

    /**
     * Sets idle so pending write callbacks stop the chain. Reports onInitializeTags only when at
     * least one tag was collected.
     */
    private void finishInitializing() {
        stopInventory();
        idle = true;
        if (listener != null && !initializedTags.isEmpty()) {
            listener.onInitializeTags(initializedTags);
        }
    }

    /**
     * Applies the model's active power on each start, then routes results to code 2.
     */
    private void startReadTags() {
        readTags.clear();
        uhfService.setAntennaPower(rfidModel.getActivePower());
        uhfService.setOnInventoryListener(new OnSpdInventoryListener() {
            @Override
            public void getInventoryData(SpdInventoryData data) {
                handler.sendMessage(handler.obtainMessage(2, data));
            }
        });
        startInventory();
    }

    /**
     * Identical to startReadTags except that results go to code 6.
     */
    private void startReadTagsAlt() {
        readTags.clear();
        uhfService.setAntennaPower(rfidModel.getActivePower());
        uhfService.setOnInventoryListener(new OnSpdInventoryListener() {
            @Override
            public void getInventoryData(SpdInventoryData data) {
                handler.sendMessage(handler.obtainMessage(6, data));
            }
        });
        startInventory();
    }

    /**
     * onReadTags is skipped when nothing passed the filters.
     */
    private void finishReadTags() {
        stopInventory();
        if (listener != null && !readTags.isEmpty()) {
            listener.onReadTags(readTags);
        }
    }

    /**
     * Uses the cached receiver, so it unregisters the same object registered in
     * registerScanReceiver.
     */
    private void unregisterScanReceiver() {
        if(rfidModel.isScanner()) {
            context.unregisterReceiver(getScanReceiver());
        }
    }

    /**
     * The property defaults to "true", so the dialog appears only when it is explicitly "false".
     * The button opens the accessibility settings screen.
     */
    private void showKeyReportDialog() {
        // 扫描键上报未开启时，提示用户去设置中开启
        if (SystemProperties.get("persist.sys.keyreport","true").equals("false")){
            new AlertDialog.Builder(context)
                    .setTitle("打开条码扫描功能")
                    .setMessage("请在扫描设置中开启”使能扫描“，否则条码功能无效")
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    // 扫描结果广播的Action
    private String getDecodeAction() {
        return "com.se4500.onDecodeComplete";
    }

    private BroadcastReceiver scanReceiver = null;
    /**
     * Created lazily and cached, because unregistering needs the same instance that was
     * registered.
     */
    private BroadcastReceiver getScanReceiver() {
        if (scanReceiver == null) {
            scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if(action.equals(getDecodeAction())){ // 扫描结果
                        String barCode = intent.getStringExtra("se4500");
                        // Results are dropped when no listener is set. Otherwise scanning is
                        // stopped before the beep and callback, so one key hold yields one
                        // barcode.
                        if(barCode != null && listener != null) {
                            stopScan();
                            soundPool.play(beepSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                            listener.onBarScanResult(barCode);
                        }
                    }
                }
            };
        }

        return scanReceiver;
    }

    private String getBarcodeStartAction() {
        return "com.geomobile.se4500barcode";
    }

    private String getBarcodeStopAction() {
        return "com.geomobile.se4500barcodestop";
    }

    /**
     * Copies EPC, TID and RSSI into a TagBean. The RSSI string must parse as an int, or
     * NumberFormatException is thrown on the handler thread.
     */
    private TagBean toTagBean(SpdInventoryData data) {
        String uid = data.getEpc();
        String tid = data.getTid();
        int rssi = Integer.parseInt(data.getRssi());

        TagBean tagBean = new TagBean(uid);
        tagBean.setTid(tid);
        tagBean.setRssi(rssi);

        return tagBean;
    }

    private void registerScanReceiver() {
        if(rfidModel.isScanner()) { // 启用Speedata扫描键
            // Both properties are set before the receiver is registered, whenever the model
            // reports a scanner.
            SystemProperties.set("persist.sys.scankeydisable","true");
            SystemProperties.set("persist.sys.scanmode","two");

            IntentFilter filter = new IntentFilter();
            filter.addAction(getDecodeAction());
            context.registerReceiver(getScanReceiver(), filter);
        }
    }

    /**
     * Used as the new access password in setPassword and as the password for both lock calls.
     */
    private String password = "47546B6E";

    /**
     * Used to start initializing and to resume after each tag. Returns at once if the session has
     * ended, so a late code-4 or code-5 message cannot restart inventory.
     */
    private void startInitInventory() { // 初始化TAGS
        if (idle) return;
        uhfService.setOnInventoryListener(new OnSpdInventoryListener() {
            @Override
            public void getInventoryData(SpdInventoryData data) {
                handler.sendMessage(handler.obtainMessage(3, data));
            }
        });
        startInventory();
    }

    /**
     * First step of the write chain: selects the tag by its current EPC. Each step blocks the
     * calling thread 100 ms first and only moves on when the write callback reports status 0.
     */
    private void setEpc(TagBean tagBean) {
        SystemClock.sleep(100);

        int ret = uhfService.selectCard(1, tagBean.getEpc(), true);
        if (ret != 0) {
            handler.sendMessage(handler.obtainMessage(4, "setEPC-select failed"));
            return;
        }

        // The listener removes itself before acting, so a later step's result is not handled
        // twice. The idle check stops the chain once the key is released.
        uhfService.setOnWriteListener(new OnSpdWriteListener() {
            @Override
            public void getWriteData(SpdWriteData spdWriteData) {
                uhfService.setOnWriteListener(null);
                if (idle) return;
                if (spdWriteData.getStatus() == 0) {
                    setPassword(tagBean);
                } else {
                    handler.sendMessage(handler.obtainMessage(4, "setEPC-data"));
                }
            }
        });

        // The write runs on a new thread. A nonzero return means the command itself failed, so the
        // listener is removed and code 4 posted, because no callback is expected.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = StringUtils.stringToByte(tagBean.getTid());
                byte[] epc = new byte[data.length + 2];
                epc[0] = 0x30;
                epc[1] = 0x00;
                // Builds the new EPC as two fixed leading bytes followed by the first 12 bytes of
                // the TID. The TID must decode to at least 12 bytes.
                System.arraycopy(data, 0, epc, 2, 12); // copy EPC
                SystemClock.sleep(100);
                int ret = uhfService.writeArea(1, 1, 7, "00000000", epc);
                if (ret != 0) {
                    uhfService.setOnWriteListener(null);
                    handler.sendMessage(handler.obtainMessage(4, "setEPC-param"));
                }
            }
        }).start();
    }

    /**
     * Second step: sets the access password from its default, then moves on to lockPassword.
     */
    private void setPassword(TagBean tagBean) {
        SystemClock.sleep(100);

        // Selects with the TID string rather than the EPC used in setEpc.
        int ret = uhfService.selectCard(1, tagBean.getTid(), true);
        if (ret != 0) {
            handler.sendMessage(handler.obtainMessage(4, "setPassword -select failed"));
            return;
        }

        uhfService.setOnWriteListener(new OnSpdWriteListener() {
            @Override
            public void getWriteData(SpdWriteData spdWriteData) {
                uhfService.setOnWriteListener(null);
                if (idle) return;
                if (spdWriteData.getStatus() == 0) {
                    lockPassword(tagBean);
                } else {
                    handler.sendMessage(handler.obtainMessage(4, "setPassword-data"));
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = uhfService.setPassword(1, "00000000", password);
                if (ret != 0) {
                    uhfService.setOnWriteListener(null);
                    handler.sendMessage(handler.obtainMessage(4, "setPassword-param"));
                }
            }
        }).start();
    }

    private void startInitializing() {
        initializedTags.clear();
        idle = false;
        uhfService.setAntennaPower(rfidModel.getActivePower());
        startInitInventory();
    }

    /**
     * Third step: locks the password area using the new password, then moves on to lockEpc.
     */
    private void lockPassword(TagBean tagBean) {
        SystemClock.sleep(100);

        int ret = uhfService.selectCard(1, tagBean.getTid(), true);
        if (ret != 0) {
            handler.sendMessage(handler.obtainMessage(4, "setLockPassword -select failed"));
            return;
        }

        uhfService.setOnWriteListener(new OnSpdWriteListener() {
            @Override
            public void getWriteData(SpdWriteData spdWriteData) {
                uhfService.setOnWriteListener(null);
                if (idle) return;
                if (spdWriteData.getStatus() == 0) {
                    lockEpc(tagBean);
                } else {
                    handler.sendMessage(handler.obtainMessage(4, "lockPassword-data"));
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = uhfService.setLock(1, 1, password);
                if (ret != 0) {
                    uhfService.setOnWriteListener(null);
                    handler.sendMessage(handler.obtainMessage(4, "lockPassword-param"));
                }
            }
        }).start();
    }

    /**
     * Last step: locks the EPC area, and on success posts code 5 with the bean so the handler
     * records it.
     */
    private void lockEpc(TagBean tagBean) {
        SystemClock.sleep(100);

        int ret = uhfService.selectCard(1, tagBean.getTid(), true);
        if (ret != 0) {
            handler.sendMessage(handler.obtainMessage(4, "setLockEPC -select failed"));
            return;
        }

        uhfService.setOnWriteListener(new OnSpdWriteListener() {
            @Override
            public void getWriteData(SpdWriteData spdWriteData) {
                uhfService.setOnWriteListener(null);
                if (idle) return;
                if (spdWriteData.getStatus() == 0) {
                    handler.sendMessage(handler.obtainMessage(5, tagBean));
                } else {
                    handler.sendMessage(handler.obtainMessage(4, "lockEPC-data"));
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = uhfService.setLock(1, 2, password);
                if (ret != 0) {
                    uhfService.setOnWriteListener(null);
                    handler.sendMessage(handler.obtainMessage(4, "lockEPC-param"));
                }
            }
        }).start();
    }

    @Override
    public void closeRFID() {
        try {
            if(uhfService != null) {
                uhfService.closeDev();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void closeRFIDService() {
        UHFManager.closeUHFService();
        uhfService = null;
        unregisterScanReceiver();
        idle = true;
        // Drops queued inventory and write messages so none reach the handler after shutdown. idle
        // is set just before so write callbacks still in flight also stop.
        handler.removeCallbacksAndMessages(null); // 消息机制

        if(soundPool != null) {
            soundPool.release();
        }
    }

    @Override
    public OnRFIDListener getOnRFIDListener() {
        return listener;
    }

    @Override
    public RFIDModel getRfidModel() {
        return rfidModel;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only when repeat count is 1, the first auto-repeat of a held key, so a short tap
        // starts nothing. F4 is swallowed and F5 only shows a toast.
        if((KeyEvent.KEYCODE_F1 == keyCode || KeyEvent.KEYCODE_F4 == keyCode || KeyEvent.KEYCODE_F5 == keyCode) && event.getRepeatCount() == 1){ // KeyEvent.KEYCODE_F1: 131, KeyEvent.KEYCODE_F4: 134, KeyEvent.KEYCODE_F5: 135
            if(KeyEvent.KEYCODE_F4 == keyCode) {
                return true;
            } else if(KeyEvent.KEYCODE_F5 == keyCode) {
                Toast.makeText(context, "这是左侧快捷键", Toast.LENGTH_SHORT).show();
                return true;
            }

            // Each mode also checks the model, so RFID modes do nothing when the reader was
            // missing or failed to load.
            switch (keyMode) {
                case 1: // Scan
                    if(rfidModel.isScanner()) {
                        startScan();
                    }
                    break;
                case 2: // Inventory
                    if(rfidModel.isRfid()) {
                        startReadTags();
                    }
                    break;
                case 3: // Inventory -> SearchOne
                    if(rfidModel.isRfid()) {
                        startSearchTags();
                    }
                    break;
                case 4: // Inventory -> InitializeCertain
                    if(rfidModel.isRfid()) {
                        startInitializing();
                    }
                    break;
                case 5: // Inventory Alt
                    if(rfidModel.isRfid()) {
                        startReadTagsAlt();
                    }
                    break;
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Unlike key-down, any F1 release ends the current mode, even if the hold was too short to
        // start it.
        if (KeyEvent.KEYCODE_F1 == keyCode || KeyEvent.KEYCODE_F4 == keyCode || KeyEvent.KEYCODE_F5 == keyCode) { // KeyEvent.KEYCODE_F1: 131, KeyEvent.KEYCODE_F4: 134, KeyEvent.KEYCODE_F5: 135
            if(KeyEvent.KEYCODE_F4 == keyCode) {
                return true;
            } else if(KeyEvent.KEYCODE_F5 == keyCode) {
                return true;
            }

            switch (keyMode) {
                case 1: // Scan
                    if(rfidModel.isScanner()) {
                        stopScan();
                    }
                    break;
                case 2: // Inventory
                // Both read modes share the same finish, which reports readTags.
                case 5: // Inventory Alt
                    if(rfidModel.isRfid()) {
                        finishReadTags();
                    }
                    break;
                case 3: // Inventory -> SearchOne
                    if(rfidModel.isRfid()) {
                        stopInventory();
                    }
                    break;
                case 4: // Inventory -> InitializeCertain
                    if(rfidModel.isRfid()) {
                        finishInitializing();
                    }
                    break;
            }
            return true;
        }

        return false;
    }

    @Override
    public void openRFID() {
        rfidModel.loadConfiguration();
        try {
            if(uhfService != null) {
                if (uhfService.openDev() != 0) {
                    Toast.makeText(context, "打开RFID功能失败", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setKeyMode(int keyMode) {
        this.keyMode = keyMode;
    }

    @Override
    public void setOnRFIDListener(OnRFIDListener listener) {
        this.listener = listener;
    }

    @Override
    public int setRfidModel(RFIDModel rfidModel) {
        if(uhfService == null){
            return -1;
        }

        if(rfidModel.isRfid()) {
            if(uhfService.setAntennaPower(rfidModel.getActivePower()) != 0){
                return -2;
            }
        }
        this.rfidModel = rfidModel;
        return 0;
    }

    @Override
    public void setSearchTags(List<String> tags) { // 设置要搜索的TAGS
        searchTags = new ArrayList<>();
        searchTags.addAll(tags);
    }

    @Override
    public void setWriteEpc(String epcOld, String epcNew) {

    }

    @Override
    public void startScan() {
        Intent intent = new Intent();
        intent.setAction(getBarcodeStopAction());
        context.sendBroadcast(intent);

        SystemProperties.set("persist.sys.scanstopimme","true");
        SystemClock.sleep(20);
        SystemProperties.set("persist.sys.scanstopimme","false");

        intent = new Intent();
        intent.setAction(getBarcodeStartAction());
        context.sendBroadcast(intent);
    }

    @Override
    public void stopScan() {
        // The scan head type property chooses between the stop broadcast and writing "trigoff" to
        // the scan driver file. I/O errors are only printed.
        if(SystemProperties.get("persist.sys.scanheadtype").equals("6603")){
            Intent intent = new Intent();
            intent.setAction(getBarcodeStopAction());
            context.sendBroadcast(intent);

            SystemProperties.set("persist.sys.scanstopimme","true");
        } else {
            try {
                SystemProperties.set("persist.sys.startscan", "false");
                File file = new File("/proc/driver/scan");
                BufferedWriter bw = new BufferedWriter(new FileWriter(file, false));
                try {
                    bw.write("trigoff");
                    bw.flush();
                } finally {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
