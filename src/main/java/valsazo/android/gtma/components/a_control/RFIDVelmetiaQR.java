/*
 * Drives a broadcast-based barcode scan service through intents and system properties, with the
 * model's RFID ability switched off. The constructor runs the whole setup: it checks
 * persist.sys.keyreport and may show a dialog, loads three sounds, and registers the decode
 * receiver if the model reports a scanner. startScan sends a stop broadcast and then a start
 * broadcast. A decoded result arrives in the receiver, which stops the scan, plays a beep and
 * forwards the text to the listener. With keyMode 1, holding F1 starts a scan and releasing it
 * stops the scan; closeRFIDService unregisters the receiver and frees the sounds.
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
import android.os.SystemClock;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.widget.Toast;

import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.rfid.OnRFIDListener;
import valsazo.android.gtma.lib.rfid.RFID;
import valsazo.android.gtma.lib.rfid.RFIDModel;
import valsazo.android.gtma.lib.util.CtrlUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * 带二维码扫描的Speedata手机
 */
public class RFIDVelmetiaQR implements RFID {
	private int keyMode = 0;
	private BroadcastReceiver scanReceiver = null;
	Context context;
	RFIDModel rfidModel;
	OnRFIDListener listener;
	SoundPool soundPool;
    int scanKeySoundId;
    int foundSoundId;
    int beepSoundId;
	
	public RFIDVelmetiaQR(Context context) {
		this.context = context;
		rfidModel = new RFIDModel(context);
		// 检测：是否开启扫描
		this.showSettingsDialog();
		// 不具备rfid功能
		rfidModel.setRfid(false);
		// 声音
		soundPool=new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		ILibRes libRes = CtrlUtil.getLibRes(context);
        scanKeySoundId = soundPool.load(context, libRes.getRawScanKeyFileRFIDResId(), 0);
        foundSoundId = soundPool.load(context, libRes.getRawFoundFileRFIDResId(), 0);
        beepSoundId = soundPool.load(context, libRes.getRawBeepFileBarcodeCaptureActivityResId(), 0);
		// 注册接收器
        registerScanReceiver();
	}

	private void unregisterScanReceiver() {
		if (rfidModel.isScanner()) {
	        // getScanReceiver returns the cached instance, so this is the same receiver object
	        // that was registered.
	        context.unregisterReceiver(getScanReceiver());
		}
	}

	/**
	 * 弹出提示框，询问是否去设置（仅在未开启扫描时显示）
	 */
	private void showSettingsDialog() {
        // An unset property counts as "true", so the dialog appears only when the property is
        // explicitly "false".
        String str = SystemProperties.get("persist.sys.keyreport", "true");
        if (str.equals("false")) {
            new AlertDialog.Builder(context).setTitle("打开条码扫描功能")
                    .setMessage("请在扫描设置中开启”使能扫描“，否则条码功能无效")
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button opens the accessibility settings screen from the
                            // given context.
                            Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                            context.startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
	}

	/**
     * 获取扫码结果广播
     */
    private String getDecodeAction(){
        return "com.se4500.onDecodeComplete";
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver getScanReceiver() {
    	if (scanReceiver == null) {
    		scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the decode-complete action is acted on; any other action is ignored.
                    if (intent.getAction().equals(getDecodeAction())) {
                        String barcode = intent.getStringExtra("se4500");
                        if (barcode != null) {
                        	if (listener != null) {
            					// The scan is stopped before the beep and the callback. A result
            					// that arrives while no listener is set is dropped, and the scan
            					// is not stopped.
            					stopScan();
            					// 播放声音
	        					soundPool.play(beepSoundId, 1, 1, 0, 0, 1);
        						listener.onBarScanResult(barcode);
                        	}
                        }
                    }
                }
            };
    	}
    	return scanReceiver;
    }
    
   /**
     * 开启扫描服务
     */
    private String getScanAction(){
    	return "com.geomobile.se4500barcode";
    }
    /**
     * 关闭扫描服务
     */
    private String getScanStopAction(){
    	return "com.geomobile.se4500barcodestop";
    }
    
