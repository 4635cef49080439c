/*
 * Adapts a barcode scanner that reports results through system broadcasts to the RFID interface.
 * openRFID loads the model's configuration and, when the model is a scanner, registers one
 * receiver that forwards each decoded string to the listener's onBarScanResult. startScan and
 * stopScan send start and end broadcasts to drive the scanner. closeRFID unregisters the receiver,
 * and closeRFIDService releases the sound pool. The tag-search and EPC-write methods are empty,
 * and key events are never consumed.
 */
package valsazo.android.gtma.components.a_control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

/** Autoid 二维码扫描设备客户端 */
public class RFIDAutoidQR implements RFID {
    private static final String tag = RFIDYanwei.class.getName();

    public RFIDAutoidQR(Context context)
    {
        this.context = context;
        // openRFID later calls loadConfiguration, and the model's isScanner result decides whether
        // a receiver is registered or unregistered.
        model = new RFIDModel(context);
        model.setRfid(false);
        ILibRes libRes = CtrlUtil.getLibRes(context);
        // A single-stream pool on the notification channel holds the found sound loaded from the
        // library resources. The id returned by load is kept in soundId.
        soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        soundId = soundPool.load(context, libRes.getRawFoundFileRFIDResId(), 0);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    Context context;
	@Override
	public void closeRFID()
	{
        // Only the broadcast receiver is released here, and the sound pool stays loaded until
        // closeRFIDService.
        unregisterScanReceiver();
    }

	@Override
	public void closeRFIDService()
	{
		// Frees the sound loaded in the constructor. The receiver is left to closeRFID.
		if(soundPool!=null)
        {
            soundPool.release();
        }
	}

    SoundPool soundPool;
    int soundId;
	Vibrator vibrator;
    OnRFIDListener listener;
	@Override
	public OnRFIDListener getOnRFIDListener() {
		return listener;
	}

	RFIDModel model;
	@Override
	public RFIDModel getRfidModel() {
		return model;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed, so the hosting screen handles the
        // keys.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

	@Override
	public  void openRFID()
	{
        model.loadConfiguration();
        registerScanReceiver();
    }

    /** 键类型 */
    private int keyMode = 0;
    @Override
    public void setKeyMode(int keyMode)
    {
        this.keyMode = keyMode;
    }

    @Override
    public void setOnRFIDListener(OnRFIDListener listener) {
        this.listener = listener;
    }

    @Override
    public int setRfidModel(RFIDModel model) {
        // The new model's isScanner result governs later register and unregister checks. The
        // return value is always 0.
        this.model = model;
        return 0;
    }

    @Override
    public void setSearchTags(List<String> tags)
    {
    }
    @Override
    public void startScan() {
        // An end broadcast is sent first, then the calling thread sleeps 100 ms before the start
        // broadcast, so each start follows a stop. An interrupt only cuts the wait short: its
        // stack trace is printed and the start is still sent.
        stopScan();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction("com.scan.onStartScan");
        context.sendBroadcast(intent);
    }

    @Override
    public void stopScan()
    {
        Intent close = new Intent();
        close.setAction("com.scan.onEndScan");
        context.sendBroadcast(close);
    }

    @Override
    public void setWriteEpc(String epcOld, String epcNew)
    {
    }

    /** 条码扫描结果的接收器 */
    private BroadcastReceiver scanReceiver = null;
    /** 注销条码扫描结果的接收器 */
    private void unregisterScanReceiver()
    {
        // Nothing happens when the model is not a scanner or no receiver is held, so repeated
        // closeRFID calls do nothing. Clearing the field lets the next openRFID register again.
        if(model.isScanner()&&scanReceiver!=null)
        {
            context.unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
    }

    /** 返回条码扫描结果接收器,使每次都是同一个接收器对象 */
    private BroadcastReceiver getScanReceiver()
    {
        // The receiver is created lazily once and reused until unregisterScanReceiver clears the
        // field.
        if(scanReceiver==null)
        {
            scanReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Broadcasts that lack the BARCODE string extra, or that arrive while no
                    // listener is set, are dropped.
                    if(intent!=null)
                    {
                        String scanResult = intent.getStringExtra ("BARCODE");
                        if(scanResult!=null)
                        {
                            if(listener!=null)
                            {
                                listener.onBarScanResult(scanResult);
                            }
                        }
                    }
                }
            };
        }
        return scanReceiver;
    }
    /** 注册条码扫描结果的接收器 */
    private void registerScanReceiver()
    {
        // The null check stops a second openRFID from registering another receiver while one is
        // held.
        if(model.isScanner()&&scanReceiver==null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.barcode.sendBroadcast");
            context.registerReceiver(getScanReceiver(), filter);
        }
    }



}
