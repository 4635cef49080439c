/*
 * Runs two checks on the network layer. The first fakes a connected WiFi network with a known
 * address, walks ServerInfo.getVpnType through several mask strings, then switches to mobile data.
 * The second serves a truncated chunked HTTP reply from a local socket and checks that
 * GtmaHandlerThread removes the partial download.
 */
package valsazo.android.gtma.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import valsazo.android.gtma.AppHarness;

import valsazo.android.gtma.lib.oacb.ServerInfo;

/** A server's VPN is skipped when the phone's WiFi address lies in the server's "a.b.c.d/n" segment. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
	@Test
	public void vpnIsSkippedInsideTheServersSegment() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// WiFi is made the active connected network; the mask only matters there, as the mobile
		// case at the end shows.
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

	/** A download cut off in mid-body leaves no file, so the screen that waits for it sees a failure. */
	@Test
	public void aDownloadCutShortLeavesNoFile() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
		List<String> done = new ArrayList<>();
		// Loopback only, with a backlog of one, since exactly one connection is served.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					s.getInputStream().read(new byte[4096]);
					// The chunk header 400 is hex for 1024 bytes, but only four bytes follow
					// before the socket closes, so the body ends early after a 200 status.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nJPEG".getBytes());
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}).start();
			// The listener must still get one entry for the failed download, since waitFor blocks
			// on exactly that.
			GtmaHandlerThread<String> downloader = new GtmaHandlerThread<>(new Handler());
			downloader.setDownloadListener(done::add);
			downloader.start();
			downloader.queueDownloadTask(file.getPath(), "http://127.0.0.1:" + server.getLocalPort() + "/a.jpg");
			AppHarness.waitFor(() -> done.size() == 1);
			downloader.quit();
		}
		assertFalse(file.exists());
	}
}
