// Stand-in for the SSL-VPN SDK's BaseResourceInfoHelper (not on any registry): keeps whether SSO credentials are saved; 0 = ok.
package com.garneza.sslvpn;

public class BaseResourceInfoHelper {
    private boolean hasAuthInfo;

    protected boolean HasSSOAuthInfo() {
        return hasAuthInfo;
    }

    protected boolean CanConfigureAuthInfo() {
        return true;
    }

    protected int SaveSSOAuthInfo(String userName, String password) {
        hasAuthInfo = true;
        return 0;
    }

    protected int ClearSSOAuthInfo() {
        hasAuthInfo = false;
        return 0;
    }
}
