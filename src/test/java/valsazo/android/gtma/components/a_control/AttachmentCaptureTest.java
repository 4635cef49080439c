/*
 * Drives the attachment capture screens under Robolectric. Each test starts the app through
 * AppHarness, reaches record 1's info page or attachment list through info and doc, and presses a
 * toolbar or screen button. The test then writes the bytes that the microphone, camera or external
 * app would have produced to the file the screen pointed them at. Results come back through
 * receiveResult or the upload helpers and are checked against the file contents that
 * AppHarness.serverField exposes under "contents". The helpers hold, tick and
 * staysPausedAcrossLeaving share the press, long-press and release sequence that the audio and
 * video screens both need, and they read each screen's recorder and player by reflection.
 */
package valsazo.android.gtma.components.a_control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valsazo.android.gtma.components.a_control.AttachmentsTest.click;
import static valsazo.android.gtma.components.a_control.ControlsTest.touch;
import static valsazo.android.gtma.AppHarness.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import valsazo.android.gtma.AppHarness;
import valsazo.android.gtma.example.ExampleInfo;
import valsazo.android.gtma.example.ExampleLab;
import valsazo.android.gtma.lib.doc.DocUtil;
import valsazo.android.gtma.lib.oacb.BaseActivity;

/** The capture side of attachments: recorders, picker and camera from the attachment list, and the recorder/viewer controls. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentCaptureTest {
	/**
	 * The recorder's file path comes from the started intent's extra, and the hold points the
	 * MediaRecorder at it. The info label then reads 5B because hold wrote the five bytes of
	 * "sound". The approved result is uploaded, and the server copy must equal the file byte for
	 * byte.
	 */
	@Test
	public void recordAudio() throws Exception {
		Application app = AppHarness.start();
		DocActivity doc = doc(app);
		click(doc, "录音");
		// The intent is only peeked, so it stays queued, and it is kept so it can be handed back
		// through receiveResult.
		Intent in = shadowOf(app).peekNextStartedActivity();
		DocTakeAudioActivity a = (DocTakeAudioActivity) AppHarness.next();
		File f = new File(in.getStringExtra(DocTakeAudioActivity.EXTRA_DOC_AUDIO_FILENAME));
		MediaRecorder r = hold(a.btnRecord, () -> a.audioManager, f);
		assertEquals(f.getPath(), shadowOf(r).getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(r).getAudioSource());
		assertEquals("松开结束录音", a.btnRecord.getText().toString());
		// tick blocks until recordTime passes 1000 ms, so the release that follows clears the
		// one-second minimum enforced further down.
		tick(() -> a.recordTime);
		touch(a.btnRecord, MotionEvent.ACTION_UP, 1);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(r).getState());
		assertEquals(View.VISIBLE, a.frmPlay.getVisibility());
		assertTrue(a.lblAudioInfo.getText().toString().startsWith("大小: 5B"));
		staysPausedAcrossLeaving(a, a.btnPlay, () -> a.audioManager, f);
		a.btnOK.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result is delivered to the list by hand, and the list then uploads the file off the
		// main thread, which is why waitFor is needed.
		shadowOf(doc).receiveResult(in, Activity.RESULT_OK, null);
		waitFor(() -> doc.listView.getAdapter().getCount() == 1);
		// The uploaded bytes are looked up by the first attachment's file id.
		assertArrayEquals(Files.readAllBytes(f.toPath()), contents().get(DocFileInfoLab.get().getDocFileInfos().get(0).getFileId()));

		// A hold released before the first second (the stand-in clock held still, so the timer can't tick) is
		// discarded; cancel returns nothing.
		click(doc, "录音");
		DocTakeAudioActivity b = (DocTakeAudioActivity) AppHarness.next();
		File g = new File(b.filename);
		// The hold and the release run together inside one block on the clock class's monitor,
		// leaving no gap in which the timer could reach a second.
		synchronized (ShadowPausedSystemClock.class) {
			hold(b.btnRecord, () -> b.audioManager, g);
			touch(b.btnRecord, MotionEvent.ACTION_UP, 1);
		}
		assertEquals("时长短于 1 秒，录音已被取消", ShadowToast.getTextOfLatestToast());
		// Discarding the take deletes the file that hold wrote, and the button returns to its idle
		// label.
		assertFalse(g.exists());
		assertEquals("按住开始录音", b.btnRecord.getText().toString());
		// Cancel finishes the screen with RESULT_CANCELED, so the list gets nothing to upload.
		b.btnCancel.performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
		assertTrue(b.isFinishing());
	}

	/**
	 * A back camera reporting 90 degrees and a QUALITY_HIGH profile are registered before the
	 * screen opens. The preview is then expected to run at 90 degrees on the screen's own
	 * SurfaceView.
	 */
	@Test
	public void recordVideo() throws Exception {
		Application app = AppHarness.start();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11));
		DocActivity doc = doc(app);
		click(doc, "摄像");
		Intent in = shadowOf(app).peekNextStartedActivity();
		DocTakeVideoActivity a = (DocTakeVideoActivity) AppHarness.next();
		File f = new File(in.getStringExtra(DocTakeVideoActivity.EXTRA_DOC_VIDEO_FILENAME));
		MediaRecorder r = hold(a.btnRecord, () -> a.videoManager, f);
		// The camera is taken from the recorder's shadow, so the checks below apply to the same
		// Camera the screen handed to the recorder.
		Camera c = shadowOf(r).getCamera();
		assertTrue(shadowOf(c).isPreviewing());
		assertEquals(90, shadowOf(c).getDisplayOrientation());
		assertEquals(a.surfaceView.getHolder(), shadowOf(c).getPreviewDisplay());
		assertEquals(MediaRecorder.VideoSource.CAMERA, shadowOf(r).getVideoSource());
		assertEquals(f.getPath(), shadowOf(r).getOutputPath());
		tick(() -> a.recordTime);
		touch(a.btnRecord, MotionEvent.ACTION_UP, 1);
		// Releasing the button must free the camera as well as the recorder.
		assertTrue(shadowOf(c).isReleased());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(r).getState());
		assertTrue(a.lblVideoInfo.getText().toString().startsWith("大小: 5B"));
		staysPausedAcrossLeaving(a, a.btnPlay, () -> a.videoManager, f);
		a.btnOK.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		shadowOf(doc).receiveResult(in, Activity.RESULT_OK, null);
		waitFor(() -> doc.listView.getAdapter().getCount() == 1);
		// This test checks only the name; recordAudio already covers byte equality of the upload.
		assertEquals(f.getName(), DocFileInfoLab.get().getDocFileInfos().get(0).getFileName());
	}

	/**
	 * Photo capture goes to an external camera app, so the intent must carry a uri under the app's
	 * fileProvider authority, and the test writes the JPEG through that uri. The upload must be
	 * under 300 KB yet still 1200 pixels high, and it must equal the local file afterwards, so the
	 * file on disk itself was rewritten smaller.
	 */
	@Test
	public void takePhoto() throws Exception {
		Application app = AppHarness.start();
		DocActivity doc = doc(app);
		click(doc, "拍照");
		Intent cam = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(app.getPackageName() + ".fileProvider", out.getAuthority());
		// The camera app writes a large photo through the uri it was given.
		Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		// The 1600x1200 bitmap gets every fourth pixel in both directions from a Random seeded
		// with 1. This noise keeps the quality-100 JPEG above 300 KB, and the fixed seed makes its
		// size the same on every run.
		Random rnd = new Random(1);
		for (int y = 0; y < 1200; y += 4)
			for (int x = 0; x < 1600; x += 4) photo.setPixel(x, y, rnd.nextInt());
		try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, o);
		}
		// The photo lands in the group's root folder under the uri's last path segment, which is
		// how the test finds it on disk.
		File taken = new File(DocFileInfoLab.get().getRootGrp(), out.getLastPathSegment());
		assertTrue(taken.length() > 300 * 1024);
		shadowOf(doc).receiveResult(cam, Activity.RESULT_OK, null);
		waitFor(() -> doc.listView.getAdapter().getCount() == 1);
		byte[] up = contents().get(DocFileInfoLab.get().getDocFileInfos().get(0).getFileId());
		assertTrue(up.length < 300 * 1024);
		assertArrayEquals(Files.readAllBytes(taken.toPath()), up);
		assertEquals(1200, BitmapFactory.decodeByteArray(up, 0, up.length).getHeight());
	}

	/**
	 * Seven files are written under external storage, each containing its own path. The picker
	 * must count one camera image, one music file, two Word files (.docx and .doc) and one PDF,
	 * and the one PDF it lists is Download/c.pdf rather than Other/x.pdf.
	 */
	@Test
	public void pickFiles() throws Exception {
		Application app = AppHarness.start();
		File ext = Environment.getExternalStorageDirectory();
		for (String n : new String[]{"DCIM/Camera/IMG_2.jpg", "DCIM/.thumbnails/t.jpg", "Download/a.docx", "Download/b.doc", "Download/c.pdf",
				"Music/song.mp3", "Other/x.pdf"}) {
			File f = new File(ext, n);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), n.getBytes());
		}
		DocActivity doc = doc(app);
		click(doc, "文件");
		DocPickActivity p = (DocPickActivity) AppHarness.next();
		assertEquals("Camera  (共 1 张)", p.cbxImage.getSelectedItem().toString());
		assertEquals(1, p.grdImage.getAdapter().getCount());
		p.lblAudio.performClick();
		AppHarness.idle();
		// After the audio tab is chosen, its entry is read from cbxDocument, so the audio and
		// document tabs share that spinner.
		assertEquals("Music  (共 1 个)", p.cbxDocument.getSelectedItem().toString());
		p.lblDocument.performClick();
		AppHarness.idle();
		assertEquals("[WORD 文档  (共 2 个), PDF 文档  (共 1 个)]", p.docPickDirItems.toString());
		// Index 1 is the PDF entry, following the order asserted just above.
		p.cbxDocument.setSelection(1);
		AppHarness.idle();
		assertEquals(1, p.lstDocument.getAdapter().getCount());
		// Back to this tab from another: the spinner shows the entry whose files are listed.
		p.lblImage.performClick();
		AppHarness.idle();
		p.lblDocument.performClick();
		AppHarness.idle();
		assertEquals("WORD 文档  (共 2 个)", p.cbxDocument.getSelectedItem().toString());
		assertEquals(2, p.lstDocument.getAdapter().getCount());
		p.cbxDocument.setSelection(1);
		AppHarness.idle();
		View row = p.lstDocument.getAdapter().getView(0, null, p.lstDocument);
		assertEquals("c.pdf", ((TextView) row.findViewById(p.getLibRes().getTextFilenameDocPickActivityResId())).getText().toString());
		// Clicking the row selects it, and the OK button's label counts the selection, here 1.
		row.performClick();
		assertEquals("上传(1)", p.btnOK.getText().toString());
		p.btnOK.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		Intent res = shadowOf(p).getResultIntent();
		// The result carries parallel path and name lists plus an image flag. The flag is false
		// for a document, and the default of true in getBooleanExtra makes the check fail if the
		// extra is missing.
		assertEquals("[" + new File(ext, "Download/c.pdf") + "]", res.getStringArrayListExtra(DocPickActivity.EXTRA_DOC_PICK_PATHLIST).toString());
		assertEquals("[c.pdf]", res.getStringArrayListExtra(DocPickActivity.EXTRA_DOC_PICK_FILELIST).toString());
		assertFalse(res.getBooleanExtra(DocPickActivity.EXTRA_DOC_PICK_IMAGE, true));
	}

	/** The two controls no screen uses yet, on a record's info page: an audio attachment recorded twice, a record's images viewed. */
	@Test
	public void recorderAndImageViewer() throws Exception {
		Application app = AppHarness.start();
		BaseActivity a = (BaseActivity) info(app);
		// rec1 takes the recordings and rec2 the photos, so the recorder's single attachment and
		// the viewer's two thumbnails are counted in separate groups.
		ExampleInfo rec1 = ExampleLab.get().getInfos().get(0), rec2 = ExampleLab.get().getInfos().get(1);
		DocFileInfoLab lab = DocFileInfoLab.get();
		lab.setDoc(rec2); // record 2 gets two photos, as the attachment list would upload them
		// The two JPEGs are 40x30 and 20x60, so the image on show can be identified by its
		// intrinsic height: 30 for the first, 60 for the second.
		byte[][] jpg = {jpeg(40, 30), jpeg(20, 60)};
		for (int i = 0; i < 2; i++) {
			Files.write(new File(lab.getRootGrp(), "p" + i + ".jpg").toPath(), jpg[i]);
			lab.uploadDocFile(a, "p" + i + ".jpg", null);
			// n copies i into an effectively final local for the lambda, and each upload must land
			// before the next one starts.
			int n = i + 1;
			waitFor(() -> lab.getDocFileInfos().size() == n);
		}

		GTDocAudioRecorder r = new GTDocAudioRecorder(a);
		r.setBaseActivity(a);
		// No audio exists yet for memo.aac on rec1, so the play button starts invisible.
		r.setAudioFile(rec1, "memo.aac");
		assertEquals(View.INVISIBLE, r.playButton.getVisibility());
		// The recorder writes to new.aac in the group root, and the test fills that file with each
		// take's bytes.
		File tmp = new File(lab.getRootGrp(), "new.aac");
		for (int take = 1; take <= 2; take++) {
			r.recordButton.performClick();
			assertEquals("开始录音！", ShadowToast.getTextOfLatestToast());
			MediaRecorder m = ReflectionHelpers.getField(r.audioManager, "recorder");
			assertEquals(tmp.getPath(), shadowOf(m).getOutputPath());
			byte[] sound = ("take " + take).getBytes();
			Files.write(tmp.toPath(), sound);
			// Sleeping 1.1 s pushes the take past the one-second minimum before the second click
			// stops it.
			Thread.sleep(1100);
			r.recordButton.performClick();
			// After each take there must be exactly one attachment named memo.aac whose server
			// bytes are the latest take. The second recording therefore replaces the first instead
			// of adding a file, and rec1's attachment count stays at 1.
			waitFor(() -> lab.getDocFileInfos().size() == 1 && java.util.Arrays.equals(sound, contents().get(lab.getDocFileInfos().get(0).getFileId())));
			assertEquals("memo.aac", lab.getDocFileInfos().get(0).getFileName());
		}
		assertEquals(1, rec1.getFJS());

		GTDocImageViewer v = new GTDocImageViewer(a);
		v.loadimage(rec2);
		// The first image shown is p0, so its height must be 30.
		waitFor(() -> v.bigImage.getDrawable() != null);
		assertEquals(30, v.bigImage.getDrawable().getIntrinsicHeight());
		assertEquals(View.VISIBLE, v.thumbList.getVisibility());
		assertEquals(2, v.thumbList.getAdapter().getCount());
		// Row 0's view is built only for its side effects and then discarded.
		v.thumbList.getAdapter().getView(0, null, v.thumbList);
		v.thumbList.performItemClick(v.thumbList.getAdapter().getView(1, null, v.thumbList), 1, 0);
		// The thumbnail and the big image each download the file; the tap waits for both, so no rewrite is under way.
		Map<?, ?> pending = ReflectionHelpers.getField(v.downloadThread, "pendingParams");
		// The map is read once by reflection and is the same object the download thread empties,
		// so the lambda sees it empty once both downloads have finished.
		waitFor(() -> v.bigImage.getDrawable().getIntrinsicHeight() == 60 && pending.isEmpty());
		// Tapped, it goes to an image viewer, as on a device (a file uri leaving the app crashes it there).
		ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
		try {
			v.bigImage.performClick();
		} finally {
			// The finally block switches the file-uri check off again even if the click throws.
			ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
		}
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The viewer intent's data must read back through the content resolver as jpg[1], the
		// image selected last.
		try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
			assertArrayEquals(jpg[1], in.readAllBytes());
		}
		v.clear();
	}

	/** DocFileUtil has no screen that starts it; its helpers, with the info page as host: two recordings join the record's group, and its list shows them. */
	@Test
	public void docFileUtilHelpers() throws Exception {
		Application app = AppHarness.start();
		BaseActivity a = (BaseActivity) info(app);
		DocFileUtil u = new DocFileUtil();
		// getFJ loads record 1's attachments into doc_list, and the callback does nothing; the
		// record starts with no attachments.
		u.getFJ(a, ExampleLab.get().getInfos().get(0), i -> { });
		assertEquals(0, u.doc_list.size());
		for (int take = 1; take <= 2; take++) {
			u.audio(a);
			Intent in = shadowOf(app).getNextStartedActivity();
			assertEquals(DocTakeAudioActivity.class.getName(), in.getComponent().getClassName());
			// Each take writes take zero bytes (1, then 2) to the file named in the intent, so the
			// two uploads differ.
			Files.write(new File(in.getStringExtra(DocTakeAudioActivity.EXTRA_DOC_AUDIO_FILENAME)).toPath(), new byte[take]);
			// audio_callback is called directly, as it would be after the recorder screen returns,
			// and it uploads the file; doc_list grows by one per take.
			u.audio_callback(a, i -> { });
			int n = take;
			waitFor(() -> u.doc_list.size() == n);
		}
		Map<Integer, com.google.gson.JsonArray> groups = AppHarness.serverField("docGroups");
		// The server group for the util's DOCGRPID must hold both entries. The id is cast to int
		// to match the map's Integer keys.
		assertEquals(2, groups.get((int) u.DOCGRPID).size());
		// Its list screen shows each row's name.
		DocFileUtil list = AppHarness.launch(DocFileUtil.class, null);
		View row = list.listView.getAdapter().getView(0, null, list.listView);
		assertEquals(u.doc_list.get(0).getFileName(), ((TextView) row.findViewById(list.getLibRes().getTextViewNameDocActivityResId())).getText().toString());
	}

	/**
	 * Encodes a blank w by h bitmap as a JPEG at quality 90. Callers use only its dimensions and
	 * bytes.
	 */
	static byte[] jpeg(int w, int h) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		return o.toByteArray();
	}

	/** Presses btn, long-presses it (the recorder starts) and writes what the recorder would to f; returns the recorder. */
	private static MediaRecorder hold(View btn, java.util.function.Supplier<Object> manager, File f) throws Exception {
		// The press comes before the long click, as it would from a finger. The five bytes of
		// "sound" make the size labels read 5B.
		touch(btn, MotionEvent.ACTION_DOWN, 1);
		btn.performLongClick();
		Files.write(f.toPath(), "sound".getBytes());
		// The manager is a supplier so that the screen's field is read only after the long click
		// has started recording. The MediaRecorder is then taken from that manager's field named
		// recorder.
		return ReflectionHelpers.getField(manager.get(), "recorder");
	}

	/** Waits for the recorder's timer to pass its first second. */
	private static void tick(java.util.function.LongSupplier recordTime) throws InterruptedException {
		// Polls in steps of at least 1 ms for no more than 20000 iterations, so it waits at least
		// 20 s. If recordTime never reaches 1000 it returns anyway, and the caller's asserts fail
		// instead of the test hanging.
		for (int i = 0; i < 20000 && recordTime.getAsLong() < 1000; i++) Thread.sleep(1);
	}

	/** Played and paused, the screen left and shown again: it stays paused. */
	private static void staysPausedAcrossLeaving(Activity a, TextView btnPlay, java.util.function.Supplier<Object> manager, File f) {
		// MediaInfo(5000, 0) gives f's path a 5000 ms duration with no preparation delay, so
		// ShadowMediaPlayer can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The first click plays and the second pauses. After leaving and returning, the player
		// must still be stopped and the button must read 继续.
		btnPlay.performClick();
		btnPlay.performClick();
		leaveAndReturn(a);
		assertFalse(ReflectionHelpers.<MediaPlayer>getField(manager.get(), "player").isPlaying());
		assertEquals("继续", btnPlay.getText().toString());
	}

	/** The screen left for another app and shown again. */
	static void leaveAndReturn(Activity a) {
		Instrumentation i = InstrumentationRegistry.getInstrumentation();
		// Pause followed by resume through Instrumentation runs the screen's pause and resume
		// callbacks without stopping it, and idle then lets any posted work run.
		i.callActivityOnPause(a);
		i.callActivityOnResume(a);
		AppHarness.idle();
	}

	static Map<Integer, byte[]> contents() {
		// Returns the server's stored bytes keyed by file id. Reads made later through this same
		// map see uploads and deletions that happened after it was fetched.
		return AppHarness.serverField("contents");
	}

	/** Record 1's info page, reached from the module's test launcher alone. */
	static Activity info(Application app) throws Exception {
		Activity a = AppHarness.launchExample();
		for (int i = 0; i < 2; i++) { // the module, then record 1 (awaiting TEST at its first step)
			ListView l = AppHarness.find(a.getWindow().getDecorView(), ListView.class);
			// Each pass taps the first row of the current screen's ListView and moves on to the
			// activity that tap starts.
			l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
			a = AppHarness.next();
		}
		return a;
	}

	/** Its attachment list (with WPS Office installed, which DocUtil requires). */
	static DocActivity doc(Application app) throws Exception {
		PackageInfo wps = new PackageInfo();
		wps.packageName = DocUtil.WPS_OFFICE_PACKAGE_NAME;
		wps.versionCode = 136;
		shadowOf(app.getPackageManager()).installPackage(wps);
		// The attachment button on record 1's info page opens the DocActivity that next returns.
		click(info(app), "附件");
		return (DocActivity) AppHarness.next();
	}
}
