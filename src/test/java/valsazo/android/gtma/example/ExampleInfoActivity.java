/*
 * Info page for example records: the base class takes records from ExampleLab and shows each
 * through an ExampleInfoFragment built for its key.
 */
package valsazo.android.gtma.example;

import android.support.v4.app.Fragment;

import valsazo.android.gtma.lib.base.BaseInfoActivity;
import valsazo.android.gtma.lib.base.Info;
import valsazo.android.gtma.lib.base.InfoLab;

/**
 * The module's info page over the list's lab.
 */
public class ExampleInfoActivity extends BaseInfoActivity {
	@Override
	protected InfoLab<? extends Info> getInfoLab() {
		return ExampleLab.get();
	}

	@Override
	protected Fragment createInfoFragment(String key) {
		return ExampleInfoFragment.newInstance(key);
	}
}
