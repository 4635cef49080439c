/*
 * Tests ServiceClient against a local JDK HttpServer that records each request's path and Cookie
 * header and answers according to the last path segment. The first test checks that calls go to
 * endpoint + "AjaxService/<service>/<version>.ashx/<method>", that a "B:" prefix routes to the
 * system added with addQKL, that each server gets back only its own cookie, and that "GT:" calls
 * go to the fixed host in the assertion. The second test checks the dialog text for each failure
 * and that an expired session restarts FrameworkActivity and kills the process. The server thread
 * fills calls and successful callbacks fill results; tearDown stops the server and restores the
 * default ProxySelector.
 */
package valsazo.android.gtma.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import valsazo.android.gtma.AppHarness;

/** ServiceClient: where a call goes, which cookie it carries, and what the user sees when it fails. */
@RunWith(RobolectricTestRunner.class)
public class ServiceClientTest {
	/**
	 * Synchronized because the server's handler thread appends while the test thread reads.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Only successful callbacks add here, so its size counts completed calls; the failure test
	 * expects it to stay at 0.
	 */
	private final List<String> results = new ArrayList<>();
	private HttpServer http;
	/**
	 * Captured when the test object is built, so tearDown can restore the JVM-wide default after
	 * the first test replaces it.
	 */
	private final ProxySelector proxies = ProxySelector.getDefault();

