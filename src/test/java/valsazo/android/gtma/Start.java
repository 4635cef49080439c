package valsazo.android.gtma;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * Starts the app as its user does, against the stand-in server, and shows each screen it opens
 * (texts printed, PNGs under target/screens/). Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void app() throws Exception {
		Application app = AppHarness.start();
		Activity a = AppHarness.launch(LoaderActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		for (; a != null; a = AppHarness.next())
			if (!a.isFinishing()) AppHarness.screen(a);
	}

	/** The example module's test launcher: logs in, lists the module, opens it and its first record. */
	@Test
	public void example() throws Exception {
		AppHarness.start();
		Activity a = AppHarness.launchExample();
		for (int i = 0; a != null; i++, a = AppHarness.next()) {
			AppHarness.screen(a);
			ListView list = AppHarness.find(a.getWindow().getDecorView(), ListView.class);
			if (i < 2 && list != null && list.getAdapter().getCount() > 0)
				list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			AppHarness.idle();
		}
	}
}
