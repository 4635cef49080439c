/*
 * List adapter for the audio, video and document tabs. It reads the activity's docPickFiles on
 * every call, so it follows whichever list initDocPickFiles swaps in. Each bind sets thumbnail and
 * info visibility by category and starts a ThumbnailLoader thread that fills those views later
 * through the UI handler. It also shows the file name and modified time, and installs an
 * ItemClickListener that toggles the selection.
 */
package valsazo.android.gtma.components.a_control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import valsazo.android.gtma.lib.util.DateTimeUtil;

import java.util.Date;

class FileListAdapter extends BaseAdapter {
	final DocPickActivity activity;

	FileListAdapter(DocPickActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.docPickFiles == null ? 0 : activity.docPickFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.docPickFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate(activity.getLibRes().getLayoutDocPickListItemResId(), null);
		}
		final DocPickFile docPickFile = (DocPickFile) getItem(position);
		ImageView thumbnail = (ImageView) view.findViewById(activity.getLibRes().getImageThumbnailDocPickActivityResId());
		TextView fileinfo = (TextView) view.findViewById(activity.getLibRes().getTextFileinfoDocPickActivityResId());
		// Image files are shown by the activity's grid adapter, so this chain covers only the
		// three list categories.
		if (activity.docCategory == DocPickActivity.DocCategory.AUDIO) {
			thumbnail.setVisibility(View.GONE);
			fileinfo.setVisibility(View.VISIBLE);
		} else if (activity.docCategory == DocPickActivity.DocCategory.OTHER) {
			thumbnail.setVisibility(View.GONE);
			fileinfo.setVisibility(View.GONE);
		} else if (activity.docCategory == DocPickActivity.DocCategory.VIDEO) {
			thumbnail.setVisibility(View.VISIBLE);
			fileinfo.setVisibility(View.VISIBLE);
		}
		// A thread starts on every bind, including rebinds while scrolling and document rows, for
		// which the loader does nothing.
		new Thread(new ThumbnailLoader(this, docPickFile, thumbnail, fileinfo)).start();
		TextView filename = (TextView) view.findViewById(activity.getLibRes().getTextFilenameDocPickActivityResId());
		filename.setText(docPickFile.getFileName());
		TextView filetime = (TextView) view.findViewById(activity.getLibRes().getTextFiletimeDocPickActivityResId());
		filetime.setText(DateTimeUtil.datetimeToCString(new Date(docPickFile.getFileTime())));
		final ImageView checkMark = (ImageView) view.findViewById(activity.getLibRes().getImageCheckFileDocPickActivityResId());
		if (docPickFile.isChecked()) {
			checkMark.setVisibility(View.VISIBLE);
		} else {
			checkMark.setVisibility(View.GONE);
		}
		view.setOnClickListener(new ItemClickListener(this, docPickFile, checkMark));
		return view;
	}
}
