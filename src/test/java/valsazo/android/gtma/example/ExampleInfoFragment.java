/*
 * Detail fragment for one ExampleInfo. newInstance puts the record key into the arguments, and the
 * record itself arrives through setInfo. initInfoView adds the title box and tags text2. bindData
 * fills the box and lines from the record, and storeData writes the edited title back into it.
 */
package valsazo.android.gtma.example;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import valsazo.android.gtma.lib.base.BaseInfoFragment;
import valsazo.android.gtma.lib.base.Info;
import valsazo.android.gtma.lib.base.InfoLab;

/**
 * Shows one record (title, number, amount, current step) under the workflow toolbar; the title is
 * edited in the box above it, tagged "TITLE" for the field rights (the line below the title is "AMOUNT").
 */
public class ExampleInfoFragment extends BaseInfoFragment {
	private ExampleInfo info;
	protected EditText editTitle;

	public static ExampleInfoFragment newInstance(String key) {
		Bundle args = new Bundle();
		// The key goes under Info.EXTRA_INFO_KEY in the arguments.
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
		// The cast expects an ExampleInfo; any other Info subtype throws ClassCastException.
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
		editTitle = new EditText(getActivity());
		// The tag names the field the box edits.
		editTitle.setTag("TITLE");
		editTitle.setHint("标题");
		((ViewGroup) vRoot.findViewById(getLibRes().getFragmentConditionContainerResId())).addView(editTitle);
		// Tags the second line with AMOUNT.
		vRoot.findViewById(android.R.id.text2).setTag("AMOUNT");
	}

	@Override
	protected void bindData() {
		// With no record, the views are left as they are.
		if (info == null) return;
		// The title fills both the edit box and text1. text2 reads, for example, 编号 K1  金额 12.5
		// followed by the step name.
		editTitle.setText(info.getTITLE());
		((TextView) vRoot.findViewById(android.R.id.text1)).setText(info.getTITLE());
		((TextView) vRoot.findViewById(android.R.id.text2)).setText(
				"编号 " + info.key() + "  金额 " + info.getAMOUNT() + "  " + info.getWPNAME());
	}

	@Override
	protected void storeData() {
		// Replaces TITLE with the box's current text.
		info.setTITLE(editTitle.getText().toString());
	}
}
