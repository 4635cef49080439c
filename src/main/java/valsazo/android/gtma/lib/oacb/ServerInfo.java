/*
 * Holds one server's configuration: identity, URL, display name, version, default and connection
 * flags, and VPN settings. setDefault(true) copies xtID and url into the ServiceEndpoint
 * singleton, so both should be set before it is called. setVpnIpMask derives the mask length and
 * segment that getVpnType later compares with the Wi-Fi address to decide whether a VPN type is
 * reported at all.
 */
package valsazo.android.gtma.lib.oacb;

import android.content.Context;

import valsazo.android.gtma.lib.net.NetUtil;
import valsazo.android.gtma.lib.service.IDTO;
import valsazo.android.gtma.lib.service.ServiceEndpoint;

import java.util.UUID;

public class ServerInfo implements IDTO {
	public static final int CONTROL_STATE_VIEW = 0;
	public static final int CONTROL_STATE_NEW = 1;
	public static final int CONTROL_STATE_EDIT = 2;
	private String xtID;
	private String url;
	private String serverName;
	private int XTVer;
	private boolean isDefault;
	private boolean isConnected;
	private String defaultUserId;
	private boolean UICSXT;
	private String vpnType = null;
	private String vpnAddress = null;
	private String vpnIpMask = null;
	private int vpnIpMaskLength = 0;
	private int vpnIpSegment = 0;
	private int vpnAuthType = 1;
	private String vpnUsername = null;
	private String vpnPassword = null;
	/**
	 * Starts at 0, which equals CONTROL_STATE_VIEW.
	 */
	private int controlState = 0;

	/**
	 * Generated per instance and never assigned by any setter, so two objects built from the same
	 * data carry different IDs.
	 */
	private UUID serverID = UUID.randomUUID();
	
	public int getControlState() {
		return controlState;
	}
	public String getDefaultUserId() {
		return defaultUserId;
	}
	public UUID getServerID() {
		return serverID;
	}
	public String getServerName() {
		return serverName;
	}
	public String getUrl() {
		return url;
	}

	public String getVpnAddress() {
		return vpnAddress;
	}
	public int getVpnAuthType() {
		return vpnAuthType;
	}
	public String getVpnIpMask() {
		return vpnIpMask;
	}
	public int getVpnIpMaskLength() {
		return vpnIpMaskLength;
	}
	public int getVpnIpSegment() {
		return vpnIpSegment;
	}
	public String getVpnPassword() {
		return vpnPassword;
	}

	/***
	 * 考虑：手机WiFi IP地址段和VPN服务器地址段是否一致的问题
	 */
	public String getVpnType(Context context) {
		// The VPN type is withheld only when a context is given, a VPN type and a non-zero segment
		// are set, and NetUtil reports network type 2. Then the Wi-Fi IP is reduced to the stored
		// mask length, and a match with the VPN segment returns null; in every other case vpnType
		// is returned.
		if (context != null
				&& vpnType != null
				&& getVpnIpSegment() != 0
				&& NetUtil.getNetWorkType(context) == 2
				) {
			String wifiIp = NetUtil.getWifiIp(context);
			int wifiIpMaskLength = getVpnIpMaskLength();
			int wifiIpSegment = NetUtil.getIpSegment(wifiIp, wifiIpMaskLength);
			if (wifiIpSegment == getVpnIpSegment()) {
				return null;
			}
		}
		return vpnType;
	}
	public String getVpnUsername() {
		return vpnUsername;
	}
	public int getXTVer() {
		return XTVer;
	}
	public String getXtID() {
		return xtID;
	}
	public boolean isConnected() {
		return isConnected;
	}
	public boolean isDefault() {
		return isDefault;
	}
	public boolean isUICSXT() {
		return UICSXT;
	}
	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}
	public void setControlState(int controlState) {
		this.controlState = controlState;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
		// Only true pushes values to ServiceEndpoint, reading xtID and url at this moment;
		// clearing the flag leaves the endpoint as it was, and later setUrl or setXtID calls do
		// not reach it.
		if (isDefault){
			ServiceEndpoint.get().setXTID(getXtID());
			ServiceEndpoint.get().setEndpoint(getUrl());
		}
	}
	public void setDefaultUserId(String userId){
		defaultUserId = userId;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public void setUICSXT(boolean uicsXt) {
		this.UICSXT = uicsXt;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVpnAddress(String vpnAddress) {
		this.vpnAddress = vpnAddress;
	}
	public void setVpnAuthType(int vpnAuthType) {
		this.vpnAuthType = vpnAuthType;
	}
	public void setVpnIpMask(String vpnIpMask) {
		this.vpnIpMask = vpnIpMask;
		// Both derived values are recomputed from the mask here, overwriting any earlier
		// setVpnIpMaskLength or setVpnIpSegment; calling those setters afterwards overrides them
		// in turn.
		this.vpnIpMaskLength = NetUtil.getIpSegmentLength(vpnIpMask);
		this.vpnIpSegment = NetUtil.getIpSegment(vpnIpMask);
	}
	public void setVpnIpMaskLength(int vpnIpMaskLength) {
		this.vpnIpMaskLength = vpnIpMaskLength;
	}
	public void setVpnIpSegment(int vpnIpSegment) {
		this.vpnIpSegment = vpnIpSegment;
	}
	public void setVpnPassword(String vpnPassword) {
		this.vpnPassword = vpnPassword;
	}
	public void setVpnType(String vpnType) {
		this.vpnType = vpnType;
	}
	public void setVpnUsername(String vpnUsername) {
		this.vpnUsername = vpnUsername;
	}
	public void setXTVer(int xTVer) {
		XTVer = xTVer;
	}
	public void setXtID(String xtID) {
		this.xtID = xtID;
	}

}
