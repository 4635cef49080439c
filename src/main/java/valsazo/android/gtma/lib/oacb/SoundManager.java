/*
 * Plays raw sound resources through a SoundPool of at most four streams routed as music. The first
 * play of a resource loads it asynchronously, and the load listener plays it once loading
 * succeeds; later plays reuse the cached sound ID and play at once.
 */
package valsazo.android.gtma.lib.oacb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

@SuppressLint("NewApi")
public class SoundManager implements SoundPool.OnLoadCompleteListener {

	private Context context;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundIdMap = new HashMap<Integer, Integer>();

	public SoundManager(Context context) {
		this.context = context;
		SoundPool.Builder builder = new SoundPool.Builder();
		builder.setMaxStreams(4);
		AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
		attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
		builder.setAudioAttributes(attrBuilder.build());
		soundPool = builder.build();
		soundPool.setOnLoadCompleteListener(this);
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
		// Status 0 means the load succeeded; any other status leaves the sound unplayed.
		if (status == 0)
			soundPool.play(soundId, 1, 1, 1, 0, 1);
	}

	public void play(int resId) {
		Integer soundId = soundIdMap.get(resId);
		if (soundId == null) {
			soundId = soundPool.load(context, resId, 1);
			soundIdMap.put(resId, soundId);
		} else {
			onLoadComplete(soundPool, soundId, 0);
		}
	}

	public void release() {
		soundPool.release();
	}

}
