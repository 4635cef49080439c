/*
 * Common interface over device-specific RFID and barcode readers: open and close them, start and
 * stop scanning, take hardware key events, and report results to the registered OnRFIDListener.
 */
package valsazo.android.gtma.lib.rfid;

import android.view.KeyEvent;

import java.util.List;

public interface RFID {

	/**
	 * Key-mode codes taking eight distinct values, 0 to 7.
	 */
	int KEY_MODE_NONE				= 0;
	int KEY_MODE_SCAN				= 1;
	int KEY_MODE_RFID_READ			= 2;
	int KEY_MODE_RFID_SEARCH		= 3;
	int KEY_MODE_RFID_INIT			= 4;
	int KEY_MODE_RFID_READ_RAW		= 5;
	int KEY_MODE_RFID_READ_ONE		= 6;
	int KEY_MODE_RFID_WRITE			= 7;

	OnRFIDListener getOnRFIDListener();

	RFIDModel getRfidModel();

	boolean onKeyDown(int keyCode, KeyEvent event);

	boolean onKeyUp(int keyCode, KeyEvent event);

	int setRfidModel(RFIDModel rfidModel);

	void closeRFID();

	void closeRFIDService();

	void openRFID();

	void setKeyMode(int keyMode);

	void setOnRFIDListener(OnRFIDListener onRFIDListener);

	void setSearchTags(List<String> searchTags);

	void setWriteEpc(String oldEpc, String newEpc);
	void startScan();

	void stopScan();
}
