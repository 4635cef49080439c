/*
 * Drives a handheld's UHF RFID reader and barcode scanner from its hardware keys, and reports
 * results to an OnRFIDListener. Key presses arrive through a callback registered in openRFID.
 * keyMode decides whether a press scans a barcode, runs a continuous inventory, locates listed
 * tags by sound, reads one tag or writes one tag. Reader work runs on background threads that loop
 * on volatile flags and post messages to a Handler, so tag processing, sounds and listener calls
 * happen on the Handler's thread. The constructor probes both modules, openRFID powers them up,
 * closeRFID releases the reader and key callback, and closeRFIDService tears everything down.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.seuic.scankey.IKeyEventCallback;
import com.seuic.scankey.ScanKeyService;
import com.seuic.scanner.DecodeInfo;
import com.seuic.scanner.DecodeInfoCallBack;
import com.seuic.scanner.Scanner;
import com.seuic.scanner.ScannerFactory;
import com.seuic.uhf.EPC;
import com.seuic.uhf.UHFService;

import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.rfid.OnRFIDListener;
import valsazo.android.gtma.lib.rfid.RFID;
import valsazo.android.gtma.lib.rfid.RFIDModel;
import valsazo.android.gtma.lib.rfid.TagBean;
import valsazo.android.gtma.lib.service.IDTO;
import valsazo.android.gtma.lib.util.CtrlUtil;
import valsazo.android.gtma.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RFIDUTouch implements RFID {
    Context context;
    RFIDModel rfidModel;
    OnRFIDListener listener;
    UHFService uhfService;
    SoundPool soundPool;
    int searchSoundId, foundSoundId, beepSoundId;
    /**
     * Cleared by stopSearch or closeRFIDService. The search thread checks it before each read, so
     * it exits within one read-and-sleep cycle.
     */
    volatile boolean searchRunning = false;
    // keyMode：0-按键不生效；1-扫码；2-盘点；3-寻标签；6-单次读取；7-写入
    private int keyMode = 0;
    // 要写入的EPC数据(十六进制)
    String writeData;
    // 目标标签(写入卡不为空时)
    String targetEpc;
    /**
     * Set by startWrite, and cleared by the write thread after its one write attempt, by stopWrite
     * on key release, or by closeRFIDService.
     */
    volatile boolean writeRunning = false;
    /**
     * Does one blocking inventory read on the calling thread and posts the tag found as MSG_TAG,
     * so the listener gets it through onTag on the Handler's thread. Nothing is posted when the
     * read fails or returns an empty id.
     */
    private void readSingleTag(){
        EPC epc = new EPC();
        if (!inventoryRunning) // 盘点模式下落入的单次读取保留盘点功率
            uhfService.setPower(10);
        boolean ret = uhfService.inventoryOnce(epc, 200);
        if(ret) {
            String epcStr = epc.getId();
            if(!StringUtil.isEmpty(epcStr)){
                TagBean tagBean = new TagBean(epcStr.substring(4)); // -- pc+epc区域可能不一样,取实际区域
                tagBean.setRssi(epc.rssi);
                Message msg = handler.obtainMessage(MSG_TAG, tagBean);
                handler.sendMessage(msg);
            }
        }
    }
    /**
     * Does nothing when writeData is empty. Otherwise it starts a thread that reads one tag at a
     * time at power 10 until a tag qualifies, writes to it once and posts the boolean outcome as
     * MSG_WRITE_TAG_RESULT. With an empty targetEpc the first tag read qualifies; otherwise only
     * the tag whose id, minus its first four characters, equals targetEpc.
     */
    private void startWrite(){
        if(StringUtil.isEmpty(writeData)) {
            return;
        }
        writeRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                EPC epc = new EPC();
                uhfService.setPower(10);
                while(writeRunning) {
                    boolean ret = uhfService.inventoryOnce(epc, 200);
                    if (ret) {
                        String epcStr = epc.getId();
                        if (!StringUtil.isEmpty(epcStr)) {
                            if(StringUtil.isEmpty(targetEpc) || targetEpc.equals(epcStr.substring(4))) {
                                byte[] ePassword = StringUtil.hex2Byte(writeData);
                                byte[] accessPassword = StringUtil.hex2Byte("00000000");
                                boolean writeResult = uhfService.writeTagData(epc.id, accessPassword, 1, 4, 12, ePassword);
                                // The handler is read once into a local because closeRFIDService
                                // may null the field while this thread is still running; a null
                                // handler means the result is dropped.
                                Handler h = handler;
                                if (h != null) {
                                    Message msg = h.obtainMessage(MSG_WRITE_TAG_RESULT, new Boolean(writeResult));
                                    h.sendMessage(msg);
                                }
                                // Clearing the flag lets a later key press start a new write, and
                                // the return ends the thread after exactly one write attempt.
                                writeRunning = false;
                                return;
                            }
                        }
                    }
                    // Pauses between reads that found no qualifying tag; releasing the key clears
                    // writeRunning and ends the loop at its next check.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    /**
     * Does nothing until setSearchTags has supplied a non-empty list. Otherwise it sets power 30
     * and starts a thread that reads single tags until searchRunning is cleared. Each non-empty
     * read is posted as MSG_SEARCH_TAG, and matching against searchTags happens in the Handler.
     */
    private void startSearch(){
        if(this.searchTags==null||this.searchTags.isEmpty()) {
            return;
        }
        uhfService.setPower(30);
        searchRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(searchRunning) {
                    EPC epc = new EPC();
                    boolean ret = uhfService.inventoryOnce(epc, 200);
                    if(ret) {
                        if (!StringUtil.isEmpty(epc.getId())) {
                            Handler h = handler;
                            if (h != null) {
                                Message msg = h.obtainMessage(MSG_SEARCH_TAG, epc);
                                h.sendMessage(msg);
                            }
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    private void stopSearch(){
        searchRunning = false;
    }
    private void stopWrite(){
        writeRunning = false;
    }

    /**
     * This thread only posts timing ticks; the tags themselves are pulled from the service on the
     * Handler's thread.
     */
    Thread inventoryThread;
    volatile boolean inventoryRunning = false;
    /**
     * Tags gathered in the current inventory, stored by id without its first four characters.
     * Entries are appended on the Handler's thread and cleared at the start of each inventory.
     */
    private  List<TagBean> tagList = new ArrayList<>();
    /**
     * Clears the previous results and applies the model's active power before checking for a live
     * thread, so a repeated press during a run still empties the list. When the service accepts
     * inventoryStart, a thread posts MSG_INVENTORY_TAGS every 200 ms until inventoryRunning goes
     * false.
     */
    private void startInventory(){
        tagList.clear();
        uhfService.setPower(this.rfidModel.getActivePower()); // 根据设置的功率
        if(this.inventoryThread!=null && this.inventoryThread.isAlive()) {
            return;
        }
        // If the service refuses to start, no thread is created and inventoryRunning stays false.
        boolean ret = uhfService.inventoryStart();
        if(ret){
            inventoryRunning = true;
            inventoryThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while(inventoryRunning){
                        Message msg = Message.obtain();
                        msg.what = MSG_INVENTORY_TAGS;
                        Handler h = handler;
                        if (h != null) {
                            h.sendMessage(msg);
                        }
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            inventoryThread.start();
        }
    }

    /**
     * MSG_TAG_LIST is posted after stopping, so it queues behind any MSG_INVENTORY_TAGS already
     * waiting on the same Handler. onReadTags therefore receives the list including every tag
     * those ticks add.
     */
    private void stopInventory(){
        uhfService.inventoryStop();
        inventoryRunning = false;
        Message msg = Message.obtain();
        msg.what = MSG_TAG_LIST;
        handler.sendMessage(msg);
    }
    /**
     * Set by setSearchTags and null until then; startSearch treats null as nothing to search for.
     */
    private List<String> searchTags;
    private final int MSG_SEARCH_TAG = 1;
    private final int MSG_INVENTORY_TAGS = 2;
    private final int MSG_TAG_LIST = 3;
    private final int MSG_WRITE_TAG_RESULT = 4;
    private final int MSG_TAG = 5;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates this object, and every listener callback from it runs there.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){

                case MSG_SEARCH_TAG:
                    {
                        EPC epc = (EPC) msg.obj;
                        // Strips the first four characters so the id compares with the entries
                        // given to setSearchTags.
                        String epcStr = epc.getId().substring(4); // pc+epc
                        if (searchTags != null && searchTags.contains(epcStr)) {
                            int rssi = epc.rssi;
                            // Clamping rssi to -90 through -30 keeps the logarithm argument below
                            // between 1 and 10.
                            if (rssi > -30) {
                                rssi = -30;
                            } else if (rssi < -90) {
                                rssi = -90;
                            }

                            // Maps signal strength to playback rate and volume. At -30 the log
                            // argument is (180-140)/40 = 1, giving rate 6 and volume 1. At -60 it
                            // is 5.5, giving rate about 2.30 and volume about 0.41. At -90 it is
                            // 10, giving rate 1 and volume 0.2. A stronger signal therefore gives
                            // a faster, louder sound.
                            float rate = (float) Math.log10((rssi * (-6) - 140) / 40.0) * -5 + 6;
                            float speed = (float) ((float) Math.log10((rssi * (-6) - 140) / 40.0) * (-0.8) + 1);
                            soundPool.play(searchSoundId, speed, speed, 0, 0, rate);
                            if (listener != null) {
                                TagBean tagBean = new TagBean(epcStr);
                                // The listener gets the clamped rssi, not the raw reading.
                                tagBean.setRssi(rssi);
                                listener.onTag(tagBean);
                            }
                        }
                    }
                    break;
                case MSG_INVENTORY_TAGS:
                    // Holds the context's monitor while reading the service's tag set and updating
                    // tagList.
                    synchronized (context) {
                        ArrayList<EPC> epcs = (ArrayList<EPC>) uhfService.getTagIDs();
                        // Skips the merge when the service reports no more tags than are already
                        // held; for example, 5 reported and 5 held means nothing is added.
                        if (epcs != null && !epcs.isEmpty() && epcs.size()>tagList.size()) {
                            for (EPC epc : epcs) {
                                String epcStr = epc.getId().substring(4); // pc+epc
                                // Linear search by stripped id, so each tag is added, sounded and
                                // passed to onNewTag at most once per inventory.
                                boolean notExist = true;
                                for (TagBean tagBean : tagList) {
                                    if (tagBean.getEpc().equals(epcStr)) {
                                        notExist = false;
                                        break;
                                    }
                                }
                                if (notExist) {
                                    TagBean tagBean = new TagBean(epcStr);
                                    tagBean.setRssi(epc.rssi);
                                    tagList.add(tagBean);
                                    soundPool.play(foundSoundId, 1f, 1f, 0, 0, 1);
                                    if (listener != null) {
                                        listener.onNewTag(tagBean);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case MSG_TAG_LIST:
                    if(listener!=null) {
                        // Passes tagList itself, which the next startInventory clears.
                        listener.onReadTags(tagList);
                    }
                    break;
                case MSG_WRITE_TAG_RESULT:
                    Boolean result = (Boolean)msg.obj;
                    if(listener!=null) {
                        listener.onWriteTag(result);
                    }
                    break;
                case MSG_TAG:
                    TagBean tagBean = (TagBean)msg.obj;
                    if(listener!=null) {
                        listener.onTag(tagBean);
                    }
                    break;
            }
        }

    };
    private ScanKeyService scanKeyService = ScanKeyService.getInstance();
    /**
     * Non-null only between openRFID and closeRFID.
     */
    private IKeyEventCallback keyCallback = null;

    /**
     * Receives the hardware key events registered in openRFID. keyMode is read at each event, so
     * setKeyMode takes effect from the next press.
     */
    public class IKeyEventCallbackStub extends IKeyEventCallback.Stub implements IDTO {

        static final int KEYCODE_UHF = 248; /* uhf模块按下键值*/
        static final int KEYCODE_SCAN = 249; /* 扫描模块按下键值*/
        static final int KEYCODE_MAIN = 250; /* 一键拍照，主按键键值*/

        @Override
        public void onKeyDown(int keyCode) {
            // Mode 1 needs the scanner and accepts only the main or scan key. The RFID modes need
            // rfidModel.isRfid() and accept all three codes. Any other key is ignored.
            switch (keyMode) {
            case 1:/*条码扫描*/
                if (rfidModel.isScanner() && (keyCode == KEYCODE_MAIN || keyCode == KEYCODE_SCAN)) {
                    startScan();
                }
                break;
            case 2:/*盘点*/
                if (rfidModel.isRfid() && (keyCode == KEYCODE_MAIN ||
                        keyCode == KEYCODE_UHF ||
                        keyCode == KEYCODE_SCAN)) {
                    startInventory();
                }
            case 6: // 单次读取；盘点模式不 break，也会进行一次单标签读取
                if (rfidModel.isRfid() && (keyCode == KEYCODE_MAIN ||
                        keyCode == KEYCODE_UHF ||
                        keyCode == KEYCODE_SCAN)) {
                    readSingleTag();
                }
                break;
            case 3:/*寻标签*/
                if (rfidModel.isRfid() && (keyCode == KEYCODE_MAIN ||
                        keyCode == KEYCODE_UHF ||
                        keyCode == KEYCODE_SCAN)) {
                    startSearch();
                }
                break;
                case 7: // 写入
                    if (rfidModel.isRfid() && (keyCode == KEYCODE_MAIN ||
                            keyCode == KEYCODE_UHF ||
                            keyCode == KEYCODE_SCAN)) {
                        // After starting the write, control falls into case 0, which only breaks.
                        startWrite();
                    }
            case 0:/*此模式下不开启扫码模块*/
                break;
            }
        }

        /**
         * Release ends what the matching press started (barcode scan, inventory, search or write);
         * single-read mode needs nothing on release.
         */
        public void onKeyUp(int keyCode) {
            switch (keyMode) {
            case 1:/*条码扫描*/
                if (rfidModel.isScanner() && (keyCode == KEYCODE_MAIN || keyCode == KEYCODE_SCAN)) {
                    stopScan();
                }
                break;
            case 2:/*盘点*/
                if (rfidModel.isRfid() && (keyCode == KEYCODE_MAIN ||
                        keyCode == KEYCODE_UHF ||
                        keyCode == KEYCODE_SCAN)) {
                    // Stopping the inventory also delivers the collected list through onReadTags.
                    stopInventory();
                }
                break;
            case 3:/*寻标签*/
                if (rfidModel.isRfid() && (keyCode == KEYCODE_MAIN ||
                        keyCode == KEYCODE_UHF ||
                        keyCode == KEYCODE_SCAN)) {
                    stopSearch();
                }
                break;
                case 7:
                    if (rfidModel.isRfid() && (keyCode == KEYCODE_MAIN ||
                            keyCode == KEYCODE_UHF ||
                            keyCode == KEYCODE_SCAN)) {
                        stopWrite();
                    }
            case 0:/*此模式下不开启扫码模块*/
            case 6://单次读取标签
                break;
            }
        }
    }

    private Scanner scanner;
    /* (non-Javadoc)
     * SCN: SEUICScanner 随身扫码模块
     */
    @Override
    public void startScan() {
        // If the constructor found no scanner, a press does nothing.
        if (scanner != null) {
            scanner.enable();
            // A fresh decode callback is attached on each start because stopScan detaches it.
            scanner.setDecodeInfoCallBack(new MyDecodeInfoCallBack());
            scanner.startScan();
        }
    }

    /* (non-Javadoc)
     * SCN: SEUICScanner 随身扫码模块
     */
    @Override
    public void stopScan() {
        // 取消回调必须放在最后
        scanner.disable();
        scanner.setDecodeInfoCallBack(null);
    }

    public class MyDecodeInfoCallBack implements DecodeInfoCallBack, IDTO {

        @Override
        public void onDecodeComplete(DecodeInfo info) {
            String code = info.barcode;
            // A decode with a null barcode, or with no listener set, leaves the scanner running
            // until key release.
            if (code != null && listener != null) {
                stopScan();//解码完成后立即关闭解码
                soundPool.play(beepSoundId, 1.0f, 1f, 0, 0, 1);
                listener.onBarScanResult(code);
            }
        }
    }
    /**
     * Probes both modules. The RFID service is fetched and then closed so it stays off until
     * openRFID, and the scanner is opened. A module that throws is marked absent in rfidModel,
     * which makes key handling ignore it, and a toast is shown. The search, new-tag and barcode
     * sounds are loaded once here.
     */
    public RFIDUTouch(Context context) {
        this.context = context;
        rfidModel = new RFIDModel(context);
        try {
            if (rfidModel.isRfid()) {
                uhfService = UHFService.getInstance(context);
                uhfService.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            rfidModel.setRfid(false);
            Toast.makeText(context, "RFID模块不存在", Toast.LENGTH_SHORT).show();
        }
        try {
            if (rfidModel.isScanner()) {
                scanner = ScannerFactory.getScanner(context);
                scanner.open();
            }
        } catch (Exception e) {
            e.printStackTrace();
            rfidModel.setScanner(false);
            Toast.makeText(context, "扫码模块不存在", Toast.LENGTH_SHORT).show();
        }

        // At most three sounds can play at the same time.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        ILibRes libRes = CtrlUtil.getLibRes(context);
        searchSoundId = soundPool.load(context, libRes.getRawScanKeyFileRFIDResId(), 0);
        foundSoundId = soundPool.load(context, libRes.getRawFoundFileRFIDResId(), 0);
        beepSoundId = soundPool.load(context, libRes.getRawBeepFileBarcodeCaptureActivityResId(), 0);

    }

    @Override
    public void openRFID() {
        // Reloads the stored configuration, which startInventory reads for its power.
        rfidModel.loadConfiguration();
        if (uhfService != null) {
            try {
                // A failed open only shows a toast; the key callback is still registered below.
                boolean isSuccess = uhfService.open();
                if (!isSuccess) {
                    Toast.makeText(context, "打开RFID功能失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (scanner != null) {
            // Leaves the scanner disabled and without a decode callback until a scan key is
            // pressed.
            stopScan();
        }
        keyCallback = new IKeyEventCallbackStub();
        // The registered codes are the three KEYCODE constants of IKeyEventCallbackStub.
        scanKeyService.registerCallback((IKeyEventCallback.Stub) keyCallback, "248,249,250");
    }

    @Override
    public void closeRFID() {
        try {
            if (uhfService != null) {
                uhfService.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unregisters only while a callback is held, then drops it, so a second call does nothing
        // more here.
        if (keyCallback != null) {
            scanKeyService.unregisterCallback((IKeyEventCallback.Stub) keyCallback);
            keyCallback = null;
        }
    }

    /**
     * Clears all three loop flags so worker threads exit at their next check, then closes the
     * reader and key callback. It nulls the handler so threads still running drop their messages,
     * and releases the sounds. Nothing in this class recreates the nulled services afterwards.
     */
    @Override
    public void closeRFIDService() {
        searchRunning = false;
        writeRunning = false;
        inventoryRunning = false;
        closeRFID();
        uhfService = null;
        if (scanner != null) {
            scanner.close();
            scanner = null;
        }
        scanKeyService = null;
        handler = null;
        if (soundPool != null) {
            soundPool.release();
        }
    }

    @Override
    public void setKeyMode(int keyMode) {
        this.keyMode = keyMode;
    }

    @Override
    public OnRFIDListener getOnRFIDListener() {
        return listener;
    }

    @Override
    public void setOnRFIDListener(OnRFIDListener listener) {
        this.listener = listener;
    }

    /**
     * Key input goes through the registered callback, so these overrides leave key events
     * unconsumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public RFIDModel getRfidModel() {
        return rfidModel;
    }

    /**
     * Returns -1 with no RFID service, -2 when the new model enables RFID and the service rejects
     * its active power, and 0 after adopting the model. On a negative return the current model is
     * kept, and a model with RFID off is adopted without touching the power.
     */
    @Override
    public int setRfidModel(RFIDModel rfidModel) {
        if (uhfService == null) {
            return -1;
        }
        if (rfidModel.isRfid()) {
            boolean isOk = uhfService.setPower(rfidModel.getActivePower());
            if (!isOk) {
                return -2;
            }
        }
        this.rfidModel = rfidModel;
        return 0;
    }

    @Override
    public void setSearchTags(List<String> tags) {
        // Copies the tags so later changes to the caller's list have no effect; a null list makes
        // addAll throw NullPointerException.
        searchTags = new ArrayList<>();
        searchTags.addAll(tags);
    }

    /**
     * Only stores the values; the next write key press uses them, and a null or empty targetEpc
     * makes that write go to the first tag read.
     */
    @Override
    public void setWriteEpc(String writeEpc, String targetEpc) {
        this.writeData = writeEpc;
        this.targetEpc = targetEpc;
    }
}
