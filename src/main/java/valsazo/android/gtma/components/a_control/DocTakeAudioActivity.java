/*
 * Records an audio attachment while the user holds a button, lets them play it back, and closes
 * with RESULT_OK or RESULT_CANCELED. Touch, long-click and click listeners move the
 * AudioRecordState through setState, which also switches the record and play panels.
 * DocAudioManager does the recording and playback and calls recorderWellPrepared, which starts a
 * one-second counter thread that adds to recordTime and posts label updates through uiHandler. A
 * take counts only if the long click fired before release and at least 1000 ms were counted.
 * Otherwise it is cancelled and the screen returns to RECORD.
 */
package valsazo.android.gtma.components.a_control;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import valsazo.android.gtma.lib.control.GifView;
import valsazo.android.gtma.lib.doc.DocUtil;
import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.util.StringUtil;
import valsazo.android.gtma.lib.util.YesNo;

import java.io.File;

/**
 * 录制音频附件
 */
public class DocTakeAudioActivity extends BaseActivity implements
	 DocAudioManager.AudioStateListener {
	
	/** 录音文件名 */
	public static final String EXTRA_DOC_AUDIO_FILENAME = "gtma.doc.audio.filename";
	
	/** 当前录制和播放状态 */
	enum AudioRecordState {
		/** 等待录制 */
		RECORD,
		/** 录制中，手指已移出按钮，松开时会取消录制 */
		RECORD_TO_CANCEL,
		/** 录制中 */
		RECORDING,
		/** 录制完毕，等待播放 */
		PLAY,
		/** 播放中 */
		PLAYING,
		/** 播放已暂停 */
		PLAY_PAUSE
	}
	
	/**
	 * Created on the UI thread in onCreate. The counter thread posts its label updates through it
	 * because views may only be touched from that thread.
	 */
	Handler uiHandler; // ui线程中更新界面用
	
	/**
	 * Every change should go through setState so that the panels, button texts and animations
	 * match the state.
	 */
	AudioRecordState state = AudioRecordState.RECORD;
	String filename; // 录音文件名
	long fileSize; // 文件字节大小
	DocAudioManager audioManager; // 录音和播放管理器
	long recordTime; // 已录制的时间(单位：毫秒)
	/**
	 * Set only by the long-click listener, after prepareAudio has been requested. ACTION_UP checks
	 * it to tell a held press from a short tap, and setState(RECORD) clears it.
	 */
	boolean isRecordReady = false; // 录制是否按规范开始 
	/**
	 * Each counter thread keeps the value it started with and stops once this differs.
	 * setState(RECORD) increments it, so a thread from an earlier take exits after its current
	 * sleep instead of adding to the new take's recordTime.
	 */
	volatile int timerGeneration; // 计时线程所属的录制轮次
	
	FrameLayout frmRecord;
	GifView gifRecord;
	TextView lblDuration;
	TextView btnRecord;
	FrameLayout frmPlay;
	GifView gifPlay;
	TextView lblAudioInfo;
	TextView btnPlay;
	TextView btnOK;
	TextView btnCancel;
	
	/**
	 * Stores the state, then shows the views for it. RECORD also resets the take: it clears the
	 * ready flag and the elapsed time, and retires any running counter. PLAY reads the finished
	 * file's size for the info label and for the OK check.
	 */
	private void setState(AudioRecordState state) {
		this.state = state;
		
		switch (state) {
		case RECORD: // 等待录制
			frmRecord.setVisibility(View.VISIBLE);
			frmPlay.setVisibility(View.GONE);
			lblDuration.setText("");
			btnRecord.setText("按住开始录音");
			gifRecord.setPaused(true);
			gifRecord.setMovieTime(0);
			isRecordReady = false;
			recordTime = 0;
			timerGeneration++;
			break;
			
		case RECORDING: // 录制中
			frmRecord.setVisibility(View.VISIBLE);
			frmPlay.setVisibility(View.GONE);
			btnRecord.setText("松开结束录音");
			gifRecord.setPaused(false);
			break;
			
		case RECORD_TO_CANCEL: // 录制中，松开将取消
			frmRecord.setVisibility(View.VISIBLE);
			frmPlay.setVisibility(View.GONE);
			btnRecord.setText("松开取消录音");
			gifRecord.setPaused(false);
			break;
			
		case PLAY: // 录制完毕，等待播放
			gifRecord.setPaused(true);
			frmRecord.setVisibility(View.GONE);
			frmPlay.setVisibility(View.VISIBLE);
			// Read from disk only on entering PLAY, after the caller released the recorder.
			// File.length gives 0 for a missing file.
			fileSize = new File(filename).length();
			lblAudioInfo.setText("大小: " + StringUtil.getSimpleFileSize(fileSize)
				+ "  时长: " + StringUtil.getSimpleDuration(recordTime));
			
			btnPlay.setText("播放");
			gifPlay.setPaused(true);
			gifPlay.setMovieTime(0);
			break;
			
		case PLAYING: // 播放中
			gifRecord.setPaused(true);
			frmRecord.setVisibility(View.GONE);
			frmPlay.setVisibility(View.VISIBLE);
			btnPlay.setText("暂停");
			gifPlay.setPaused(false);
			break;
			
		case PLAY_PAUSE: // 播放已暂停
			gifRecord.setPaused(true);
			frmRecord.setVisibility(View.GONE);
			frmPlay.setVisibility(View.VISIBLE);
			btnPlay.setText("继续");
			gifPlay.setPaused(true);
			break;
		}
	}

	private void done() {
		this.setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(getLibRes().getLayoutDocTakeAudioActivityResId());
		uiHandler = new Handler();
		
		// The same path is handed to DocAudioManager and later measured by setState(PLAY).
		filename = getIntent().getStringExtra(EXTRA_DOC_AUDIO_FILENAME);
		audioManager = new DocAudioManager(filename);
		audioManager.setAudioStateListener(this);
		
		frmRecord = (FrameLayout) findViewById(getLibRes().getFrameRecordDocTakeAudioActivityResId());
		gifRecord = (GifView) findViewById(getLibRes().getGifRecordTakeAudioActivityResId());
		gifRecord.setMovieResource(getLibRes().getDrawableGifRecordDocTakeAudioActivityResId());
		
		lblDuration = (TextView) findViewById(getLibRes().getTextDurationDocTakeAudioActivityResId());
		btnRecord = (TextView) findViewById(getLibRes().getButtonRecordDocTakeAudioActivityResId());
		// Fires only after the finger has stayed down for the long-press time. A release before
		// that leaves isRecordReady false, and ACTION_UP just resets.
		btnRecord.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				isRecordReady = true;
				audioManager.prepareAudio(); // 准备就绪
				return false;
			}
		});
		
		// Returning false leaves the event unconsumed, so the button's own handling, including
		// long-press detection, still runs after these state changes.
		btnRecord.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				
				switch (event.getAction()) {
				// The UI shows RECORDING at once, although recording is only prepared later by the
				// long click.
				case MotionEvent.ACTION_DOWN: // 按住
					setState(AudioRecordState.RECORDING);
					break;
					
				case MotionEvent.ACTION_MOVE: // 滑动
					// 如果在按钮外抬起，将取消录音
					if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight()) { // 已出了区域
						if (state == AudioRecordState.RECORDING)
							setState(AudioRecordState.RECORD_TO_CANCEL);
					}
					// 回到按钮内，恢复正常录制
					else {
						if (state == AudioRecordState.RECORD_TO_CANCEL)
							setState(AudioRecordState.RECORDING);
					}
					break;
					
				case MotionEvent.ACTION_UP: // 抬起
					if (!isRecordReady) {
						setState(AudioRecordState.RECORD);
						break;
					}
					
					if (state == AudioRecordState.RECORDING) {
						// recordTime grows only in whole seconds from the counter thread. A
						// release 0.9 s after preparation leaves 0 and is discarded. A release at
						// 1.9 s keeps the take and shows 1000 ms as its length.
						if (recordTime >= 1000L) { // 正常录制
							audioManager.releaseMediaRecorder();
							setState(AudioRecordState.PLAY);
						}
						else { // 录制过短，录制取消
							Toast.makeText(that, "时长短于 1 秒，录音已被取消", Toast.LENGTH_SHORT).show();
							audioManager.cancelMediaRecorder();
							setState(AudioRecordState.RECORD);
						}
					}
					else if (state == AudioRecordState.RECORD_TO_CANCEL) {
						audioManager.cancelMediaRecorder();
						setState(AudioRecordState.RECORD);
					}
					else {
						setState(AudioRecordState.RECORD);
					}
					break;
				}

				return false;
			}
		});
		
		frmPlay = (FrameLayout) findViewById(getLibRes().getFramePlayDocTakeAudioActivityResId());
		gifPlay = (GifView) findViewById(getLibRes().getGifPlayDocTakeAudioActivityResId());
		gifPlay.setMovieResource(getLibRes().getDrawableGifPlayDocTakeAudioActivityResId());
		lblAudioInfo = (TextView) findViewById(getLibRes().getTextAudioInfoDocTakeAudioActivityResId());
		btnPlay = (TextView) findViewById(getLibRes().getButtonPlayDocTakeAudioActivityResId());
		// Clicks cycle PLAY to PLAYING, PLAYING to PLAY_PAUSE, and PLAY_PAUSE back to PLAYING.
		// Natural completion returns to PLAY, so the next click takes the playSound branch again.
		btnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 准备事件触发
				if (state == AudioRecordState.PLAY) {
					setState(AudioRecordState.PLAYING);
					audioManager.playSound(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) { // 停止播放
							setState(AudioRecordState.PLAY);
							return;
						}
					});
				}
				// 播放事件触发
				else if (state == AudioRecordState.PLAYING) {
					setState(AudioRecordState.PLAY_PAUSE);
					audioManager.pausePlay();
				}
				// 暂停事件触发
				else if (state == AudioRecordState.PLAY_PAUSE) {
					setState(AudioRecordState.PLAYING);
					audioManager.resumePlay();
				}
			}
		});
		
		btnOK = (TextView) findViewById(getLibRes().getButtonOKDocTakeAudioActivityResId());
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Playback is released before leaving so the player is not left running behind the
				// closing screen.
				if (state == AudioRecordState.PLAYING || state == AudioRecordState.PLAY_PAUSE) { // 停止正在播放的录音
					setState(AudioRecordState.PLAY);
					audioManager.releaseMediaPlayer();
				}
				
				// A null message finishes at once. A message containing "没有" is shown as a toast
				// and blocks finishing. Any other message is put to the user as a yes/no question,
				// and only yes finishes.
				String msg = DocUtil.getNetworkOKMessage(that, fileSize, true);
				if (msg != null) {
					if (msg.contains("没有")) {
						Toast.makeText(that, msg, Toast.LENGTH_SHORT).show();
						return;
					}
					else {
						new YesNo(that).show(null, msg + "\n继续吗？",
								new YesNo.OnChoiceListener() {
									
									@Override
									public void onYes() {
										done();
									}
									
									@Override
									public void onNo() {
									}
								});
						return;
					}
				}
				done();
			}
		});
		
		btnCancel = (TextView) findViewById(getLibRes().getButtonCancelDocTakeAudioActivityResId());
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (state == AudioRecordState.PLAYING || state == AudioRecordState.PLAY_PAUSE) { // 停止正在播放的录音
					setState(AudioRecordState.PLAY);
					audioManager.releaseMediaPlayer();
				}
				
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		that.getActionBar().setTitle("录制音频附件");
		// Runs last because setState touches every view looked up above. It also sets the initial
		// panels and increments timerGeneration.
		setState(AudioRecordState.RECORD);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the player is released here. The recorder is released or cancelled by the touch
		// handler.
		audioManager.releaseMediaPlayer();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Playback pauses with the activity lifecycle and resumes only if it was playing.
		audioManager.pausePlay();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only PLAYING resumes. PLAY_PAUSE stays paused because the user paused it, and onPause
		// already paused any playback.
		if (state == AudioRecordState.PLAYING)
			audioManager.resumePlay();
	}

	@Override
	public void recorderWellPrepared() {
		// Captured before the thread starts, so a later setState(RECORD) can retire this counter.
		final int generation = timerGeneration;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The loop runs while this counter is current and a take is in progress. A
				// finished or cancelled take ends it at the next check.
				while (generation == timerGeneration && (state == AudioRecordState.RECORDING
						|| state == AudioRecordState.RECORD_TO_CANCEL)) {
					SystemClock.sleep(1000L);
					// The sleep may have spanned a reset. Checking again keeps a stale tick from
					// adding 1000 ms to the next take.
					if (generation != timerGeneration)
						break;
					recordTime += 1000L;
					
					uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// The post can run after the take has ended. In that case the label is
							// cleared instead of showing a stale time.
							if (state == AudioRecordState.RECORDING
									|| state == AudioRecordState.RECORD_TO_CANCEL)
								lblDuration.setText(StringUtil.getSimpleDuration(recordTime));
							else
								lblDuration.setText("");
						}
					});
				}
			}
		}).start();
	}
}
