/*
 * Builds a horizontal pair of image buttons that record and play one audio attachment of a
 * document. setAudioFile must run first, since it sets the file name and fills docFileInfoLab,
 * which the play and record paths both read. setBaseActivity must run before a record tap, because
 * that tap asks the stored activity for permission. Recording is carried out by
 * RecordPermissionCallback, which reads and writes this view's package-private fields. Playback
 * uses the local file for names recorded in this view and otherwise downloads the attachment on a
 * handler thread before playing it.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import valsazo.android.gtma.lib.doc.DocFileInfo;
import valsazo.android.gtma.lib.doc.DocUtil;
import valsazo.android.gtma.lib.doc.IDoc;
import valsazo.android.gtma.lib.net.GtmaHandlerThread;
import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.util.CtrlUtil;

import java.util.ArrayList;

public class GTDocAudioRecorder extends LinearLayout {
    /**
     * Set by RecordPermissionCallback: true between a granted tap that starts recording and the
     * next granted tap that stops it.
     */
    Boolean recording = false;

    /**
     * Names of files recorded and uploaded through this view; a name here lets the play button
     * skip the download and play the local copy.
     */
    ArrayList<String> recordedFiles = new ArrayList<>();

    String fileName;
    BaseActivity activity;
    /**
     * Wall-clock millis written by RecordPermissionCallback at start and stop; their difference
     * decides whether a recording is kept.
     */
    long startTime = 0, stopTime = 0;

    /**
     * Stays null until setAudioFile runs, and both the play handler and the record callback
     * dereference it.
     */
    DocFileInfoLab docFileInfoLab;
    DocUtil.OnDocCountChangeListener docCountChangeListener;

    /**
     * Holds the current recorder or player; playAudio releases whatever is here before replacing
     * it.
     */
    DocAudioManager audioManager;
    ImageView recordButton = null;
    ImageView playButton = null;

    Context context;

    public GTDocAudioRecorder(Context context) {
        this(context, null);
    }

    public GTDocAudioRecorder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GTDocAudioRecorder(final Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }

    public void setBaseActivity(BaseActivity _activity) {
        this.activity = _activity;
    }

    // 所有初始化工作可以在此完成
    private void initViews(Context context) {
        setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(HORIZONTAL);

        recordButton = new ImageView(context);
        // Both buttons get a fixed 100x100 pixel size and equal weight, so they split the row
        // evenly.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 100);
        lp.weight = 1;
        recordButton.setLayoutParams(lp);
        recordButton.setImageResource(CtrlUtil.getLibRes(context).getIconAudioRecordDocActivityResId());
        addView(recordButton);

        playButton = new ImageView(context);
        lp = new LinearLayout.LayoutParams(100, 100);
        lp.weight = 1;
        playButton.setLayoutParams(lp);
        playButton.setImageResource(CtrlUtil.getLibRes(context).getIconPlayDocActivityResId());
        playButton.setPadding(0, 15, 0, 0);
        addView(playButton);


        recordButton.setOnClickListener(new RecordClickListener(this, context));

        playButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_DOWN and returns false below, leaving the touch unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) { //按下时播放录音
                    DocFileInfo docFileInfo = docFileInfoLab.getDocFileInfoByFileName(fileName);
                    // The local file is used only if the name was recorded in this view and the
                    // lab still has info for it; otherwise the attachment is fetched first.
                    if (docFileInfo != null && recordedFiles.indexOf(fileName) >= 0) {
                        String fullFileName = docFileInfoLab.getRootGrp() + fileName;
                        playAudio(fullFileName);
                    } else {//从服务器下载
                        //从服务器下载该附件
                        final GtmaHandlerThread<String> handlerThread = new GtmaHandlerThread<String>(new Handler());
                        handlerThread.setDownloadListener(new GtmaHandlerThread.DownloadListener<String>() {
                            @Override
                            public void onDownloaded(String targetFullFileName) {
                                // The thread serves this one download: its queue is cleared and it
                                // is quit before the saved file is played.
                                handlerThread.clearDownloadQueue();
                                handlerThread.quit();
                                playAudio(targetFullFileName);
                            }
                        });
                        // Without a non-empty file name nothing is queued and the thread is never
                        // started, so the tap has no effect.
                        if (docFileInfo != null && docFileInfo.getFileName() != null && !docFileInfo.getFileName().isEmpty()) {
                            handlerThread.start();
                            handlerThread.queueDownloadTask(docFileInfoLab.getRootGrp() + docFileInfo.getFileName(), docFileInfo.getDownloadURL());
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Releases the previous manager first, so an earlier sound or recorder is freed before the new
     * one starts; the new manager releases itself when playback completes.
     */
    private void playAudio(String audioPathName) {
        if (audioManager != null) {
            audioManager.releaseMediaPlayer();
        }
        final DocAudioManager manager = new DocAudioManager(audioPathName);
        audioManager = manager;
        manager.playSound(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                manager.releaseMediaPlayer();
            }
        });

    }

    public void setAudioFile(IDoc doc, String fileName) {
        this.fileName = fileName;
        docFileInfoLab = DocFileInfoLab.get();
        // The attachment list is reloaded only when a different doc object is passed; a null doc
        // keeps whatever the lab already holds.
        if (doc != null && doc != docFileInfoLab.getDoc()) {
            docFileInfoLab.setDoc(doc);
            docFileInfoLab.loadDocFileInfos(CtrlUtil.getService(context), null);
        }
        DocFileInfo docFileInfo = docFileInfoLab.getDocFileInfoByFileName(fileName);
        if (docFileInfo != null && docFileInfo.getFileName() != null && !docFileInfo.getFileName().isEmpty()) {// 确实有文件
            playButton.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the play button's space, so the record button does
            // not shift position.
            playButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnDocCountChangeListener(DocUtil.OnDocCountChangeListener _docCountChangeListener) {
        this.docCountChangeListener = _docCountChangeListener;
    }
}
