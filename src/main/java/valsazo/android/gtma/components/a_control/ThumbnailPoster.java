/*
 * Runs on the UI thread with the results of ThumbnailLoader's video branch, and shows the frame
 * plus the size and duration in the row.
 */
package valsazo.android.gtma.components.a_control;

import android.graphics.Bitmap;
import android.view.View;

import valsazo.android.gtma.lib.util.StringUtil;

class ThumbnailPoster implements Runnable {
	final ThumbnailLoader manager;
	final Bitmap frame;
	final String info;

	ThumbnailPoster(ThumbnailLoader manager, Bitmap frame, String info) {
		this.manager = manager;
		this.frame = frame;
		this.info = info;
	}

	@Override
	public void run() {
		// Rechecks the category, since the user may have switched tabs while the loader ran; a
		// null frame also hides the thumbnail.
		if (frame == null || manager.adapter.activity.docCategory != DocPickActivity.DocCategory.VIDEO) {
			manager.thumbnail.setVisibility(View.GONE);
		} else {
			manager.thumbnail.setImageBitmap(frame);
			manager.thumbnail.setVisibility(View.VISIBLE);
		}
		manager.fileInfo.setText("大小: " + StringUtil.getSimpleFileSize(manager.file.fileSize) + "    " + info);
	}
}
