/*
 * Picks a reader implementation for the running device from Build.MANUFACTURER and Build.MODEL,
 * logging both. The tests form one if/else chain, so the first match wins and broader tests
 * further down only see devices every earlier test passed over.
 */
package valsazo.android.gtma.lib.rfid;

import android.content.Context;
import android.os.Build;

import valsazo.android.gtma.components.a_control.RFIDAutoidQR;
import valsazo.android.gtma.components.a_control.RFIDEngonus;
import valsazo.android.gtma.components.a_control.RFIDHoneywellQR;
import valsazo.android.gtma.components.a_control.RFIDIDataQR;
import valsazo.android.gtma.components.a_control.RFIDVelmetia;
import valsazo.android.gtma.components.a_control.RFIDVelmetiaQR;
import valsazo.android.gtma.components.a_control.RFIDStechQR;
import valsazo.android.gtma.components.a_control.RFIDUTouch;
import valsazo.android.gtma.components.a_control.RFIDUTouchQR;
import valsazo.android.gtma.components.a_control.RFIDUrovo;
import valsazo.android.gtma.components.a_control.RFIDYanwei;
import valsazo.android.gtma.lib.util.GTLog;

public class RFIDManager {
	/**
	 * 根据设备厂商和型号选择 RFID/扫码实现，未识别的设备返回 null
	 */
	public static RFID getRFID(Context context) {
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = Build.MODEL;
		GTLog.write("RFID", manufacturer + ">" + model);
		RFID rfidDevice = null;
		// Checked first, so a UROVO or UBX device is handled here whatever its model, even SD60.
		if (manufacturer.equalsIgnoreCase("UBX") || manufacturer.equalsIgnoreCase("UROVO")) {
			rfidDevice = new RFIDUrovo(context);
		} else if (model.equalsIgnoreCase("SD60RT")) { // Only SD60RT
			rfidDevice = new RFIDVelmetia(context);
		} else if (model.equalsIgnoreCase("SD100T")
				|| model.equalsIgnoreCase("SD60PRT")
				|| model.equalsIgnoreCase("SD60")
				|| model.equalsIgnoreCase("T60")) {
			rfidDevice = new RFIDVelmetiaQR(context);
		} else if (model.contains("Rugged")) {
			rfidDevice = new RFIDYanwei(context);
		} else if (model.startsWith("AUTOID Pad")) {
			rfidDevice = new RFIDUTouchQR(context);
		} else if (manufacturer.equalsIgnoreCase("AUTOID") && model.equalsIgnoreCase("PDT-90F")) {
			rfidDevice = new RFIDAutoidQR(context);
		} else if (manufacturer.equalsIgnoreCase("SEUIC") ) {
			rfidDevice = new RFIDAutoidQR(context);
		} else if (model.startsWith("AUTOID")) {
			rfidDevice = new RFIDUTouch(context);
		} else if (manufacturer.equalsIgnoreCase("ALPS") && model.equalsIgnoreCase("NF4002")) {
			rfidDevice = new RFIDStechQR(context);
		} else if (manufacturer.equalsIgnoreCase("HONEYWELL")) {
			rfidDevice = new RFIDHoneywellQR(context); 	
		} else if (manufacturer.equalsIgnoreCase("MID") && model.equalsIgnoreCase("Hand-held Device")) {
			rfidDevice = new RFIDEngonus(context);
		} else if (manufacturer.equalsIgnoreCase("IDATA") ) {
			rfidDevice = new RFIDIDataQR(context);
		}
		return rfidDevice;
	}
}
