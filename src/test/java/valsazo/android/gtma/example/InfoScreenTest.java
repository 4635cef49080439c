/*
 * Exercises the example info page end to end through the list and workflow helpers. A record is
 * created, refused and then accepted on save, edited and rolled back, and copied, and both records
 * are deleted. The server's field rights for record 4 hide, lock and require fields. The
 * query-info page shows the chosen query's record and can start a new one. Work runs on
 * Robolectric's main looper, so each action is followed by AppHarness.idle before its outcome is
 * checked.
 */
package valsazo.android.gtma.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import valsazo.android.gtma.AppHarness;
import valsazo.android.gtma.lib.base.BaseInfoActivity;
import valsazo.android.gtma.lib.oacb.BaseActivity;

/** The info page (new, save, edit, cancel, copy, delete, field rights) and the query-info page. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {
	/**
	 * Clicks the library's save or cancel menu item, then idles so the service round trip and any
	 * dialog or toast can finish.
	 */
	static void menu(Activity a, boolean save) {
		BaseActivity b = (BaseActivity) a;
		shadowOf(a).clickMenuItem(save ? b.getLibRes().getMenuItemSaveResId() : b.getLibRes().getMenuItemCancelResId());
		AppHarness.idle();
	}

	/**
	 * Reads the first text line of the current info fragment, which holds the title.
	 */
	static String title(Activity a) {
		return ((TextView) WorkflowTest.fragment(a).getView().findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void newSaveEditCancelCopyDelete() throws Exception {
		Intent page = WorkflowTest.newRecord();
		assertEquals("*新记录*", page.getStringExtra("gtma.info.key"));
		Activity a = AppHarness.next();
		ExampleInfoFragment f = WorkflowTest.fragment(a);
		// The new record was added to the lab, so its position equals the lab's total: with 7
		// records the subtitle reads record 7 of 7.
		int total = ExampleLab.get().totalInfos;
		assertEquals("第 " + total + " / " + total + " 条数据", a.getActionBar().getSubtitle());
		menu(a, true); // refused by the server: no title
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		// The refused save leaves the record in state 1, the new state; the accepted save below
		// moves it to 0.
		assertEquals(1, f.getInfo().state);
		f.editTitle.setText("信息测试");
		menu(a, true);
		assertEquals("数据保存成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, f.getInfo().state);
		String key = f.getInfo().key();
		assertFalse(key.isEmpty());

		WorkflowTest.tool(a, "sys_edit");
		f.editTitle.setText("改了又放弃");
		menu(a, false);
		// Cancelling an edit asks for confirmation; accepting it restores the saved title in both
		// the field and the record.
		WorkflowTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		assertEquals("信息测试", f.editTitle.getText().toString());
		assertEquals("信息测试", ((ExampleInfo) f.getInfo()).getTITLE());
		WorkflowTest.tool(a, "sys_edit");
		f.editTitle.setText("改后");
		menu(a, true);
		// Reopening by key reloads the record from the server, which proves the second edit was
		// saved.
		a = WorkflowTest.open(page, key);
		assertEquals("改后", title(a));

		// a copy is a new record with the title, closed once saved
		WorkflowTest.tool(a, "sys_copy");
		f = WorkflowTest.fragment(a);
		// The copy starts as a new record carrying the title; saving it finishes the page and
		// gives it a key of its own.
		assertEquals(1, f.getInfo().state);
		assertEquals("改后", f.editTitle.getText().toString());
		menu(a, true);
		assertTrue(a.isFinishing());
		String copy = f.getInfo().key();
		assertFalse(copy.equals(key));
		assertEquals("改后", title(WorkflowTest.open(page, copy)));

		// Deleting each record asks for confirmation and closes its page.
		for (String k : new String[]{key, copy}) {
			a = WorkflowTest.open(page, k);
			WorkflowTest.tool(a, "sys_delete");
			WorkflowTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHarness.idle();
			assertEquals("数据删除成功！", ShadowToast.getTextOfLatestToast());
			assertTrue(a.isFinishing());
		}
		// After deletion the key no longer resolves, so the page finishes itself with a not-found
		// toast.
		assertTrue(WorkflowTest.open(page, key).isFinishing());
		assertEquals("查找指定的数据记录失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fieldRightsHideLockAndRequire() throws Exception {
		Activity list = ListScreenTest.openList(null);
		// The second row of the to-do list is record 4, whose workflow step sets field rights for
		// the test user.
		AppHarness.find(list.getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
		Activity a = AppHarness.next(); // record 4, awaiting TEST at the step whose field rights the seed gives
		ExampleInfoFragment f = WorkflowTest.fragment(a);
		assertEquals("4", f.getInfo().key());
		assertEquals(View.GONE, f.getView().findViewById(android.R.id.text2).getVisibility()); // AMOUNT hidden
		WorkflowTest.tool(a, "sys_edit");
		assertFalse(f.editTitle.isEnabled()); // TITLE read-only while editing
		menu(a, false);
		WorkflowTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		// Cancelling left the page in view mode; the title is cleared only to check that submit
		// rejects it without opening the submit dialog.
		f.editTitle.setText("");
		WorkflowTest.tool(a, "sys_wf_submit");
		assertEquals("标题不允许为空！", ShadowToast.getTextOfLatestToast()); // and required
		assertNull(WorkflowTest.dialog());

		// opened for editing from the list (paged edit): cancel closes the page without asking
		a = AppHarness.launch(ExampleInfoActivity.class, new Intent(a.getIntent()).putExtra(BaseInfoActivity.EXTRA_INFO_ACTION, BaseInfoActivity.ACTION_PAGED_EDIT));
		// In paged edit the page opens for editing, and cancel finishes it directly with no
		// confirmation dialog.
		menu(a, false);
		assertTrue(a.isFinishing());
		assertNull(WorkflowTest.dialog());
	}

	@Test
	public void queryInfoShowsTheChosenRecordAndNewOne() throws Exception {
		ListScreenTest.openList(null);
		Activity a = AppHarness.launch(ExampleQueryInfoActivity.class, null);
		// Choosing the finished query reloads the lab and shows its first record, whose workflow
		// step id the test expects to be ZZZZ.
		ListScreenTest.choose(a, "已结束");
		assertTrue(title(a), title(a).length() > 0);
		assertEquals("ZZZZ", ExampleLab.get().getInfoByKey(WorkflowTest.fragment(a).getInfo().key()).getWPID());

		// a new record from the page's own toolbar is shown under the new-record key
		WorkflowTest.tool(a, "sys_new");
		ExampleInfoFragment f = WorkflowTest.fragment(a);
		// A new record from the toolbar is in the new state with an empty title.
		assertEquals(1, f.getInfo().state);
		assertEquals("", f.editTitle.getText().toString());
	}
}
