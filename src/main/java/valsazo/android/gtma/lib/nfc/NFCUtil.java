/*
 * Starts the tag-writing screen from a fragment. Each write method rejects empty data with a toast
 * and checks for an enabled NFC adapter. It then either launches NfcWriteTagActivity for a result
 * or opens the system NFC settings. The extras carry the data and a tag-type label that the
 * activity branches on, and the caller receives the outcome under REQUEST_NFC_WRITE_TAG_ACTIVITY.
 */
package valsazo.android.gtma.lib.nfc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.provider.Settings;
import android.widget.Toast;

import valsazo.android.gtma.lib.oacb.BaseFragment;
import valsazo.android.gtma.lib.util.StringUtil;

/**
 * NFC工具类.
 */
public class NFCUtil {

	/**
	 * 写入标签Activity的请求码.
	 */
	public final static int REQUEST_NFC_WRITE_TAG_ACTIVITY = 1201;

	/**
	 * 将要写入的数据的字段名.
	 */
	public final static String EXTRA_NFC_DATA_TO_WRITE = "gtma.nfc.data.to.write";

	/**
	 * 标签类型的字段名.
	 */
	public final static String EXTRA_NFC_TAGTYPE = "gtma.nfc.tagtype";

	/**
	 * 标签物理ID的字段名.
	 */
	public final static String EXTRA_NFC_TAGID = "gtma.nfc.tagid";

	/**
	 * Host fragment; every method reaches the activity through it, so it must be attached when
	 * these methods run.
	 */
	BaseFragment fragment;

	/**
	 * 构造函数.
	 *
	 * @param _fragment 当前的Fragment
	 */
	public NFCUtil(BaseFragment _fragment) {
		fragment = _fragment;
	}


	/**
	 * 判断当前设备是否有NFC功能，并且打开了.
	 *
	 * @return 是否正常
	 */
	public boolean isNFCAvailable() {
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(fragment.getActivity());
		// A null adapter means the device has no NFC hardware; a present but disabled adapter also
		// counts as unavailable.
		return nfcAdapter != null && nfcAdapter.isEnabled();
	}

	/**
	 * 打开NFC设置界面.
	 */
	@SuppressLint("InlinedApi")
	public void openNFCSetting() {
		Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
		fragment.getActivity().startActivity(intent);
	}


	/**
	 * 将数据写入一个MifareClassic类型的NFC标签.
	 *
	 * @param data 要写入的字符串.
	 */
	public void writeToMifareClassicTag(String data) {
		if (StringUtil.isEmpty(data)) {
			Toast.makeText(fragment.getActivity(), "没有需要写入标签的数据.", Toast.LENGTH_SHORT).show();
			return;
		}
		if (this.isNFCAvailable()) {
			Intent intent = new Intent();
			intent.setClass(fragment.getActivity(), NfcWriteTagActivity.class);
			intent.putExtra(NFCUtil.EXTRA_NFC_DATA_TO_WRITE, data);
			// The simple name is "MifareClassic", the exact string NfcWriteTagActivity compares
			// against to choose raw block writes.
			intent.putExtra(NFCUtil.EXTRA_NFC_TAGTYPE, MifareClassic.class.getSimpleName());
			fragment.startActivityForResult(intent, REQUEST_NFC_WRITE_TAG_ACTIVITY);
		} else {
			// When NFC is missing or off nothing is written; the user is sent to settings and must
			// call again after enabling it.
			this.openNFCSetting();
		}
	}


	/**
	 * Same flow as writeToMifareClassicTag but labels the type "NFC", which makes the activity
	 * write an NDEF message instead of raw blocks.
	 */
	public void writeToTag(String data) {
		if (StringUtil.isEmpty(data)) {
			Toast.makeText(fragment.getActivity(), "没有需要写入标签的数据.", Toast.LENGTH_SHORT).show();
			return;
		}
		if (this.isNFCAvailable()) {
			Intent intent = new Intent();
			intent.setClass(fragment.getActivity(), NfcWriteTagActivity.class);
			intent.putExtra(NFCUtil.EXTRA_NFC_DATA_TO_WRITE, data);
			intent.putExtra(NFCUtil.EXTRA_NFC_TAGTYPE, "NFC");
			fragment.startActivityForResult(intent, REQUEST_NFC_WRITE_TAG_ACTIVITY);
		} else {
			this.openNFCSetting();
		}
	}

}
