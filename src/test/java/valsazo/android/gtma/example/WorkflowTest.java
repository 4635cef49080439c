package valsazo.android.gtma.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import valsazo.android.gtma.AppHarness;
import valsazo.android.gtma.components.a_control.GTToolBar;
import valsazo.android.gtma.components.a_control.WFSelectDialog;
import valsazo.android.gtma.components.a_control.WFTracelogActivity;
import valsazo.android.gtma.components.a_control.WorkFlowProc;
import valsazo.android.gtma.lib.base.BaseInfoActivity;
import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.oacb.ILibRes;

import static org.robolectric.Shadows.shadowOf;

/** The workflow actions of the info page through WFSelectDialog, checked against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowTest {
	static ExampleInfoFragment fragment(Activity a) {
		return ReflectionHelpers.getField(a, a instanceof ExampleQueryInfoActivity ? "infoFragment" : "curFragment");
	}

	static void tool(Activity a, String gtId) {
		AppHarness.find(fragment(a).getView(), GTToolBar.class).GetGtButton(gtId).performClick();
		AppHarness.idle();
	}

	/** The last dialog shown that is still open, leaving out the progress dialogs of service calls. */
	static AlertDialog dialog() {
		AlertDialog last = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) last = (AlertDialog) d;
		return last;
	}

	static ILibRes res(Activity a) {
		return ((BaseActivity) a).getLibRes();
	}

	/** Ticks the check box of the dialog's user row. */
	static void tick(Activity a, int row) {
		ListView users = (ListView) dialog().findViewById(res(a).getListNextUsersWorkflowSelectDialogResId());
		users.getAdapter().getView(row, null, users).findViewById(res(a).getCheckBoxUserWorkflowSelectDialogResId()).performClick();
	}

	static String title() {
		return String.valueOf(shadowOf(dialog()).getTitle());
	}

	static boolean okEnabled() {
		return dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled();
	}

	static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
	}

	static String text2(Activity a) {
		return ((TextView) fragment(a).getView().findViewById(android.R.id.text2)).getText().toString();
	}

	/** Opens the list and taps its toolbar's new-record button: the info page it starts, not yet built. */
	static Intent newRecord() throws Exception {
		ListScreenTest.openList(null).getToolbar().GetGtButton("sys_new").performClick();
		AppHarness.idle();
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** The info page of the record, loaded afresh from the stand-in (GetInfobyKey). */
	static Activity open(Intent page, String key) {
		ReflectionHelpers.setStaticField(ExampleLab.class, "lab", null);
		ExampleLab.get().addPage(new Gson().fromJson("{Infos:[],CanDeliver:true,CanDispatch:true}",
				new TypeToken<valsazo.android.gtma.lib.base.InfoList<ExampleInfo>>() {}.getType()));
		return AppHarness.launch(ExampleInfoActivity.class, new Intent(page)
				.putExtra(BaseInfoActivity.EXTRA_INFO_ACTION, BaseInfoActivity.ACTION_VIEW_KEY).putExtra("gtma.info.key", key));
	}

	@Test
	public void submitReturnSubmitExDeliverPullbackDispatchAndTrace() throws Exception {
		Intent page = newRecord(); // a new record, saved and submitted from its info page
		Activity a = AppHarness.next();
		fragment(a).editTitle.setText("流程测试");
		tool(a, "sys_wf_submit");
		String key = fragment(a).getInfo().key();
		assertEquals("请选择提交事务和待处理人", title());
		Spinner steps = (Spinner) dialog().findViewById(res(a).getSpinnerNextWPWorkflowSelectDialogResId());
		assertEquals("0002  -  审核", steps.getSelectedItem().toString());
		assertFalse(okEnabled());
		tick(a, 1); // the group 领导组: LEADER and TEST
		assertTrue(okEnabled());
		// an opinion template, then a new one added to the list
		Spinner templates = (Spinner) dialog().findViewById(res(a).getSpinnerCyyjWorkflowSelectDialogResId());
		assertEquals("请审核", templates.getItemAtPosition(2));
		EditText opinion = (EditText) dialog().findViewById(res(a).getEditViewClyjWorkflowSelectDialogResId());
		opinion.setText("请尽快审核");
		dialog().findViewById(res(a).getImageAddCyyjWorkflowSelectDialogResId()).performClick();
		AppHarness.idle();
		assertEquals("常用意见已添加", ShadowToast.getTextOfLatestToast());
		assertEquals("请尽快审核", templates.getItemAtPosition(templates.getCount() - 1));
		AppHarness.screen(a);
		ok();
		assertEquals("流程提交成功！\n下一步骤:审核\n待处理人:部门领导,测试用户", ShadowToast.getTextOfLatestToast());
		assertTrue(text2(a), text2(a).endsWith("审核")); // still TEST's: kept on screen

		// return to the writer (preselected), who opens it by workflow: the return notice, then read
		tool(a, "sys_wf_return");
		assertTrue(okEnabled());
		((EditText) dialog().findViewById(res(a).getEditViewClyjWorkflowSelectDialogResId())).setText("金额不对");
		ok();
		assertTrue(text2(a).endsWith("填写"));
		ExampleInfo info = (ExampleInfo) fragment(a).getInfo();
		ReflectionHelpers.setStaticField(ExampleLab.class, "lab", null);
		a = AppHarness.launch(ExampleInfoActivity.class, new Intent(page).putExtra(BaseInfoActivity.EXTRA_INFO_ACTION,
				BaseInfoActivity.ACTION_VIEW_WF).putExtra("gtma.info.wfid", info.getWFID()).putExtra("gtma.info.wfinst", info.getWFINST()));
		AppHarness.screen(a);
		assertEquals("流程退回", title());
		open(page, key);
		assertEquals("Y", ExampleLab.get().getInfoByKey(key).getWFREAD());

		// submit with the choice of step, then deliver to exactly one other user
		a = open(page, key);
		tool(a, "sys_wf_submitex");
		tick(a, 1);
		ok();
		assertTrue(text2(a).endsWith("审核"));
		tool(a, "sys_wf_deliver");
		tick(a, 0); // AUDIT, besides LEADER of the group
		tick(a, 1);
		assertFalse(okEnabled());
		tick(a, 1);
		assertTrue(okEnabled());
		ok();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("流程转交成功！"));
		assertTrue(a.isFinishing());

		// the sender pulls it back, then dispatches it to the end (no awaiter needed there)
		a = open(page, key);
		assertTrue(text2(a).endsWith("审核"));
		tool(a, "sys_wf_pullback");
		assertEquals("流程撤回成功！", ShadowToast.getTextOfLatestToast());
		tool(a, "sys_wf_dispatch");
		steps = (Spinner) dialog().findViewById(res(a).getSpinnerNextWPWorkflowSelectDialogResId());
		assertEquals("0002  -  审核", steps.getSelectedItem().toString());
		steps.setSelection(2);
		AppHarness.screen(a);
		AppHarness.idle();
		assertTrue(okEnabled());
		ok();
		assertTrue(a.isFinishing());

		a = open(page, key);
		assertTrue(text2(a).endsWith("结束"));
		tool(a, "sys_wf_tracelog");
		Activity trace = AppHarness.next();
		assertTrue(trace instanceof WFTracelogActivity);
		AppHarness.screen(trace);
		// 填写, 审核 (submitted), 填写 (returned), 审核 (submitEx), 审核 (delivered), 审核 (pulled back), 结束
		assertEquals(7, AppHarness.find(trace.getWindow().getDecorView(), ListView.class).getAdapter().getCount());
	}

	/** OK: with users chosen, (!MustSign || opinion) && (WFDeliver => exactly one); with none, (!MustSign || opinion) && (countersign || ZZZZ). */
	@Test
	public void okButtonRules() throws Exception {
		AppHarness.start();
		FragmentActivity a = AppHarness.launchExample();
		String u = "{UserId:'A',UserName:'甲',WFUserType:'U',Default:true},{UserId:'B',UserName:'乙',WFUserType:'U'}";
		ArrayList<WorkFlowProc> procs = new Gson().fromJson("[{WPID:'0002',WPNAME:'审核',MustSign:true,WFUsers:[" + u + "]},"
				+ "{WPID:'ZZZZ',WPNAME:'结束',MustSign:true,WFUsers:[]},{WPID:'0003',WPNAME:'复核',WFUsers:[{UserId:'C',UserName:'丙',WFUserType:'U'}]}]",
				new TypeToken<ArrayList<WorkFlowProc>>() {}.getType());
		WFSelectDialog.get(res(a), "WFSubmit", procs, "N_EXAMPLE", 100990001, "EXAMPLE", 1, "0001", "", false).show(a.getSupportFragmentManager(), "s");
		AppHarness.idle();
		EditText opinion = (EditText) dialog().findViewById(res(a).getEditViewClyjWorkflowSelectDialogResId());
		Spinner steps = (Spinner) dialog().findViewById(res(a).getSpinnerNextWPWorkflowSelectDialogResId());
		assertFalse(okEnabled()); // must sign, no opinion
		opinion.setText("同意");
		assertTrue(okEnabled());
		tick(a, 1); // two chosen: fine outside delivery
		assertTrue(okEnabled());
		steps.setSelection(1);
		AppHarness.screen(a);
		assertTrue(okEnabled()); // nobody, but the end, signed
		opinion.setText("");
		assertFalse(okEnabled());
		steps.setSelection(2);
		AppHarness.screen(a);
		assertFalse(okEnabled()); // nobody for a step that needs someone
		tick(a, 0);
		assertTrue(okEnabled());

		procs = new Gson().fromJson("[{WPID:'0002',WPNAME:'审核',WFUsers:[" + u + "]}]", new TypeToken<ArrayList<WorkFlowProc>>() {}.getType());
		WFSelectDialog.get(res(a), "WFDeliver", procs, "N_EXAMPLE", 100990001, "EXAMPLE", 1, "0002", "", true).show(a.getSupportFragmentManager(), "d");
		AppHarness.idle();
		assertTrue(okEnabled());
		tick(a, 1);
		assertFalse(okEnabled()); // delivery goes to exactly one
		tick(a, 0);
		tick(a, 1);
		assertTrue(okEnabled()); // nobody, but a countersign

		// a group holding A, then A on its own, is one person to deliver to
		procs = new Gson().fromJson("[{WPID:'0002',WPNAME:'审核',WFUsers:[{UserId:'G',UserName:'组',WFUserType:'G',WFUsers:[{UserId:'A',UserName:'甲',WFUserType:'U'}]},"
				+ "{UserId:'A',UserName:'甲',WFUserType:'U'}]}]", new TypeToken<ArrayList<WorkFlowProc>>() {}.getType());
		WFSelectDialog.get(res(a), "WFDeliver", procs, "N_EXAMPLE", 100990001, "EXAMPLE", 1, "0002", "", false).show(a.getSupportFragmentManager(), "g");
		AppHarness.idle();
		tick(a, 0);
		tick(a, 1);
		assertTrue(okEnabled());

		// an opinion typed before the common opinions arrive is kept
		WFSelectDialog.get(res(a), "WFSubmit", procs, "N_EXAMPLE", 100990001, "EXAMPLE", 1, "0001", "", false).show(a.getSupportFragmentManager(), "o");
		a.getSupportFragmentManager().executePendingTransactions();
		opinion = (EditText) dialog().findViewById(res(a).getEditViewClyjWorkflowSelectDialogResId());
		opinion.setText("同意");
		AppHarness.idle();
		assertEquals("同意", opinion.getText().toString());
	}
}
