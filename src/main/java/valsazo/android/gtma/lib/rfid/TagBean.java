/*
 * Holds one tag read: tid, an EPC kept as a hex string, user data and RSSI, with helpers
 * converting the EPC to and from text.
 */
package valsazo.android.gtma.lib.rfid;

import valsazo.android.gtma.lib.util.StringUtil;

public class TagBean {
	private String tid; // 芯片 tid
	private String epc;
	private String user;
	private int rssi;

	public TagBean(String epc) {
		this.epc = epc;
	}

	public String getEpc() {
		return epc;
	}

	/**
	 * Decodes hex to bytes, then to text in the platform charset; trim drops the space padding
	 * setEpcAsString adds.
	 */
	public String getEpcAsString() {
		byte[] bytes = StringUtil.hex2Byte(epc);
		return new String(bytes).trim();
	}

	public int getRssi() {
		return rssi;
	}

	public String getTid() {
		return tid;
	}

	public String getUser() {
		return user;
	}

	/**
	 * True only when every byte lies in 0x20 to 0x7e; bytes are signed, so values from 0x80 up are
	 * negative and fail. An empty EPC counts as printable.
	 */
	public boolean isEpcPrintable() {
		byte[] bytes = StringUtil.hex2Byte(epc);
		boolean isPrintable = false;
		for (byte b : bytes) {
			if (b < 0x20 || b > 0x7e) return isPrintable;
		}
		isPrintable = true;
		return isPrintable;
	}

	public boolean isValsazoTag() {
		if (tid == null || epc == null) return false;
		return tid.equals(epc);
	}

	public void setEpc(String epc) {
		this.epc = epc;
	}

	/**
	 * Pads then keeps twelve characters, e.g. "AB" becomes "AB" plus ten spaces; longer text is
	 * cut.
	 */
	public void setEpcAsString(String epcString) {
		epcString = epcString.concat("            ");
		epcString = epcString.substring(0, 12);
		byte[] bytes = epcString.getBytes();
		epc = StringUtil.byte2Hex(bytes);
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("TagBean{");
		sb.append("tid='").append(tid).append('\'');
		sb.append(", epc='").append(epc).append('\'');
		sb.append(", epcString='").append(isEpcPrintable() ? getEpcAsString() : "not printable").append('\'');
		sb.append(", user='").append(user).append('\'');
		sb.append(", rssi=").append(rssi);
		sb.append('}');
		return sb.toString();
	}
}
