package valsazo.android.gtma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.huawei.hms.push.RemoteMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import valsazo.android.gtma.a_xxtx.Mac.MessageService;
import valsazo.android.gtma.a_xxtx.PushManager;
import valsazo.android.gtma.example.ExampleInfoActivity;
import valsazo.android.gtma.example.ExampleListActivity;
import valsazo.android.gtma.lib.base.BaseService;
import valsazo.android.gtma.lib.oacb.BaseFragment;
import valsazo.android.gtma.lib.oacb.MacIntent;
import valsazo.android.gtma.lib.oacb.MacManager;
import valsazo.android.gtma.lib.oacb.ProxyFragmentActivity;
import valsazo.android.gtma.lib.oacb.ProxyService;
import valsazo.android.gtma.lib.service.BoolResult;
import valsazo.android.gtma.lib.service.ServiceEndpoint;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.util.GTLog;
import valsazo.android.gtma.lib.util.MD5;
import valsazo.android.gtma.lib.util.ZLibUtil;
import vpnclient.VpnLoginActivity;

/** What runs beside the screens (counts, update, module packages, notices, push, crash log, VPN, services). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	static final String LIST = ExampleListActivity.class.getName();

	/**
	 * Puts files/GTMA/bin/a_xxtx.mfc there: a package (built by aapt) named valsazo.android.gtma.a_xxtx. The JVM
	 * runs no dex, so MacManager's DexClassLoader finds its classes (a_xxtx.Mac, PushManager) through its parent.
	 */
	static void installPackage(Context c) throws Exception {
		File bin = new File(c.getFilesDir(), "GTMA/bin");
		bin.mkdirs();
		buildPackage(new File(bin, "a_xxtx.mfc"), "valsazo.android.gtma.a_xxtx", "android:versionCode=\"3\" android:versionName=\"1.3\"");
	}

	/** A package file that aapt makes from a manifest alone. */
	static void buildPackage(File file, String pkg, String version) throws Exception {
		Path manifest = Files.createTempDirectory("mfc").resolve("AndroidManifest.xml");
		Files.writeString(manifest, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg + "\" " + version + "/>");
		assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", file.getPath()).inheritIO().start().waitFor());
	}

	/** The next activity started of that class (or with that action), skipping others; null if none. */
	static Intent started(Object what) {
		String w = what instanceof Class ? ((Class<?>) what).getName() : (String) what;
		for (Intent in; (in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			if (w.equals(in.getAction()) || in.getComponent() != null && w.equals(in.getComponent().getClassName())) return in;
		return null;
	}

	/** The launcher's widget host: applies a provider-wide update to each of its widgets (Robolectric does only per id). */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/** Runs the main looper until done holds (work on other threads posts back to it), at most 10 s. */
	/** After login the pending counts of the user's menu leaves are summed onto the widget and the launcher badge. */
	@Test
	@Config(shadows = WidgetHost.class)
	public void pendingCountsReachWidgetAndLauncherBadge() throws Exception {
		ShadowBuild.setManufacturer("vivo");
		Application app = RuntimeEnvironment.getApplication();
		installPackage(app);
		AppWidgetManager awm = AppWidgetManager.getInstance(app);
		int id = shadowOf(awm).createWidget(GtmaAppWidgetProvider.class, LayoutIds.appWidget);
		View widget = shadowOf(awm).getViewFor(id);
		TextView badge = widget.findViewById(ResourceIds.appWidgetBadge);
		assertEquals("示例应用", ((TextView) widget.findViewById(ResourceIds.appWidgetTitle)).getText().toString());
		assertEquals(View.GONE, badge.getVisibility());

		FrameworkActivity fw = LoginTest.loggedIn();
		int[] waiting = {0};
		fw.getService().invokeNonBlocking("N_SWZX", 100238009, "getDBSWCountList", (t, i, p, r) -> {
			for (DBSWCount c : r.<ArrayList<DBSWCount>>getValue(new TypeToken<ArrayList<DBSWCount>>() {}.getType()))
				if ("EXAMPLE".equals(c.getWFID())) waiting[0] += c.getCount();
		});
		AppHarness.idle();
		assertTrue(waiting[0] > 0);
		// The first answer after login ran the update check; a framework module refreshes the counts through IGTMA.
		MacManager.getInstance(null).getGtma().checkDBSW();
		AppHarness.idle();
		Intent vivo = null;
		for (Intent b : shadowOf(app).getBroadcastIntents())
			if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(b.getAction())) vivo = b;
		// Two menu leaves open the example module (F 100990001 and B 10001), and each counts its pending records.
		int sum = 2 * waiting[0];
		assertEquals(sum, vivo.getIntExtra("notificationNum", -1));
		assertEquals(LoaderActivity.class.getName(), vivo.getStringExtra("className"));
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(String.valueOf(sum), badge.getText().toString());
		// The system's next widget update, which on a device reaches a new receiver instance, keeps the count.
		new GtmaAppWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
		AppHarness.idle();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(String.valueOf(sum), badge.getText().toString());
	}

	/** A changed package is downloaded, one the server dropped is deleted, then the app restarts; same files and names outside bin are left. */
	@Test
	public void updateSyncsPackagesByMd5AndRestarts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File bin = new File(app.getFilesDir(), "GTMA/bin"), demo = new File(bin, "demo.mfc"), old = new File(bin, "old.mfc");
		bin.mkdirs();
		Files.writeString(demo.toPath(), "an older build");
		Files.writeString(old.toPath(), "withdrawn");
		AppHarness.start();
		AppHarness.serveModules();
		FrameworkActivity fw = LoginTest.loggedIn(app);
		AppHarness.waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		byte[] served = getClass().getClassLoader().getResourceAsStream("stubserver/mfc/demo.mfc").readAllBytes();
		assertArrayEquals(served, Files.readAllBytes(demo.toPath()));
		assertFalse(old.exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent restart = started(FrameworkActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());

		// The next check: the server lists demo.mfc unchanged (its MD5 in other case) and a name leading out of bin.
		ShadowProcess.clearKilledProcesses();
		demo.setLastModified(0);
		List<UpdateInfo> list = new ArrayList<>();
		for (String[] f : new String[][]{{"demo.mfc", MD5.fileToMD5(demo).toUpperCase()}, {"../outside.mfc", "00"}}) {
			UpdateInfo u = new UpdateInfo();
			u.setFilename(f[0]);
			u.setMd5Hash(f[1]);
			list.add(u);
		}
		ServiceEndpoint.get().setServiceTest((s, v, m, p) -> m.equals("GetFileList") ? list : null);
		new AppUpdater(fw, fw.getService()).checkForUpdates();
		AppHarness.idle();
		assertEquals(0, demo.lastModified());
		assertFalse(new File(bin.getParentFile(), "outside.mfc").exists());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertNull(started(FrameworkActivity.class));

		// All in step, GTMA.mfc among them in the app's own version: the installer is not started.
		File gtma = new File(bin, "GTMA.mfc");
		buildPackage(gtma, "valsazo.android.gtma", "android:versionCode=\"1\" android:versionName=\"1.0\"");
		list.get(1).setFilename("GTMA.mfc");
		list.get(1).setMd5Hash(MD5.fileToMD5(gtma));
		new AppUpdater(fw, fw.getService()).checkForUpdates();
		AppHarness.idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A module from a package is started through the proxy after the rights check; another system's module after logging in there. */
	@Test
	public void packageModulesStartWithRightsCheckAndXtidLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		installPackage(app);
		FrameworkActivity fw = LoginTest.loggedIn();
		MacManager mm = MacManager.getInstance(null);
		assertEquals(4, mm.startMacActivity(fw, new MacIntent(100990003)));
		assertEquals("没有模块权限", ShadowToast.getTextOfLatestToast());
		assertNull(started(ProxyFragmentActivity.class));

		assertEquals(0, mm.startMacActivity(fw, new MacIntent(100990001)));
		Intent in = started(ProxyFragmentActivity.class);
		assertEquals(LIST, in.getStringExtra("gtma.class"));
		assertEquals("valsazo.android.gtma.a_xxtx", in.getStringExtra("gtma.package"));
		assertEquals("A_XXTXA", in.getStringExtra("gtma.macid"));
		assertEquals(100990001, in.getIntExtra("gtma.UMID", 0));
		assertEquals("示例模块", in.getStringExtra("gtma.base.module.name"));

		// The proxy would build the page from the package (DexClassLoader, no dex here); it runs as the app's own class.
		in.setClassName(app, LIST);
		Activity list = AppHarness.launch(ExampleListActivity.class, in);
		BaseFragment page = null;
		for (Fragment f : ((ExampleListActivity) list).getSupportFragmentManager().getFragments())
			if (page == null && f instanceof BaseFragment) page = (BaseFragment) f;
		// Another system, as Login's QKLXX names one, on the stand-in: its first module logs in there first.
		ServiceEndpoint se = ServiceEndpoint.get();
		se.addQKL("QKL2", AppHarness.serverUrl(), new Date());
		MacIntent other = new MacIntent(100990004);
		other.setXTID("QKL2");
		assertEquals(0, page.startMacActivity(other));
		AppHarness.idle();
		assertTrue(se.isLogined("QKL2"));
		assertEquals("QKL2", se.getCurrentXTID());
		assertEquals(100990004, started(ProxyFragmentActivity.class).getIntExtra("gtma.UMID", 0));

		se.backtoXTID();
		se.addQKL("QKL3", AppHarness.serverUrl(), new Date());
		mm.getSysEnvInfo().setPassword("12");
		other.setXTID("QKL3");
		page.startMacActivity(other);
		AppHarness.idle();
		assertEquals("QKL3:区块链登录失败\n用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(se.getXTID(), se.getCurrentXTID());
		assertNull(started(ProxyFragmentActivity.class));
	}

	/** A tapped notice goes through LoaderActivity to the running framework, which opens the record's module (mode 0). */
	@Test
	public void notificationOpensTheRecordsModule() throws Exception {
		Application app = AppHarness.start();
		// The home system has an id, so that a notice may name another one.
		AppHarness.<com.google.gson.JsonObject>serverField("seed").addProperty("XTID", "MAIN");
		FrameworkActivity fw = LoginTest.loggedIn(app);
		Activity loader = AppHarness.launch(LoaderActivity.class, new Intent(app, LoaderActivity.class)
				.putExtra("NOTIFICATION_UMID", 100990001).putExtra("NOTIFICATION_WFID", " EXAMPLE ").putExtra("NOTIFICATION_WFINST", 4));
		assertTrue(loader.isFinishing());
		Intent toFw = started(FrameworkActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, toFw.getFlags());
		fw.onNewIntent(toFw);
		Intent module = started(ExampleListActivity.class);
		assertEquals(4, module.getIntExtra("gtma.info.action", 0));
		assertEquals("EXAMPLE", module.getStringExtra("gtma.info.wfid"));
		assertEquals(4, module.getIntExtra("gtma.info.wfinst", 0));
		assertEquals(100990001, module.getIntExtra("gtma.UMID", 0));
		assertEquals("示例模块", module.getStringExtra("gtma.module.name"));
		ActivityController<ExampleListActivity> lc = Robolectric.buildActivity(ExampleListActivity.class, module).setup();
		assertEquals("示例模块列表", lc.get().getActionBar().getTitle().toString());
		// The list opened the record's info page; a recreated list does not open it again.
		assertNotNull(started(ExampleInfoActivity.class));
		lc.recreate();
		assertNull(started(ExampleInfoActivity.class));

		// A notice without record, or for a module in neither menu nor package, opens nothing.
		AppHarness.launch(LoaderActivity.class, new Intent(app, LoaderActivity.class).putExtra("NOTIFICATION_UMID", 100990001));
		toFw = started(FrameworkActivity.class);
		assertFalse(toFw.hasExtra("NOTIFICATION_UMID"));
		fw.onNewIntent(toFw);
		fw.onNewIntent(new Intent().putExtra("NOTIFICATION_UMID", 100990099).putExtra("NOTIFICATION_KEY", "1"));
		assertNull(started(ExampleListActivity.class));
		// A module of a loaded package that the menu lacks opens by its module id.
		installPackage(app);
		MacManager.getInstance(app).loadMacs();
		fw.onNewIntent(new Intent().putExtra("NOTIFICATION_UMID", 100990004).putExtra("NOTIFICATION_KEY", "1"));
		assertEquals(100990004, started(ProxyFragmentActivity.class).getIntExtra("gtma.UMID", 0));
		// A notice for another system logs in there through the framework's client first.
		ServiceEndpoint se = ServiceEndpoint.get();
		se.addQKL("QKL2", AppHarness.serverUrl(), new Date());
		fw.onNewIntent(new Intent().putExtra("NOTIFICATION_UMID", 100990004).putExtra("NOTIFICATION_KEY", "1")
				.putExtra("NOTIFICATION_XTID", "QKL2"));
		AppHarness.idle();
		assertTrue(se.isLogined("QKL2"));
		assertEquals(100990004, started(ProxyFragmentActivity.class).getIntExtra("gtma.UMID", 0));
	}

	/** A notice tapped before anyone has logged in opens nothing. */
	@Test
	public void notificationBeforeLoginOpensNothing() throws Exception {
		Application app = AppHarness.start();
		FrameworkActivity fw = LoginTest.startApp(app);
		AppHarness.launch(LoaderActivity.class, new Intent(app, LoaderActivity.class)
				.putExtra("NOTIFICATION_UMID", 100990001).putExtra("NOTIFICATION_KEY", "1"));
		fw.onNewIntent(started(FrameworkActivity.class));
		assertNull(started(ExampleListActivity.class));
	}

	/** Pushed messages reach the package's push manager, through MiPush, or HMS on a Huawei phone. */
	@Test
	public void pushMessagesReachThePackagesPushManager() throws Exception {
		Application app = AppHarness.start();
		installPackage(app);
		FrameworkActivity fw = LoginTest.startApp(app);
		PushManager mi = (PushManager) GTXiaomiMessageReceiver.pushManager;
		assertSame(fw, mi.host);
		MiPushMessage m = new MiPushMessage();
		m.setContent("{\"UMID\":100990001}");
		m.setMessageId("m1");
		new GTXiaomiMessageReceiver().onReceiveMessage(app, m);
		assertEquals("{\"UMID\":100990001}", mi.messages.get(0).getData());
		assertEquals("m1", mi.messages.get(0).getMessageId());

		ShadowBuild.setManufacturer("huawei");
		FrameworkActivity fw2 = AppHarness.launch(FrameworkActivity.class, null);
		PushManager hms = (PushManager) GTHmsMessageService.pushManager;
		assertSame(fw2, hms.host);
		GTHmsMessageService s = Robolectric.buildService(GTHmsMessageService.class).create().get();
		Bundle b = new Bundle();
		b.putString("data", "新待办");
		b.putString("from", "hms");
		b.putLong("sentTime", 42);
		s.onMessageReceived(new RemoteMessage(b));
		s.onNewToken("T1");
		assertEquals("新待办", hms.messages.get(0).getData());
		assertEquals("hms", hms.messages.get(0).getFrom());
		assertEquals(42, hms.messages.get(0).getSentTime());
		assertEquals("T1", hms.token);
		assertEquals(1, fw2.getIMMessageCount());
	}

	/** An uncaught exception is logged by GTLog; the upload sends it as AppLog and the log is cleared only on success. */
	@Test
	public void crashIsLoggedAndUploaded() throws Exception {
		FrameworkActivity fw = LoginTest.loggedIn();
		List<Throwable> system = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> system.add(e));
		CrashHandler.getInstance().init(fw.getApplicationContext());
		try {
			Thread t = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			t.start();
			t.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("boom", system.get(0).getMessage());
		String log = GTLog.read();
		assertTrue(log.contains("APP异常") && log.contains("IllegalStateException: boom"));

		List<ServiceParams> sent = new ArrayList<>();
		BoolResult answer = new BoolResult();
		answer.setErrorMessage("服务暂停");
		ServiceEndpoint.get().setServiceTest((s, v, m, p) -> {
			if (!(s + v + m).equals("GT:N_MISPRO100208057AppLog")) return null;
			sent.add(p);
			return answer;
		});
		fw.uploadAppLog();
		AppHarness.idle();
		assertEquals("错误日志发送失败:\n服务暂停", ShadowToast.getTextOfLatestToast());
		assertTrue(GTLog.read().contains("boom"));
		ServiceParams p = sent.get(0);
		String uploaded = new String(ZLibUtil.decompress(Base64.decode(p.getString("LOG"), Base64.DEFAULT)));
		assertTrue(uploaded.contains("IllegalStateException: boom") && GTLog.read().startsWith(uploaded));
		assertEquals("GTIPSA-AND", p.getString("PRDID"));
		assertEquals("测试用户", p.getString("USERNAME"));
		assertEquals("GTMA Build.1(1.0)\n", p.getString("MACVERSION"));

		answer.setSuccess(true);
		fw.uploadAppLog();
		AppHarness.idle();
		assertEquals("错误日志已成功发送", ShadowToast.getTextOfLatestToast());
		assertFalse(GTLog.read().contains("boom"));
	}

	/** A server with a VPN logs in through the VPN client; Home or screen-off logs it out, coming back logs in again. */
	@Test
	public void vpnFollowsLoginHomeAndScreen() throws Exception {
		Application app = AppHarness.start();
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gtma.vaid", "test")
				.putBoolean("gtma-privacy-accepted", true).putString("gtma-servers", "[{\"serverName\":\"vpn\",\"url\":\""
				+ AppHarness.serverUrl() + "\",\"isDefault\":true,\"XTVer\":10,\"vpnType\":\"SANGFOR\",\"vpnAddress\":\"https://vpn.example\","
				+ "\"vpnAuthType\":1,\"vpnUsername\":\"u1\",\"vpnPassword\":\"p1\",\"serverID\":\"" + java.util.UUID.randomUUID() + "\"}]").commit();
		ActivityController<FrameworkActivity> fc = Robolectric.buildActivity(FrameworkActivity.class, null).setup();
		ActivityController<LoginActivity2> lc = Robolectric.buildActivity(LoginActivity2.class, started(LoginActivity2.class));
		fc.pause();
		lc.setup();
		fc.stop();
		LoginActivity2 login = lc.get();
		LoginTest.login(login, "TEST", "123");
		Intent vpnIn = shadowOf(app).getNextStartedActivity();
		assertEquals("gtma.vpn.sangfor.login.action", vpnIn.getAction());
		assertEquals("https://vpn.example", vpnIn.getStringExtra("gtma.vpn.address"));
		assertEquals("u1", vpnIn.getStringExtra("gtma.vpn.username"));
		assertEquals("p1", vpnIn.getStringExtra("gtma.vpn.password"));
		assertEquals(1, vpnIn.getIntExtra("gtma.vpn.authtype", 0));
		assertEquals(VpnLoginActivity.class.getName(), app.getPackageManager().resolveActivity(vpnIn, 0).activityInfo.name);
		lc.pause();
		ActivityController<VpnLoginActivity> vc = Robolectric.buildActivity(VpnLoginActivity.class, new Intent(vpnIn)).setup();
		assertTrue(vc.get().isFinishing());
		shadowOf(login).receiveResult(vpnIn, shadowOf(vc.get()).getResultCode(), null);
		lc.resume();
		vc.pause().stop().destroy();
		AppHarness.idle();
		assertTrue(login.isFinishing());
		lc.pause();
		fc.restart().resume();
		LoginTest.handBack(fc.get(), login);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("vpn (VPN: SANGFOR)", shadowOf(shadowOf(nm).getNotification("gtma.ongoing", 1)).getContentText());
		lc.stop().destroy();
		assertEquals(2, fc.get().getLoginState());

		String logout = "gtma.vpn.sangfor.logout.action", relogin = "gtma.vpn.sangfor.login.action";
		while (shadowOf(app).getNextStartedService() != null) ;
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		AppHarness.idle();
		assertEquals(logout, shadowOf(app).getNextStartedService().getAction());
		fc.pause().stop();
		assertTrue(ServiceEndpoint.get().isAppInBackground());
		assertNull(started(relogin));
		fc.restart().resume();
		assertNotNull(started(relogin));

		PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		shadowOf(pm).setIsScreenOn(false);
		fc.pause().stop();
		assertEquals(logout, shadowOf(app).getNextStartedService().getAction());
		shadowOf(pm).setIsScreenOn(true);
		fc.restart().resume();
		assertNotNull(started(relogin));
	}

	/** Unlock starts ProxyService, which hosts the package's "S" module and wakes it every 300 s. */
	@Test
	public void moduleServicesRunInProxyServiceAndWakeEvery300s() throws Exception {
		Application app = AppHarness.start();
		installPackage(app);
		LoginTest.startApp(app);
		MessageService.commands.clear();
		ReflectionHelpers.setStaticField(BaseService.class, "notificationNumber", 0);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		AppHarness.idle();
		Intent wake = shadowOf(app).getNextStartedService();
		assertEquals(ProxyService.class.getName(), wake.getComponent().getClassName());
		assertEquals("WAKE_UP", wake.getStringExtra("gtma.service.command"));

		ServiceController<ProxyService> sc = Robolectric.buildService(ProxyService.class, wake).create().startCommand(0, 1);
		assertEquals(1, MessageService.commands.size());
		assertEquals(1, BaseService.getNotificationNumber());
		int changed = 0;
		for (Intent b : shadowOf(app).getBroadcastIntents())
			if ("gtma.appwidget.action.NOTIFICATION_NUMBER_CHANGED".equals(b.getAction())) changed++;
		assertEquals(1, changed);
		AppHarness.idle(); // the widget provider posts the app's ongoing notification with that number
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getNotification("gtma.ongoing", 1).number);
		assertEquals("stand-in", shadowOf(shadowOf(nm).getNotification("gtma.ongoing", 1)).getContentText());

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertNull(shadowOf(am).getNextScheduledAlarm());
		assertEquals(SystemClock.elapsedRealtime() + 300000, alarm.getTriggerAtMs());
		while (shadowOf(app).getNextStartedService() != null) ;
		alarm.operation.send();
		sc.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertEquals("WAKE_UP", MessageService.commands.get(1).getStringExtra("gtma.service.command"));
		assertEquals(2, BaseService.getNotificationNumber());
		AppHarness.idle();
		assertEquals(2, shadowOf(nm).getNotification("gtma.ongoing", 1).number);
		assertNotNull(shadowOf(am).getNextScheduledAlarm());

		// Other commands go only to the service of their umid.
		sc.withIntent(new Intent(app, ProxyService.class).putExtra("gtma.service.command", "REFRESH").putExtra("gtma.service.umid", 100990009)).startCommand(0, 3);
		sc.withIntent(new Intent(app, ProxyService.class).putExtra("gtma.service.command", "REFRESH").putExtra("gtma.service.umid", 100990001)).startCommand(0, 4);
		assertEquals(3, MessageService.commands.size());
	}
}
