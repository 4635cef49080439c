/*
 * Handles a tap on the record button by asking the recorder's activity for the record-audio
 * permission; the start or stop happens in RecordPermissionCallback once the answer arrives, so
 * every tap passes through that check.
 */
package valsazo.android.gtma.components.a_control;

import android.Manifest;
import android.content.Context;
import android.view.View;

class RecordClickListener implements View.OnClickListener {
    final GTDocAudioRecorder recorder;
    final Context context;

    RecordClickListener(GTDocAudioRecorder recorder, Context context) {
        this.recorder = recorder;
        this.context = context;
    }

    @Override
    public void onClick(View paramView) {
        this.recorder.activity.requestPermissions(new String[]{
                Manifest.permission.RECORD_AUDIO}, new RecordPermissionCallback(this));
    }
}
