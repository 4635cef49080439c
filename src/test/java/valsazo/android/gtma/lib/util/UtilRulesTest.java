package valsazo.android.gtma.lib.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import valsazo.android.gtma.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
	/** "k=v;…" as module class names and link parameters carry it: keys upper-cased, anything else dropped. */
	@Test
	public void parseParams() {
		Map<String, String> m = new HashMap<>();
		m.put("NET_MDID", "101");
		m.put("DESIGNED_FOR_APP", "Y");
		assertEquals(m, StringUtil.parseParams("net_mdid=101;Designed_For_App=Y;x;a=b=c;e="));
		assertEquals(new HashMap<>(), StringUtil.parseParams(".example.ExampleListActivity"));
	}

	/** The server's encoding of a k1 link parameter (the app has only the decoder): zlib when codec is 1, then 6-bit symbols. */
	private static String k1(String text, int codec) {
		String abc = "NBCQEFTHIWKLM012AOPDRSGUVJXYZ345abcdefghijklm678nopqrstuvwxyz9-_";
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		if (codec == 1) b = ZLibUtil.compress(b);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < b.length; i += 3) {
			int n = Math.min(3, b.length - i), v = (b[i] & 255) << 16 | (n > 1 ? (b[i + 1] & 255) << 8 : 0) | (n > 2 ? b[i + 2] & 255 : 0);
			for (int k = 0; k <= n; k++) s.append(abc.charAt(v >> (18 - 6 * k) & 63));
		}
		return (char) (((4 - s.length() % 4) % 4 + 4) << 4 | (codec + 1)) + s.toString();
	}

	/** A record link in a module's web page opens that record's info page. */
	@Test
	public void k1LinkOpensTheRecord() throws Exception {
		AppHarness.start();
		Activity a = AppHarness.launchExample();
		GTWebViewClientTBS client = new GTWebViewClientTBS();
		WebView view = new WebView(a);
		for (int codec = 0; codec < 2; codec++) {
			client.shouldOverrideUrlLoading(view, "javascript:mispro:showModalDialog('../Info.aspx?FUNCID=100990001&k1="
					+ k1("KEY=" + (codec + 2) + ";Note=远程", codec) + "&w=1')");
			Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("valsazo.android.gtma.example.ExampleInfoActivity", in.getComponent().getClassName());
			assertEquals(String.valueOf(codec + 2), in.getStringExtra("gtma.info.key"));
			assertEquals("远程", in.getStringExtra("NOTE"));
		}
	}
}
