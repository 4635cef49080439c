/*
 * Adapts a ScanDevice barcode reader to the RFID interface, with the model's RFID ability switched
 * off. openRFID loads the configuration. Only when the model reports a scanner does it open the
 * device and register a receiver for "scan.rcv.message". Decoded bytes from that broadcast are
 * turned into a string and handed to the listener. startScan and stopScan work only after openRFID
 * has created the device; closeRFID stops, closes and unregisters it, and closeRFIDService frees
 * the sound pool.
 */
package valsazo.android.gtma.components.a_control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanDevice;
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

public class RFIDStechQR implements RFID {
	private static final String TAG = RFIDYanwei.class.getName();
	private int keyMode = 0;
	private BroadcastReceiver scanReceiver = null;
	ScanDevice scanDevice;
	Context context;
	RFIDModel rfidModel;
	OnRFIDListener listener;
	SoundPool soundPool;
    int foundSoundId;
    Vibrator vibrator;
	
	public RFIDStechQR(Context context) {
		this.context = context;
		rfidModel = new RFIDModel(context);
		// Only the scanner side of the model is consulted by this class, through isScanner.
		rfidModel.setRfid(false);
		// 声音
		ILibRes libRes = CtrlUtil.getLibRes(context);
		// One playback stream at a time, on the notification stream.
		soundPool =new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        foundSoundId = soundPool.load(context, libRes.getRawFoundFileRFIDResId(), 0);
        // 震动
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); 
	}

	private void unregisterScanReceiver() {
		// Both checks must hold, so a repeated call, or one made when nothing was registered, does
		// nothing; clearing the field lets registerScanReceiver register again later.
		if (rfidModel.isScanner() && scanReceiver != null) {
	        context.unregisterReceiver(scanReceiver);
	        scanReceiver = null;
		}
	}

    /**
     * 广播接收器
     */
    private BroadcastReceiver getScanReceiver() {
    	// Built once and reused until unregisterScanReceiver clears the field.
    	if (scanReceiver == null) {
    		scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                	if (intent != null) {
						byte[] barcode = intent.getByteArrayExtra("barocode");
						int barocodelen = intent.getIntExtra("length", 0);
						// Drops the broadcast when the payload is missing or the length falls
						// outside 0..array length; for example, length 12 with a 10-byte array
						// would make the String constructor throw.
						if (barcode == null || barocodelen < 0 || barocodelen > barcode.length) {
							return;
						}
						// Only the first barocodelen bytes are used, decoded with the platform
						// default charset.
						String data = new String(barcode, 0, barocodelen);
                        if (listener != null) {
							listener.onBarScanResult(data);
                        }
                	}
                }
            };
    	}
    	return scanReceiver;
    }
    
	private void registerScanReceiver() {
		if (rfidModel.isScanner()) {
    		// Skips registration while a receiver is held, so calling openRFID twice without
    		// closeRFID does not register a second time.
    		if (scanReceiver == null) {
    			IntentFilter intentfilter = new IntentFilter();
    			intentfilter.addAction("scan.rcv.message");
    	        context.registerReceiver(getScanReceiver(), intentfilter);
    		}
		}
	}
	
	@Override
	public void closeRFID() {
        // With no device (never opened, or no scanner), nothing is done, and that includes not
        // unregistering.
        if (scanDevice != null) {
            scanDevice.stopScan();
            scanDevice.closeScan();
    		// 注销广播监听
            unregisterScanReceiver();
        	// From here on, startScan and stopScan do nothing until openRFID runs again.
        	scanDevice = null;
        }
	}

	@Override
	public void closeRFIDService() {
		// 调用SoundPool的release()方就可以把SoundPool中的所有资源释放掉。
		if (soundPool != null) {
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
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Key events are never consumed here, so the caller always handles them.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		return false;
	}
	
	@Override
	public void openRFID() {
		// Loaded first so that the isScanner check below reflects the current configuration.
		rfidModel.loadConfiguration();
		// 检测：带QR功能？
		if (rfidModel.isScanner()) {
            scanDevice = new ScanDevice();
            scanDevice.setOutScanMode(0);
            scanDevice.setScanLaserMode(8);
			// 打开QR
            scanDevice.openScan();
    		// 注册接收器
            registerScanReceiver();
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
		this.rfidModel = rfidModel;
		// Always reports 0.
		return 0;
	}

	@Override
	public void setSearchTags(List<String> tags) {
	}

	@Override
	public void setWriteEpc(String currEpc, String newEpc) {
	}
	
	@Override
	public void startScan() {
		// 先关闭
		this.stopScan();
		if (scanDevice != null) {
	        try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        scanDevice.startScan();
		}
	}
	
	@Override
	public void stopScan() {
		// Does nothing when no device is open.
		if (scanDevice != null) {
	        scanDevice.stopScan();
		}
	}

}
