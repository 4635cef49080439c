/*
 * Wraps a resource entry's public fields with SSO operations: saving or clearing credentials first
 * goes through the inherited helper calls, and only when those return 0 are the same values
 * mirrored into the password-proxy record.
 */
package com.garneza.sslvpn.datadef;

import com.garneza.sslvpn.BaseResourceInfoHelper;
import com.garneza.sslvpn.IBaseResourceInfo;

public class BaseResourceInfo extends BaseResourceInfoHelper implements IBaseResourceInfo {
	public eSSOType getSSOType() {
		return eSSOType.valueOf(m_iSSOType);
	}

	public boolean hasSSOAuthInfo() {
		return HasSSOAuthInfo();
	}

	public boolean canConfigureAuthInfo() {
		return CanConfigureAuthInfo();
	}

	/**
	 * Returns the helper's nonzero code unchanged, so the local copy is only updated after a
	 * successful save.
	 */
	public int saveSSOAuthInfo(String strUName, String strPassword) {
		int iRst = SaveSSOAuthInfo(strUName, strPassword);
		if (iRst != 0)
			return iRst;
		return updateSSOAuthInfo(strUName, strPassword);
	}

	public int clearSSOAuthInfo() {
		int iRst = ClearSSOAuthInfo();
		if (iRst != 0)
			return iRst;
		// Empty strings overwrite the cached password-proxy credentials after a successful clear.
		return updateSSOAuthInfo("", "");
	}

	/**
	 * Only the password-proxy type keeps a local copy of the credentials; every other type is left
	 * untouched, and the result is always 0.
	 */
	protected int updateSSOAuthInfo(String strUName, String strPassword) {
		switch (getSSOType()) {
		case SSOTYPE_PWDPROXY: {
			m_ppPwdProxy.m_strUserName = strUName;
			m_ppPwdProxy.m_strPassword = strPassword;
			break;
		}
		default:
			break;
		}
		return 0;
	}

	public boolean isSupportAutoLogin() {
		return m_bSSOSwitch;
	}

	 public String m_strResName;
	 public String m_strGroupName;
     public String m_strResIcon;
	 public String m_strDesc;
	 public String m_strModule; 
	 public int m_iSSOType;
	 public PwdProxy m_ppPwdProxy;		
	 public WebSSO m_wsWebSSO;
	 public String m_strURL;
	 public int m_iProtocol;
	 public boolean m_bShow;
	 public boolean m_bSSOSwitch;
	 public String m_strAppWhiteList;
	 public String m_strOuterApp;
	 public String m_strIPPool;
	 public String m_strPortPool;
	 public String m_strDomain;
	 public boolean m_bAutoOpen;
	 public String m_strMask;
}
