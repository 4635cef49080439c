/*
 * Exercises a record's attachment list end to end under Robolectric. It reuses
 * AttachmentCaptureTest's doc, info, contents and leaveAndReturn, and reads the server's group
 * lists, file contents and records through AppHarness.serverField. One test adds a picked photo,
 * reopens it without a local copy, rotates it and deletes it, checking list and server after each
 * step. The other checks in a Word file changed and saved by an outside editor. click and button
 * find a shown GTToolButton by its label, and AttachmentCaptureTest uses click as well.
 */
package valsazo.android.gtma.components.a_control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import valsazo.android.gtma.AppHarness;
import valsazo.android.gtma.LibResFactory;
import valsazo.android.gtma.lib.doc.DocFileInfo;
import valsazo.android.gtma.lib.doc.DocUtil;
import valsazo.android.gtma.lib.oacb.ILibRes;

/** A record's attachments, from its info page, against the stand-in's file store. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {
	/**
	 * One photo goes through add, view, edit and delete. After each step the test checks the list
	 * and the server: the group entry, the stored bytes, the record's DOCGRPID and FJS count, and
	 * finally the FJS of server record "1".
	 */
	@Test
	public void addViewEditDelete() throws Exception {
		Application app = AppHarness.start();
		DocActivity doc = AttachmentCaptureTest.doc(app);
		ListView list = doc.listView;
		assertEquals(0, list.getAdapter().getCount());

		click(doc, "文件");
		Intent pick = shadowOf(doc).getNextStartedActivity();
		assertEquals(DocPickActivity.class.getName(), pick.getComponent().getClassName());
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), AttachmentCaptureTest.jpeg(40, 20));
		ArrayList<String> paths = new ArrayList<>(), names = new ArrayList<>();
		paths.add(photo.getPath());
		names.add(photo.getName());
		// The picker screen is not run. Its result is supplied directly as a path list, a name
		// list and the image flag.
		shadowOf(doc).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("gtma.doc.pick.pathlist", paths)
				.putStringArrayListExtra("gtma.doc.pick.filelist", names).putExtra("gtma.doc.pick.image", true));
		// Both maps are fetched once and read again after later steps, which relies on them
		// reflecting later uploads, edits and deletions.
		Map<Integer, JsonArray> groups = AppHarness.serverField("docGroups");
		Map<Integer, byte[]> contents = AttachmentCaptureTest.contents();
		AppHarness.waitFor(() -> list.getAdapter().getCount() == 1);
		// The ids are read only after the wait, once the upload has shown in the list.
		int group = DocFileInfoLab.get().getGrpId(), fileId = DocFileInfoLab.get().getDocFileInfos().get(0).getFileId();
		assertEquals("IMG_1.jpg", groups.get(group).get(0).getAsJsonObject().get("FileName").getAsString());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), contents.get(fileId));
		assertEquals(group, DocFileInfoLab.get().getDoc().getDOCGRPID());
		assertEquals(1, DocFileInfoLab.get().getDoc().getFJS());
		// Reopened from the server, the record shows its attachment.
		Activity again = AttachmentCaptureTest.info(app);
		// The sys_doc_attach toolbar button on the newly opened page must show the number 1.
		assertEquals(1, AppHarness.find(again.getWindow().getDecorView(), GTToolBar.class).GetGtButton("sys_doc_attach").getNum());

		// Opened where no local copy is kept: downloaded, then shown read-only.
		File local = new File(DocFileInfoLab.get().getRootGrp() + "IMG_1.jpg");
		// The root group string is joined to the name with no separator. Since delete succeeds,
		// getRootGrp must already end with one, and deleting the file forces a download.
		assertTrue(local.delete());
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		// The viewer starts only once the download is done, so the test waits for a started
		// activity before taking it.
		AppHarness.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertTrue(view.getBooleanExtra("gtma.doc.image.edit.readonly", false));
		// By this point the local copy exists again and matches the server's bytes.
		assertArrayEquals(contents.get(fileId), Files.readAllBytes(local.toPath()));
		shadowOf(doc).receiveResult(view, Activity.RESULT_CANCELED, null);

		// Edited (turned right) and checked in.
		ILibRes res = LibResFactory.getLibRes();
		// The row view built earlier is reused, and its edit icon opens the image editor.
		row.findViewById(res.getImageEditDocActivityResId()).performClick();
		Intent edit = shadowOf(app).peekNextStartedActivity();
		Activity editor = AppHarness.next();
		// The buttons are clip, rotate right, done in the clip view and done in the options view.
		// A 40x20 image turned a quarter turn becomes 20 wide and 40 high, which is what the two
		// checks below expect.
		for (int id : new int[]{res.getButtonClipDocImageEditActivityOptionResId(), res.getButtonRotateRightDocImageEditActivityClipResId(),
				res.getButtonDoneDocImageEditActivityClipResId(), res.getButtonDoneDocImageEditActivityOptionResId()})
			editor.findViewById(id).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(doc).receiveResult(edit, shadowOf(editor).getResultCode(), null);
		// The edited image is uploaded off the main thread, so the test waits until the server
		// bytes decode 20 pixels wide.
		AppHarness.waitFor(() -> BitmapFactory.decodeByteArray(contents.get(fileId), 0, contents.get(fileId).length).getWidth() == 20);
		assertEquals(40, BitmapFactory.decodeByteArray(contents.get(fileId), 0, contents.get(fileId).length).getHeight());

		// Deleted after confirming.
		row.findViewById(res.getImageDeleteDocActivityResId()).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the delete empties the list, the server group and the stored bytes, and sets
		// FJS to 0 both locally and on the server record keyed "1".
		AppHarness.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, groups.get(group).size());
		assertFalse(contents.containsKey(fileId));
		assertEquals(0, DocFileInfoLab.get().getDoc().getFJS());
		assertEquals(0, AppHarness.<Map<String, JsonObject>>serverField("records").get("1").get("FJS").getAsInt());
	}

	/** A Word document opened for editing in WPS Office, which saves it: back on the list, the new version is checked in. */
	@Test
	public void editOfficeDocument() throws Exception {
		// The outside editor is played by an activity registered under the WPS package for VIEW on
		// the file's MIME type. The test writes through the uri it is handed and then sends the
		// save broadcast with SavePath.
		Application app = AppHarness.start();
		DocActivity doc = AttachmentCaptureTest.doc(app);
		File docx = new File(Environment.getExternalStorageDirectory(), "Download/a.docx");
		docx.getParentFile().mkdirs();
		Files.write(docx.toPath(), "first".getBytes());
		click(doc, "文件");
		Intent pick = shadowOf(doc).getNextStartedActivity();
		shadowOf(doc).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("gtma.doc.pick.pathlist", new ArrayList<>(List.of(docx.getPath())))
				.putStringArrayListExtra("gtma.doc.pick.filelist", new ArrayList<>(List.of(docx.getName()))));
		AppHarness.waitFor(() -> doc.listView.getAdapter().getCount() == 1);
		DocFileInfo info = DocFileInfoLab.get().getDocFileInfos().get(0);
		// WPS Office opens Word documents.
		ComponentName wps = new ComponentName(DocUtil.WPS_OFFICE_PACKAGE_NAME, DocUtil.WPS_OFFICE_PACKAGE_NAME + ".Editor");
		IntentFilter opens = new IntentFilter(Intent.ACTION_VIEW);
		opens.addCategory(Intent.CATEGORY_DEFAULT);
		// The filter's data type is the attachment's own MIME type, so the edit intent resolves to
		// this activity.
		opens.addDataType(info.getMIMEType());
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(wps);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(wps, opens);

		// Opened for editing, changed and saved there (WPS says where), then back to the list.
		View row = doc.listView.getAdapter().getView(0, null, doc.listView);
		row.findViewById(LibResFactory.getLibRes().getImageEditDocActivityResId()).performClick();
		// The started intent carries the view intent in EXTRA_INTENT, and that intent's data uri
		// is where the new content is written.
		Intent open = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		try (OutputStream o = app.getContentResolver().openOutputStream(open.getData())) {
			o.write("second".getBytes());
		}
		// SavePath uses the same root-plus-name path that the list keeps locally.
		app.sendBroadcast(new Intent("cn.wps.moffice.file.save").putExtra("SavePath", DocFileInfoLab.get().getRootGrp() + info.getFileName()));
		AppHarness.idle();
		// Only after leaving and returning to the list does the upload question appear, so the
		// change is noticed on return.
		AttachmentCaptureTest.leaveAndReturn(doc);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("文档内容已修改，上传新版本吗?", shadowOf(ask).getMessage().toString());
		// Accepting uploads the file, and the server's bytes under the same file id become
		// "second".
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.waitFor(() -> Arrays.equals("second".getBytes(), AttachmentCaptureTest.contents().get(info.getFileId())));
	}

	/** Clicks the toolbar button labelled text. */
	static void click(Activity a, String text) {
		// Searches from the decor view, then idles so work posted by the click runs before the
		// caller's checks.
		GTToolButton b = button(a.getWindow().getDecorView(), text);
		b.performClick();
		AppHarness.idle();
	}

	/**
	 * Depth-first search that returns the first shown GTToolButton whose TextView, as found by
	 * AppHarness.find, reads text, or null. If click gets a null back, performClick throws.
	 */
	private static GTToolButton button(View v, String text) {
		if (v instanceof GTToolButton && v.isShown() && AppHarness.find(v, TextView.class).getText().toString().equals(text))
			return (GTToolButton) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GTToolButton b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) return b;
			}
		return null;
	}
}
