// Stand-in for the SSL-VPN SDK's PwdProxy (not on any registry): cached proxy credentials.
package com.garneza.sslvpn.datadef;

public class PwdProxy {
	public String m_strUserName;
	public String m_strPassword;
}
