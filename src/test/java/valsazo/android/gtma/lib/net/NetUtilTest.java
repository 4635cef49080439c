package valsazo.android.gtma.lib.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import valsazo.android.gtma.lib.oacb.ServerInfo;

/** A server's VPN is skipped when the phone's WiFi address lies in the server's "a.b.c.d/n" segment. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
	@Test
	public void vpnIsSkippedInsideTheServersSegment() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("172.20.13.57"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("172.20.13.57", NetUtil.getWifiIp(app));

		ServerInfo s = new ServerInfo();
		s.setVpnType("SSL");
		String[][] cases = {{"172.20.0.0/16", null}, {"172.20.12.0/23", null}, {"172.20.12.0/24", "SSL"},
				{"172.20.13.57", null}, {"10.0.0.0/8", "SSL"}, {"", "SSL"}};
		for (String[] c : cases) {
			s.setVpnIpMask(c[0]);
			assertEquals(c[0], c[1], s.getVpnType(app));
		}
		assertEquals(0, s.getVpnIpSegment()); // "" leaves the segment unset
		assertEquals(0, s.getVpnIpMaskLength());

		s.setVpnIpMask("172.20.0.0/16");
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("SSL", s.getVpnType(app)); // on mobile data the VPN is always used
	}
}
