/*
 * Barcode-only implementation of the same interface. It opens the scanner, and in key mode 1 a
 * press of the main or scan key starts decoding and release stops it. Each decoded code goes to
 * the listener's onBarScanResult after a beep. RFID is switched off in the model at construction,
 * and the RFID-related calls either store their argument or do nothing. openRFID must run before
 * any key is seen, since it registers the key callback.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.widget.Toast;

import com.seuic.scankey.IKeyEventCallback;
import com.seuic.scankey.ScanKeyService;
import com.seuic.scanner.DecodeInfo;
import com.seuic.scanner.DecodeInfoCallBack;
import com.seuic.scanner.Scanner;
import com.seuic.scanner.ScannerFactory;

import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.rfid.OnRFIDListener;
import valsazo.android.gtma.lib.rfid.RFID;
import valsazo.android.gtma.lib.rfid.RFIDModel;
import valsazo.android.gtma.lib.service.IDTO;
import valsazo.android.gtma.lib.util.CtrlUtil;

import java.util.List;

public class RFIDUTouchQR implements RFID {
    private static final String TAG = RFIDUTouch.class.getName();
    Context context;
    RFIDModel rfidModel;
    OnRFIDListener listener;
    SoundPool soundPool;
    int scanSoundId, foundSoundId, beepSoundId;
    /**
     * 1-扫码; 其它-不生效
     */
    private int keyMode = 0;

    private ScanKeyService scanKeyService = ScanKeyService.getInstance();
    private IKeyEventCallback keyCallback = null;

    public RFIDUTouchQR(Context context) {
        this.context = context;
        rfidModel = new RFIDModel(context);
        // Marks RFID absent so callers checking the model see only the scanner.
        rfidModel.setRfid(false);

        // If opening the scanner throws, the model marks the scanner absent and a toast is shown;
        // key presses then do nothing.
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
        // At most three sounds play at once; the beep is played after each decoded barcode.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        ILibRes libRes = CtrlUtil.getLibRes(context);
        scanSoundId = soundPool.load(context, libRes.getRawScanKeyFileRFIDResId(), 0);
        foundSoundId = soundPool.load(context, libRes.getRawFoundFileRFIDResId(), 0);
        beepSoundId = soundPool.load(context, libRes.getRawBeepFileBarcodeCaptureActivityResId(), 0);
    }

    /**
     * Only key mode 1 reacts; mode 0 and any other value ignore both press and release.
     */
    public class IKeyEventCallbackStub extends IKeyEventCallback.Stub implements IDTO {

        static final int KEYCODE_UHF = 248; /* uhf模块按下键值*/
        static final int KEYCODE_SCAN = 249; /* 扫描模块按下键值*/
        static final int KEYCODE_MAIN = 250; /* 一键拍照，主按键键值*/

        @Override
        public void onKeyDown(int keyCode) {
            switch (keyMode) {
                case 1://扫码
                    if (rfidModel.isScanner() && (keyCode == KEYCODE_MAIN || keyCode == KEYCODE_SCAN)) {
                        startScan();
                    }
                    break;
                case 0:/*此模式下不开启扫码模块*/
                    break;
            }
        }

        public void onKeyUp(int keycode) {
            switch (keyMode) {
                case 1://扫码
                    if (rfidModel.isScanner() && (keycode == KEYCODE_MAIN || keycode == KEYCODE_SCAN)) {
                        stopScan();
                    }
                    break;
                case 0:/*此模式下不开启扫码模块*/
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
        // If no scanner was opened, a press is ignored.
        if (scanner != null) {
            scanner.enable();
            scanner.setDecodeInfoCallBack(new MyDecodeInfoCallBack());
            scanner.startScan();
        }
    }

    /* (non-Javadoc)
     * SCN: SEUICScanner 随身扫码模块
     */
    @Override
    public void stopScan() {
        scanner.disable();
        //取消回调必须放在最后
        scanner.setDecodeInfoCallBack(null);
    }

    public class MyDecodeInfoCallBack implements DecodeInfoCallBack, IDTO {

        @Override
        public void onDecodeComplete(DecodeInfo info) {
            String code = info.barcode;
            // Stops decoding before notifying, so one key press yields at most one code; a null
            // barcode or missing listener leaves decoding running until release.
            if (code != null && listener != null) {
                stopScan();//解码完成后立即关闭解码
                soundPool.play(beepSoundId, 1.0f, 1f, 0, 0, 1);
                listener.onBarScanResult(code);
            }
        }
    }

    @Override
    public void openRFID() {
        rfidModel.loadConfiguration();
        if (scanner != null) {
            // Makes sure the scanner starts disabled with no decode callback.
            stopScan();
        }
        keyCallback = new IKeyEventCallbackStub();
        // Registers for the three key codes defined in IKeyEventCallbackStub.
        scanKeyService.registerCallback((IKeyEventCallback.Stub) keyCallback, "248,249,250");
    }

    @Override
    public void closeRFID() {
        if (keyCallback != null) {
            scanKeyService.unregisterCallback((IKeyEventCallback.Stub) keyCallback);
            keyCallback = null;
        }
    }

    /**
     * Unregisters the key callback, closes the scanner and releases the sounds; nothing here
     * reopens them.
     */
    @Override
    public void closeRFIDService() {
        closeRFID();
        if (scanner != null) {
            scanner.close();
            scanner = null;
        }
        scanKeyService = null;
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

    @Override
    public int setRfidModel(RFIDModel rfidModel) {
        // Always adopts the model and returns 0, since there is no reader power to apply.
        this.rfidModel = rfidModel;
        return 0;
    }

    /**
     * Does nothing, because this implementation has no RFID reader.
     */
    @Override
    public void setSearchTags(List<String> tags) {

    }

    /**
     * Does nothing, because this implementation has no RFID reader.
     */
    @Override
    public void setWriteEpc(String writeEpc, String targetEpc) {

    }

}
