/*
 * Runs on a worker thread for each list row and reads media metadata for the row's file. Video
 * rows get a duration text and the first available frame scaled to 300x300, posted as a
 * ThumbnailPoster. Audio rows get only the duration, posted as an AudioInfoPoster. Other
 * categories do nothing.
 */
package valsazo.android.gtma.components.a_control;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;
import android.widget.TextView;

import valsazo.android.gtma.lib.util.StringUtil;

class ThumbnailLoader implements Runnable {
	final FileListAdapter adapter;
	final DocPickFile file;
	final ImageView thumbnail;
	final TextView fileInfo;

	ThumbnailLoader(FileListAdapter adapter, DocPickFile file, ImageView thumbnail, TextView fileInfo) {
		this.adapter = adapter;
		this.file = file;
		this.thumbnail = thumbnail;
		this.fileInfo = fileInfo;
	}

	@Override
	public void run() {
		if (adapter.activity.docCategory == DocPickActivity.DocCategory.VIDEO) {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try {
				mmr.setDataSource(file.getPathName());
				// A missing or unparsable duration throws here, so nothing is posted and the row
				// keeps its previous info text.
				final String duration = "时长：" + StringUtil.getSimpleDuration(Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
				Bitmap tBitmap = mmr.getFrameAtTime();
				if(tBitmap != null)
					tBitmap = Bitmap.createScaledBitmap(tBitmap, 300, 300, true);
				final Bitmap bitmap = tBitmap;
				adapter.activity.uiHandler.post(new ThumbnailPoster(this, bitmap, duration));
			} catch(Exception ex) {
			} finally {
				try {
					// Released in finally, so the retriever is freed whether or not reading
					// succeeded.
					mmr.release();
				} catch(Exception ex) {
				}
			}
		} else if(adapter.activity.docCategory == DocPickActivity.DocCategory.AUDIO) {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try {
				mmr.setDataSource(file.getPathName());
				final String duration = "时长：" + StringUtil.getSimpleDuration(Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
				adapter.activity.uiHandler.post(new AudioInfoPoster(this, duration));
			} catch(Exception ex) {
			} finally {
				try {
					mmr.release();
				} catch(Exception ex) {
				}
			}
		}
	}
}
