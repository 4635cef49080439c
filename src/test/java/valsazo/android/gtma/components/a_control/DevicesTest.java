/*
 * Tests which reader or scanner driver a module screen picks for each manufacturer and model set
 * through ShadowBuild. They also check that vendor scan broadcasts and UHF key reads reach an
 * OnRFIDListener, and that printing connects, prints a label and sends firmware in fixed blocks.
 * The shared listener writes each callback into got as text, so a whole sequence is checked with
 * one string compare. on() sets the build identity before launching, so the new screen sees it,
 * then runs the main looper 500 ms ahead for work posted after the resume. Several SDK classes
 * expose fields the tests read directly (callbacks, inventoryListener, power, sent).
 */
package valsazo.android.gtma.components.a_control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.printer.sdk.PrinterInstance;
import com.seuic.scankey.IKeyEventCallback;
import com.seuic.scankey.ScanKeyService;
import com.seuic.uhf.UHFService;
import com.selrador.print.jx.impl.UpdatePrinter;
import com.selrador.print.jx.utils.CRC16;
import com.velmetia.libuhf.UHFManager;
import com.velmetia.libuhf.bean.SpdInventoryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valsazo.android.gtma.AppHarness;
import valsazo.android.gtma.lib.rfid.OnRFIDListener;
import valsazo.android.gtma.lib.rfid.RFID;
import valsazo.android.gtma.lib.rfid.TagBean;

