/*
 * Composes a white ARGB_8888 canvas of fixed size by drawing bitmaps and text at absolute pixel
 * positions. Each add method returns this for chaining, and getBitmap returns the same bitmap the
 * calls drew on, so later adds change it too.
 */
package com.uc.pdasdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

public class AbsoluteLayoutBitmap {
    private final Bitmap mBitmap;
    private final Canvas mCanvas;
    private final Paint mPaint;

    public AbsoluteLayoutBitmap(int width, int height) {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawRGB(255, 255, 255);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
    }

    public AbsoluteLayoutBitmap addBmp(Bitmap bitmap, int left, int top) {
        if (bitmap != null) {
            mCanvas.drawBitmap(bitmap, left, top, null);
        }

        return this;
    }

    /**
     * Changes the shared paint's text size, which stays set for later calls; top is the text
     * baseline, as drawText uses it. Empty strings draw nothing.
     */
    public AbsoluteLayoutBitmap addText(@NonNull String str, int size, int left, int top) {
        if (!str.isEmpty()) {
            mPaint.setTextSize(size);
            mCanvas.drawText(str, left, top, mPaint);
        }

        return this;
    }

    public AbsoluteLayoutBitmap addText(@NonNull String str, int left, int top, @NonNull Paint paint) {
        if (!str.isEmpty()) {
            mCanvas.drawText(str, left, top, paint);
        }

        return this;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