	private void registerScanReceiver() {
		if (rfidModel.isScanner()) {
            // These scanner properties are written every time registration runs, before the
            // receiver is added.
            SystemProperties.set("persist.sys.scankeydisable", "true");
            SystemProperties.set("persist.sys.scanmode","two");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getDecodeAction());
	        context.registerReceiver(getScanReceiver(), intentFilter);
		}
	}
	
	@Override
	public void closeRFID() {
	}

	@Override
	public void closeRFIDService() {
		// 注销广播监听
		unregisterScanReceiver();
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
		// F1, F4 and F5 are handled only when the repeat count is 1, i.e. the first auto-repeat of
		// a held key. Holding F1 gives count 0 → returns false, count 1 → starts a scan when
		// keyMode is 1 and returns true, count 2 → returns false.
		if (keyCode == KeyEvent.KEYCODE_F1 || keyCode == KeyEvent.KEYCODE_F4 || keyCode == KeyEvent.KEYCODE_F5) {
			if (msg.getRepeatCount() == 1) {
				if (keyCode == KeyEvent.KEYCODE_F4) {
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_F5) {
					// F5 shows a toast and consumes the event.
					Toast.makeText(context, "这是左侧快捷键", Toast.LENGTH_SHORT).show();
					// 拦截，不需要触发后续操作
					return true;
				} else {
					// keyMode 1 is hold-to-scan: the scan starts here and is stopped by the
					// matching F1 release in onKeyUp.
					if (keyMode == 1) {
						if (rfidModel.isScanner()) {
							// 开始扫码
							startScan();
						}
					}
					return true;		// 不需要触发后续扫码程序
				}
			}
		}
		// 没有处理，启动后续扫码程序
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_F1 || keyCode == KeyEvent.KEYCODE_F4 || keyCode == KeyEvent.KEYCODE_F5) {
			// Unlike onKeyDown, there is no repeat check, so every F1, F4 or F5 release is
			// consumed.
			if (keyCode == KeyEvent.KEYCODE_F4) {
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_F5) {
				return true; // 拦截，不需要触发后续操作
			} else {
				if (keyMode == 1) {
					if (rfidModel.isScanner()) {
						// 结束扫码
						stopScan();
					}
				}
				return true;		// 不需要触发后续扫码程序
			}
		}
		// 没有处理，启动后续扫码程序
		return false;
	}
	
	@Override
	public void openRFID() {
		// Only reloads the configuration; the receiver was already registered by the constructor.
		rfidModel.loadConfiguration();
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
    	// Any running scan is cancelled first: a stop broadcast goes out and scanstopimme is held
    	// "true" for 20 ms, then the start broadcast follows. This blocks the calling thread for
    	// the 20 ms.
    	Intent it = new Intent();
    	it.setAction(getScanStopAction());
    	context.sendBroadcast(it);
    	SystemProperties.set("persist.sys.scanstopimme", "true");
    	SystemClock.sleep(20);
    	SystemProperties.set("persist.sys.scanstopimme", "false");
		
		Intent intent = new Intent();
	    intent.setAction(getScanAction());
	    context.sendBroadcast(intent);
	}
	
	@Override
	public void stopScan() {
        String scanHead = SystemProperties.get("persist.sys.scanheadtype");
        // For "6603" the stop is done by broadcast; any other value takes the driver-file path.
        if (scanHead.equals("6603")) {
        	Intent it = new Intent();
        	it.setAction(getScanStopAction());
        	context.sendBroadcast(it);
        	// Leaves scanstopimme at "true"; the next startScan sets it back to "false".
        	SystemProperties.set("persist.sys.scanstopimme", "true");
        } else{
            try {
                SystemProperties.set("persist.sys.startscan", "false");
                // Overwrites the driver file with "trigoff". The writer is closed in finally even
                // if the write fails, and IOException is printed and swallowed, so stopScan does
                // not throw for it.
                File file = new File("/proc/driver/scan");
                BufferedWriter mkernfp1 = new BufferedWriter(new FileWriter(file, false));
                try {
                    mkernfp1.write("trigoff");
                    mkernfp1.flush();
                } finally {
                    mkernfp1.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
	}

}
