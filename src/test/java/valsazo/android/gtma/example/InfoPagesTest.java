/*
 * Drives the example info page in Robolectric against the test server reached through AppHarness.
 * Each test first opens the list and captures the intent a row tap would start. It then opens that
 * intent on the real info activity, or on the Pages subclass, whose Page fragment switches between
 * a web-only view and the record with a map view. The tests check the attachment and workflow
 * trace lists of record 4, how the web view handles its links, and that the map follows the
 * fragment's lifecycle.
 */
package valsazo.android.gtma.example;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.TextureMapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import valsazo.android.gtma.AppHarness;
import valsazo.android.gtma.components.a_control.GTDocImageEditActivity;
import valsazo.android.gtma.components.a_control.GTDocList;
import valsazo.android.gtma.components.a_control.GTToolBar;
import valsazo.android.gtma.components.a_control.GTWFTraceList;
import valsazo.android.gtma.components.a_control.GTWebViewTBS;
import valsazo.android.gtma.lib.base.BaseInfoActivity;
import valsazo.android.gtma.lib.base.Info;
import valsazo.android.gtma.lib.service.ServiceEndpoint;

/** The info page's attachment and trace lists, its web-only page and its map page. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {
	/** The module's info page variants: the record as a web page ("web" set) or above a map. */
	public static class Pages extends ExampleInfoActivity {
		/**
		 * Forwards the record key and the intent's "web" flag into the fragment arguments, so the
		 * fragment can choose its layout before its views exist.
		 */
		@Override
		protected Fragment createInfoFragment(String key) {
			Bundle args = new Bundle();
			args.putString(Info.EXTRA_INFO_KEY, key);
			args.putBoolean("web", getIntent().getBooleanExtra("web", false));
			Page f = new Page();
			f.setArguments(args);
			return f;
		}
	}

	public static class Page extends ExampleInfoFragment {
		/**
		 * Records, in order, which lifecycle calls reached the map.
		 */
		final List<String> mapCalls = new ArrayList<>();
		TextureMapView map;

		@Override
		protected boolean isWebViewOnly() {
			return getArguments().getBoolean("web");
		}

		@Override
		public boolean hasMapView() {
			return !isWebViewOnly();
		}

		@Override
		public TextureMapView getMapView() {
			return map;
		}

		@Override
		protected void initInfoView() {
			// The web-only page builds none of the record views and adds no map, so map stays null
			// there.
			if (isWebViewOnly()) return;
			super.initInfoView();
			// An anonymous map view whose resume, pause and destroy only log their names without
			// calling the map's own code, so the test can check that the fragment forwards its
			// lifecycle.
			map = new TextureMapView(getActivity()) {
				public void onResume() {
					mapCalls.add("resume");
				}

				public void onPause() {
					mapCalls.add("pause");
				}

				public void onDestroy() {
					mapCalls.add("destroy");
				}
			};
			((ViewGroup) vRoot.findViewById(getLibRes().getInfoFragmentContainerResId())).addView(map);
		}

		@Override
		protected void bindData() {
			// In web mode the record is rendered as HTML into the web view, and only once a record
			// is loaded; the tel link lets the test check dialling.
			if (!isWebViewOnly()) super.bindData();
			else if (getInfo() != null)
				webView.loadData("<h3>" + ((ExampleInfo) getInfo()).getTITLE() + "</h3><a href='tel:10086'>联系人</a>");
		}
	}

	/** Logs in, opens the list and returns the page the list opens for a record, without building it. */
	static Intent page() throws Exception {
		// Opens the list with a fresh lab and taps the first row; Robolectric only records the
		// started intent, so callers can start it on another activity class.
		ExampleListActivity list = ListScreenTest.openList(null);
		AppHarness.find(list.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static ActivityController<Pages> pages(Intent page, boolean web) {
		// Keeps the list's extras, retargets the intent to Pages and asks it to view record 4 by
		// key; setup runs create, start and resume, then idle waits for the record to load.
		ActivityController<Pages> c = Robolectric.buildActivity(Pages.class, new Intent(page).setClass(RuntimeEnvironment.getApplication(), Pages.class)
				.putExtra(BaseInfoActivity.EXTRA_INFO_ACTION, BaseInfoActivity.ACTION_VIEW_KEY).putExtra("gtma.info.key", "4").putExtra("web", web)).setup();
		AppHarness.idle();
		return c;
	}

	static String texts(View v) {
		// Flattens a view tree into its texts in child order, each followed by "|"; a row holding
		// texts "A" and "B" gives "A|B|", and views without text add nothing.
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** Uploads a file into a new attachment group through the stand-in's upload endpoint, as the logged-in user. */
	static int upload(String name, byte[] data) throws Exception {
		// Posts a hand-built multipart form to the upload handler with the session cookie from
		// ServiceEndpoint, so the upload is made as the logged-in user; DocGrpId is sent as 0, and
		// the reply's GroupId is returned.
		HttpURLConnection c = (HttpURLConnection) new URL(ServiceEndpoint.get().getEndpoint() + "N_MODEL/Dialog/UploadFile.ashx").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", ServiceEndpoint.get().getCookie());
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
		// One part header: the first %s is the field name, and the second adds the filename
		// attribute for the file part and is empty otherwise; the boundary B must match the
		// Content-Type above.
		String part = "--B\r\nContent-Disposition: form-data; name=\"%s\"%s\r\n\r\n";
		try (OutputStream o = c.getOutputStream()) {
			o.write((String.format(part, "Command", "") + "UploadToFileServer\r\n" + String.format(part, "DocGrpId", "") + "0\r\n"
					+ String.format(part, "InputFile1", "; filename=\"" + name + "\"")).getBytes(UTF_8));
			o.write(data);
			// The closing boundary ends the body; the stream is closed before the response is
			// read.
			o.write("\r\n--B--\r\n".getBytes(UTF_8));
		}
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), UTF_8)).getAsJsonObject().get("GroupId").getAsInt();
	}

	@Test
	public void attachmentAndTraceListsOfARecord() throws Exception {
		Intent page = page();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4x2 PNG kept in memory, so the downloaded preview can be compared byte for byte.
		Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		int group = upload("photo.png", png.toByteArray());
		Map<String, JsonObject> records = AppHarness.serverField("records");
		records.get("4").addProperty("DOCGRPID", group); // record 4 (LEADER submitted it to TEST) now has the file

		// Opening after the server change makes the page load record 4 with its new attachment
		// group.
		Activity a = WorkflowTest.open(page, "4");
		View root = WorkflowTest.fragment(a).getView();
		GTDocList docs = AppHarness.find(root, GTDocList.class);
		assertEquals(1, docs.getAdapter().getCount());
		View row = docs.getAdapter().getView(0, null, docs);
		assertTrue(texts(row), texts(row).startsWith("photo.png|"));
		// The attach button's badge counts the same single file.
		assertEquals(1, AppHarness.find(root, GTToolBar.class).GetGtButton("sys_doc_attach").getNum());
		GTWFTraceList trace = AppHarness.find(root, GTWFTraceList.class);
		assertEquals(2, trace.getAdapter().getCount());
		// The first trace step shows its name, a time made of digits, dashes, colons and spaces,
		// the actor with the action, and the note; the second step has an empty time.
		assertTrue(texts(trace.getAdapter().getView(0, null, trace)).matches("填写\\|[-0-9: ]+\\|\\[部门领导\\]填写提交↓\\|请审批\\|"));
		assertEquals("审核||[测试用户]审核|", texts(trace.getAdapter().getView(1, null, trace)));

		// preview: downloaded from the stand-in, then shown read-only
		AppHarness.find(row, Button.class).performClick();
		// The preview first downloads the file, so the test waits until the image page is started
		// before reading its intent.
		AppHarness.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(GTDocImageEditActivity.class.getName(), view.getComponent().getClassName());
		assertTrue(view.getBooleanExtra("gtma.doc.image.edit.readonly", false));
		// The file handed to the viewer holds exactly the bytes uploaded above.
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(view.getStringExtra("gtma.doc.image.edit.path")).toPath()));
	}

	@Test
	public void webOnlyPageShowsTheRecordAndDialsItsTelLinks() throws Exception {
		// In web mode the fragment's web container holds a GTWebViewTBS.
		Page f = (Page) WorkflowTest.fragment(pages(page(), true).get());
		assertTrue(f.getView().findViewById(f.getLibRes().getWebViewWebFragmentResId()) instanceof GTWebViewTBS);
		WebView web = AppHarness.find(f.getView(), WebView.class);
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
		// The web view received the HTML wrapped in an html element, with the service endpoint as
		// its base URL, so relative links resolve against the server.
		assertEquals(ServiceEndpoint.get().getEndpoint(), loaded.baseUrl);
		assertEquals("<html><h3>培训费用</h3><a href='tel:10086'>联系人</a></html>", loaded.data);

		// tel links are consumed and turned into a dial intent rather than loaded.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// other links load in the page itself
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppHarness.serverUrl() + "x.htm"));
		assertEquals(AppHarness.serverUrl() + "x.htm", shadowOf(web).getLastLoadedUrl());
		// Loading an ordinary link starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void mapPageHoldsTheMapAndPassesItTheLifecycle() throws Exception {
		ActivityController<Pages> c = pages(page(), false);
		Page f = (Page) WorkflowTest.fragment(c.get());
		// In map mode the page's map field is the map view found in the fragment's view tree,
		// alongside the normal record views.
		assertEquals(f.map, AppHarness.find(f.getView(), TextureMapView.class));
		assertEquals("培训费用", ((TextView) f.getView().findViewById(android.R.id.text1)).getText().toString());
		// After setup the map has been resumed once; pausing, stopping and destroying the activity
		// must add pause and then destroy, and nothing for stop.
		assertEquals("[resume]", f.mapCalls.toString());
		c.pause().stop().destroy();
		assertEquals("[resume, pause, destroy]", f.mapCalls.toString());
	}
}
