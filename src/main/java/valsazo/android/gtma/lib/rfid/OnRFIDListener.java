/*
 * Callbacks for reader results: tag lists, single or new tags, barcode scans and write outcomes.
 */
package valsazo.android.gtma.lib.rfid;

import java.util.List;

public interface OnRFIDListener {
	void onInitializeTags(List<TagBean> tagBeans);

	void onReadTags(List<TagBean> tagBeans);
	void onBarScanResult(String code);
	void onTag(TagBean tag);
	void onNewTag(TagBean tag);
	void onWriteTag(boolean isSuccess);
}
