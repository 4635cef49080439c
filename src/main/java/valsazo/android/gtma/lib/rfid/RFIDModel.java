/*
 * Holds reader settings: a device name, a power level and RSSI value for each of three power
 * modes, the active mode, and scanner and rfid flags. The constructor loads the persisted values
 * from the default SharedPreferences; setters change only this object until save writes them back.
 * The active getters pick the pair that matches the current mode.
 */
package valsazo.android.gtma.lib.rfid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RFIDModel {
	public static final int RFID_POWER_MODE_NORMAL=0;
	public static final int RFID_POWER_MODE_NEAR=1;
	public static final int RFID_POWER_MODE_FAR=2;
	/**
	 * Only the first entry is used here, as the default device name.
	 */
	public static final String deviceNames[]={"思必拓 SD60RT","优博讯 i6200"};
	Context context;
	private String deviceName;
	private int normal_power;
	private int normal_rssi;
	private int near_power;
	private int near_rssi;
	private int far_power;
	private int far_rssi;
	
	/**
	 * One of the RFID_POWER_MODE_* codes, though any int is accepted and persisted.
	 */
	private int rfidPowerMode;

	/**
	 * Set true by the constructor and never loaded or saved, so each new instance starts with both
	 * flags on.
	 */
	private boolean scanner;
	private boolean rfid;
	
	public int getActivePowerMode() {
		return rfidPowerMode;
	}

	public void setActivePowerMode(int activePowerMode) {
		this.rfidPowerMode = activePowerMode;
	}
	
	/**
	 * Mode 1 gives near_power, 2 far_power; 0 and any unknown value fall to normal_power, e.g.
	 * mode 5 with defaults gives 20.
	 */
	public int getActivePower() {
		switch(rfidPowerMode){
		case RFID_POWER_MODE_NEAR: return near_power;
		case RFID_POWER_MODE_FAR: return far_power;
		default: 
		case RFID_POWER_MODE_NORMAL: return normal_power;
		}
	}

	public int getActiveRssi() {
		switch(rfidPowerMode){
		case RFID_POWER_MODE_NEAR: return near_rssi;
		case RFID_POWER_MODE_FAR: return far_rssi;
		default: 
		case RFID_POWER_MODE_NORMAL: return normal_rssi;
		}
	}

	public int getFar_power() {
		return far_power;
	}

	public int getFar_rssi() {
		return far_rssi;
	}

	public String getName() {
		return deviceName;
	}

	public int getNear_power() {
		return near_power;
	}

	public int getNear_rssi() {
		return near_rssi;
	}

	public int getNormal_power() {
		return normal_power;
	}

	public int getNormal_rssi() {
		return normal_rssi;
	}

	public boolean isRfid() {
		return rfid;
	}

	public boolean isScanner() {
		return scanner;
	}

	public RFIDModel(Context context) {
		super();
		this.context = context;
		scanner=true;
		rfid=true;
		loadConfiguration();
	}

	/**
	 * Overwrites every persisted field, discarding unsaved setter changes; missing keys use
	 * defaults of power 20 normal, 10 near, 30 far, RSSI -70 for each mode and normal mode.
	 */
	public void loadConfiguration(){
		SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
		deviceName =sharedPreferences.getString("gtma.device.name",deviceNames[0]);
		normal_power=sharedPreferences.getInt("gtma.device.rfid.normal_power", 20);
		normal_rssi=sharedPreferences.getInt("gtma.device.rfid.normal_rssi",-70);
		near_power=sharedPreferences.getInt("gtma.device.rfid.near_power", 10);
		near_rssi=sharedPreferences.getInt("gtma.device.rfid.near_rssi",-70);
		far_power=sharedPreferences.getInt("gtma.device.rfid.far_power", 30);
		far_rssi=sharedPreferences.getInt("gtma.device.rfid.far_rssi",-70);
		rfidPowerMode=sharedPreferences.getInt("gtma.device.rfid.active_power_mode",RFID_POWER_MODE_NORMAL);
	}

	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background, so a
	 * following loadConfiguration sees the new values.
	 */
	public void save(){
		PreferenceManager.getDefaultSharedPreferences(context).edit()
		.putString("gtma.device.name", deviceName)
		.putInt("gtma.device.rfid.normal_power", normal_power)
		.putInt("gtma.device.rfid.normal_rssi", normal_rssi)
		.putInt("gtma.device.rfid.near_power", near_power)
		.putInt("gtma.device.rfid.near_rssi", near_rssi)
		.putInt("gtma.device.rfid.far_power", far_power)
		.putInt("gtma.device.rfid.far_rssi", far_rssi)
		.putInt("gtma.device.rfid.active_power_mode", rfidPowerMode)
		.apply();
	}
	
	
	
	public void setFar_power(int far_power) {
		this.far_power = far_power;
	}

	public void setFar_rssi(int far_rssi) {
		this.far_rssi = far_rssi;
	}

	public void setName(String deviceName) {
		this.deviceName =deviceName;
	}

	public void setNear_power(int near_power) {
		this.near_power = near_power;
	}

	public void setNear_rssi(int near_rssi) {
		this.near_rssi = near_rssi;
	}

	public void setNormal_power(int default_power) {
		this.normal_power = default_power;
	}

	public void setNormal_rssi(int default_rssi) {
		this.normal_rssi = default_rssi;
	}

	public void setRfid(boolean rfid) {
		this.rfid = rfid;
	}

	public void setScanner(boolean scanner) {
		this.scanner = scanner;
	}
}
