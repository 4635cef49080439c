// Stand-in for the SSL-VPN SDK's eSSOType (not on any registry): a resource's single-sign-on kind.
package com.garneza.sslvpn.datadef;

public enum eSSOType {
	SSOTYPE_NONE(0), SSOTYPE_PWDPROXY(1), SSOTYPE_WEBSSO(2);

	private eSSOType(int value) {
		this.m_iValue = value;
	}

	public static eSSOType valueOf(int value) {
		for (eSSOType type : values()) {
			if (type.m_iValue == value)
				return type;
		}
		return null;
	}

	private int m_iValue;
}
