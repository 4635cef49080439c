/*
 * Rotates or mirrors a bitmap by copying its pixels into an int array, rearranging indices for the
 * chosen transform and writing them into a new ARGB_8888 bitmap. The source bitmap is left
 * unchanged.
 */
package com.uc.pdasdk.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class BitmapUtils {
    public enum RotateType{
        ROTATE_90,
        ROTATE_180,
        ROTATE_270,
        OVERTURN_H,
        OVERTURN_V
    }

    public static Bitmap rotate(@NonNull Bitmap src, @NonNull RotateType rotateType){
        int width = src.getWidth();
        int height = src.getHeight();

        int length = width * height;

        Bitmap bitmap = null;

        int[] originPixels = new int[length];
        int[] rotatedPixels = new int[length];

        src.getPixels(originPixels, 0, width, 0, 0, width, height);

        switch (rotateType){
            case ROTATE_90:
                bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);

                for(int i = 0; i < width; i ++) {
                    for (int j = 0; j < height; j ++) {
                        // Output is height wide and width tall; output row i, column j takes
                        // source row height-1-j, column i. With width 2 and height 3, output (0,0)
                        // comes from source (2,0), the bottom-left corner, which gives a clockwise
                        // turn.
                        rotatedPixels[i * height + j] = originPixels[(height - 1 - j) * width + i];
                    }
                }

                bitmap.setPixels(rotatedPixels, 0, height, 0, 0, height, width);
                break;
            case ROTATE_180:
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                // Reversing the whole array turns the image 180 degrees; where head and tail meet
                // or cross at the middle, the loop rewrites entries already set with the same
                // values.
                for(int head = 0, tail = length - 1; head <= length >> 1; head ++, tail --) {
                    rotatedPixels[head] = originPixels[tail];
                    rotatedPixels[tail] = originPixels[head];
                }

                bitmap.setPixels(rotatedPixels, 0, width, 0, 0, width, height);
                break;
            case ROTATE_270:
                bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);

                for(int i = 0; i < width; i++) {
                    for (int j = 0; j < height; j++) {
                        // Output (i,j) takes source row j, column width-1-i, so output (0,0) is
                        // the source's top-right corner, which gives a counter-clockwise quarter
                        // turn.
                        rotatedPixels[i * height + j] = originPixels[j * width + (width - 1 - i)];
                    }
                }

                bitmap.setPixels(rotatedPixels, 0, height, 0, 0, height, width);
                break;
            case OVERTURN_H:
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                for(int row = 0; row < height; row ++) {
                    // Each row is filled left to right from its mirror position, reading only the
                    // source, so no swap is needed.
                    for (int head = 0, tail = width - 1; head < width; head ++, tail --) {
                        rotatedPixels[row * width + head] = originPixels[row * width + tail];
                    }
                }

                bitmap.setPixels(rotatedPixels, 0, width, 0, 0, width, height);
                break;
            case OVERTURN_V:
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                // Whole rows are copied in mirrored pairs; at or past the middle the loop copies
                // the same pairs again.
                for(int head = 0, tail = height - 1; head <= height >> 1; head ++, tail --) {
                    int headRow = head * width;
                    int tailRow = (tail) * width;

                    System.arraycopy(originPixels, tailRow, rotatedPixels, headRow, width);
                    System.arraycopy(originPixels, headRow, rotatedPixels, tailRow, width);
                }

                bitmap.setPixels(rotatedPixels, 0, width, 0, 0, width, height);
                break;
        }

        return bitmap;
    }
}
