/*
 * Shows the shared example lab's records in the platform's two-line list item: the first line is
 * the title, the second the record key followed by a label and the amount.
 */
package valsazo.android.gtma.example;

import android.view.View;
import android.widget.TextView;

import valsazo.android.gtma.lib.base.BaseListFragment;
import valsazo.android.gtma.lib.base.Info;
import valsazo.android.gtma.lib.base.InfoLab;

/**
 * One row per record: title, then number and amount. The condition fragment chooses the records.
 */
public class ExampleListFragment extends BaseListFragment {
	@Override
	public void bindItemView(View itemView, Object data) {
		ExampleInfo info = (ExampleInfo) data;
		((TextView) itemView.findViewById(android.R.id.text1)).setText(info.getTITLE());
		((TextView) itemView.findViewById(android.R.id.text2)).setText(info.key() + "  金额 " + info.getAMOUNT());
	}

	@Override
	protected InfoLab<? extends Info> getInfoLab() {
		// Uses the lab singleton, so the rows reflect the same records that the query-info and
		// info pages load and change.
		return ExampleLab.get();
	}

	@Override
	protected int getLayoutListItemResId() {
		return android.R.layout.simple_list_item_2;
	}
}
