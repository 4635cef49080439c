/*
 * Holds per-user settings and feature flags as plain public fields, with no behaviour of its own;
 * callers read and write them directly.
 */
package com.garneza.sslvpn.datadef;

public class UserServerCfg {
	public String m_strUserName;
	public String m_strTosVersion;
	public String m_strWelcomeMessage;
	public boolean m_bIsEnableChangePassword;
	public boolean m_bIsEnableChangeEmail;
	public boolean m_bIsEnableChangePhoneNumber;
	public boolean m_bIsFaceAuthSupported;
	public boolean m_bHasFaceRegistered;
	public boolean m_bIsPasswdAssistantSupported;
	public boolean m_bVAOpened;
	public boolean m_bIsEnableLogout;
}
