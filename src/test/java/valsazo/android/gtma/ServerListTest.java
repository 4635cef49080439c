/*
 * Walks the server list reached from the login screen. The test accepts the privacy dialog and
 * adds servers from QR codes, both from a gallery image and from a camera result. It then deletes
 * one in edit mode, sets the default by a tap, and gets a server back in switch mode. Media plays
 * the gallery's MediaStore so an image id resolves to a file path, png draws the QR code stored at
 * that path, and rows reads the list back as text. Native graphics mode lets the bitmaps be drawn
 * and decoded.
 */
package valsazo.android.gtma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import valsazo.android.gtma.components.a_control.GTToolBar;
import valsazo.android.gtma.lib.bar.BarcodeCaptureActivity;
import valsazo.android.gtma.lib.oacb.ServerInfo;

/** The server list reached from the login screen; servers come from QR codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerListTest {
	/** The gallery's MediaStore: row 7 is the picked image. */
	public static class Media extends ContentProvider {
		/**
		 * Set before each pick so the next query for row 7 returns the PNG just written. It is
		 * static because Robolectric, not the test, creates the provider instance.
		 */
		public static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Only args[0] is read, so a query without selection arguments throws. An id other than
		 * "7" gives an empty cursor with the requested columns.
		 */
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			if (args[0].equals("7")) c.addRow(new Object[]{path});
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** A PNG of the text as QR code (or blank when text is null), written to a file. */
	public static String png(String text) throws Exception {
		// The image is a 300 by 300 white square, and each set QR module is painted as one black
		// pixel. With null text it stays blank, so no code can be found in it.
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffffffff);
		if (text != null) {
			// Level Q: at the default level zxing finds no code in the flawless images of some ports' addresses.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
					java.util.Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q));
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++) if (m.get(x, y)) b.setPixel(x, y, 0xff000000);
		}
		// Each call writes a new temp file and returns only its path; the file is not deleted
		// here.
		File f = File.createTempFile("code", ".png");
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f.getPath();
	}

	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built afresh through the adapter rather than read from the ListView's
			// children, so rows that are not laid out are included too.
			View v = lv.getAdapter().getView(i, null, lv);
			// res_r2 holds the row's label. A visible resL0, the control the test later taps to
			// delete, adds " [x]" to the line.
			sb.append(((TextView) v.findViewById(ResourceIds.res_r2)).getText())
					.append(v.findViewById(ResourceIds.resL0).getVisibility() == View.VISIBLE ? " [x]" : "").append('\n');
		}
		return sb.toString();
	}

	@Test
	public void serversFromQrCodes() throws Exception {
		Application app = AppHarness.start();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Privacy is left unaccepted, so the list screen shows the privacy dialog checked below.
		prefs.edit().putBoolean("gtma-privacy-accepted", false).commit();
		Robolectric.setupContentProvider(Media.class, "media");
		FrameworkActivity fw = LoginTest.startApp(app);
		// The login screen is the activity FrameworkActivity starts next, and its server-config
		// button opens ServerListActivity2.
		AppHarness.next().findViewById(ResourceIds.btn_server_config).performClick(); // on the login screen
		ServerListActivity2 list = (ServerListActivity2) AppHarness.next();
		ListView lv = (ListView) list.findViewById(ResourceIds.resK1);

		Dialog privacy = ShadowDialog.getLatestDialog();
		assertEquals("示例协同办公隐私政策", ((TextView) privacy.findViewById(ResourceIds.res_u2)).getText().toString());
		assertTrue(((TextView) privacy.findViewById(ResourceIds.res_t2)).getText().length() > 0);
		LoginTest.byText(privacy.getWindow().getDecorView(), "同意").performClick();
		assertTrue(!privacy.isShowing() && prefs.getBoolean("gtma-privacy-accepted", false));

		// 新增地点 -> capture screen -> its photo choice -> the gallery
		((GTToolBar) list.findViewById(ResourceIds.res_n2)).GetGtButton("sys_new").performClick();
		// The scan intent allows a photo choice. It is then run in BarcodeCaptureActivity, whose
		// image button finishes with a result that makes the list start a gallery pick.
		Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		assertTrue(scan.getBooleanExtra("SCAN_PHOTO_ENABLED", false));
		Activity capture = AppHarness.launch(BarcodeCaptureActivity.class, scan);
		capture.findViewById(ResourceIds.imageViewBarcodeCaptureActivity).performClick();
		assertTrue(capture.isFinishing());
		// These are two URI forms for image 7, the documents-provider form and the plain
		// MediaStore form. Both must lead to Media's row 7.
		Uri doc = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:7");
		Uri media = Uri.parse("content://media/external/images/media/7"); // as a gallery app hands it back
		// The first pass sends a blank image through the MediaStore URI and gets the no-code
		// toast. The second sends a server code through the documents URI and adds "branch". Each
		// pass replays the capture result to start a new pick.
		for (String code : new String[]{null, "GTMA_SERVER=branch\nGTMA_URL=" + AppHarness.serverUrl() + "\nXTVER=10"}) {
			shadowOf(list).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
			Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			Media.path = png(code);
			shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(code == null ? media : doc));
			if (code == null) assertEquals("没有识别出二维码", ShadowToast.getTextOfLatestToast());
		}
		// a code from the camera that is not a server's
		shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "GTMA_SERVER=x"));
		// A code with only GTMA_SERVER has no URL, so it is refused as an invalid format and adds
		// no row.
		assertEquals("条码内容格式无效", ShadowToast.getTextOfLatestToast());
		// one with a VPN type and no VPN lines
		shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
				"GTMA_SERVER=third\nGTMA_URL=http://127.0.0.1:1/\nGTMA_VPN_TYPE=sangfor"));
		// There are three servers now: the first one, branch from the image and third from the
		// camera. The blank and invalid codes added nothing.
		assertEquals("地点：stand-in\n地点：branch\n地点：third\n", rows(lv));
		// A VPN type with no VPN lines is still stored, in capitals.
		assertEquals("SANGFOR", ServerManager.getInstance(app).getServers().get(2).getVpnType(null));
		// The saved JSON carries XTVER from the code as XTVer, right after the server name.
		assertTrue(prefs.getString("gtma-servers", "").contains("\"serverName\":\"branch\",\"XTVer\":10"));

		// edit mode: delete "third"
		assertTrue(shadowOf(list).clickMenuItem(ResourceIds.resS1));
		// In edit mode every row except the first shows the delete control.
		assertEquals("地点：stand-in\n地点：branch [x]\n地点：third [x]\n", rows(lv));
		// Tapping third's delete control asks for confirmation. The list and the preferences lose
		// it only after the positive button and idling.
		lv.getAdapter().getView(2, null, lv).findViewById(ResourceIds.resL0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		assertEquals("地点：stand-in\n地点：branch [x]\n", rows(lv));
		assertTrue(!prefs.getString("gtma-servers", "").contains("third"));

		// a tap makes "branch" the default
		lv.performItemClick(null, 1, 1);
		// Outside edit mode, tapping row 1 makes branch the default and closes the list.
		assertTrue(list.isFinishing());
		assertEquals("branch", ServerManager.getInstance(app).getDefaultServer().getServerName());

		// switch mode returns the tapped server
		fw.switchToServer(null);
		// switchToServer(null) opens the same list in switch mode, where a tap returns the server
		// as the result.
		ServerListActivity2 switcher = (ServerListActivity2) AppHarness.next();
		((ListView) switcher.findViewById(ResourceIds.resK1)).performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(switcher).getResultCode());
		ServerInfo first = ServerManager.getInstance(app).getServers().get(0);
		// The tapped server's id comes back as a string in the SWITCH_SERVER_TO extra.
		assertEquals(first.getServerID().toString(), shadowOf(switcher).getResultIntent().getStringExtra("SWITCH_SERVER_TO"));
	}
}
