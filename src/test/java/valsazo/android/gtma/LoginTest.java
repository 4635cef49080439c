package valsazo.android.gtma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import valsazo.android.gtma.lib.oacb.ServerInfo;
import valsazo.android.gtma.lib.oacb.UserInfo;
import valsazo.android.gtma.lib.oacb.UserMenu;

/** Login on LoginActivity2 against the stand-in, its failure branches and what it stores. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/** The app started from its launcher: LoaderActivity hands over to FrameworkActivity. */
	public static FrameworkActivity startApp(Application app) throws Exception {
		Activity loader = AppHarness.launch(LoaderActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertTrue(loader.isFinishing());
		return (FrameworkActivity) AppHarness.next();
	}

	/** Gives the caller the result the started activity set, as the system does when it finishes. */
	static void handBack(Activity caller, Activity started) {
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		AppHarness.idle();
	}

	/** The first visible TextView (or Button) showing exactly text, or null. */
	static TextView byText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = byText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		return null;
	}

	static void login(Activity login, String userId, String password) {
		((EditText) login.findViewById(ResourceIds.edt_login_user_id)).setText(userId);
		((EditText) login.findViewById(ResourceIds.edt_login_password)).setText(password);
		login.findViewById(ResourceIds.btn_login_ok).performClick();
		AppHarness.idle();
	}

	/** A started app on a device the stand-in knows ("test"), privacy accepted, logged in as TEST. */
	static FrameworkActivity loggedIn() throws Exception {
		return loggedIn(AppHarness.start());
	}

	static FrameworkActivity loggedIn(Application app) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gtma.vaid", "test")
				.putBoolean("gtma-privacy-accepted", true).commit();
		FrameworkActivity fw = startApp(app);
		Activity login = AppHarness.next();
		login(login, "TEST", "123");
		handBack(fw, login);
		return fw;
	}

	/** A new process over the stored preferences and the same server (AppHarness.start rewrites only the server list). */
	static FrameworkActivity restart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String servers = PreferenceManager.getDefaultSharedPreferences(app).getString("gtma-servers", "");
		AppHarness.start(false);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gtma-servers", servers).commit();
		shadowOf(app).clearNextStartedActivities();
		return startApp(app);
	}

	static <T> T pref(String key, TypeToken<T> type) {
		return new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, ""), type.getType());
	}

	@Test
	public void wrongPasswordThenRegistrationThenLogin() throws Exception {
		Application app = AppHarness.start();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("gtma-privacy-accepted", true).commit();
		FrameworkActivity fw = startApp(app);
		Activity login = AppHarness.next();
		assertTrue(login instanceof LoginActivity2);

		login(login, " test", "12");
		assertEquals(" TEST", ((EditText) login.findViewById(ResourceIds.edt_login_user_id)).getLayout().getText().toString()); // shown in capitals
		assertEquals("登录失败:用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		// This device is not on the stand-in's record: the refusal names its epId and offers registration.
		login(login, " test", "123");
		String epId = ServerManager.getInstance(null).getEpId();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("设备" + epId + "未备案，请申请备案后再登录", shadowOf(d).getMessage().toString());
		assertEquals("申请备案", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		AppHarness.find(d.getWindow().getDecorView(), EditText.class).setText("张三 13800000000");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		assertFalse(d.isShowing());
		assertEquals("设备" + epId + "已备案（张三 13800000000），请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		// A version 8 server: its login answer sets the version the app stores for it.
		AppHarness.<JsonObject>serverField("seed").addProperty("XTVer", 8);
		login(login, " test", "123");
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		handBack(fw, login);
		assertEquals("测试用户.stand-in", fw.getActionBar().getSubtitle().toString());
		assertEquals(2, fw.getLoginState());

		// What the next start reads back: the user with menu, options and rights; the server with its user.
		ArrayList<UserInfo> users = pref("gtma-users", new TypeToken<ArrayList<UserInfo>>() {});
		assertEquals(1, users.size());
		UserInfo u = users.get(0);
		assertEquals("TEST", u.getUserId());
		assertEquals("123", u.getPassword());
		assertTrue(u.isDefault() && u.isLogined());
		UserMenu example = u.getMenuItem().findUmid(100990001);
		assertEquals("示例模块", example.getName());
		assertEquals("Y", u.getUserOptions().get("101385001").get("XTU548"));
		assertEquals(Arrays.asList(100990001L, 10001L, 101385001L), u.getAuthorizedModules());
		ArrayList<ServerInfo> servers = pref("gtma-servers", new TypeToken<ArrayList<ServerInfo>>() {});
		ServerInfo s = servers.get(0);
		assertTrue(s.isDefault() && s.isConnected());
		assertEquals("TEST", s.getDefaultUserId());
		assertEquals(8, s.getXTVer());
	}

	/** Options of the home system are keyed by umid, those of another system by "XTID:umid"; "无:" is an empty value. */
	@Test
	public void userOptionKeys() {
		LoginResult r = new Gson().fromJson("{UserOption:[{UmId:5,XTID:'',Options:[{PmId:'A',PmValue:'无:'},{PmId:'B',PmValue:'1'}]},"
				+ "{UmId:5,XTID:'0571001702',Options:[{PmId:'A',PmValue:'x'}]}]}", LoginResult.class);
		HashMap<String, HashMap<String, String>> o = r.getUserOptions();
		assertEquals(2, o.size());
		assertEquals("", o.get("5").get("A"));
		assertEquals("1", o.get("5").get("B"));
		assertEquals("x", o.get("0571001702:5").get("A"));
	}

	/** An unreachable server: the client's network alert (with retry) instead of a login, and nothing is stored. */
	@Test
	public void serverDown() throws Exception {
		Application app = AppHarness.start();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("gtma-privacy-accepted", true).putString("gtma-servers",
				"[{\"serverName\":\"down\",\"url\":\"http://127.0.0.1:1/\",\"isDefault\":true,\"serverID\":\"" + java.util.UUID.randomUUID() + "\"}]").commit();
		startApp(app);
		Activity login = AppHarness.next();
		login(login, "TEST", "123");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络资源访问失败.", shadowOf(d).getMessage().toString());
		assertEquals("重试", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertFalse(login.isFinishing());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("gtma-users", ""));
	}
}
