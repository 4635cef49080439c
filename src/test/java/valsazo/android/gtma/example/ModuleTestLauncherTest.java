/*
 * Checks the module's test launcher against the test server. A wrong password shows a login
 * failure in the subtitle. The right password logs in and lists exactly one module row showing its
 * id and name. Tapping that row starts the example list page with the module name in its title.
 */
package valsazo.android.gtma.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valsazo.android.gtma.AppHarness;

/** The module's test launcher logs in to the stand-in, lists the module and starts it. */
@RunWith(RobolectricTestRunner.class)
public class ModuleTestLauncherTest {
	/** The same launcher with a wrong password. */
	public static class WrongPassword extends ExampleTestMainActivity {
		/**
		 * Only the password differs, so the failure comes from the login check alone.
		 */
		@Override
		public String getTestPassword() {
			return "999";
		}
	}

	@Test
	public void logsInListsAndStartsModule() throws Exception {
		AppHarness.start();
		// The launcher reads this static field as its server address, so it must be set before
		// either launch.
		ExampleTestMainActivity.serverUrl = AppHarness.serverUrl();
		assertEquals("登录失败：用户名或密码错误", AppHarness.launch(WrongPassword.class, null).getActionBar().getSubtitle());

		Activity a = AppHarness.launch(ExampleTestMainActivity.class, null);
		assertEquals("已成功登录到测试服务器", a.getActionBar().getSubtitle());
		ListView list = AppHarness.find(a.getWindow().getDecorView(), ListView.class);
		// The test user sees a single module.
		assertEquals(1, list.getAdapter().getCount());
		TextView row = AppHarness.find(list.getAdapter().getView(0, null, list), TextView.class);
		assertEquals("100990001:示例模块", row.getText().toString());
		list.performItemClick(row, 0, 0);
		Activity module = AppHarness.next();
		assertTrue(module instanceof ExampleListActivity);
		AppHarness.screen(module);
		assertTrue(String.valueOf(module.getActionBar().getTitle()).contains("示例模块"));
	}
}
