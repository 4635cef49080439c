/*
 * Exercises NFCUtil and NfcWriteTagActivity end to end on tags built over a dynamic proxy of
 * INfcTag, whose data lives in the test's fields. For an NDEF tag and then a MIFARE Classic tag,
 * the host starts the writer, the tag reaches the writer as a discovery intent, the writer's
 * result goes back to the host, and the same tag reaches the host as a read. The final asserts
 * check the stored bytes and the fragment's ordered events.
 */
package valsazo.android.gtma.lib.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import valsazo.android.gtma.components.a_control.Host;

/** A module screen writes tags through NfcWriteTagActivity and reads them back. */
@RunWith(RobolectricTestRunner.class)
public class NfcTest {
	/**
	 * Sixteen bytes for each of the 64 blocks of a 1K card. It is shared by every tag of the test,
	 * so a read sees what was written.
	 */
	final byte[][] blocks = new byte[64][16];
	/**
	 * Keeps the last NDEF message written, later fed back as the read intent's extra.
	 */
	final NdefMessage[] ndef = new NdefMessage[1];

	/**
	 * A tag in the field, served by a stand-in for the NFC service's INfcTag: MIFARE Classic 1K
	 * whose sector 15 opens only with the NFC Forum key B, or an empty writable NDEF tag.
	 */
	Tag tag(boolean mifare) {
		boolean[] authed = {false};
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class}, (p, m, a) -> {
			switch (m.getName()) {
				case "transceive":
					byte[] c = (byte[]) a[1];
					// The authenticate command carries the block, four UID bytes, then the key at
					// bytes 6 to 11; only block 60, the first of sector 15, opened with the NFC
					// Forum key succeeds, and only after that are writes copied into the addressed
					// block.
					if (c[0] == 0x61) authed[0] = c[1] == 60 && Arrays.equals(Arrays.copyOfRange(c, 6, 12), MifareClassic.KEY_NFC_FORUM);
					else if (authed[0] && c[0] == (byte) 0xA0) System.arraycopy(c, 2, blocks[c[1]], 0, 16);
					// Status 0 means success, so after a failed authentication every command
					// reports failure; reads return the stored block.
					return new TransceiveResult(authed[0] ? 0 : 1, c[0] == 0x30 ? blocks[c[1]] : new byte[0]);
				case "ndefWrite":
					ndef[0] = (NdefMessage) a[1];
					return 0;
			}
			// Every other call answers true, 0 or null, so presence and connection checks pass.
			return m.getReturnType() == boolean.class ? true : m.getReturnType() == int.class ? 0 : null;
		});
		Bundle nfcA = new Bundle(), nd = new Bundle();
		nfcA.putShort(NfcA.EXTRA_SAK, (short) 0x08);
		nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[]{4, 0});
		nd.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
		nd.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		Tag tag = new Tag(new byte[]{4, 0x1a, 0x2b, 0x3c}, mifare ? new int[]{1, 8} : new int[]{6},
				mifare ? new Bundle[]{nfcA, new Bundle()} : new Bundle[]{nd}, 1, 1, service);
		tag.setConnectedTechnology(mifare ? 8 : 6); // what connect() does; Robolectric's shadow of it only keeps a flag
		return tag;
	}

	@Test
	public void writeThenReadTags() throws Exception {
		Application app = Host.start();
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ActivityController<Host> hc = Robolectric.buildActivity(Host.class).setup();
		Host host = hc.get();
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
		// Once set up and resumed, the host holds NFC foreground dispatch.
		assertSame(host, shadowOf(adapter).getEnabledActivity());
		NFCUtil nfc = new NFCUtil(host.frag);
		nfc.writeToTag("A-1"); // NFC switched off: the settings open
		assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
		shadowOf(adapter).setEnabled(true);
		nfc.writeToTag("");
		assertEquals("没有需要写入标签的数据.", ShadowToast.getTextOfLatestToast());

		for (boolean mifare : new boolean[]{false, true}) {
			if (mifare) nfc.writeToMifareClassicTag("M-2");
			else nfc.writeToTag("A-1");
			Intent start = shadowOf(host).getNextStartedActivityForResult().intent;
			ActivityController<NfcWriteTagActivity> wc = Robolectric.buildActivity(NfcWriteTagActivity.class, start).setup();
			Tag tag = tag(mifare);
			wc.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
			assertEquals(mifare ? "数据已成功写入IC标签." : "数据已成功写入NFC标签.", ShadowToast.getTextOfLatestToast());
			// Hands the writer's result back so the host records the write before the read
			// arrives.
			shadowOf(host).receiveResult(start, shadowOf(wc.get()).getResultCode(), shadowOf(wc.get()).getResultIntent());
			Intent read = new Intent(mifare ? NfcAdapter.ACTION_TECH_DISCOVERED : NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
			// Only the NDEF read carries the messages extra; the MIFARE value is read from its
			// blocks.
			if (!mifare) read.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{ndef[0]});
			hc.newIntent(read);
		}
		NdefRecord r = ndef[0].getRecords()[0];
		assertEquals(NdefRecord.TNF_EXTERNAL_TYPE + " valsazo.com:nfc", r.getTnf() + " " + new String(r.getType()));
		// The value fills block 61, padded with spaces to 16 bytes.
		assertEquals("M-2             ", new String(blocks[61]));
		String id = "04:1A:2B:3C";
		// Tag ID bytes appear as upper-case hex joined by colons.
		assertEquals(Arrays.asList("written A-1 " + id, "read A-1 " + id, "written M-2 " + id, "read M-2 " + id), host.frag.got);
	}
}
