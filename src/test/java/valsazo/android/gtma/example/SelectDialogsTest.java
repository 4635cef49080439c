/*
 * Shows the library's single-select and multi-select dialogs over the module launcher, with a
 * Caller fragment as their target so that results arrive through onActivityResult. The
 * single-select test searches by name or id and checks the returned index, id and name. It also
 * checks that a first choice is marked with or without search, and that cancel returns no data.
 * The multi-select test starts from initial ids, uses all, none and a tap to toggle, and cancels
 * without a result. USERS supplies the three rows, and show reuses one Caller for all dialogs of a
 * test.
 */
package valsazo.android.gtma.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import valsazo.android.gtma.AppHarness;
import valsazo.android.gtma.lib.base.BaseDialog;
import valsazo.android.gtma.lib.base.BaseMultiSelectDialogFragment;
import valsazo.android.gtma.lib.base.BaseSingleSelectDialogFragment;
import valsazo.android.gtma.lib.base.ISelectable;
import valsazo.android.gtma.lib.control.ClearableEditText;
import valsazo.android.gtma.lib.oacb.ILibRes;

/** The single-select dialog with its search box and the multi-select dialog with all/none. */
@RunWith(RobolectricTestRunner.class)
public class SelectDialogsTest {
	/**
	 * A minimal selectable item: the dialogs return its id as the selected id, and show and return
	 * its name as the selected name.
	 */
	public static class User implements ISelectable {
		final String id, name;

		User(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Row order matters because results report indexes into this list: TEST is 0, AUDIT 1 and
	 * LEADER 2.
	 */
	static final ArrayList<User> USERS = new ArrayList<>(Arrays.asList(
			new User("TEST", "测试用户"), new User("AUDIT", "审核员"), new User("LEADER", "部门领导")));

	public static class SingleUser extends BaseSingleSelectDialogFragment {
		@Override
		protected void bindItemView(View itemView, int index) {
			((TextView) itemView.findViewById(android.R.id.text1)).setText(USERS.get(index).getName());
		}

		@Override
		protected List<?> getDataList() {
			// Reads the list stored under "dataList" in the fragment arguments.
			return (List<?>) getArguments().getSerializable("dataList");
		}

		@Override
		protected int getLayoutItemResId() {
			return android.R.layout.simple_list_item_1;
		}

		@Override
		protected boolean isSearchable() {
			// Turns on the search box that filters the rows.
			return true;
		}
	}

	/** Without search, so that its first choice is marked. */
	public static class PlainSingleUser extends SingleUser {
		@Override
		protected boolean isSearchable() {
			return false;
		}
	}

	public static class MultiUser extends BaseMultiSelectDialogFragment {
		@Override
		protected void bindItemView(View cellView, int position) {
			((TextView) cellView.findViewById(android.R.id.text1)).setText(USERS.get(position).getName());
		}

		@Override
		protected List<? extends ISelectable> getDataList() {
			// The rows come straight from USERS.
			return USERS;
		}

		@Override
		protected int getLayoutItemResId() {
			return android.R.layout.simple_list_item_1;
		}
	}

	/** The fragment that opened the dialog; it keeps the last result. */
	public static class Caller extends Fragment {
		/**
		 * Holds the result code and intent of the last onActivityResult; the tests expect data to
		 * be null after a cancel.
		 */
		int result;
		Intent data;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			result = resultCode;
			this.data = data;
		}
	}

	/**
	 * Created on the first show and then reused, so every dialog in a test reports to the same
	 * fragment.
	 */
	Caller caller;