/** The device's scanner/RFID reader on a module screen, and printing. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	/**
	 * Text log of listener callbacks and, in printing(), of toasts. It is cleared before the UHF
	 * section.
	 */
	final List<String> got = new ArrayList<>();

	/**
	 * onInitializeTags and onWriteTag record nothing, so only scans, reads and tags show in got.
	 */
	final OnRFIDListener listener = new OnRFIDListener() {
		public void onInitializeTags(List<TagBean> tags) {
		}

		public void onReadTags(List<TagBean> tags) {
			got.add("read " + tags.size());
		}

		public void onBarScanResult(String code) {
			got.add(code);
		}

		public void onTag(TagBean tag) {
			got.add("tag " + tag.getEpc());
		}

		public void onNewTag(TagBean tag) {
			got.add("new " + tag.getEpc());
		}

		public void onWriteTag(boolean ok) {
		}
	};

	/** A module screen on the given device, its reader opened as after a resume. */
	Host on(String manufacturer, String model) {
		// Set before launch so the screen that starts sees the chosen device.
		ShadowBuild.setManufacturer(manufacturer);
		ShadowBuild.setModel(model);
		Host host = AppHarness.launch(Host.class, null);
		// Advances the looper clock 500 ms, running the tasks delayed within that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return host;
	}

	@Test
	public void scannersAndRfid() throws Exception {
		Application app = Host.start();
		// Each row holds the manufacturer, the model and the simple class name of the expected
		// driver.
		String[][] devices = {{"UROVO", "i6200", "RFIDUrovo"}, {"x", "SD60RT", "RFIDVelmetia"}, {"x", "T60", "RFIDVelmetiaQR"},
				{"x", "X Rugged", "RFIDYanwei"}, {"x", "AUTOID Pad 9", "RFIDUTouchQR"}, {"AUTOID", "PDT-90F", "RFIDAutoidQR"},
				{"SEUIC", "y", "RFIDAutoidQR"}, {"x", "AUTOID 9", "RFIDUTouch"}, {"ALPS", "NF4002", "RFIDStechQR"},
				{"HONEYWELL", "EDA50", "RFIDHoneywellQR"}, {"MID", "Hand-held Device", "RFIDEngonus"}, {"IDATA", "K1", "RFIDIDataQR"}};
		for (String[] d : devices) {
			// Clears system properties, so one row's scan-key flag cannot leak into the next row's
			// check.
			ShadowSystemProperties.reset();
			Host host = on(d[0], d[1]);
			assertEquals(d[2], host.getRFID().getClass().getSimpleName());
			// the Velmetia drivers take the scan key over from the system
			assertEquals(d[2].startsWith("RFIDVelmetia"), SystemProperties.getBoolean("persist.sys.scankeydisable", false));
			// Each screen is finished before the next device's screen is launched.
			host.finish();
		}
		// A device that matches no row gets no driver, and getRFID() returns null.
		assertEquals(null, on("Google", "Pixel").getRFID());

		// broadcast scanners: the vendor's broadcast reaches the listener in scan mode
		String[][] broadcasts = {{"HONEYWELL", "EDA50", "com.honeywell.barcode", "data"}, {"IDATA", "K1", "android.intent.action.SCANRESULT", "value"},
				{"MID", "Hand-held Device", "send.scanner.content", "scanner_content"}, {"SEUIC", "y", "com.barcode.sendBroadcast", "BARCODE"},
				{"x", "Rugged", "com.android.serial.BARCODEPORT_RECEIVEDDATA_ACTION", "DATA"}};
		// Each row holds the manufacturer, model, broadcast action and extra key. The code sent is
		// C- plus the manufacturer, so got shows which rows arrived and in what order; the row
		// with manufacturer x yields C-x.
		for (String[] b : broadcasts) {
			RFID rfid = on(b[0], b[1]).getRFID();
			rfid.setKeyMode(RFID.KEY_MODE_SCAN);
			rfid.setOnRFIDListener(listener);
			// Sent through the application, so any receiver the driver registered can get it.
			app.sendBroadcast(new Intent(b[2]).putExtra(b[3], "C-" + b[0]));
			AppHarness.idle();
		}
		assertEquals("[C-HONEYWELL, C-IDATA, C-MID, C-SEUIC, C-x]", got.toString());

		// UHF reader: F1 held reads tags; only strong, initialised tags (EPC == TID) count
		got.clear();
		Host host = on("x", "SD60RT");
		host.getRFID().setKeyMode(RFID.KEY_MODE_RFID_READ);
		host.getRFID().setOnRFIDListener(listener);
		// Arguments are down time 0, event time 0, ACTION_DOWN, F1 and repeat count 1.
		host.onKeyDown(KeyEvent.KEYCODE_F1, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1, 1));
		// The service the driver opened. Its inventoryListener is fed tags directly, as if the
		// radio had read them.
		UHFManager.Service uhf = (UHFManager.Service) UHFManager.getUHFService(host);
		// Rows are EPC, TID and signal. Only the first E1 leads to entries: E2's TID differs, E3
		// at -80 is left out, and the repeat E1 adds nothing, so the read reports 1 tag.
		for (String[] t : new String[][]{{"E1", "E1", "-50"}, {"E2", "T2", "-40"}, {"E3", "E3", "-80"}, {"E1", "E1", "-60"}})
			uhf.inventoryListener.getInventoryData(new SpdInventoryData(t[0], t[1], t[2]));
		AppHarness.idle();
		host.onKeyUp(KeyEvent.KEYCODE_F1, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F1));
		assertEquals("[new E1, tag E1, read 1]", got.toString());

		// Seuic reader: the key in inventory mode reads at the set power (normal, 20), also for its single read.
		host = on("x", "AUTOID 9");
		host.getRFID().setKeyMode(RFID.KEY_MODE_RFID_READ);
		// Takes the last entry of the scan-key callback map's key set.
		IKeyEventCallback.Stub key = new ArrayList<>(ScanKeyService.getInstance().callbacks.keySet()).get(ScanKeyService.getInstance().callbacks.size() - 1);
		key.onKeyDown(248);
		// The power the reader holds while the key is down.
		assertEquals(20, UHFService.getInstance(host).power);
		key.onKeyUp(248);
	}

	@Test
	public void printing() throws Exception {
		Application app = Host.start();
		Bitmap label = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		// The last printer's address, name and type are saved in default preferences. The toasts
		// show connect() naming DT-40 from them on Pixel.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("GTMA_LAST_PRINTER_ADDRESS", "00:11:22:33:44:55")
				.putString("GTMA_LAST_PRINTER_NAME", "DT-40").putString("GTMA_LAST_PRINTER_TYPE", "DETONG").commit();
		// Each model gets a new screen and GTPrint. got records the connect toast and then the
		// print toast.
		for (String model : new String[]{"Pixel", "SD60PRT", "Hand-held Device"}) {
			ShadowBuild.setModel(model);
			GTPrint print = new GTPrint(AppHarness.launch(Host.class, null));
			print.connect();
			AppHarness.idle();
			got.add(model + ": " + ShadowToast.getTextOfLatestToast());
			print.printPicture(label);
			// On this model the test waits until bytes reach the printer before idling.
			if (model.equals("SD60PRT")) AppHarness.waitFor(() -> sent() > 0);
			AppHarness.idle();
			got.add(ShadowToast.getTextOfLatestToast());
		}
		// the Engonus printer's serial port (named "" in its SDK copy) does not open here: no connection, nothing printed
		assertEquals("[Pixel: 打印机 DT-40 已连接！, 打印完成！, SD60PRT: 打印完成！, 打印完成！, "
				+ "Hand-held Device: 打印机连接失败！, 打印机连接失败！]", got.toString());
		// 120 × 80 / 8 = 1200, one bit per label pixel. More bytes than that means the raster was
		// sent.
		assertTrue(sent() > 120 * 80 / 8); // the label's raster reached the SD60PRT's printer

		// Firmware read in short pieces still goes out in whole 1024-byte blocks; only the last is padded.
		byte[] firmware = new byte[1500];
		// Values run from 1 to 251 and are never zero, so zero padding cannot look like data.
		for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i % 251 + 1);
		PrinterInstance p = GTPrintVelmetia.printer.getPrinter();
		p.sent.reset();
		// The override caps each read at 1000 bytes, so filling one 1024-byte block takes more
		// than one read.
		UpdatePrinter.sendDataBlocks(new DataInputStream(new ByteArrayInputStream(firmware) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1000));
			}
		}), 1, new CRC16(), new byte[1024], p);
		byte[] out = p.sent.toByteArray(), data = new byte[2048];
		// Block data starts 2 bytes in. The second block's data starts at 2 + 1024 + 2 + 2 = 1030.
		System.arraycopy(out, 2, data, 0, 1024);
		System.arraycopy(out, 2 + 1024 + 2 + 2, data, 1024, 1024);
		// Arrays.copyOf adds 548 zero bytes to reach 2048, which is the padded tail expected in
		// the second block.
		assertArrayEquals(Arrays.copyOf(firmware, 2048), data);
	}

	static int sent() {
		// Reads the printer's private mPrinter field by reflection. It counts 0 while
		// GTPrintVelmetia has no printer yet.
		return GTPrintVelmetia.printer == null ? 0 : ((PrinterInstance) ReflectionHelpers.getField(GTPrintVelmetia.printer, "mPrinter")).sent.size();
	}
}
