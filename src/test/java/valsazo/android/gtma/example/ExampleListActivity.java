package valsazo.android.gtma.example;

import android.support.v4.app.Fragment;

import valsazo.android.gtma.lib.base.BaseConditionFragment;
import valsazo.android.gtma.lib.base.BaseFootFragment;
import valsazo.android.gtma.lib.base.BaseListActivity;

/**
 * The module's list page: the query chooser above, the multi-choice switch below; a tap opens the
 * module page "info".
 */
public class ExampleListActivity extends BaseListActivity {
	@Override
	protected Fragment createFragment() {
		return new ExampleListFragment();
	}

	@Override
	protected BaseConditionFragment createConditionFragment() {
		return new ExampleConditionFragment();
	}

	@Override
	protected BaseFootFragment createFootFragment() {
		return new ExampleFootFragment();
	}

	@Override
	public void onFootChanged() {
		getListFragment().setInMultiChoiceMode(((ExampleFootFragment) getFootFragment()).multiChoice);
	}

	@Override
	protected String getInfoPageId() {
		return "info";
	}
}
