/*
 * A check footer for the example list: each tap toggles it and calls notifyDataChanged. storeData
 * copies the checked state into multiChoice.
 */
package valsazo.android.gtma.example;

import android.view.View;
import android.widget.CheckedTextView;

import valsazo.android.gtma.lib.base.BaseFootFragment;
import valsazo.android.gtma.lib.base.Info;
import valsazo.android.gtma.lib.base.InfoLab;

/**
 * The "多选" switch under the example list.
 */
public class ExampleFootFragment extends BaseFootFragment {
	boolean multiChoice;

	@Override
	protected int getLayoutFootFragmentResId() {
		return android.R.layout.simple_list_item_multiple_choice;
	}

	@Override
	protected InfoLab<? extends Info> getInfoLab() {
		return ExampleLab.get();
	}

	@Override
	protected void initFootView() {
		// The root of simple_list_item_multiple_choice is a CheckedTextView, hence the cast.
		final CheckedTextView check = (CheckedTextView) vRoot;
		check.setText("多选");
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggled before the notify, so the state is already changed when listeners run.
				check.toggle();
				notifyDataChanged();
			}
		});
	}

	@Override
	protected void storeData() {
		multiChoice = ((CheckedTextView) vRoot).isChecked();
	}
}
