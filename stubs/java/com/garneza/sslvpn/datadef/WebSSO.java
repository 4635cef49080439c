// Stand-in for the SSL-VPN SDK's WebSSO (not on any registry): type only.
package com.garneza.sslvpn.datadef;

public class WebSSO {
}
