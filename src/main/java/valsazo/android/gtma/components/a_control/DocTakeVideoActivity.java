/*
 * Records a video attachment while the user holds a button over a full-screen camera surface, lets
 * them play it back, and closes with RESULT_OK or RESULT_CANCELED. Listeners move the
 * VideoRecordState through setState, which switches the record and play panels. DocVideoManager
 * records to and plays from the SurfaceView and calls recorderWellPrepared, which starts a
 * one-second counter thread that updates recordTime and posts label text through uiHandler.
 * recordTimerId is incremented both when a counter starts and on every reset, so only the newest
 * counter may tick. A take needs the long click before release and at least 1000 ms counted.
 */
package valsazo.android.gtma.components.a_control;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import valsazo.android.gtma.lib.doc.DocUtil;
import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.util.StringUtil;
import valsazo.android.gtma.lib.util.YesNo;

import java.io.File;

/**
 * 拍摄视频附件
 */
public class DocTakeVideoActivity extends BaseActivity implements
	DocVideoManager.VideoStateListener {
	
	/** 视频文件名 */
	public static final String EXTRA_DOC_VIDEO_FILENAME = "gtma.doc.video.filename";
	
	/** 当前录制和播放状态 */
	enum VideoRecordState {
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
	 * The counter thread posts its UI updates through this Handler, which is created on the UI
	 * thread.
	 */
	Handler uiHandler; // ui线程中更新界面用
	
	VideoRecordState state = VideoRecordState.RECORD;
	String filename; // 视频文件名
	long fileSize; // 文件字节大小
	DocVideoManager videoManager; // 录制和播放管理器
	long recordTime; // 已录制的时间(单位：毫秒)
	/**
	 * Incremented by setState(RECORD) and by each recorderWellPrepared. A counter thread and its
	 * posted runnables act only while it still equals the id they captured.
	 */
	volatile int recordTimerId; // 当前计时线程编号
	/**
	 * Set by the long-click listener after prepareVideo has been requested. It distinguishes a
	 * held press from a tap and is cleared by setState(RECORD).
	 */
	boolean isRecordReady = false; // 录制是否按规范开始 
	
	SurfaceView surfaceView;
	LinearLayout pnlRecord; // 录制面板
	TextView lblDuration;
	TextView btnRecord;
	LinearLayout pnlPlay; // 播放面板
	TextView lblVideoInfo;
	TextView btnPlay;
	TextView btnOK;
	TextView btnCancel;
	
	/**
	 * Stores the state and shows the matching panel. RECORD clears the ready flag and elapsed time
	 * and retires the current counter. PLAY measures the recorded file for the info label and for
	 * the network check in OK.
	 */
	private void setState(VideoRecordState state) {
		this.state = state;
		
		switch (state) {
		case RECORD: // 等待录制
			pnlRecord.setVisibility(View.VISIBLE);
			pnlPlay.setVisibility(View.GONE);
			lblDuration.setText("");
			btnRecord.setText("按住开始摄像");
			isRecordReady = false;
			recordTime = 0;
			recordTimerId++;
			break;
			
		case RECORDING: // 录制中
			pnlRecord.setVisibility(View.VISIBLE);
			pnlPlay.setVisibility(View.GONE);
			btnRecord.setText("松开结束摄像");
			break;
			
		case RECORD_TO_CANCEL: // 录制中，松开将取消
			pnlRecord.setVisibility(View.VISIBLE);
			pnlPlay.setVisibility(View.GONE);
			btnRecord.setText("松开取消摄像");
			break;
			
		case PLAY: // 录制完毕，等待播放
			pnlRecord.setVisibility(View.GONE);
			pnlPlay.setVisibility(View.VISIBLE);
			// Measured after the caller has released the recorder and camera. A missing file reads
			// as 0 bytes.
			fileSize = new File(filename).length();
			lblVideoInfo.setText("大小: " + StringUtil.getSimpleFileSize(fileSize)
				+ "  时长: " + StringUtil.getSimpleDuration(recordTime));
			
			btnPlay.setText("播放");
			break;
			
		case PLAYING: // 播放中
			pnlRecord.setVisibility(View.GONE);
			pnlPlay.setVisibility(View.VISIBLE);
			btnPlay.setText("暂停");
			break;
			
		case PLAY_PAUSE: // 播放已暂停
			pnlRecord.setVisibility(View.GONE);
			pnlPlay.setVisibility(View.VISIBLE);
			btnPlay.setText("继续");
			break;
		}
	}

	private void done() {
		this.setResult(RESULT_OK);
		finish();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置窗口风格：全屏；设置surfaceview窗口透明以显示surfaceview
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A translucent window format lets the SurfaceView's separate surface show through the
		// layout.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		setContentView(getLibRes().getLayoutDocTakeVideoActivityResId());
		uiHandler = new Handler();
		
		filename = getIntent().getStringExtra(EXTRA_DOC_VIDEO_FILENAME);
		videoManager = new DocVideoManager(filename);
		videoManager.setVideoStateListener(this);
		
		surfaceView = (SurfaceView) findViewById(getLibRes().getSurfaceDocTakeVideoActivityResId());
		// The surface must be handed over before any recording or playback, since both draw into
		// it.
		videoManager.setSurfaceView(surfaceView);
		
		pnlRecord = (LinearLayout) findViewById(getLibRes().getPanelRecordDocTakeVideoActivityResId());
		lblDuration = (TextView) findViewById(getLibRes().getTextDurationDocTakeVideoActivityResId());
		btnRecord = (TextView) findViewById(getLibRes().getButtonRecordDocTakeVideoActivityResId());
		// Reached only after a full long press. This marks the take valid and asks the manager to
		// prepare, and the manager then calls recorderWellPrepared.
		btnRecord.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				isRecordReady = true;
				videoManager.prepareVideo(); // 准备就绪
				return false;
			}
		});
		
		// onTouch returns false so that long-press detection on the button still runs.
		btnRecord.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 按住
					setState(VideoRecordState.RECORDING);
					break;
					
				case MotionEvent.ACTION_MOVE: // 滑动
					// 如果在按钮外抬起，将取消摄像
					if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight()) { // 已出了区域
						if (state == VideoRecordState.RECORDING)
							setState(VideoRecordState.RECORD_TO_CANCEL);
					}
					// 回到按钮内，恢复正常录制
					else {
						if (state == VideoRecordState.RECORD_TO_CANCEL)
							setState(VideoRecordState.RECORDING);
					}
					break;
					
				case MotionEvent.ACTION_UP: // 抬起
					if (!isRecordReady) {
						setState(VideoRecordState.RECORD);
						break;
					}
					
					if (state == VideoRecordState.RECORDING) {
						// Time advances in whole seconds. A release 0.8 s after preparation leaves
						// 0 and cancels the take. At 2.5 s, 2000 ms is kept.
						if (recordTime >= 1000L) { // 正常录制
							videoManager.releaseMediaRecorder();
							// The camera is released along with the recorder because the play
							// phase does not use it.
							videoManager.releaseCamera(); // 录制完毕一定要释放摄像头
							setState(VideoRecordState.PLAY);
						}
						else { // 录制过短，录制取消
							Toast.makeText(that, "时长短于 1 秒，摄像已被取消", Toast.LENGTH_SHORT).show();
							videoManager.cancelMediaRecorder();
							setState(VideoRecordState.RECORD);
						}
					}
					else if (state == VideoRecordState.RECORD_TO_CANCEL) {
						videoManager.cancelMediaRecorder();
						setState(VideoRecordState.RECORD);
					}
					else {
						setState(VideoRecordState.RECORD);
					}
					break;
				}

				return false;
			}
		});
		
		pnlPlay = (LinearLayout) findViewById(getLibRes().getPanelPlayDocTakeVideoActivityResId());
		lblVideoInfo = (TextView) findViewById(getLibRes().getTextVideoInfoDocTakeVideoActivityResId());
		btnPlay = (TextView) findViewById(getLibRes().getButtonPlayDocTakeVideoActivityResId());
		// Clicks cycle PLAY to PLAYING, PLAYING to PLAY_PAUSE, and PLAY_PAUSE back to PLAYING. The
		// completion listener returns to PLAY so the next click calls playVideo again.
		btnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 准备事件触发
				if (state == VideoRecordState.PLAY) {
					setState(VideoRecordState.PLAYING);
					videoManager.playVideo(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) { // 停止播放
							setState(VideoRecordState.PLAY);
							return;
						}
					});
				}
				// 播放事件触发
				else if (state == VideoRecordState.PLAYING) {
					setState(VideoRecordState.PLAY_PAUSE);
					videoManager.pause();
				}
				// 暂停事件触发
				else if (state == VideoRecordState.PLAY_PAUSE) {
					setState(VideoRecordState.PLAYING);
					videoManager.resume();
				}
			}
		});
		
		btnOK = (TextView) findViewById(getLibRes().getButtonOKDocTakeVideoActivityResId());
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Playback is stopped and released before the screen may close.
				if (state == VideoRecordState.PLAYING || state == VideoRecordState.PLAY_PAUSE) { // 停止正在播放的录制
					setState(VideoRecordState.PLAY);
					videoManager.releaseMediaPlayer();
				}
				
				// A null message finishes at once. A message containing "没有" blocks with a toast.
				// Any other message asks the user to confirm, and only yes calls done.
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
		
		btnCancel = (TextView) findViewById(getLibRes().getButtonCancelDocTakeVideoActivityResId());
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (state == VideoRecordState.PLAYING || state == VideoRecordState.PLAY_PAUSE) { // 停止正在播放的录制
					setState(VideoRecordState.PLAY);
					videoManager.releaseMediaPlayer();
				}
				
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		// Called once the views exist. It shows the record panel and sets the starting values.
		setState(VideoRecordState.RECORD);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		videoManager.releaseMediaPlayer();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Playback pauses with the activity lifecycle and resumes only if it was playing.
		videoManager.pause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only PLAYING resumes after onPause. A user-paused video stays paused.
		if (state == VideoRecordState.PLAYING)
			videoManager.resume();
	}

	@Override
	public void recorderWellPrepared() {
		// Pre-incremented so that this counter's id differs from every earlier one, even if no
		// reset happened since the last preparation.
		final int timerId = ++recordTimerId;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (timerId == recordTimerId && (state == VideoRecordState.RECORDING
						|| state == VideoRecordState.RECORD_TO_CANCEL)) {
					SystemClock.sleep(1000L);
					// Rechecked after the sleep so that a counter retired during the sleep adds
					// nothing.
					if (timerId != recordTimerId)
						break;
					recordTime += 1000L;
					
					uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// The post can run after a reset or a newer counter has started. In
							// that case it returns without touching the label.
							if (timerId != recordTimerId)
								return;
							if (state == VideoRecordState.RECORDING
									|| state == VideoRecordState.RECORD_TO_CANCEL)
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
