/*
 * Implements every OnRFIDListener callback as an empty method, so a subclass overrides only the
 * events it cares about.
 */
package valsazo.android.gtma.lib.rfid;

import java.util.List;

public class DefaultOnRFIDListener implements OnRFIDListener {

	@Override
	public void onBarScanResult(String code) {}

	@Override
	public void onInitializeTags(List<TagBean> tagBeans) {}

	@Override
	public void onNewTag(TagBean tagBean) {}

	@Override
	public void onReadTags(List<TagBean> tagBeans) {}

	@Override
	public void onTag(TagBean tagBean) {}

	@Override
	public void onWriteTag(boolean isSuccess) {}

}
