package valsazo.android.gtma.example;

import android.os.Bundle;
import android.widget.TextView;

import valsazo.android.gtma.lib.base.BaseInfoFragment;
import valsazo.android.gtma.lib.base.Info;
import valsazo.android.gtma.lib.base.InfoLab;

/**
 * Shows one record (title, number, amount, current step) under the workflow toolbar.
 */
public class ExampleInfoFragment extends BaseInfoFragment {
	private ExampleInfo info;

	public static ExampleInfoFragment newInstance(String key) {
		Bundle args = new Bundle();
		args.putString(Info.EXTRA_INFO_KEY, key);
		ExampleInfoFragment fragment = new ExampleInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected Info getInfo() {
		return info;
	}

	@Override
	protected void setInfo(Info info) {
		this.info = (ExampleInfo) info;
	}

	@Override
	protected InfoLab<? extends Info> getInfoLab() {
		return ExampleLab.get();
	}

	@Override
	protected int getLayoutInfoFragmentResId() {
		return android.R.layout.simple_list_item_2;
	}

	@Override
	protected void initInfoView() {
	}

	@Override
	protected void bindData() {
		((TextView) vRoot.findViewById(android.R.id.text1)).setText(info.getTITLE());
		((TextView) vRoot.findViewById(android.R.id.text2)).setText(
				"编号 " + info.key() + "  金额 " + info.getAMOUNT() + "  " + info.getWPNAME());
	}
}
