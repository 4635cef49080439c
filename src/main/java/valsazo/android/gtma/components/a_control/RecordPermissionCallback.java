/*
 * Receives the answer to the record-audio permission request and toggles recording on the
 * GTDocAudioRecorder reached through the listener, moving a kept recording to the attachment's
 * file and uploading it.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.widget.Toast;

import valsazo.android.gtma.lib.doc.DocFileInfo;
import valsazo.android.gtma.lib.doc.DocUtil;
import valsazo.android.gtma.lib.oacb.OnPermissionCallback;
import valsazo.android.gtma.lib.util.CtrlUtil;

import java.io.File;

class RecordPermissionCallback implements OnPermissionCallback {
    final RecordClickListener listener;

    RecordPermissionCallback(RecordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDenied() {
        // Denial only shows a toast with duration 1, which is Toast.LENGTH_LONG; the recording
        // state is left unchanged.
        Toast.makeText(this.listener.recorder.activity.that,
                "APP\u9700\u8981\u60a8\u7684\u5f55\u97f3\u6743\u9650\uff0c\u4ee5\u4fbf\u5f55\u97f3\u4f5c\u4e3a\u9644\u4ef6", 1).show();
    }

    @Override
    public void onGranted() {
        GTDocAudioRecorder recorder = this.listener.recorder;
        // Each granted tap flips between starting and stopping, depending on recorder.recording.
        if (!recorder.recording) {
            recorder.startTime = System.currentTimeMillis();
            // Audio is captured to a fixed temporary name in the lab's root group and renamed only
            // once it is kept.
            recorder.audioManager = new DocAudioManager(recorder.docFileInfoLab.getRootGrp() + "new" + ".aac");
            recorder.audioManager.prepareAudio();
            recorder.recording = true;
            recorder.recordButton.setImageResource(CtrlUtil.getLibRes(this.listener.context).getIconPauseDocActivityResId());
            Toast.makeText(recorder.getContext(), "\u5f00\u59cb\u5f55\u97f3\uff01", 0).show();
        } else {
            recorder.recordButton.setImageResource(CtrlUtil.getLibRes(this.listener.context).getIconAudioRecordDocActivityResId());
            recorder.stopTime = System.currentTimeMillis();
            recorder.recording = false;
            // Recordings of 1000 ms or less are discarded: stopping 800 ms after start gives 800,
            // not above 1000, so the temp file is cancelled and deleted, while 1500 ms is kept.
            if (recorder.stopTime - recorder.startTime > 1000L) {
                recorder.audioManager.releaseMediaRecorder();
                DocFileInfo docFileInfo = recorder.docFileInfoLab.getDocFileInfoByFileName(recorder.fileName);
                File target = new File(recorder.docFileInfoLab.getRootGrp() + recorder.fileName);
                // An existing attachment file with the same name is deleted first so the rename
                // can take its place.
                if (docFileInfo != null) {
                    target.delete();
                }
                File newFilePath = new File(recorder.docFileInfoLab.getRootGrp() + "new" + ".aac");
                newFilePath.renameTo(target);
                DocFileInfoLab docFileInfoLab = recorder.docFileInfoLab;
                Context context = recorder.getContext();
                String str = recorder.fileName;
                DocUtil.OnDocCountChangeListener onDocCountChangeListener = recorder.docCountChangeListener;
                // Uploads under the attachment's name and passes on the doc count listener set on
                // the recorder.
                docFileInfoLab.uploadDocFile(context, str, onDocCountChangeListener);
                // Marks the name as local so the play button uses this file without downloading
                // it.
                recorder.recordedFiles.add(target.getName());
                Toast.makeText(recorder.getContext(), "\u5f55\u97f3\u5b8c\u6210\uff01", 0).show();
            } else {
                recorder.audioManager.cancelMediaRecorder();
                File file = new File(recorder.docFileInfoLab.getRootGrp() + "new" + ".aac");
                file.delete();
                Toast.makeText(recorder.getContext(), "\u5f55\u97f3\u65f6\u95f4\u592a\u77ed\uff01", 0).show();
            }
        }
    }
}
