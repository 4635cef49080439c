/*
 * Tests the example list page. openList logs in through the module launcher and opens the list
 * with a chosen lab, choose picks a query in the spinner and waits for the reload, and pull fakes
 * a drag gesture on the pull-to-refresh list. One test walks through the queries and the paging
 * row, then pulls at the top to refresh and at the end to load more, then covers multi-choice and
 * the back button. The other test installs SectionLab so the side bar indexes the rows by title.
 */
package valsazo.android.gtma.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import valsazo.android.gtma.AppHarness;
import valsazo.android.gtma.lib.base.ISectionable;
import valsazo.android.gtma.lib.control.SideBar;
import valsazo.android.gtma.lib.pulltorefresh.PullToRefreshListView;

/** The example list with its query chooser, paging, pull-to-refresh, multi-choice and side bar. */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
	/** The example lab indexed by the first character of each title. */
	public static class SectionLab extends ExampleLab implements ISectionable {
		/**
		 * Returns the whole title; the base lab builds its sections from what this returns, and
		 * the side-bar test expects three.
		 */
		@Override
		public String getPinYin(int position) {
			return getInfos().get(position).getTITLE();
		}
	}

	/** Logs in through the module's launcher and opens the list, its lab fresh (or the given one). */
	static ExampleListActivity openList(ExampleLab lab) throws Exception {
		// Resets the harness, then sets the lab singleton directly: null makes ExampleLab.get
		// build a fresh lab, and a subclass lets a test change the lab's behaviour.
		AppHarness.start();
		ReflectionHelpers.setStaticField(ExampleLab.class, "lab", lab);
		ListView modules = AppHarness.find(AppHarness.launchExample().getWindow().getDecorView(), ListView.class);
		// The launcher lists the module; tapping it starts the list page, which AppHarness.next
		// builds.
		modules.performItemClick(null, 0, 0);
		return (ExampleListActivity) AppHarness.next();
	}

	static void choose(Activity a, String query) throws Exception {
		Spinner spinner = AppHarness.find(a.getWindow().getDecorView(), Spinner.class);
		// Selects the last entry whose text equals the query, or leaves the spinner unchanged if
		// none does; screen lays the activity out, and idle lets the reload finish.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(query)) spinner.setSelection(i);
		AppHarness.screen(a);
		AppHarness.idle();
	}

	/** Drags the pull-to-refresh list by dy pixels (positive: down at the top, negative: up at the end). */
	static void pull(PullToRefreshListView v, int dy) {
		// Fakes a drag from the view's centre: down, a 40-pixel move in dy's direction, a move to
		// the full offset, then up there; for dy = -600 the pointer ends 600 pixels above the
		// centre.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + Integer.signum(dy) * 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
		AppHarness.idle();
	}

	@Test
	public void queriesPagesRefreshesAndMultiChoice() throws Exception {
		ExampleListActivity a = openList(null);
		ExampleLab lab = ExampleLab.get();
		View root = a.getWindow().getDecorView();
		Spinner spinner = AppHarness.find(root, Spinner.class);
		StringBuilder modes = new StringBuilder();
		for (int i = 0; i < spinner.getCount(); i++) modes.append(spinner.getItemAtPosition(i)).append(',');
		// Six queries in this order; the list opens on the first, the to-do list.
		assertEquals("待我处理,我已处理,填写中,审核中,已结束,全部,", modes.toString());
		// the to-do list: records awaiting TEST, each one TEST may submit
		assertFalse(lab.getInfos().isEmpty());
		for (ExampleInfo info : lab.getInfos()) assertTrue(info.getWFRights().CanSubmit());

		choose(a, "审核中");
		assertFalse(lab.getInfos().isEmpty());
		for (ExampleInfo info : lab.getInfos()) assertEquals("0002", info.getWPID());

		choose(a, "全部");
		ListView list = AppHarness.find(root, ListView.class);
		// With more than three records only the first page of three is loaded, and a fourth
		// adapter row offers the rest: for 8 records it reads 5 of 8 still to load.
		int total = lab.totalInfos;
		assertTrue(total > 3);
		assertEquals(total + " 条数据 ", a.getActionBar().getSubtitle());
		assertEquals(4, list.getAdapter().getCount());
		View more = list.getAdapter().getView(3, null, list);
		assertEquals("还有 " + (total - 3) + " / " + total + " 条数据待加载", AppHarness.find(more, TextView.class).getText().toString());
		// Tapping that row loads the next page, so at most six records are held.
		list.performItemClick(more, 3, 3);
		AppHarness.idle();
		assertEquals(Math.min(6, total), lab.getInfos().size());

		PullToRefreshListView pullList = AppHarness.find(root, PullToRefreshListView.class);
		TextView label = (TextView) pullList.findViewById(a.getLibRes().getTextViewPullToRefreshResId());
		// The label is cleared so that the refresh time written by the pull can be seen.
		label.setText("");
		pull(pullList, 600);
		// Pulling down at the top reloads from the first page, which drops the list back to three
		// records.
		assertEquals(3, lab.getInfos().size());
		assertTrue(label.getText().toString().startsWith("最后刷新时间:"));
		list.setSelection(list.getCount() - 1); // scrolled to the end
		AppHarness.screen(a);
		// Pulling up at the end loads the next page again.
		pull(pullList, -600);
		assertEquals(Math.min(6, total), lab.getInfos().size());

		// multi-choice from the foot switch: all loaded rows checked, no paging row, a tap unchecks
		CheckedTextView multi = AppHarness.find(root, CheckedTextView.class);
		// The foot switch turns on multi-choice: every loaded row is checked and the paging row is
		// removed, so the adapter holds only records.
		multi.performClick();
		int loaded = lab.getInfos().size();
		assertEquals("已选择 " + loaded + " 条数据", a.getActionBar().getSubtitle());
		assertEquals(loaded, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("已选择 " + (loaded - 1) + " 条数据", a.getActionBar().getSubtitle());
		// In multi-choice a tap toggles the row and opens no info page.
		assertEquals(null, AppHarness.next());
		AppHarness.screen(a);
		// back first leaves the multi-choice the list entered by itself
		a.getToolbar().GetGtButton("sys_back").performClick();
		// The first back only leaves multi-choice and restores the total subtitle; the second back
		// closes the page.
		assertFalse(a.isFinishing());
		assertEquals(total + " 条数据 ", a.getActionBar().getSubtitle());
		a.getToolbar().GetGtButton("sys_back").performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void sideBarIndexesSections() throws Exception {
		// SectionLab makes the list sectioned, which shows the side bar and drops the paging row.
		ExampleListActivity a = openList(new SectionLab());
		choose(a, "全部");
		View root = a.getWindow().getDecorView();
		SideBar sideBar = AppHarness.find(root, SideBar.class);
		assertEquals(View.VISIBLE, sideBar.getVisibility());
		ListView list = AppHarness.find(root, ListView.class);
		assertEquals(3, list.getAdapter().getCount()); // a sectioned list has no paging row
		String[] sections = ExampleLab.get().getSections();
		assertEquals(3, sections.length);
		AppHarness.screen(a);
		long t = SystemClock.uptimeMillis();
		// A touch at the bottom edge of the side bar selects the last of the three sections, index
		// 2, and the list moves to that section's first row.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() - 1, 0));
		assertEquals(ExampleLab.get().getPositionForSection(2), list.getSelectedItemPosition());
	}
}
