/*
 * Shows a portrait camera preview, decodes barcodes frame by frame on a background thread, and
 * returns the text and format to the caller. onResume starts a decode HandlerThread and opens the
 * camera once the preview surface exists. The opened camera delivers one preview frame.
 * handleMessage decodes it on the decode thread and posts either a request for the next frame or
 * the result to the main thread. Only one frame is in flight at a time. onPause ends the loop by
 * dropping queued main-thread messages, releasing the camera and quitting the decode thread.
 */
package valsazo.android.gtma.lib.bar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import valsazo.android.gtma.lib.bar.camera.CameraConfigManager;
import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.oacb.MacManager;

/**
 * 扫码界面：竖屏相机预览，逐帧识别条码，识别成功后提示音并返回SCAN_RESULT、SCAN_RESULT_FORMAT；
 * SCAN_PHOTO_ENABLED时点图片返回SCAN_PHOTO=true，由调用方改从相册识别
 */
public class BarcodeCaptureActivity extends Activity implements SurfaceHolder.Callback, Handler.Callback {

    private static final int MSG_DECODE = 1;   // 解码线程：一帧预览数据
    private static final int MSG_NEXT = 2;     // 界面线程：未识别，取下一帧
    private static final int MSG_RESULT = 3;   // 界面线程：识别结果

    private ILibRes libRes;
    private TextView tvStatus;
    private final CameraConfigManager configManager = new CameraConfigManager();
    /**
     * Used only on the decode thread, so it needs no locking; decode resets it after every frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed, so onResume can open the camera at once
     * when the surface outlived the pause.
     */
    private boolean hasSurface;
    private HandlerThread decodeThread;
    /**
     * Bound to the decode thread's looper; every resume makes a new thread and handler, since
     * onPause quits the previous thread.
     */
    private Handler decodeHandler;
    /**
     * Shares the handleMessage callback with decodeHandler, which tells them apart by what:
     * MSG_NEXT and MSG_RESULT run here on the main thread, where camera and views may be touched.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper(), this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        libRes = MacManager.getInstance(this).getLibRes();
        setContentView(libRes.getLayoutBarcodeCaptureActivityResId());
        setTitle(getIntent().getStringExtra("SCAN_TITLE"));
        tvStatus = (TextView) findViewById(libRes.getTextViewStatusBarcodeCaptureActivityResId());
        findViewById(libRes.getResultviewBarcodeCaptureActivityResId()).setVisibility(View.GONE);

        View photo = findViewById(libRes.getImageViewBarcodeCaptureActivityResId());
        if (getIntent().getBooleanExtra("SCAN_PHOTO_ENABLED", false)) {
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK, new Intent().putExtra("SCAN_PHOTO", true));
                    finish();
                }
            });
        } else {
            photo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        decodeThread = new HandlerThread("BarcodeDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), this);
        SurfaceHolder holder = ((SurfaceView) findViewById(libRes.getPreviewBarcodeCaptureActivityResId())).getHolder();
        if (hasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Drops a pending MSG_NEXT or MSG_RESULT so no frame is requested after the camera is
        // released.
        uiHandler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // quit discards decode messages still queued; a decode already running can still post to
        // uiHandler, which is why MSG_NEXT checks camera.
        decodeThread.quit();
        super.onPause();
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            // Camera.open returns null when there is no back-facing camera; the
            // NullPointerException that follows lands in the catch like any other failure.
            camera = Camera.open();
            Point screen = new Point();
            getWindowManager().getDefaultDisplay().getSize(screen);
            configManager.setDesiredCameraParameters(camera, screen);
            camera.setDisplayOrientation(90); // 预览帧为横向，界面为竖屏
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            configManager.requestPreviewFrame(camera, decodeHandler, MSG_DECODE);
        } catch (Exception e) { // 无相机、无权限或相机被占用；已打开的相机在onPause中释放
            tvStatus.setText("无法打开相机");
            tvStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DECODE:
                Result result = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                // A null result means no code in this frame; MSG_NEXT then asks for another, so
                // polling goes on until a result or a pause.
                uiHandler.obtainMessage(result == null ? MSG_NEXT : MSG_RESULT, result).sendToTarget();
                break;
            case MSG_NEXT:
                // camera is read and cleared only on the main thread, so this check cannot race
                // with the release in onPause.
                if (camera != null)
                    configManager.requestPreviewFrame(camera, decodeHandler, MSG_DECODE);
                break;
            case MSG_RESULT:
                onDecoded((Result) msg.obj);
                break;
        }
        return true;
    }

    /**
     * 在解码线程中运行：亮度平面转为竖屏方向后识别
     */
    private Result decode(byte[] data, int width, int height) {
        // Rotates the luminance plane 90 degrees clockwise into a height-wide, width-tall image,
        // reading only the first width*height bytes (the Y plane of an NV21 frame). With width 4
        // and height 3, pixel (0,0) goes to index 0*3+3-0-1 = 2, the right end of the first row.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                rotated[x * height + height - y - 1] = data[x + y * width];
        // Width and height are swapped to match the rotated buffer, and the crop covers the whole
        // image.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // In finally, so every frame starts with a fresh reader state, found or not.
            reader.reset();
        }
    }

    private void onDecoded(Result result) {
        // Created on the application context so the beep can finish after this activity ends; the
        // completion listener releases the player.
        MediaPlayer beep = MediaPlayer.create(getApplicationContext(), libRes.getRawBeepFileBarcodeCaptureActivityResId());
        if (beep != null) { // create在资源无法播放时返回null
            beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            beep.start();
        }
        ((TextView) findViewById(libRes.getTextViewContentBarcodeCaptureActivityResId())).setText(result.getText());
        findViewById(libRes.getResultviewBarcodeCaptureActivityResId()).setVisibility(View.VISIBLE);
        Intent intent = new Intent(getIntent().getAction());
        intent.putExtra("SCAN_RESULT", result.getText());
        intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
