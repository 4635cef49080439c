/*
 * Robolectric tests that drive a module screen (Host) and the shared controls through their own
 * UI. They cover the date-time picker dialog, including a pick that survives recreation; the
 * yes/no dialog; taps on clearable fields' icons; number trimming and the picker dialog; chip
 * values; and toolbar row measurement. Each test gets a fresh screen from host(), which keeps the
 * controller in hc so a test can recreate the activity. Views are measured and laid out by hand at
 * fixed sizes, so touch x values map onto icon positions. AppHarness.idle() runs after each action
 * that posts work and before the asserts that depend on it.
 */
package valsazo.android.gtma.components.a_control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import valsazo.android.gtma.AppHarness;
import valsazo.android.gtma.LibResFactory;
import valsazo.android.gtma.lib.control.BlockGroupLayout;
import valsazo.android.gtma.lib.control.BlockView;
import valsazo.android.gtma.lib.control.ClearableAutoCompleteTextView;
import valsazo.android.gtma.lib.control.ClearableEditText;
import valsazo.android.gtma.lib.util.DateTimeUtil;
import valsazo.android.gtma.lib.util.YesNo;

/** The dialogs and controls on a module screen. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	/**
	 * Controller of the screen most recently built by host(). dialogs() uses it to recreate the
	 * activity and then fetch the new instance.
	 */
	ActivityController<Host> hc;

	/**
	 * Resets the app first through Host.start(), so every call gives a new screen on a fresh
	 * application. Robolectric's setup() then runs the activity through create, start, resume and
	 * visible.
	 */
	Host host() throws Exception {
		Host.start();
		hc = Robolectric.buildActivity(Host.class).setup();
		return hc.get();
	}

	@Test
	public void dialogs() throws Exception {
		Host host = host();
		// a changed date survives the screen being recreated
		new DateTimeUtil().pickDatetime(host.frag, "", "2024-03-15 10:20:00", 7);
		AppHarness.idle();
		// The picker is found by a tag that carries the request code 7. The listener form below is
		// found as DIALOG_0. DatePicker months are zero-based, so updateDate(2024, 5, 20) sets 20
		// June, which is why the result must start with 2024-06-20.
		DialogFragment picker = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("DIALOG_7");
		((DatePicker) picker.getDialog().findViewById(LibResFactory.getLibRes().getDatePickerDateTimePickerDialogResId())).updateDate(2024, 5, 20);
		// Recreation destroys the old activity and its fragment. host must be re-read from
		// hc.get(), and the picker looked up again in the new fragment manager.
		hc.recreate();
		host = hc.get();
		AppHarness.idle();
		picker = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("DIALOG_7");
		((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		// The message prints every recorded result if the first one is wrong.
		assertTrue(host.frag.got.toString(), host.frag.got.get(0).startsWith("picked 2024-06-20"));
		// with a listener too, text that does not parse opens the picker at now
		List<String> picked = new ArrayList<>();
		new DateTimeUtil().pickDatetime(host.frag, "", "2024-01-02 10:20", (datetime, y, m, d, h, min) -> picked.add(datetime));
		AppHarness.idle();
		picker = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("DIALOG_0");
		((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		// Only the date prefix is compared, so the time of day taken from now does not matter.
		assertTrue(picked.toString(), picked.get(0).startsWith(DateTimeUtil.todayToString()));

		List<String> choice = new ArrayList<>();
		// Each pass shows a new dialog and clicks one button on the latest dialog, positive then
		// negative, so the choices are recorded as yes and then no.
		for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			new YesNo(host).show("提示", "删除吗？", new YesNo.OnChoiceListener() {
				public void onYes() {
					choice.add("yes");
				}

				public void onNo() {
					choice.add("no");
				}
			});
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
			AppHarness.idle();
		}
		assertEquals("[yes, no]", choice.toString());
	}

	/** A touch event of the action at (x, 5). */
	static void touch(View v, int action, float x) {
		// Down time 0, event time now, y fixed at 5 so the point falls inside a 60 px tall field,
		// and no meta state. dispatchTouchEvent routes it as a real touch would be routed.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 5, 0));
	}

	/**
	 * A down followed by an up at the same x, the pair a click needs.
	 */
	static void tap(View v, float x) {
		touch(v, MotionEvent.ACTION_DOWN, x);
		touch(v, MotionEvent.ACTION_UP, x);
	}

	@Test
	public void controls() throws Exception {
		Host host = host();
		LinearLayout root = new LinearLayout(host);
		root.setOrientation(LinearLayout.VERTICAL);
		host.setContentView(root);
		// clear icons: a tap on the icon clears the text, one beside it does not
		EditText[] edits = {new ClearableEditText(host), new ClearableAutoCompleteTextView(host)};
		// Each field gets focus before its text. As the plain field shows below, a field without
		// focus shows no clear icon.
		for (EditText e : edits) {
			root.addView(e, 300, 60);
			e.requestFocus();
			e.setText("abc");
		}
		ClearableEditText plain = new ClearableEditText(host);
		root.addView(plain, 300, 60);
		// The root is 320 px wide exactly and each child keeps its 300x60 size, so every field's
		// right edge is at x = 300.
		root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 480);
		for (EditText e : edits) {
			tap(e, 10);
			assertEquals("abc", e.getText().toString());
			// 300 minus the right padding minus 5 lands just inside the padding edge, where the
			// icon is drawn. x = 10 is at the far left, away from it.
			tap(e, 300 - e.getPaddingRight() - 5);
			assertEquals(e.getClass().getSimpleName(), "", e.getText().toString());
		}
		// text set from code shows no icon without focus, and a disabled field keeps its text
		plain.setText("abc");
		// Index 2 of getCompoundDrawables() is the right-hand drawable, where the clear icon
		// appears.
		assertNull(plain.getCompoundDrawables()[2]);
		plain.requestFocus();
		plain.setEnabled(false);
		plain.setText("abd");
		tap(plain, 300 - plain.getPaddingRight() - 5);
		assertEquals("abd", plain.getText().toString());

		// gtEditText drops trailing zeros; gtNumberPicker picks through its dialog
		gtEditText num = new gtEditText(host);
		// With end zeros off, set text is rewritten: 12.500 becomes 12.5, and 3.00 becomes 3 with
		// the point dropped too.
		num.setShowEndZero(false);
		num.setText("12.500");
		assertEquals("12.5", num.getText().toString());
		num.setText("3.00");
		assertEquals("3", num.getText().toString());
		gtNumberPicker pick = new gtNumberPicker(host);
		pick.setMinValue(1);
		pick.setMaxValue(9);
		pick.performClick(); // still empty: the dialog opens at the least value
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		// AppHarness.find picks a NumberPicker out of the dialog's view tree to read the value it
		// opened at.
		assertEquals(1, AppHarness.find(first.getWindow().getDecorView(), NumberPicker.class).getValue());
		// Cancelling leaves the field empty, so the second open starts from the text 4 set next.
		first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		pick.setText("4");
		pick.performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The wheel moves from 4 to 7 before confirming; only the confirmed value reaches the
		// field.
		AppHarness.find(d.getWindow().getDecorView(), NumberPicker.class).setValue(7);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		assertEquals("7", pick.getText().toString());

		// address chips read "a,b,c" when view-only: no comma after the last
		BlockGroupLayout group = new BlockGroupLayout(host, Robolectric.buildAttributeSet().build());
		// A non-chip child. The loop below skips anything that is not a BlockView, so it adds
		// nothing to the text.
		group.addView(new TextView(host));
		group.setValues("a,b,c");
		group.setViewOnly(true);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof BlockView)
				sb.append(AppHarness.find(group.getChildAt(i), TextView.class).getText());
		// Only the BlockView children's texts are joined, in child order.
		assertEquals("a,b,c", sb.toString());
		// getValues keeps a comma after every value, the last included, unlike the chips shown.
		assertEquals("a,b,c,", group.getValues());

		// toolbar rows: 13 buttons at 6 a row measure as the 3 rows laid out
		GTToolBar bar = new GTToolBar(host);
		// At 6 buttons a row, 13 buttons fill rows of 6, 6 and 1.
		bar.setCategory(1);
		for (int i = 0; i < 13; i++) {
			GTToolButton b = new GTToolButton(host);
			b.setText("b" + i);
			bar.addButton(b);
		}
		// An unspecified height lets the bar report the full height of all its rows.
		bar.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int row = bar.getChildAt(0).getMeasuredHeight();
		// Three row heights, taken from the first button, plus 2 × 30 and 30 more. For example, a
		// row of 48 gives 144 + 60 + 30 = 234.
		assertEquals(3 * row + 2 * 30 + 30, bar.getMeasuredHeight());
		bar.layout(0, 0, 320, bar.getMeasuredHeight());
		// The last button (index 12) must end within the measured height, so layout agrees with
		// measure.
		assertTrue(bar.getChildAt(12).getBottom() <= bar.getMeasuredHeight());
	}
}
