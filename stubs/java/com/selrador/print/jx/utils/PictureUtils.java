// Stand-in for the printer wrapper's PictureUtils (not on any registry): a bitmap as one ESC/POS raster (GS v 0).
package com.selrador.print.jx.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.printer.sdk.PrinterConstants;
import com.printer.sdk.PrinterInstance;

public class PictureUtils {
    public static void printBitmapImage(PrinterInstance printer, Bitmap bitmap, PrinterConstants.PAlign align, int maxWidth, boolean each) {
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.getHeight() * maxWidth / bitmap.getWidth(), true);
        }
        if (align != PrinterConstants.PAlign.NONE) {
            printer.sendBytesData(new byte[]{0x1B, 'a', (byte) align.ordinal()});
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight(), rowBytes = (w + 7) / 8;
        byte[] data = new byte[8 + rowBytes * h];
        byte[] head = {0x1D, 'v', '0', 0, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) h, (byte) (h >> 8)};
        System.arraycopy(head, 0, data, 0, 8);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bitmap.getPixel(x, y);
                int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) > 127 && gray < 128) {
                    data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        printer.sendBytesData(data);
    }
}
