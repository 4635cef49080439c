/*
 * Renders a string as a CODE_128 or QR bitmap with ZXing, optionally with the text printed
 * beneath. The public overloads check the input, encodeAsBitmap turns the BitMatrix into black and
 * white pixels, createCodeBitmap renders the text through an offscreen TextView, and mixBitmap
 * stacks the two. Empty contents or an encoding failure give null.
 */
package com.uc.pdasdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

public class BarcodeCreater {
    public static Bitmap createBarcode(@NonNull Context context, @NonNull String contents, int desiredWidth, int desiredHeight, boolean displayCode, int barcodeType) {
        // Parsed as (not empty and type 1) or type 2, so type 2 with empty contents reaches the
        // overload, which still returns null; 1 maps to CODE_128, 2 to QR_CODE, and any other type
        // gives null.
        if (!contents.isEmpty() && barcodeType == 1 || barcodeType == 2) {
            return createBarcode(context, contents, desiredWidth, desiredHeight, displayCode, (barcodeType == 1 ? BarcodeFormat.CODE_128 : BarcodeFormat.QR_CODE));
        }

        return null;
    }

    private static Bitmap createCodeBitmap(String contents, int width, int height, Context context) {
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        tv.setLayoutParams(lp);
        tv.setText(contents);
        tv.setTextSize(16.0F);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setWidth(width);
        tv.setDrawingCacheEnabled(true);
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundColor(Color.WHITE);
        // Unspecified measure specs let the view take its natural size; layout and the drawing
        // cache then turn it into a bitmap of that measured size.
        tv.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));

        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        tv.buildDrawingCache();

        return tv.getDrawingCache();
    }

    private static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {
        // A charset hint is passed only when some character lies above 255; otherwise hints stay
        // null and ZXing's default applies.
        String actuallyUsedCharset = guessAppropriateEncoding(contents);
        Map<EncodeHintType, Object> hints = null;
        if (actuallyUsedCharset != null) {
            hints = new HashMap<>(2);
            hints.put(EncodeHintType.CHARACTER_SET, actuallyUsedCharset);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);
        // The pixel buffer uses the matrix's own size, read back here instead of reusing the
        // requested width and height; pixels are stored row-major at y * width + x.
        int width = result.getWidth();
        int height = result.getHeight();

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); ++i) {
            // For example, 'é' (233) keeps the scan going, while any character above 255, such as
            // a CJK ideograph, returns UTF-8 at once.
            if (contents.charAt(i) > 255) {
                return "UTF-8";
            }
        }
        return null;
    }

    private static Bitmap mixBitmap(@NonNull Bitmap first, @NonNull Bitmap second, @NonNull PointF fromPoint) {
        // The result is as wide as first and as tall as both together; any part of second past
        // first's width is cut off.
        Bitmap newBitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight() + second.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(first, 0.0F, 0.0F, null);
        cv.drawBitmap(second, fromPoint.x, fromPoint.y, null);

        return newBitmap;
    }

    public static Bitmap createBarcode(@NonNull Context context, @NonNull String contents, int desiredWidth, int desiredHeight, boolean displayCode, @NonNull BarcodeFormat format) {
        if (!contents.isEmpty()) {
            try {
                Bitmap barcode = encodeAsBitmap(contents, format, desiredWidth, desiredHeight);
                if (displayCode) {
                    return mixBitmap(barcode, createCodeBitmap(contents, desiredWidth, desiredHeight, context), new PointF(0.0F, desiredHeight));
                }
                return barcode;
            } catch (WriterException e) {
                e.printStackTrace();

                Log.e("BarcodeCreater", "createBarcode failed, null is returned!");
                return null;
            }
        }
        return null;
    }
}
