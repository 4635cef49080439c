/*
 * Starts a barcode scan with the camera, opens the document picker for an image, and decodes a
 * barcode from an image file with ZXing. The two launchers only start activities; their results
 * reach the fragment's onActivityResult under the matching request code. parsePhoto decodes on the
 * calling thread and reports exactly once, with text and format or with two nulls.
 */
package valsazo.android.gtma.lib.bar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

import valsazo.android.gtma.lib.oacb.BaseFragment;
import valsazo.android.gtma.lib.oacb.OnPermissionCallback;

/**
 * 条码工具：相机扫码、从相册选图及识别图片中的条码
 */
public class BarUtil {

    /**
     * Request codes that tell the two results apart in onActivityResult; they must differ from any
     * other request code the fragment uses.
     */
    public static final int REQUEST_BARCODE_ACTIVITY = 2001;
    public static final int REQUEST_BARCODE_FROM_PHOTO_ACTIVITY = 2002;

    public interface OnParsePhotoListener {
        /**
         * 在调用线程（界面线程）上、parsePhoto返回前回调；未识别出条码时result为null
         */
        void onParsePhotoResult(String result, String format);
    }

    /**
     * 取得相机权限后打开扫码界面，结果由fragment的onActivityResult按REQUEST_BARCODE_ACTIVITY接收
     */
    public void scan(final BaseFragment fragment) {
        fragment.requestPermissions(new String[]{"android.permission.CAMERA"}, new OnPermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(fragment.getActivity(), BarcodeCaptureActivity.class);
                intent.setAction("com.google.zxing.client.android.SCAN");
                intent.putExtra("SCAN_TITLE", "扫描条码");
                fragment.startActivityForResult(intent, REQUEST_BARCODE_ACTIVITY);
            }

            @Override
            public void onDenied() {
                Toast.makeText(fragment.getActivity(), "APP需要您的相机权限，以便扫码", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 从相册选图；返回文档Uri，调用方按DocumentsContract的文档id到MediaStore查路径
     */
    public void scanFromPhoto(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_BARCODE_FROM_PHOTO_ACTIVITY);
    }

    /**
     * 识别图片文件中的条码，返回前回调：调用方（ServerListActivity2）随后即保存识别出的服务器
     */
    public void parsePhoto(final String path, final OnParsePhotoListener listener) {
        Result result = decodeFile(path);
        if (result == null)
            listener.onParsePhotoResult(null, null);
        else
            listener.onParsePhotoResult(result.getText(), result.getBarcodeFormat().toString());
    }

    private static Result decodeFile(String path) {
        // 大图按2的幂缩小到长边不超过1024像素再识别
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size, allocating no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits: 4000 x 3000 gives 2000, still over,
        // then 1000, so 4. An unreadable file leaves outWidth at -1, the loop never runs and the
        // second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) // 文件不可读或不是图片
            return null;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // One ARGB int per pixel, row by row, which RGBLuminanceSource converts to luminance; the
        // reduction keeps the longer side at most 1024.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The bitmap is freed once its pixels are copied; only the array is used below.
        bitmap.recycle();

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            return null;
        }
    }
}
