/*
 * Records camera video into one file and plays that file back, with the preview and the playback
 * both drawn on a single SurfaceView. setSurfaceView must come before prepareVideo or playVideo,
 * since both read that view's holder. A recording runs from prepareVideo until
 * releaseMediaRecorder and releaseCamera, or until cancelMediaRecorder, which also deletes the
 * file. Playback reuses one MediaPlayer across calls until releaseMediaPlayer, with pause and
 * resume tied together by the paused flag.
 */
package valsazo.android.gtma.components.a_control;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.SurfaceView;

import java.io.File;

/**
 * 视频录制和播放管理 (DocAudioManager 的视频版本)，预览和播放都在 surfaceView 上
 */
@SuppressWarnings("deprecation")
public class DocVideoManager {

	private Camera camera;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private boolean paused = false;
	private SurfaceView surfaceView;

	private String filePath;//视频文件的保存路径

	private VideoStateListener stateListener;

	public DocVideoManager(String filePath) {
		this.filePath = filePath;
	}

	//取消录制并删除视频文件；摄像头也释放，下次录制重新打开
	public void cancelMediaRecorder() {
		// The recorder is stopped before the camera is released, because the recorder is using the
		// unlocked camera; the file is deleted last, once the recorder has closed it.
		releaseMediaRecorder();
		releaseCamera();
		if (this.filePath != null) {
			File file = new File(this.filePath);
			if (file.exists())
				file.delete();
		}
	}

	//暂停播放
	public void pause() {
		if (this.player != null && this.player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	//播放视频
	public void playVideo(MediaPlayer.OnCompletionListener listener) {
		// The first call creates the player; later calls reset it to idle so a new data source can
		// be set.
		if (this.player == null) {
			this.player = new MediaPlayer();
			this.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// On a playback error the player is reset to idle; returning false makes
					// MediaPlayer also call the completion listener.
					player.reset();
					return false;
				}
			});
		} else {
			this.player.reset();
		}
		try {
			this.player.setDisplay(this.surfaceView.getHolder());
			this.player.setOnCompletionListener(listener);
			this.player.setDataSource(this.filePath);
			this.player.prepare();
			this.player.start();
			paused = false;
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while preparing is reported as completion, so the caller's end-of-playback
			// handling also runs for a file that cannot be played.
			if (listener != null) {
				listener.onCompletion(this.player);
			}
		}
	}

	//打开摄像头并开始录制
	public void prepareVideo() {
		try {
			camera = Camera.open();
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(0, info);
			// Sensor orientation minus display rotation in degrees, kept within 0..359;
			// orientation 90 with the display at ROTATION_90 (1) gives (90 - 90 + 360) % 360 = 0.
			// The same value is the recorder's orientation hint.
			int degrees = (info.orientation - this.surfaceView.getDisplay().getRotation() * 90 + 360) % 360;
			camera.setDisplayOrientation(degrees);
			camera.setPreviewDisplay(this.surfaceView.getHolder());
			camera.startPreview();
			// The camera must be unlocked before MediaRecorder.setCamera so the recorder can take
			// it over.
			camera.unlock();

			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			// Sources must be set before setProfile and the output file before prepare;
			// MediaRecorder rejects these calls in another order.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
			recorder.setOrientationHint(degrees);
			recorder.setOutputFile(this.filePath);
			recorder.setPreviewDisplay(this.surfaceView.getHolder().getSurface());
			recorder.prepare();
			recorder.start();

			// Only called after recording started; on an exception the listener is not told.
			if (this.stateListener != null) {
				this.stateListener.recorderWellPrepared();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//释放摄像头
	public void releaseCamera() {
		if (this.camera != null) {
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
		}
	}

	//释放播放中的对象
	public void releaseMediaPlayer() {
		if (this.player != null) {
			this.player.release();
			this.player = null;
		}
	}

	//停止录制并释放录制对象
	public void releaseMediaRecorder() {
		if (this.recorder != null) {
			// stop() throws if nothing was recorded; the error is swallowed.
			try {
				this.recorder.stop();
			} catch (Exception e) {
			}
			this.recorder.release();
			this.recorder = null;
		}
	}

	//恢复播放
	public void resume() {
		if (this.player != null && this.paused) {
			player.start();
			paused = false;
		}
	}

	//设置预览和播放的画面
	public void setSurfaceView(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	//设置录制监听
	public void setVideoStateListener(VideoStateListener listener) {
		this.stateListener = listener;
	}

	public interface VideoStateListener {
		void recorderWellPrepared();
	}
}
