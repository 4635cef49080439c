/*
 * Runnable posted to the UI handler by ThumbnailLoader's audio branch. It writes the file size and
 * the measured duration into that row's info text.
 */
package valsazo.android.gtma.components.a_control;

import valsazo.android.gtma.lib.util.StringUtil;

class AudioInfoPoster implements Runnable {
	final ThumbnailLoader manager;
	final String duration;

	AudioInfoPoster(ThumbnailLoader manager, String duration) {
		this.manager = manager;
		this.duration = duration;
	}

	@Override
	public void run() {
		manager.fileInfo.setText("大小: " + StringUtil.getSimpleFileSize(manager.file.fileSize) + "    " + duration);
	}
}
