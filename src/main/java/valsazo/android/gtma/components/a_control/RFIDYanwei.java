/*
 * Connects a handheld's barcode scanner service to the RFID interface through broadcasts. openRFID
 * loads the model's configuration and, when the model reports a scanner, registers a receiver for
 * the data broadcast. startScan and stopScan send start and cancel broadcasts to the scanner
 * component, and each received DATA string goes to the listener's onBarScanResult. Tag search and
 * EPC writing are empty here, and closeRFIDService releases the sound pool loaded in the
 * constructor.
 */
package valsazo.android.gtma.components.a_control;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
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

/**
 * @Title 云为RFID读写器
 * @Description RFID操作类
 */

public class RFIDYanwei implements RFID {
	
	private int keyMode = 0;
	Context context;
	private BroadcastReceiver scanReceiver = null;
	RFIDModel rfidModel;
	OnRFIDListener listener;
	SoundPool soundPool;
	int soundId;
	Vibrator vibrator;

	public RFIDYanwei(Context context) {
		this.context = context;
		rfidModel = new RFIDModel(context);
		// The model starts with its rfid flag cleared; whether the receiver is used depends on
		// isScanner, which is read after loadConfiguration in openRFID.
		rfidModel.setRfid(false);
		ILibRes lr = CtrlUtil.getLibRes(context);
		// At most one stream plays at a time, on the notification stream.
		soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION,100);
		soundId = soundPool.load(context,lr.getRawFoundFileRFIDResId(), 0);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	@Override
	public void setKeyMode(int keyMode) {
		this.keyMode = keyMode;
	}
	
	/**
	 * Uses the same isScanner check as registration, so it only unregisters when openRFID
	 * registered, provided the model's flag is unchanged in between, for example by setRfidModel.
	 */
	private void unregisterScanReceiver(){
		if(rfidModel.isScanner()){
			context.unregisterReceiver(getScanReceiver());
		}
	}
	
	/**
	 * Created once and cached so that register and unregister receive the same instance, because
	 * Android matches receivers by object identity.
	 */
	private BroadcastReceiver getScanReceiver(){
		if(scanReceiver == null ){
			scanReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if(intent != null){
						// The scanned text arrives in the "DATA" extra; a missing value or missing
						// listener drops the scan without notice.
						String barcodeStr = intent.getStringExtra("DATA");
						if(barcodeStr != null && listener != null)
							listener.onBarScanResult(barcodeStr);
					}
				}
			};
		}
		return scanReceiver;
	}
	
	private void registerScanReceiver(){
		if(rfidModel.isScanner()){
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.android.serial.BARCODEPORT_RECEIVEDDATA_ACTION");	//Setting intent action
			context.registerReceiver(getScanReceiver(), filter);
		}
	}

	@Override
	public void closeRFID() {
		unregisterScanReceiver();
	}

	@Override
	public void closeRFIDService() {
		if(soundPool != null)
			soundPool.release();//释放声音资源
	}

	@Override
	public OnRFIDListener getOnRFIDListener() {
		return listener;
	}

	@Override
	public RFIDModel getRfidModel() {
		return rfidModel;
	}

	/**
	 * Returning false leaves every key event to the caller, so no hardware key starts a scan here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void openRFID() {
		rfidModel.loadConfiguration();
		registerScanReceiver();
	}

	@Override
	public void setOnRFIDListener(OnRFIDListener listener) {
		this.listener = listener;
	}

	@Override
	public int setRfidModel(RFIDModel rfidModel) {
		// Always reports 0; swapping the model after openRFID changes which isScanner value
		// closeRFID checks.
		this.rfidModel = rfidModel;
		return 0;
	}

	@Override
	public void setSearchTags(List<String> epcList) {

	}

	@Override
	public void setWriteEpc(String epc,String NewEpc) {
		
	}

	@Override
	public void startScan() {
		// Cancels any running scan and waits 100 ms before starting; the sleep blocks the calling
		// thread, and if interrupted the start broadcast is still sent.
		stopScan();
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		Intent intent = new Intent();
		intent.setAction("com.android.serial.BARCODEPORT_SCANNER_START_ACTION");
		// The explicit component delivers the broadcast only to that receiver class in the scanner
		// package.
		intent.setComponent(new ComponentName("com.scanner.hardware", "com.scanner.barcodereceiver.SDKBroadcastReceiver"));
		context.sendBroadcast(intent);
	}

	@Override
	public void stopScan() {
		Intent intent = new Intent();
		intent.setAction("com.android.serial.BARCODEPORT_SCANNER_CANCEL_ACTION");
		intent.setComponent(new ComponentName("com.scanner.hardware", "com.scanner.barcodereceiver.SDKBroadcastReceiver"));
		context.sendBroadcast(intent);
	}
}
