/*
 * Shows a modal alert with one confirm button and can play an "info" or "error" sound from library
 * raw resources. All calls share one static SoundPool and its loaded sample id. Each new sound
 * releases the previous pool, and pressing confirm stops, unloads and releases the current one.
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

/**
 * App的消息提示框
 */
public class MessageDialog {
    /**
     * Null when no sound is loaded or playing. Because it is static, any dialog's confirm button
     * stops the sound started by the most recent call.
     */
    static SoundPool soundPool; // 声音播放
    /**
     * Integer.MIN_VALUE is the marker for "no sample loaded". It is checked before unloading and
     * before attaching the play listener.
     */
    static int loadedSoundId = Integer.MIN_VALUE; // 当前播放的ID

    public static void show(Context context,String title,String message){
        MessageDialog.show(context,title,message,null);
    }

    /**
     *
     * @param soundId error/info
     */
    @SuppressLint("NewApi")
    public static void show(Context context,String title,String message,String soundId){
        // With a null context nothing is shown; the title and message are only logged.
        if(context == null){
            GTLog.write("MessageDialog.show","context==null,"+title+":"+message+" is ignored");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resets the shared state to null and the marker, so the next call starts with no
                // pool.
                dialog.dismiss();
                if(soundPool != null){
                    soundPool.autoPause(); // 停止播放
                    if(loadedSoundId != Integer.MIN_VALUE)
                        soundPool.unload(loadedSoundId);
                    soundPool.release();
                    soundPool = null;
                    loadedSoundId = Integer.MIN_VALUE;
                }
            }
        };
        builder.setPositiveButton("确认", listener);
        builder.create().show();

        // 提示音播放
        if(soundId != null && !soundId.equalsIgnoreCase("null")){
            // A null soundId, or the literal text "null" in any case, means no sound. Any value
            // other than info or error builds a pool but loads nothing.
            ILibRes libRes = CtrlUtil.getLibRes(context);
            SoundPool.Builder builderSP = new SoundPool.Builder();
            // One stream is enough because only one prompt sound plays at a time.
            builderSP.setMaxStreams(1);
            AudioAttributes.Builder builderAP = new AudioAttributes.Builder();
            builderAP.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            AudioAttributes attr = builderAP.build();
            builderSP.setAudioAttributes(attr);

            // The earlier pool is released before it is replaced, so only one pool exists at a
            // time.
            if(soundPool != null){
                soundPool.release();
                loadedSoundId = Integer.MIN_VALUE;
            }
            soundPool = builderSP.build();
            if(soundId.equalsIgnoreCase("info")){
                loadedSoundId = soundPool.load(context,libRes.getRawInfoFileResId(), 0);
            }else if(soundId.equalsIgnoreCase("error")){
                loadedSoundId = soundPool.load(context,libRes.getRawErrorFileResId(), 0);
            }

            // Loading is asynchronous, so the sound plays only when loading finishes, and only if
            // status is 0. It plays the static loadedSoundId rather than the sampleId passed to
            // the callback.
            if(loadedSoundId != Integer.MIN_VALUE){
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        if (status == 0) { // 0 for success
                            soundPool.play(loadedSoundId, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
                        }
                    }
                });
            }

        }
    }
}
