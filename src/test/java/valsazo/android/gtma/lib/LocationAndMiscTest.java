/*
 * Drives three device-facing helpers from a module fragment placed in the example activity under
 * Robolectric. Location fixes are fed through the shadow LocationManager and must reach the
 * fragment's onLocationReceived as BDLocation objects. Face recognition is started with the camera
 * denied, so the permission round trip can be replayed by hand. OCR runs on a real JPEG on disk
 * while a process-wide ProxySelector captures the outgoing request and its worker thread. That
 * selector is restored in a finally block so later tests see the old one.
 */
package valsazo.android.gtma.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import valsazo.android.gtma.AppHarness;
import valsazo.android.gtma.components.a_control.Host;
import valsazo.android.gtma.components.a_control.GTIdentify;
import valsazo.android.gtma.lib.face.FaceUtil;
import valsazo.android.gtma.lib.oacb.BaseActivity;

/** Location, cloud OCR up to its HTTP call, and face recognition's start. */
@RunWith(RobolectricTestRunner.class)
public class LocationAndMiscTest {
	/** A module's fragment that keeps the fixes it is given. */
	public static class Probe extends Host.Frag {
		/**
		 * Filled in call order, so index 0 is the first fix delivered; the GPS test counts entries
		 * to prove that later fixes were dropped.
		 */
		final List<BDLocation> fixes = new ArrayList<>();

		@Override
		public void onLocationReceived(BDLocation l) {
			fixes.add(l);
		}
	}

	/**
	 * The harness must be started before launching, and commitNow attaches the probe
	 * synchronously, so getActivity() is non-null when this returns.
	 */
	private static Probe probe() throws Exception {
		AppHarness.start();
		BaseActivity a = AppHarness.launchExample();
		Probe p = new Probe();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, p).commitNow();
		return p;
	}

	private static Location fix(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void gpsOnlyLocationTakesTheFirstGpsFix() throws Exception {
		Probe p = probe();
		LocationManager lm = (LocationManager) p.getActivity().getSystemService(Context.LOCATION_SERVICE);
		// true asks for GPS-only location, which is why the network fix below must not reach the
		// probe.
		p.startLocation(true);
		assertTrue(p.isLocationStarted());
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.1, 120.1)); // ignored: GPS only
		AppHarness.idle();
		assertEquals(0, p.fixes.size());
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 30.25, 120.17));
		AppHarness.idle();
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 31, 121)); // after the first fix the client is stopped
		AppHarness.idle();
		assertEquals(1, p.fixes.size());
		// The platform Location arrives converted to a BDLocation typed as a GPS fix with the same
		// coordinates.
		assertEquals(BDLocation.TypeGpsLocation, p.fixes.get(0).getLocType());
		assertEquals(30.25, p.fixes.get(0).getLatitude(), 1e-9);
		assertEquals(120.17, p.fixes.get(0).getLongitude(), 1e-9);
		// Delivering one fix stopped location on its own, without any explicit stop call.
		assertFalse(p.isLocationStarted());
	}

	@Test
	public void faceRecognitionAsksForTheCameraThenStartsItsModule() throws Exception {
		Probe p = probe();
		Application app = (Application) p.getActivity().getApplicationContext();
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		// With the camera denied, this call should only raise the permission request and go no
		// further yet.
		new FaceUtil().recongnize(p, "G1,G2", 7);
		ShadowActivity.PermissionsRequest ask = shadowOf(p.getActivity()).getLastRequestedPermission();
		assertEquals(Collections.singletonList(Manifest.permission.CAMERA), java.util.Arrays.asList(ask.requestedPermissions));
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction()); // the system's question
		// No toast is shown while the permission question is pending.
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// Robolectric does not answer the request itself, so the grant is replayed through the
		// activity's callback with the recorded request code, which must route back to the face
		// code for it to continue.
		p.getActivity().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		// Module 101551002 is not part of this build: its start ends in the user being told so.
		assertEquals("模块不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ocrShrinksThePhotoAndPostsItToTheCloudService() throws Exception {
		File photo = File.createTempFile("meter", ".jpg");
		// 900x900 random pixels compress poorly, so the JPEG exceeds 300 KB and the code is forced
		// to shrink it before upload.
		BufferedImage img = new BufferedImage(900, 900, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(1);
		for (int y = 0; y < 900; y++)
			for (int x = 0; x < 900; x++) img.setRGB(x, y, r.nextInt());
		ImageIO.write(img, "jpg", photo);
		assertTrue(photo.length() > 300 * 1024);
		// Binding port 0 and closing the socket at once leaves a local port with no listener, so a
		// request routed through it fails fast without touching the network.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		List<URI> asked = Collections.synchronizedList(new ArrayList<>());
		List<Thread> worker = Collections.synchronizedList(new ArrayList<>());
		ProxySelector old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() { // the cloud service is not reachable here
			public List<Proxy> select(URI uri) {
				// Records each URI requested and the thread asking, which is the upload worker
				// that the test later joins.
				asked.add(uri);
				worker.add(Thread.currentThread());
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			List<Object> called = new ArrayList<>();
			GTIdentify.identify_result = "";
			GTIdentify.identify(photo.getPath(), info -> called.add(info));
			// Polls for up to about ten seconds for the worker to reach the proxy lookup, then
			// joins it so every assert runs after the upload attempt has ended.
			for (int i = 0; i < 1000 && worker.isEmpty(); i++) Thread.sleep(10);
			worker.get(0).join(10000);
			assertEquals("https://aip.baidubce.com/rest/2.0/ocr/v1/meter?access_token=YOUR_ACCESS_TOKEN", asked.get(0).toString());
			// The photo is read back from its own path: the shrunk JPEG has replaced it on disk,
			// and it starts with the FF D8 start-of-image marker.
			byte[] sent = Files.readAllBytes(photo.toPath());
			assertTrue(sent.length < 300 * 1024);
			assertEquals((byte) 0xFF, sent[0]);
			assertEquals((byte) 0xD8, sent[1]);
			assertEquals(1, called.size()); // no answer: the listener still hears of it
			// identify_result was cleared before the call and stays empty when no answer arrives.
			assertEquals("", GTIdentify.identify_result);
		} finally {
			ProxySelector.setDefault(old);
		}
	}
}
