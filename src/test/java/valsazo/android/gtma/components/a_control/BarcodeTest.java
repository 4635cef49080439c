package valsazo.android.gtma.components.a_control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.DocumentsContract;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import valsazo.android.gtma.AppHarness;
import valsazo.android.gtma.ResourceIds;
import valsazo.android.gtma.ServerListTest;
import valsazo.android.gtma.lib.bar.BarUtil;
import valsazo.android.gtma.lib.bar.BarcodeCaptureActivity;

/** Scanning into a module fragment (camera frame, photo) and parsing codes by the server's rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeTest {
	private Host host;

	/** Logged in through the example module's test launcher, then on a module screen. */
	private void open() throws Exception {
		AppHarness.start();
		AppHarness.launchExample();
		host = AppHarness.launch(Host.class, null);
	}

	@Test
	public void scanIntoModuleFragment() throws Exception {
		open();
		// camera: a preview frame holding a QR code
		new BarUtil().scan(host.frag);
		Intent scan = shadowOf(host).getNextStartedActivityForResult().intent;
		BarcodeCaptureActivity capture = AppHarness.launch(BarcodeCaptureActivity.class, scan);
		capture.surfaceCreated(((SurfaceView) capture.findViewById(ResourceIds.previewBarcodeCaptureActivity)).getHolder());
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix m = new QRCodeWriter().encode("LOT-42", BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) nv21[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(nv21);
		AppHarness.waitFor(capture::isFinishing);
		shadowOf(host).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		// photo: one with a code, one without
		Robolectric.setupContentProvider(ServerListTest.Media.class, "media");
		for (String code : new String[]{"LOT-43", null}) {
			new BarUtil().scanFromPhoto(host.frag);
			Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
			ServerListTest.Media.path = ServerListTest.png(code);
			shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
					DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:7")));
		}
		assertEquals("没有识别出二维码", ShadowToast.getTextOfLatestToast());
		assertEquals("[scan LOT-42 QR_CODE, scan LOT-43 QR_CODE]", host.frag.got.toString());
	}

	private String parse(String code, int umId) {
		String[] got = {"not called"};
		new BarCodeParser().parseCodeModule(code, umId, host, f -> got[0] = f == null ? "null" : new TreeMap<>(f).toString());
		AppHarness.idle();
		return got[0];
	}

	@Test
	public void codesParsedByRules() throws Exception {
		open();
		ReflectionHelpers.setStaticField(BarCodeParser.class, "rules", null);
		// the stand-in's rules: the module's own (prefix EX) fails, the general one (AB) matches
		assertEquals("{WLID=WL01, WLPH=123}", parse("ABWL01-P123", 100990001));

		ArrayList<BarCodeRuleV1> rules = new Gson().fromJson("["
				+ "{UmId:100990001,Prefix:'WL',ElementRules:[{Length:4,Separator:'-',BceType:'1'},{Prefix:'P',Header:'B',BceType:'2'}]},"
				+ "{UmId:10001,Prefix:'K',Length:6,ElementRules:[{Separator:'/',BceType:'10'},{BceType:'11'}]},"
				+ "{UmId:101385001,ElementRules:[{Length:3,BceType:'40'}]},"
				+ "{UmId:0,Prefix:'G',ElementRules:[{BceType:'50'}]}]", new TypeToken<ArrayList<BarCodeRuleV1>>() {}.getType());
		ReflectionHelpers.setStaticField(BarCodeParser.class, "rules", rules);
		String[][] cases = {
				{"WL0001-P12", "100990001", "{WLID=0001, WLPH=B12}"}, // fixed length + separator, element prefix and header
				{"WL0001P12", "100990001", "null"},  // separator missing after the fixed part
				{"WL0001-X12", "100990001", "null"}, // element prefix missing
				{"XL0001-P12", "100990001", "null"}, // rule prefix missing
				{"WL000", "100990001", "null"},      // shorter than the fixed length
				{"KC1/K2", "10001", "{CKID=C1, KWID=K2}"}, // up to the separator, then the rest
				{"KC1/K23", "10001", "null"},        // whole-code length
				{"KC1K2x", "10001", "null"},         // separator missing
				{"K/1234", "10001", "null"},         // empty segment
				{"ABC", "101385001", "{WOID=ABC}"},
				{"ABCD", "101385001", "null"},       // leftover text
				{"G7", "10001", "{SBID=7}"},       // the module's rules fail, a general one matches
		};
		for (String[] c : cases) assertEquals(c[0], c[2], parse(c[0], Integer.parseInt(c[1])));
		assertEquals("没有符合的匹配规则！", ShadowToast.getTextOfLatestToast());

		// general parsing: the one module whose rule matches opens with the fields
		HashMap<String, String>[] got = new HashMap[1];
		new BarCodeParser().parseCodeGeneral("WL0001-P12", host, f -> got[0] = f);
		assertEquals("{WLID=0001, WLPH=B12}", new TreeMap<>(got[0]).toString());
		Intent info = shadowOf(host).getNextStartedActivity();
		assertEquals("valsazo.android.gtma.example.ExampleInfoActivity", info.getComponent().getClassName());
		assertEquals("B12", info.getStringExtra("WLPH"));
		new BarCodeParser().parseCodeGeneral("G7", host, f -> got[0] = f); // general rules are not modules
		assertNull(got[0]);
	}
}
