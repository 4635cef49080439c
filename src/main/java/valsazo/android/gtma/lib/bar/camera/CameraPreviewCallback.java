/*
 * Hands camera preview frames to a Handler registered through setHandler, as a message whose arg1
 * and arg2 carry the camera resolution from CameraConfigManager and whose obj is the raw frame
 * bytes. A registration yields at most one frame, so setHandler must be called again before each
 * wanted frame; frames with no handler or resolution are only logged.
 */
package valsazo.android.gtma.lib.bar.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class CameraPreviewCallback implements Camera.PreviewCallback {

    private static final String TAG = "c";

    private final CameraConfigManager configManager;
    private Handler handler;
    private int messageWhat;

    CameraPreviewCallback(CameraConfigManager configManager) {
        this.configManager = configManager;
    }

    void setHandler(Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        // Reading the field once keeps the null check and the send on the same handler even if the
        // field is reassigned between them.
        Handler thePreviewHandler = handler;
        if (cameraResolution != null && thePreviewHandler != null) {
            // 单次投递：发送后清除 handler
            Message message = thePreviewHandler.obtainMessage(messageWhat, cameraResolution.x,
                    cameraResolution.y, data);
            message.sendToTarget();
            handler = null;
        } else {
            Log.w(TAG, "Got preview callback, but no handler or resolution available");
        }
    }

}