	/** A server that answers by the method name: Ok (200 with a cookie named after the path's first part), E500, E503, E404. */
	private String serve() throws IOException {
		// Port 0 lets the OS pick a free port, which is read back for the base URL.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			// The method is the text after the last slash, so "/main/AjaxService/N_A/1.ashx/Ok"
			// gives "Ok".
			String path = ex.getRequestURI().getPath(), method = path.substring(path.lastIndexOf('/') + 1);
			// getFirst gives null when no Cookie header was sent, so that request is recorded as
			// "path null".
			calls.add(path + " " + ex.getRequestHeaders().getFirst("Cookie"));
			// "E503".substring(1) gives 503, which is sent as the status.
			int code = method.equals("Ok") ? 200 : Integer.parseInt(method.substring(1));
			// The cookie value is the path's first part, so "/b/..." sets S=b and later assertions
			// can tell which server set the cookie that comes back.
			if (code == 200) ex.getResponseHeaders().add("Set-Cookie", "S=" + path.split("/")[1] + "; path=/");
			// The 200 body is the JSON string "ok", which the callback reads as a String; "boom"
			// is the body the 500 dialog must show.
			byte[] body = (code == 200 ? "\"ok\"" : "boom").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(code, body.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
		});
		http.start();
		// The trailing slash lets base + "main" form ".../main".
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		// http is null when a test fails before serve runs; stop(0) does not wait for open
		// exchanges.
		if (http != null) http.stop(0);
		ProxySelector.setDefault(proxies);
	}

	/**
	 * Chooses invoke or invokeNonBlocking, then idles the harness so the assertions that follow
	 * see the call's outcome.
	 */
	private void call(ServiceClient client, String service, int version, String method, boolean blocking) {
		ServiceCallback cb = (s, v, m, r) -> results.add(r.getValue(String.class));
		if (blocking) client.invoke(service, version, method, cb);
		else client.invokeNonBlocking(service, version, method, cb);
		AppHarness.idle();
	}

	@Test
	public void callsGoToTheNamedSystemWithItsCookies() throws Exception {
		AppHarness.start();
		String base = serve();
		int closed;
		// Opening and closing a socket yields a port that nothing listens on, so proxied requests
		// fail to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		List<URI> proxied = new ArrayList<>(); // the vendor host is not reachable here: its calls are sent to a closed port
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Loopback requests skip the proxy so the local server is reached; every other URI
				// is recorded for the vendor-host assertion.
				if (uri.getHost().equals("127.0.0.1")) return Collections.singletonList(Proxy.NO_PROXY);
				proxied.add(uri);
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		ServiceEndpoint ep = ServiceEndpoint.get();
		ep.setXTID("A");
		ep.setEndpoint(base + "main");
		ep.addQKL("B", base + "b", null);
		ServiceClient client = new ServiceClient(Robolectric.buildActivity(Activity.class).setup().get());
		// The first call to each server carries no cookie; the repeated calls must carry S=main
		// and S=b, so cookies are kept per server.
		call(client, "N_A", 1, "Ok", false);
		call(client, "B:N_B", 2, "Ok", false);
		call(client, "N_A", 1, "Ok", false);
		call(client, "B:N_B", 2, "Ok", false);
		call(client, "N_MISPRO", 100208057, "Ok", false); // the login call sends no cookie
		assertEquals("/main/AjaxService/N_A/1.ashx/Ok null", calls.get(0));
		assertEquals("/b/AjaxService/N_B/2.ashx/Ok null", calls.get(1));
		assertTrue(calls.get(2), calls.get(2).startsWith("/main/AjaxService/N_A/1.ashx/Ok ") && calls.get(2).contains("S=main"));
		assertTrue(calls.get(3), calls.get(3).startsWith("/b/AjaxService/N_B/2.ashx/Ok ") && calls.get(3).contains("S=b"));
		assertEquals("/main/AjaxService/N_MISPRO/100208057.ashx/Ok null", calls.get(4));
		assertEquals(5, results.size());
		// A new main server, set while another system is current, takes the next call.
		ep.setCurrentXTID("B");
		ep.setEndpoint(base + "main2");
		call(client, "N_A", 1, "Ok", false);
		// No cookie is sent, although S=main was set with path=/ on the same host and port.
		assertEquals("/main2/AjaxService/N_A/1.ashx/Ok null", calls.get(5));

		// The "GT:" prefix sends the call to the fixed host, which goes through the proxy selector
		// to the closed port.
		call(client, "GT:N_MISPRO", 100208057, "AppLog", false);
		assertEquals("https://oa.vendor.example/AjaxService/N_MISPRO/100208057.ashx/AppLog", proxied.get(0).toString());
		assertEquals(ServiceClient.SERVICE_NO_NETWORK, ShadowToast.getTextOfLatestToast());
		// Six is the first five calls plus the main2 call; the failed vendor call added no result.
		assertEquals(6, results.size());
	}

	@Test
	public void failuresAreShownAndAnExpiredSessionRestartsTheApp() throws Exception {
		AppHarness.start();
		ServiceEndpoint.get().setXTID("");
		ServiceClient client = new ServiceClient(Robolectric.buildActivity(Activity.class).setup().get());
		call(client, "N_A", 1, "Ok", true); // no server set
		assertEquals(ServiceClient.SERVICE_NO_URL, dialogText());
		String base = serve();
		ServiceEndpoint.get().setEndpoint(base);
		// A 500 shows the prefix plus the response body, a 503 a fixed text, and any other code
		// the prefix plus the number.
		String[][] cases = {{"E500", ServiceClient.SERVICE_HTTP_INTERNAL_ERROR + "boom"},
				{"E503", ServiceClient.SERVICE_HTTP_UNAVAILABLE}, {"E404", ServiceClient.SERVICE_HTTP_NOT_OK + "404"}};
		for (String[] c : cases) {
			call(client, "N_A", 1, c[0], true);
			assertEquals(c[1], dialogText());
		}
		assertEquals(0, results.size());

		// The stand-in answers a call without its session cookie with a 500 carrying a JSON message.
		ServiceEndpoint.get().setEndpoint(AppHarness.serverUrl());
		call(client, "N_SWZX", 100238009, "getDBSWCountList", true);
		assertEquals(ServiceClient.SERVICE_HTTP_INTERNAL_ERROR + "未登录或登录信息已过期", dialogText());
		// Reads the start intent that the shadow application recorded.
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("valsazo.android.gtma.FrameworkActivity", restart.getComponent().getClassName());
		// The flags must be exactly NEW_TASK and CLEAR_TOP, with nothing else set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(0, results.size());
	}

	/** The message of the dialog shown, which is then confirmed. */
	private static String dialogText() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String text = shadowOf(d).getMessage().toString();
		// Clicking the positive button dismisses the dialog, and the idle lets work queued by the
		// click run before the test goes on.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		return text;
	}
}
