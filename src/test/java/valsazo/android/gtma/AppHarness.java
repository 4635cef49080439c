package valsazo.android.gtma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import stubserver.StubServer;
import valsazo.android.gtma.components.a_control.DocFileInfoLab;
import valsazo.android.gtma.example.ExampleTestMainActivity;
import valsazo.android.gtma.lib.oacb.MacManager;
import valsazo.android.gtma.lib.service.ServiceEndpoint;

/**
 * Drives the app under Robolectric against the stand-in server: a fresh process pointed at the
 * stand-in, AsyncTasks run in place (a ServiceClient call has its answer after the next idle()),
 * the activities the app starts are built in turn, and each screen is printed and saved as a PNG.
 */
public class AppHarness {
	private static StubServer server;
	private static java.io.File modules;
	private static int shots;

	/** The stand-in's address, "http://127.0.0.1:port/"; start() gives each test a fresh server on a free port. */
	public static String serverUrl() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
			modules = server.mfcDir;
			// No module packages, so that no update runs in the background after a login, unless a test serves them.
			server.mfcDir = null;
		}
		return "http://127.0.0.1:" + server.port() + "/";
	}

	/**
	 * A newly started app process: drops the singletons an earlier test left in this class loader,
	 * starts a fresh stand-in, writes the app's server setting (the stand-in as default server) and
	 * grants the permissions the manifest asks for.
	 */
	public static Application start() throws Exception {
		return start(true);
	}

	/** The same, keeping the running stand-in and its state when freshServer is false (a restart of the app alone). */
	public static Application start(boolean freshServer) throws Exception {
		for (Class<?> c : new Class<?>[]{ServerManager.class, UserManager.class, MacManager.class, ServiceEndpoint.class, VpnManager.class})
			ReflectionHelpers.setStaticField(c, "instance", null);
		ReflectionHelpers.setStaticField(LibResFactory.class, "libRes", null);
		ReflectionHelpers.setStaticField(DocFileInfoLab.class, "rootGrp", null);
		// FileProvider keeps the roots of the first test's data folder.
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		if (freshServer && server != null) {
			server.stop();
			server = null;
		}
		Application app = RuntimeEnvironment.getApplication();
		// GTApplication's VPN watcher: the one installed for this process, not an earlier test's.
		Object watcher = ReflectionHelpers.getStaticField(VpnLifecycleManager.class, "instance");
		if (watcher != null) app.unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) watcher);
		ReflectionHelpers.setStaticField(VpnLifecycleManager.class, "instance", null);
		VpnLifecycleManager.install(app);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gtma-servers", "[{\"serverName\":\"stand-in\",\"url\":\""
				+ serverUrl() + "\",\"isDefault\":true,\"XTVer\":10,\"serverID\":\"" + UUID.randomUUID() + "\"}]").commit();
		String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		if (perms != null) shadowOf(app).grantPermissions(perms);
		return app;
	}

	/** The stand-in serves its module packages (stubs/server/data/mfc), which a login then updates the app with. */
	public static void serveModules() throws Exception {
		serverUrl();
		server.mfcDir = modules;
	}

	/** A field of the running stand-in's state (records, docGroups, contents, ...), to assert what the server now holds. */
	public static <T> T serverField(String name) {
		return ReflectionHelpers.getField(server, name);
	}

	/** The example module's test launcher (ExampleTestMainActivity), logged in to the stand-in. */
	public static ExampleTestMainActivity launchExample() throws Exception {
		ExampleTestMainActivity.serverUrl = serverUrl();
		return launch(ExampleTestMainActivity.class, null);
	}

	/** Runs the main looper until done holds, for up to 20 s (work on the app's own threads), and asserts it. */
	public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		org.junit.Assert.assertTrue(done.getAsBoolean());
	}

	/** Runs what is due on the main looper: posted work and the results of service calls. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds (create, start, resume, visible) an activity and lets it settle. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	/** Builds the next activity the app started, or returns null when it started none. */
	public static Activity next() throws Exception {
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return in == null ? null : launch(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in);
	}

	/** Prints the visible texts of the activity and of the dialogs shown over it, and saves each as target/screens/NN-Name.png. */
	public static void screen(Activity a) throws Exception {
		show(a.getClass().getSimpleName(), a.getWindow().getDecorView());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (c instanceof ContextWrapper && c != a) c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && c == a) show(a.getClass().getSimpleName() + "-dialog", d.getWindow().getDecorView());
		}
	}

	private static void show(String name, View v) throws Exception {
		DisplayMetrics dm = v.getResources().getDisplayMetrics();
		v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		System.out.println("== " + name + ":" + sb);
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		try (FileOutputStream o = new FileOutputStream(String.format("target/screens/%02d-%s.png", ++shots, name))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) sb.append(" [").append(s).append(']');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** The first view of the class in the tree, depth first, or null. */
	public static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) return t;
			}
		return null;
	}
}
