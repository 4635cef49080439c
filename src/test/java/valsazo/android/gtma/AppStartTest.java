/*
 * Robolectric tests of how the app starts. The first test checks that starting the application
 * installs the crash handler and a guard thread. It then checks that the framework activity asks
 * for the login screen with request code 1001. It also covers the privacy dialog on that screen:
 * agreeing stores the choice in the default preferences, and disagreeing later closes login and
 * then the framework. The second test seeds the saved server list with a system id and logs in,
 * then restarts. It checks which launcher alias component is enabled before and after the restart,
 * using the enabled helper.
 */
package valsazo.android.gtma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import valsazo.android.gtma.lib.oacb.ServerInfo;

/** The start chain and the privacy dialog; the launcher alias per system. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void startChainAndPrivacy() throws Exception {
		Application app = AppHarness.start();
		assertTrue(app instanceof GTApplication);
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// The guard thread is found only by its name, by scanning every live thread.
		assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("SafeGuardThread")));

		FrameworkActivity fw = LoginTest.startApp(app);
		assertEquals(1, ((ViewGroup) fw.findViewById(android.R.id.content)).getChildCount());
		assertEquals("未登录.stand-in", fw.getActionBar().getSubtitle().toString());
		ShadowActivity.IntentForResult toLogin = shadowOf(fw).peekNextStartedActivityForResult();
		assertEquals(LoginActivity2.class.getName(), toLogin.intent.getComponent().getClassName());
		// handBack at the end of the test delivers login's result to the framework under this
		// request code.
		assertEquals(1001, toLogin.requestCode);

		Activity login = AppHarness.next();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		String text;
		try (InputStream in = app.getAssets().open("privacy.txt")) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(LoginTest.byText(d.getWindow().getDecorView(), "示例公司协同办公隐私政策") != null);
		// The expected text is made to end in exactly one newline, whether or not the asset
		// already ends with one.
		assertTrue(LoginTest.byText(d.getWindow().getDecorView(), text.endsWith("\n") ? text : text + "\n") != null);
		LoginTest.byText(d.getWindow().getDecorView(), "同意").performClick();
		assertFalse(d.isShowing());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertTrue(prefs.getBoolean("gtma-privacy-accepted", false));

		// Remembered: the login screen opened again shows no dialog.
		AppHarness.launch(LoginActivity2.class, null);
		// No new dialog was shown, so the latest dialog is still the first one.
		assertSame(d, ShadowDialog.getLatestDialog());

		// The policy link opens it again; disagreeing closes the login screen and with it the app.
		LoginTest.byText(login.getWindow().getDecorView(), "隐私政策").performClick();
		Dialog d2 = ShadowDialog.getLatestDialog();
		assertNotSame(d, d2);
		LoginTest.byText(d2.getWindow().getDecorView(), "不同意").performClick();
		assertTrue(login.isFinishing());
		// With a default of true, this returns false only if the key was written as false, not
		// merely removed.
		assertFalse(prefs.getBoolean("gtma-privacy-accepted", true));
		// The framework stays open until login's result is handed back; only then does it finish.
		assertFalse(fw.isFinishing());
		LoginTest.handBack(fw, login);
		assertTrue(fw.isFinishing());
	}

	/** After a login the next start shows the launcher entry of the system logged into, and only that one. */
	@Test
	public void launcherAliasFollowsSystem() throws Exception {
		Application app = AppHarness.start();
		// Left by an earlier login to system 0571001702.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The list is read back through a Gson type token, its first server gets the id, and it is
		// saved with commit so the value is written before login runs.
		ArrayList<ServerInfo> servers = LoginTest.pref("gtma-servers", new TypeToken<ArrayList<ServerInfo>>() {});
		servers.get(0).setXtID("0571001702");
		prefs.edit().putString("gtma-servers", new Gson().toJson(servers)).commit();
		LoginTest.loggedIn(app);
		assertTrue(enabled(app, "0571001702"));
		assertFalse(enabled(app, "unknown_xtid"));

		// The stand-in's system has no XTID: the next start goes back to the generic entry.
		LoginTest.restart();
		assertTrue(enabled(app, "unknown_xtid"));
		assertFalse(enabled(app, "0571001702"));
		assertEquals("unknown_xtid", prefs.getString("gtma.lastAppEntrySysId", null));
	}

	private static boolean enabled(Application app, String sysId) {
		// Alias components are named "<package name>.app_<system id>", for example "<package
		// name>.app_0571001702".
		int s = app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, app.getPackageName() + ".app_" + sysId));
		// Only an explicit ENABLED setting counts; a component still in the DEFAULT state reads as
		// false.
		return s == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	}
}
