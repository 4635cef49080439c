/*
 * Shows a confirm/cancel dialog and can play a short raw sound alongside it. show builds and
 * displays the dialog, then calls playSound, which creates a fresh SoundPool and starts playback
 * once loading finishes. Both buttons and the dismiss listener call stopSound, which releases the
 * pool, so the sound stops however the dialog closes.
 */
package valsazo.android.gtma.lib.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import valsazo.android.gtma.lib.oacb.ILibRes;

public class YesNo {
	Context context;
	int soundId=Integer.MIN_VALUE;
	SoundPool soundPool;

	public YesNo(Context context) {
		this.context = context;
	}

	@SuppressLint("NewApi")
	private void playSound(String soundName) {
		// Null, or the literal text "null", means no sound.
		if (soundName!=null&&!soundName.equalsIgnoreCase("null")){
			ILibRes res = CtrlUtil.getLibRes(context);
			SoundPool.Builder pbuilder = new SoundPool.Builder();
			pbuilder.setMaxStreams(1);
			AudioAttributes.Builder abuilder=new AudioAttributes.Builder();
			abuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
			pbuilder.setAudioAttributes(abuilder.build());
			// Releases any pool left from an earlier dialog before the field is replaced.
			stopSound();
			soundPool=pbuilder.build();

			// Names other than info and error, compared ignoring case, load nothing; the resource
			// ids come from the library resource provider.
			if (soundName.equalsIgnoreCase("info")){
				soundId = soundPool.load(context,res.getRawInfoFileResId(), 0);
			}else if (soundName.equalsIgnoreCase("error")) {
				soundId = soundPool.load(context,res.getRawErrorFileResId(), 0);
			}
			//延迟统一播放
			if (soundId!=Integer.MIN_VALUE) {
				// load works asynchronously, so playback waits for this callback; status 0 means
				// the sample loaded.
				soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						if (status==0){
							soundPool.play(soundId,1.0f,1.0f,1,0,1.0f);
						}
					}
				});
			}
		}

	}

	public void show(String title, String message, String soundName,OnChoiceListener choiceListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		// A null or empty title falls back to the default 提示.
		if (title != null && !title.isEmpty())
			builder.setTitle(title);
		else
			builder.setTitle("提示");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				stopSound();
				if (choiceListener != null)
					choiceListener.onYes();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				stopSound();
				if (choiceListener != null)
					choiceListener.onNo();
			}
		});

		// Covers closing by the back key or an outside touch. stopSound does nothing once
		// soundPool is null, so running it again after a button click is harmless.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				stopSound();
			}
		});

		builder.create().show();

		// Called after show, so the dialog is on screen before the sound starts loading.
		playSound(soundName);
	}

    protected void stopSound() {
        if (soundPool != null) {
            soundPool.autoPause();

            if (soundId != Integer.MIN_VALUE) {
                soundPool.unload(soundId);
            }
            soundPool.release();
            soundPool = null;
        }
    }

    public void show(String title, String message, OnChoiceListener choiceListener) {
		show(title, message, null, choiceListener);
	}

	public interface OnChoiceListener {
		public void onYes();

		public void onNo();
	}
}
