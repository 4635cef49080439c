/*
 * Puts the example record page under the query chooser; whenever the query changes, it reloads the
 * shared lab and shows the first record of the new result.
 */
package valsazo.android.gtma.example;

import valsazo.android.gtma.lib.base.BaseConditionFragment;
import valsazo.android.gtma.lib.base.BaseInfoFragment;
import valsazo.android.gtma.lib.base.BaseQueryInfoActivity;
import valsazo.android.gtma.lib.base.Info;
import valsazo.android.gtma.lib.base.InfoLab;

/**
 * One record under the query chooser: choosing a query shows its first record.
 */
public class ExampleQueryInfoActivity extends BaseQueryInfoActivity {
	@Override
	protected BaseInfoFragment createInfoFragment(String key) {
		return ExampleInfoFragment.newInstance(key);
	}

	@Override
	protected BaseConditionFragment createConditionFragment() {
		return new ExampleConditionFragment();
	}

	@Override
	protected InfoLab<? extends Info> getInfoLab() {
		return ExampleLab.get();
	}

	@Override
	public void onConditionChanged() {
		// Reloads the lab for the chosen query; once the reply arrives, it shows the first
		// record's key, or passes null when the query returns nothing.
		getInfoLab().refresh(getService(), new InfoLab.AfterDataChange() {
			@Override
			public void onAfterDataChange(Info info) {
				onKeyChanged(getInfoLab().getInfos().isEmpty() ? null : getInfoLab().getInfos().get(0).key());
			}
		});
	}
}
