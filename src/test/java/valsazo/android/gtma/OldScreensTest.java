/*
 * Launches the older login and server screens directly after a normal app start, then checks what
 * they show and what they write to preferences. The login test stores a default user whose
 * password is "old". Online, the server judges the password and rejects "old". With no active
 * network and the connect box unchecked, only the stored password counts, so "123" is refused and
 * " old " is accepted. The server test goes from the list to ServerActivity and its fragment. It
 * sets a Robolectric system property only while it runs.
 */
package valsazo.android.gtma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import valsazo.android.gtma.components.a_control.GTToolBar;
import valsazo.android.gtma.lib.oacb.ServerInfo;
import valsazo.android.gtma.lib.oacb.UserInfo;
import valsazo.android.gtma.lib.util.DES;

/** The older screens, started directly (nothing in the app starts them). */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
	/** LoginActivity: with "connect now" the server checks; offline without it, the stored password does. */
	@Test
	public void loginActivityOnlineAndOffline() throws Exception {
		Application app = AppHarness.start();
		// The stored password differs from the "123" the server accepts in the other tests, so
		// each branch below shows by which password succeeds.
		UserInfo stored = new UserInfo();
		stored.setUserID("TEST");
		stored.setUserName("测试用户");
		stored.setPassword("old");
		stored.setDefault(true);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gtma.vaid", "test")
				.putString("gtma-users", new Gson().toJson(Collections.singletonList(stored))).commit();
		// The app is started through its launcher first because nothing in it opens LoginActivity;
		// the returned FrameworkActivity is not needed here.
		LoginTest.startApp(app);
		Activity a = AppHarness.launch(LoginActivity.class, null);
		EditText id = a.findViewById(ResourceIds.edtLoginUserID), pw = a.findViewById(ResourceIds.edtLoginPassword);
		CheckBox connect = a.findViewById(ResourceIds.chkLoginConnect);
		// The user id comes prefilled from the default stored user, and the connect box starts
		// checked with the server's name in its label.
		assertEquals("TEST", id.getText().toString());
		assertEquals("立即连接到服务器：stand-in", connect.getText().toString());
		assertTrue(connect.isChecked());
		assertEquals(View.GONE, a.findViewById(ResourceIds.chkLoginConnectLabel).getVisibility());

		// Online the server checks the password, so the stored "old" gets the server's
		// wrong-credentials message.
		pw.setText("old");
		a.findViewById(ResourceIds.btnLoginOK).performClick();
		AppHarness.idle();
		assertEquals("登录失败:用户名或密码错误", ShadowToast.getTextOfLatestToast());

		// Clearing the active network and unchecking the connect box send the next attempts down
		// the offline path, where the stored password is compared.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		connect.performClick();
		pw.setText("123");
		a.findViewById(ResourceIds.btnLoginOK).performClick();
		AppHarness.idle();
		// Offline, "123" fails against the stored "old" with the app's own message, and the
		// activity stays open.
		assertEquals("登录失败:用户工号或密码有误，登录失败...", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The test expects the spaces around " old " to be ignored in the offline comparison, so
		// this attempt succeeds.
		pw.setText(" old ");
		a.findViewById(ResourceIds.btnLoginOK).performClick();
		AppHarness.idle();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// An offline login still marks the stored user as logged in.
		ArrayList<UserInfo> users = LoginTest.pref("gtma-users", new TypeToken<ArrayList<UserInfo>>() {});
		assertTrue(users.get(0).isLogined());
	}

	/** ServerListActivity -> ServerActivity -> ServerFragment: a new server typed in, then edited from a QR code. */
	@Test
	public void serverByHandThenByQr() throws Exception {
		// Spinners report their selection at layout as on a device, not from inside setSelection.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			serverScreens();
		} finally {
			// Cleared in finally, so later tests in the same JVM get Robolectric's default spinner
			// behaviour even when serverScreens fails.
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	private void serverScreens() throws Exception {
		Application app = AppHarness.start();
		LoginTest.startApp(app);
		shadowOf(app).clearNextStartedActivities();
		Activity list = AppHarness.launch(ServerListActivity.class, null);
		ListView lv = list.findViewById(ResourceIds.lv_server_list);
		assertEquals(1, lv.getAdapter().getCount());
		GTToolBar bar = list.findViewById(ResourceIds.server_list_toolbar);
		// sys_new appends a blank server at once, so the list grows from 1 to 2 rows, and it opens
		// ServerActivity on that server at index 1.
		bar.GetGtButton("sys_new").performClick();
		assertEquals(2, lv.getAdapter().getCount());
		ServerInfo added = ServerManager.getInstance(null).getServers().get(1);

		Activity sa = AppHarness.next();
		// The pager opens on page 1, which matches the new server's list index.
		assertEquals(1, ((ViewPager) sa.findViewById(ResourceIds.pager_server)).getCurrentItem());
		View v = null;
		// The new server's fragment is matched by the server id in its arguments, so pages of
		// other servers are skipped.
		for (Fragment f : ((ServerActivity) sa).getSupportFragmentManager().getFragments())
			if (added.getServerID().equals(f.getArguments().getSerializable(ServerFragment.EXTRA_SERVER_ID))) v = f.getView();
		EditText name = v.findViewById(ResourceIds.edt_server_name), url = v.findViewById(ResourceIds.edt_url);
		assertTrue(name.isEnabled());
		name.setText("手工");
		url.setText("http://127.0.0.1:9/");
		((Spinner) v.findViewById(ResourceIds.spn_vpn_type)).setSelection(2);
		// Saving through the menu writes the fields into the ServerInfo that ServerManager
		// returned and leaves edit mode, so the name field is disabled.
		assertTrue(shadowOf(sa).clickMenuItem(ResourceIds.menu_save));
		assertFalse(name.isEnabled());
		assertEquals("手工", added.getServerName());
		assertEquals("http://127.0.0.1:9/", added.getUrl());
		assertEquals("garneza", added.getVpnType(null));

		// Edit again, scan a QR code carrying VPN settings (encrypted as the QR generator does).
		GTToolBar sbar = v.findViewById(ResourceIds.server_toolbar);
		sbar.GetGtButton("sys_edit").performClick();
		assertTrue(name.isEnabled());
		v.findViewById(ResourceIds.lbl_bar).performClick();
		Intent scan = shadowOf(sa).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// The password and IP mask lines are DES-encrypted with the key "sangfor"; the fields
		// below show them decrypted.
		String qr = "GTMA_SERVER=扫码服务器\nGTMA_URL=http://127.0.0.1:8/\nGTMA_VPN_TYPE=sangfor\nGTMA_VPN_URL=https://vpn.example/\n"
				+ "GTMA_VPN_USERNAME=vu\nGTMA_VPN_PASSWORD=" + new DES().desCrypto("secret", "sangfor")
				+ "\nGTMA_VPN_IPMASK=" + new DES().desCrypto("10.8.0.0/16", "sangfor") + "\nXTVER=10\nUICSXT=Y";
		// The scan comes back as an activity result with the text in SCAN_RESULT. Applying it
		// fills the form, shows the VPN details and leaves edit mode.
		shadowOf(sa).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		AppHarness.idle();
		assertEquals("扫码服务器", name.getText().toString());
		assertEquals(View.VISIBLE, v.findViewById(ResourceIds.lay_vpn_detail).getVisibility());
		assertEquals("https://vpn.example/", ((TextView) v.findViewById(ResourceIds.edt_vpn_address)).getText().toString());
		assertEquals("secret", ((TextView) v.findViewById(ResourceIds.edt_vpn_password)).getText().toString());
		assertEquals("10.8.0.0/16", ((TextView) v.findViewById(ResourceIds.edt_vpn_ip_mask)).getText().toString());
		assertFalse(name.isEnabled());

		// Only after finishing ServerActivity and handing its result to the list are the scanned
		// values checked in preferences. The VPN type is stored in capitals, while the QR code has
		// it in lower case.
		sa.finish();
		LoginTest.handBack(list, sa);
		ArrayList<ServerInfo> saved = LoginTest.pref("gtma-servers", new TypeToken<ArrayList<ServerInfo>>() {});
		ServerInfo s = saved.get(1);
		assertEquals("扫码服务器", s.getServerName());
		assertEquals("http://127.0.0.1:8/", s.getUrl());
		assertEquals("SANGFOR", s.getVpnType(null));
		assertEquals("vu", s.getVpnUsername());
		assertTrue(s.isUICSXT());
		assertEquals(10, s.getXTVer());
	}
}
