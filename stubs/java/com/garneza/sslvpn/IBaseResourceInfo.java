// Stand-in for the SSL-VPN SDK's IBaseResourceInfo (not on any registry): marker.
package com.garneza.sslvpn;

public interface IBaseResourceInfo {
}