	AlertDialog show(FragmentActivity a, BaseDialog d) {
		// commitNow adds the caller at once, so it exists before it becomes the dialog's target.
		if (caller == null) a.getSupportFragmentManager().beginTransaction().add(caller = new Caller(), "caller").commitNow();
		// Request code 7; the dialog is shown under the tag DIALOG_7, then idle lets it build so
		// that the shown AlertDialog can be fetched.
		d.setTargetFragment(caller, 7);
		d.show(a.getSupportFragmentManager(), "DIALOG_7");
		AppHarness.idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void singleSelectSearchesAndReturnsTheChoice() throws Exception {
		AppHarness.start();
		ExampleTestMainActivity a = AppHarness.launchExample();
		// -1 gives no first choice.
		AlertDialog d = show(a, BaseSingleSelectDialogFragment.get(SingleUser.class, USERS, -1));
		AppHarness.screen(a);
		ListView list = AppHarness.find(d.getWindow().getDecorView(), ListView.class);
		ClearableEditText search = AppHarness.find(d.getWindow().getDecorView(), ClearableEditText.class);
		assertEquals(View.VISIBLE, search.getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		// Two space-separated terms: 领导 matches LEADER's name and AUD matches AUDIT's id, so the
		// test expects two rows.
		search.setText("领导 AUD");
		assertEquals(2, list.getAdapter().getCount());
		search.setText("领导");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(Activity.RESULT_OK, caller.result);
		// The tapped row is position 0 of the filtered list, yet the result gives LEADER's index 2
		// in USERS.
		assertEquals(2, caller.data.getIntExtra("selectedIndex", -1));
		assertEquals("LEADER", caller.data.getStringExtra("selectedId"));
		assertEquals("部门领导", caller.data.getStringExtra("selectedName"));
		assertFalse(d.isShowing());

		// The first choice given is marked.
		d = show(a, BaseSingleSelectDialogFragment.get(PlainSingleUser.class, USERS, 1));
		list = AppHarness.find(d.getWindow().getDecorView(), ListView.class);
		// Only index 1, the given first choice, shows its radio mark; the others are invisible
		// rather than gone.
		for (int i = 0; i < 3; i++)
			assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, list.getAdapter().getView(i, null, list)
					.findViewById(a.getLibRes().getImageViewRadioOnSingleSelectDialogFragmentResId()).getVisibility());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.idle();
		// with search, a first choice given by index alone is marked too
		d = show(a, BaseSingleSelectDialogFragment.get(SingleUser.class, USERS, 2));
		list = AppHarness.find(d.getWindow().getDecorView(), ListView.class);
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list)
				.findViewById(a.getLibRes().getImageViewRadioOnSingleSelectDialogFragmentResId()).getVisibility());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.idle();
		// Cancel returns RESULT_CANCELED with null data.
		assertEquals(Activity.RESULT_CANCELED, caller.result);
		assertNull(caller.data);
	}

	@Test
	public void multiSelectAllNoneAndToggle() throws Exception {
		AppHarness.start();
		ExampleTestMainActivity a = AppHarness.launchExample();
		ILibRes res = a.getLibRes();
		MultiUser m = new MultiUser();
		// The empty id and the unknown NOBODY select nothing, so confirming returns AUDIT alone.
		m.setInitIds("AUDIT,,NOBODY");
		AlertDialog d = show(a, m);
		View root = d.getWindow().getDecorView();
		ListView list = AppHarness.find(root, ListView.class);
		root.findViewById(res.getButtonOKMultiSelectDialogFragmentResId()).performClick();
		assertEquals("AUDIT", caller.data.getStringExtra("selectedIds"));
		assertEquals("审核员", caller.data.getStringExtra("selectedNames"));

		d = show(a, m = new MultiUser());
		root = d.getWindow().getDecorView();
		list = AppHarness.find(root, ListView.class);
		root.findViewById(res.getButtonAllMultiSelectDialogFragmentResId()).performClick();
		// After all are checked, tapping the first row unchecks TEST, leaving AUDIT and LEADER.
		list.getAdapter().getView(0, null, list).performClick(); // unchecks TEST
		AppHarness.screen(a);
		root.findViewById(res.getButtonOKMultiSelectDialogFragmentResId()).performClick();
		assertEquals(Activity.RESULT_OK, caller.result);
		// Compared as sets, since the order of the returned ids is not checked.
		assertEquals(new HashSet<>(Arrays.asList("AUDIT", "LEADER")),
				new HashSet<>(Arrays.asList(caller.data.getStringExtra("selectedIds").split(","))));
		// selectedItems carries one entry per chosen user.
		assertEquals(2, ((Object[]) caller.data.getSerializableExtra("selectedItems")).length);

		d = show(a, new MultiUser());
		root = d.getWindow().getDecorView();
		root.findViewById(res.getButtonAllMultiSelectDialogFragmentResId()).performClick();
		root.findViewById(res.getButtonNoneMultiSelectDialogFragmentResId()).performClick();
		root.findViewById(res.getButtonOKMultiSelectDialogFragmentResId()).performClick();
		// None, pressed after all, clears every check, so the ids string is empty.
		assertEquals("", caller.data.getStringExtra("selectedIds"));

		// Cleared so that the null check below shows the cancel delivered no data.
		caller.data = null;
		d = show(a, new MultiUser());
		d.getWindow().getDecorView().findViewById(res.getButtonCancelMultiSelectDialogFragmentResId()).performClick();
		AppHarness.idle();
		assertFalse(d.isShowing());
		assertNull(caller.data);
	}
}
