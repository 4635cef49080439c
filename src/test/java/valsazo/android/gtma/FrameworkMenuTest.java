package valsazo.android.gtma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.PopupMenu;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import valsazo.android.gtma.lib.oacb.ServerInfo;
import valsazo.android.gtma.lib.oacb.UserInfo;

/** FrameworkActivity's own options menu, its subtitle per login state, and leaving by back twice. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkMenuTest {
	/** The titles of the menu items the user now sees. */
	private static String visible(FrameworkActivity fw) {
		Menu m = new PopupMenu(fw, null).getMenu();
		fw.onCreateOptionsMenu(m);
		fw.onPrepareOptionsMenu(m);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m.size(); i++)
			if (m.getItem(i).isVisible()) sb.append(sb.length() > 0 ? "," : "").append(m.getItem(i).getTitle());
		return sb.toString();
	}

	private static String subtitle(FrameworkActivity fw) {
		return fw.getActionBar().getSubtitle().toString();
	}

	private static void click(FrameworkActivity fw, int item) {
		assertTrue(shadowOf(fw).clickMenuItem(item));
		AppHarness.idle();
	}

	@Test
	public void menuAndSubtitleFollowLoginState() throws Exception {
		FrameworkActivity fw = LoginTest.loggedIn();
		assertEquals("测试用户.stand-in", subtitle(fw));
		// An XTVer 10 server (what the stand-in reports) leaves nothing to pick while online.
		assertEquals("", visible(fw));

		click(fw, ResourceIds.disconnectItem);
		assertEquals("测试用户(离线).stand-in", subtitle(fw));
		assertEquals("注销,连接", visible(fw));
		ArrayList<ServerInfo> servers = LoginTest.pref("gtma-servers", new TypeToken<ArrayList<ServerInfo>>() {});
		assertFalse(servers.get(0).isConnected());

		click(fw, ResourceIds.connectItem);
		assertEquals("测试用户.stand-in", subtitle(fw));
		servers = LoginTest.pref("gtma-servers", new TypeToken<ArrayList<ServerInfo>>() {});
		assertTrue(servers.get(0).isConnected());

		click(fw, ResourceIds.logoutItem);
		assertEquals("未登录.stand-in", subtitle(fw));
		assertEquals("登录", visible(fw));
		ArrayList<UserInfo> users = LoginTest.pref("gtma-users", new TypeToken<ArrayList<UserInfo>>() {});
		assertFalse(users.get(0).isLogined());

		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearNextStartedActivities();
		click(fw, ResourceIds.loginItem);
		assertEquals(LoginActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(fw, ResourceIds.serverSettingItem);
		assertEquals(ServerListActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		fw.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(fw.isFinishing());
		fw.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(fw.isFinishing());
	}

	/** A fourth start in a row that stays logged in (the counter at 3) runs in safe mode, and says so. */
	@Test
	public void safeModeAfterRepeatedStarts() throws Exception {
		LoginTest.loggedIn();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("gtma.updateRetryTimes", 3).commit();
		FrameworkActivity fw = LoginTest.restart();
		assertEquals("测试用户.stand-in【安全模式】", subtitle(fw));
		// That start's update check went through and cleared the counter: the next start is a normal one.
		fw = LoginTest.restart();
		assertEquals("测试用户.stand-in", subtitle(fw));
	}
}
