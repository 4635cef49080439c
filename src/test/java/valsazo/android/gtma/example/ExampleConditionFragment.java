/*
 * Query chooser over the example list's lab. It labels the row, adds a Spinner, adds an ALL mode
 * and lets BaseConditionFragment fill the spinner. The named-query class is given as
 * ExampleCondition.
 */
package valsazo.android.gtma.example;

import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import valsazo.android.gtma.lib.base.BaseConditionFragment;
import valsazo.android.gtma.lib.base.Info;
import valsazo.android.gtma.lib.base.InfoLab;

/**
 * The query chooser over the example list: to-do, done, the server's named queries of class
 * ExampleCondition, and all records.
 */
public class ExampleConditionFragment extends BaseConditionFragment {
	@Override
	protected InfoLab<? extends Info> getInfoLab() {
		return ExampleLab.get();
	}

	@Override
	protected int getLayoutConditionFragmentResId() {
		// A platform layout whose text1 takes the label.
		return android.R.layout.activity_list_item;
	}

	@Override
	protected String getNQClassName() {
		return "ExampleCondition";
	}

	@Override
	protected void initConditionView() {
		((TextView) vRoot.findViewById(android.R.id.text1)).setText("查询：");
		Spinner spinner = new Spinner(getActivity());
		((ViewGroup) vRoot).addView(spinner);
		// Added before buildQueryModeList so the ALL mode is in the list the spinner shows.
		addModuleQueryMode("ALL", "全部");
		buildQueryModeList(spinner);
	}
}
