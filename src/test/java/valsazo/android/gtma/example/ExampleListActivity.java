package valsazo.android.gtma.example;

import android.support.v4.app.Fragment;

import valsazo.android.gtma.lib.base.BaseListActivity;

/**
 * The module's list page; a tap opens the module page "info".
 */
public class ExampleListActivity extends BaseListActivity {
	@Override
	protected Fragment createFragment() {
		return new ExampleListFragment();
	}

	@Override
	protected String getInfoPageId() {
		return "info";
	}
}
