/*
 * Picks a landscape preview size for a camera and hands out single preview frames on request.
 * setDesiredCameraParameters also stores the chosen size, which stays null until it runs.
 */
package valsazo.android.gtma.lib.bar.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * 相机预览参数：选定预览尺寸（横向，宽高比最接近屏幕，不超过1920x1080），并按需取单帧预览数据
 */
public final class CameraConfigManager {

    private Point cameraResolution;
    private final CameraPreviewCallback previewCallback = new CameraPreviewCallback(this);

    public void setDesiredCameraParameters(Camera camera, Point screenResolution) {
        Camera.Parameters parameters = camera.getParameters();
        // Long side over short side, so portrait and landscape screens give the same ratio to
        // compare with landscape preview sizes.
        float screenRatio = (float) Math.max(screenResolution.x, screenResolution.y)
                / Math.min(screenResolution.x, screenResolution.y);
        Camera.Size best = parameters.getPreviewSize();
        float bestDiff = Math.abs((float) best.width / best.height - screenRatio);
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            float diff = Math.abs((float) size.width / size.height - screenRatio);
            // 宽高比明显更接近，或相近时像素更多
            if (size.width * size.height <= 1920 * 1080 && (diff < bestDiff - 0.05f
                    || diff < bestDiff + 0.05f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        parameters.setPreviewSize(best.width, best.height);
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        cameraResolution = new Point(best.width, best.height);
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * 下一帧预览数据发给handler：what为messageWhat，arg1/arg2为预览宽高，obj为NV21数据
     */
    public void requestPreviewFrame(Camera camera, Handler handler, int messageWhat) {
        // One shared callback is retargeted on each call, so only the latest handler and what get
        // the next frame.
        previewCallback.setHandler(handler, messageWhat);
        camera.setOneShotPreviewCallback(previewCallback);
    }
}
