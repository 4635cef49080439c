/*
 * Waits in the foreground for a tag and writes the string passed in the launch intent, then
 * finishes with RESULT_OK carrying the data and the tag's hex UID. onCreate reads the extras and
 * builds the foreground-dispatch setup, and onResume and onPause switch it on and off. Each
 * scanned tag arrives in onNewIntent because the pending intent targets this same activity as
 * single-top. The tag-type extra selects an NDEF write or a raw MifareClassic block write. After a
 * failure the screen stays open so another tag can be tried, and cancel finishes without setting a
 * result.
 */
package valsazo.android.gtma.lib.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.util.StringUtil;

import java.io.IOException;

/**
 * 用于将数据写入NFC标签的Activity
 */
public class NfcWriteTagActivity extends BaseActivity {

	private String nfcData;
	/**
	 * Expected to be "NFC" or "MifareClassic"; any other value makes onNewIntent ignore scanned
	 * tags.
	 */
	private String tagType;

	private NfcAdapter nfcAdapter;
	private PendingIntent nfcPendingIntent;
	private IntentFilter[] nfcIntentFilters;
	private String[][] nfcTechFilters;

	@Override
	public String getActionBarTitle() {
		return "写入NFC标签";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		nfcData = intent.getStringExtra(NFCUtil.EXTRA_NFC_DATA_TO_WRITE);
		tagType = intent.getStringExtra(NFCUtil.EXTRA_NFC_TAGTYPE);

		this.setContentView(getLibRes().getLayoutNfcWriteTagActivityResId());

		TextView tvCancel = (TextView) this.findViewById(getLibRes().getButtonCancelNfcWriteTagActivityResId());
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		nfcAdapter = NfcAdapter.getDefaultAdapter(that);

		//使前台App可以独占式地处理所有的NFC Tag，不用经过挑选对应的Activity或系统搜索就可以直接派发到前台do something.
		nfcPendingIntent = PendingIntent.getActivity(that, 0, new Intent(that, that.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		//优先处理NDEF和TECH类型Tag的Intent.
		nfcIntentFilters = new IntentFilter[]{
					new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
					new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
				};

		//处理使用Ndef, NdefFormatable, MifareClassic技术的Tag.
		nfcTechFilters = new String[][]{
				new String[]{Ndef.class.getName()},
				new String[]{NdefFormatable.class.getName()},
				new String[]{MifareClassic.class.getName()}};
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Intents without a tag in EXTRA_TAG are ignored.
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag != null) {
			if(tagType.equals("NFC")){
				// The payload is the string's bytes in the platform default charset, stored as one
				// external-type record named "valsazo.com:nfc" with an empty id.
				byte[] payload	=	nfcData.getBytes();
				NdefRecord cardRecord = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, "valsazo.com:nfc".getBytes(),
						new byte[0], payload);
				NdefMessage msg	=	new NdefMessage(new NdefRecord[] {cardRecord});
				// On success the result echoes the data and adds the UID formatted by StringUtil;
				// on failure a toast has already been shown and the activity keeps waiting for a
				// tag.
				if (writeNdefMessageToTag(msg, tag)) {
					String uid = StringUtil.byte2HexFormatted(tag.getId());
					Intent result = new Intent();
					result.putExtra(NFCUtil.EXTRA_NFC_DATA_TO_WRITE, nfcData);
					result.putExtra(NFCUtil.EXTRA_NFC_TAGID, uid);
					setResult(Activity.RESULT_OK, result);
					finish();
				}

			}else if(tagType.equals("MifareClassic")){
				if (writeNfcDataToMifareClassicTag(tag)) {
					String uid = StringUtil.byte2HexFormatted(tag.getId());
					Intent result = new Intent();
					result.putExtra(NFCUtil.EXTRA_NFC_DATA_TO_WRITE, nfcData);
					result.putExtra(NFCUtil.EXTRA_NFC_TAGID, uid);
					setResult(Activity.RESULT_OK, result);
					finish();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		super.onPause();
		// Dispatch is turned off before the activity leaves the foreground; the adapter is null on
		// devices without NFC.
		if (nfcAdapter != null) nfcAdapter.disableForegroundDispatch(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// Re-enabled on every resume, so tags are captured only while this screen is visible.
		if (nfcAdapter != null) nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcIntentFilters, nfcTechFilters);
	}


	/**
	 * 写NDEF内容.
	 * 用于Ndef或NdefFormatable类型的Tag.
	 *
	 * @return 是否成功
	 */

	boolean writeNdefMessageToTag(NdefMessage message, Tag tag) {
		// Encoded message length in bytes, compared with the tag's capacity before writing.
		int size = message.toByteArray().length;
		Ndef ndef = null;

		try {

			ndef = Ndef.get(tag);
			if (ndef != null) {
				ndef.connect();
				// Read-only and too-small tags are rejected after connecting, each closing the
				// connection first; e.g. a 40-byte message on a tag whose getMaxSize is 32 fails
				// at the size check.
				if (!ndef.isWritable()) {
					ndef.close();
					Toast.makeText(that, "NFC标签是只读的，无法写入数据.", Toast.LENGTH_SHORT).show();
					return false;
				}
				if (ndef.getMaxSize() < size) {
					ndef.close();
					Toast.makeText(that, "NFC标签的存储容量不足，写入数据失败.\n\n容量： " + ndef.getMaxSize() + " 字节， 数据长度： " + size + " 字节.", Toast.LENGTH_SHORT).show();
					return false;
				}
				ndef.writeNdefMessage(message);
				ndef.close();
				Toast.makeText(that, "数据已成功写入NFC标签.", Toast.LENGTH_SHORT).show();
				return true;
			} else {
				// A tag that has no NDEF data but is formattable is formatted and written in one
				// step with the same message.
				NdefFormatable format = NdefFormatable.get(tag);
				if (format != null) {
					try {
						format.connect();
						format.format(message);
						format.close();
						Toast.makeText(that, "数据已成功写入NFC标签.", Toast.LENGTH_SHORT).show();
						return true;
					} catch (Exception ex) {
						// A formatting failure falls through to the generic failure toast below.
						format.close();
					}
				}
			}
		} catch (Exception ex) {
			// ndef is still null on the formatting path, so only an NDEF connection is closed
			// here; close errors are ignored.
			if (ndef != null) {
				try {
					ndef.close();
				} catch (IOException e) {
				}
			}
		}
		Toast.makeText(that, "写入数据失败.", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 将数据写入MifareClassic标签第15扇区的块61和62.
	 *
	 * @return 是否成功
	 */
	private boolean writeNfcDataToMifareClassicTag(Tag tag) {
		byte[] bkey = MifareClassic.KEY_DEFAULT;
		boolean cB;

		String data;

		// A tag without MifareClassic support fails at once.
		MifareClassic mfClassic = MifareClassic.get(tag);
		if (mfClassic == null) {
			Toast.makeText(that, "写入数据失败.", Toast.LENGTH_SHORT).show();
			return false;
		}
		try {
			mfClassic.connect();

			/*用KeyB验证扇区15*/
			cB = mfClassic.authenticateSectorWithKeyB(0x0f, bkey);

			// Sector 15 is tried with key B in turn: the default key, then the MAD key, then the
			// NFC Forum key; the first that authenticates is used.
			if (!cB) cB = mfClassic.authenticateSectorWithKeyB(0x0f, MifareClassic.KEY_MIFARE_APPLICATION_DIRECTORY);
			if (!cB) cB = mfClassic.authenticateSectorWithKeyB(0x0f, MifareClassic.KEY_NFC_FORUM);

			if (!cB) {
				Toast.makeText(that, "写入数据失败.", Toast.LENGTH_SHORT).show();
				return false;
			}

			// Padding with 32 spaces makes both substrings valid for any length; e.g. "ABC"
			// becomes "ABC" plus 29 spaces in the first 32 characters, and text beyond 32
			// characters is dropped.
			data = nfcData.concat("                                ");
			// In the 1K layout sector 15 covers blocks 60 to 63, so 61 and 62 are data blocks and
			// the sector trailer at 63 is untouched; writeBlock needs 16 bytes, which 16
			// single-byte characters give.
			mfClassic.writeBlock(61, (data.substring(0, 16)).getBytes());
			mfClassic.writeBlock(62, (data.substring(16, 32)).getBytes());

			mfClassic.close();
			Toast.makeText(that, "数据已成功写入IC标签.", Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			try {
				mfClassic.close();
			} catch (IOException e) {
			}
			Toast.makeText(that, "写入数据失败.", Toast.LENGTH_SHORT).show();
			return false;
		} finally {
			try {
				mfClassic.close();
			} catch (IOException e) {
			}
		}
		return true;
	}


}
