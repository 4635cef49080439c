/*
 * Barcode-only implementation that drives the device ScanManager and receives decoded data by
 * broadcast rather than through a key callback. openRFID opens the scanner, unlocks its trigger
 * and registers a receiver for the configured output action. closeRFID stops decoding, closes the
 * scanner and unregisters the receiver. Each valid broadcast becomes a string passed to
 * onBarScanResult, with a sound and a short vibration. RFID is switched off in the model at
 * construction.
 */
package valsazo.android.gtma.components.a_control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.KeyEvent;

import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.rfid.OnRFIDListener;
import valsazo.android.gtma.lib.rfid.RFID;
import valsazo.android.gtma.lib.rfid.RFIDModel;
import valsazo.android.gtma.lib.util.CtrlUtil;

import java.util.List;

public class RFIDUrovo implements RFID {
    Context context;
    RFIDModel rfidModel;
    OnRFIDListener listener;
    SoundPool soundPool;
    int foundSoundId;
    Vibrator vibrator;

    private int keyMode = 0;
    ScanManager scanManager;
    public RFIDUrovo(Context context) {
        this.context = context;
        rfidModel = new RFIDModel(context);
        rfidModel.setRfid(false);

        // One stream at a time, on the notification stream, for the found sound.
        soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        ILibRes libRes = CtrlUtil.getLibRes(context);
        foundSoundId = soundPool.load(context, libRes.getRawFoundFileRFIDResId(), 0);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

    }

    /**
     * Unregisters only when the model has the scanner, the same condition under which
     * registerScanReceiver registers.
     */
    private void unregisterScanReceiver(){
        if(rfidModel.isScanner()) {
            context.unregisterReceiver(getScanReceiver());
            scanReceiver = null;
        }
    }
    private BroadcastReceiver scanReceiver = null;
    /**
     * Creates the receiver lazily and keeps it, so register and unregister act on the same
     * instance.
     */
    private BroadcastReceiver getScanReceiver(){
        if(scanReceiver==null){
            scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    byte[] barcode = intent.getByteArrayExtra("barcode");
                    int barcodeLen = intent.getIntExtra("length", 0);
                    // Ignores broadcasts with no data or with a length outside the array; for
                    // example, length 12 with a 10-byte array is dropped.
                    if (barcode == null || barcodeLen < 0 || barcodeLen > barcode.length) {
                        return;
                    }
                    // Decodes the bytes with the platform default charset.
                    String result = new String(barcode, 0, barcodeLen);
                    // With no listener set, the scan is dropped without sound or vibration.
                    if (listener!=null) {
                        soundPool.play(foundSoundId, 1f, 1f, 0, 0, 1);
                        vibrator.vibrate(100);
                        listener.onBarScanResult(result);
                    }
                }
            };
        }
        return scanReceiver;
    }
    private void registerScanReceiver(){
        if(rfidModel.isScanner()) {
            IntentFilter filter = new IntentFilter();
            // default request code 200000,200002
            int[] idbuf = new int[]{200000, 200002};
            // Reads the configured output action from the scanner's parameters; only the first
            // returned value is used.
            String[] value_buf = scanManager.getParameterString(idbuf);
            // default output action android.intent.ACTION_DECODE_DATA
            if (value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
                filter.addAction(value_buf[0]);
            } else {
                filter.addAction("android.intent.ACTION_DECODE_DATA");
            }
            context.registerReceiver(getScanReceiver(), filter);
        }
    }

    @Override
    public void openRFID() {
        rfidModel.loadConfiguration();
        if (rfidModel.isScanner()) {
            // The ScanManager is created here, so registerScanReceiver, startScan and stopScan
            // rely on openRFID having run.
            scanManager = new ScanManager();
            scanManager.openScanner();
            scanManager.switchOutputMode(0);
            scanManager.unlockTrigger();
            registerScanReceiver();
        }
    }

    @Override
    public void closeRFID() {
        if (scanManager != null) {
            scanManager.stopDecode();
            scanManager.closeScanner();
            unregisterScanReceiver();
            scanManager = null;
        }
    }

    /**
     * Releases only the sound pool; the scanner and receiver are released by closeRFID.
     */
    @Override
    public void closeRFIDService() {
        if(soundPool!=null)
            soundPool.release();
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
     * Key input arrives by broadcast, so these overrides leave key events unconsumed.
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
        // Always adopts the model and returns 0.
        this.rfidModel = rfidModel;
        return 0;
    }

    @Override
    public void setSearchTags(List<String> tags) {

    }

    @Override
    public void setWriteEpc(String writeEpc, String targetEpc) {

    }

    @Override
    public void startScan() {
        if (scanManager != null) {
            // Stops any decode in progress and waits 100 ms on the calling thread before starting
            // a new one, so a repeated call restarts decoding.
            scanManager.stopDecode();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            scanManager.startDecode();
        }
    }

    @Override
    public void stopScan() {
        // Does nothing before openRFID or after closeRFID, when scanManager is null.
        if (scanManager != null) {
            scanManager.stopDecode();
        }
    }


}
