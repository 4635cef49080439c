/*
 * Click handler for a document list row: toggles the file through the activity, then shows or
 * hides that row's check mark to match the new state.
 */
package valsazo.android.gtma.components.a_control;

import android.view.View;
import android.widget.ImageView;

class ItemClickListener implements View.OnClickListener {
	final FileListAdapter adapter;
	final DocPickFile docPickFile;
	final ImageView checkMark;

	ItemClickListener(FileListAdapter adapter, DocPickFile docPickFile, ImageView checkMark) {
		this.adapter = adapter;
		this.docPickFile = docPickFile;
		this.checkMark = checkMark;
	}

	@Override
	public void onClick(View view) {
		adapter.activity.toggleSelected(docPickFile);
		if (docPickFile.isChecked()) {
			checkMark.setVisibility(View.VISIBLE);
		} else {
			checkMark.setVisibility(View.GONE);
		}
	}
}
