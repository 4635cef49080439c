/*
 * Records microphone audio to one file path and plays that file back. prepareAudio creates and
 * starts a recorder and notifies the listener once recording has begun; releaseMediaRecorder stops
 * and frees it, and cancelMediaRecorder also deletes the file. playSound reuses a single player,
 * resetting it before loading the file again. The paused flag is set only by pausePlay, so
 * resumePlay restarts only a player this class paused.
 */
package valsazo.android.gtma.components.a_control;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;

@SuppressLint("InlinedApi")
public class DocAudioManager {

	private MediaRecorder recorder;
	private MediaPlayer player;
	private boolean paused = false;
	
	private String filePath;//录音文件的保存路径
	
	private AudioStateListener stateListener;
	
	public DocAudioManager(String filePath) {
		this.filePath=filePath;
	}

	//取消录音并删除录音文件
	public void cancelMediaRecorder() {
		releaseMediaRecorder();
		if (this.filePath != null) {
			File file = new File(this.filePath);
			if (file.exists())
				file.delete();
		}

	}
	
	//暂停播放
	public void pausePlay() {
		if (this.player!=null&&this.player.isPlaying()) {
			player.pause();
			paused = true;
		}
		
	}

	//播放录音
	public void playSound(MediaPlayer.OnCompletionListener listener) {
		if (this.player == null) {
			this.player = new MediaPlayer();
			this.player
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							// Returning false makes MediaPlayer call the completion listener as
							// well, so callers hear about errors through completion.
							player.reset();
							return false;
						}
					});
		} else {
			// setDataSource is only accepted in the idle state, which reset returns a used player
			// to.
			this.player.reset();
		}
		try {
			this.player.setAudioStreamType (AudioManager.STREAM_MUSIC);
			this.player.setOnCompletionListener(listener);
			this.player.setDataSource(this.filePath);
			this.player.prepare();
			this.player.start();
		} catch (Exception e) {
			e.printStackTrace();
			this.player.reset();
			if (listener != null) {
				// A failed start is still reported as completion so the caller can leave its
				// playing state.
				listener.onCompletion(this.player);
			}
		}

	}
	
	//开始录音
	public void prepareAudio() {
		try {
			recorder = new MediaRecorder();
			recorder.setOutputFile(this.filePath);
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			recorder.setAudioSamplingRate(49152);
			recorder.setAudioEncoder(3);
			recorder.setAudioEncodingBitRate(49152);
			recorder.prepare();
			recorder.start();

			if (this.stateListener != null) {
				// Only reached after start succeeds; if any step throws, the listener is not
				// notified.
				this.stateListener.recorderWellPrepared();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//释放播放中的对象
	public void releaseMediaPlayer() {
		if (this.player != null) {
			this.player.release();
			this.player = null;
		}
	}
	
	//停止录音并释放录音对象
	public void releaseMediaRecorder() {
		if (this.recorder != null) {
			try {
				// stop can throw, for example right after start with no audio captured; the
				// exception is swallowed so release still runs.
				this.recorder.stop();
			} catch (Exception e) {
			}
			this.recorder.release();
			this.recorder = null;
		}
	}
	//恢复播放
	public void resumePlay() {
		if (this.player!=null&&this.paused) {
			player.start();
			paused = false;
		}
	}
	//设置录音监听
	public void setAudioStateListener(AudioStateListener listener) {
		this.stateListener = listener;
	}
	
	public interface AudioStateListener {
		void recorderWellPrepared();
	}
}
