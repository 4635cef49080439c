/*
 * Turns a bitmap into byte rows for 384-pixel-wide paper. The constructor clamps the concentration
 * and starts a thread that pads or crops the image, thresholds it to black and white and packs it
 * into chunks stored in printBytes. Callers must read the result through getPrintBytes, which
 * waits for that thread.
 */
package com.uc.pdasdk.print;

import android.graphics.Bitmap;
import android.util.Log;

import com.uc.pdasdk.utils.AbsoluteLayoutBitmap;

public class BitmapData {
	/**
	 * Written once by the worker thread; volatile so the polling in getPrintBytes sees it.
	 */
	private volatile byte[][] printBytes;
	int concentration;
	Bitmap bitmap;
	int left;
	/**
	 * 
	 * @param bitmap the bitmap to print
	 * @param concentration 1 to 20
	 * @param left the distance between the bitmap and the left of the paper 
	 */
	public BitmapData(Bitmap bitmap, int concentration, int left){

		if (bitmap != null){
			this.bitmap = bitmap;
			// Clamps to 1..20: 0 becomes 1, 25 becomes 20.
			this.concentration = concentration > 1 ? Math.min(concentration, 20) : 1;
			final int originalWidth = bitmap.getWidth(), originalHeight = bitmap.getHeight();

			// Canvas width is width plus left rounded up to a multiple of 8, capped at 384; width
			// 100 with left 10 gives 110, padded to 112.
			new Thread(() -> {
				//裁剪 如果left为0，宽度不大于384且能被8整除 就不用裁剪了，否则就画到画布里
				Bitmap cuttedBitmap = (
						left!=0 || originalWidth > 384 || originalWidth%8 != 0
						)
						?
						new AbsoluteLayoutBitmap(
								(
										originalWidth + left < 384 ?
												(originalWidth+left)%8 == 0 ? (originalWidth+left) : ((originalWidth+left)/8 * 8 + 8)
												:
												384
								),
								originalHeight
								).
								addBmp(bitmap, left, 0).getBitmap() : bitmap;

				//二值化
				Bitmap binaryzationBitmap = binaryzation(cuttedBitmap);
				//打印指令
				printBytes = toPrintBytes(binaryzationBitmap);

			}).start();
		}
		else Log.e("BitmapData_Constructing","the param \"bitmap\" is null!");
	}

	/**
	 *
	 * @param bitmap the bitmap to print
	 * @param concentration 1 to 20
	 * @param centerAligned true to center the bitmap, false to align it to the right edge of the 384 pixel wide paper
	 */
	public BitmapData(Bitmap bitmap, int concentration, boolean centerAligned){
		// Width 200 gives left 92 when centered, 184 when right-aligned.
		this(bitmap, concentration, bitmap == null ? 0 : (centerAligned? (384 - bitmap.getWidth()) >> 1 : 384 - bitmap.getWidth()));
	}

	//灰度化并二值化
	private static Bitmap binaryzation(Bitmap bitmap){
		// Works on a mutable copy so the caller's bitmap stays untouched; a failed copy yields
		// null.
		Bitmap bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (bitmapCopy != null){
			int width = bitmapCopy.getWidth();
			int height = bitmapCopy.getHeight();
			int r, g, b;
			int pix, gray;
			for (int y = 0; y < height; ++y) {
				for (int x = 0; x < width - 0; ++x) {
					pix = bitmapCopy.getPixel(x, y);
					r = (pix&0x00ff0000) >> 16;
					g = (pix&0x0000ff00) >> 8;
					b = (pix&0xff);
					// The weights sum to 65536, so the shift gives a 0..255 luminance.
					gray = (r*19595 + g*38469 + b*7472) >> 16;

					//opaque white or opaque black
					bitmapCopy.setPixel(x, y, gray > 95 ? 0xFFFFFFFF : 0xFF000000);
				}
			}
		}

		return bitmapCopy;
	}

	//转化为打印指令
	private static byte[][] toPrintBytes(Bitmap bitmapCopy){

		int width = bitmapCopy.getWidth();
		int height = bitmapCopy.getHeight();

		int charWidthBytes = width/8;
		int charWidth = 8;
		// Each row is one byte per 8 pixels plus 4 framing bytes, grouped so a chunk stays under
		// 16000 bytes: width 384 gives 52-byte rows, 307 rows per chunk, and height 700 makes 3
		// chunks, the last with 86 rows.
		int lineCountPerData = 16000/(4+charWidthBytes);
		int dataLengthPerData = lineCountPerData*(charWidthBytes+4);
		final int totalDataNumLength = height%lineCountPerData == 0 ? (height/lineCountPerData) : (height/lineCountPerData+1);
		//最后一块的行数，高度整除时为整块
		int lastDataLineCount = height%lineCountPerData == 0 ? lineCountPerData : height%lineCountPerData;

		byte[][] bytes = new byte[totalDataNumLength][];
		for (int i = 0; i < totalDataNumLength-1; i++) {
			bytes[i] = new byte[dataLengthPerData];
		}
		bytes[totalDataNumLength-1] = new byte[lastDataLineCount * (charWidthBytes+4)];

		for (int Y = 0; Y < height; Y++) {
			for (int X = 0; X < charWidthBytes+4; X++) {
				if (X == 0){ //标志头
					bytes[Y/lineCountPerData][(Y*(charWidthBytes+4)+X)%dataLengthPerData] = 0x16 ;

				}else if (X == 1){ //X(bytes)轴数据长度
					bytes[Y/lineCountPerData][(Y*(charWidthBytes+4)+X)%dataLengthPerData] = (byte)charWidthBytes ;

				}else if (X == charWidthBytes+2){ //标志尾 (第一个标志尾15)
					bytes[Y/lineCountPerData][(Y*(charWidthBytes+4)+X)%dataLengthPerData] = 0x15 ;

				}else if (X == charWidthBytes+3){ //标志尾 (第二个标志尾1)
					bytes[Y/lineCountPerData][(Y*(charWidthBytes+4)+X)%dataLengthPerData] = 0x01 ;

				}else {
					// Data starts at X=2, so X*8-16 is the first of 8 pixels; white reads -1 and
					// adds to 0, black leaves bit 0 set, so each black pixel sets its bit,
					// leftmost highest.
					int gray = (
							(
									(bitmapCopy.getPixel(X * charWidth - 16,  Y) + 1) << 7
							)|
									(
											(bitmapCopy.getPixel(X * charWidth - 15, Y) + 1) << 6
									)|
									(
											(bitmapCopy.getPixel(X * charWidth - 14, Y) + 1) << 5
									)|
									(
											(bitmapCopy.getPixel(X * charWidth - 13, Y) + 1) << 4
									)|
									(
											(bitmapCopy.getPixel(X * charWidth - 12, Y) + 1) << 3
									)|
									(
											(bitmapCopy.getPixel(X * charWidth - 11, Y) + 1) << 2
									)|
									(
											(bitmapCopy.getPixel(X * charWidth - 10, Y) + 1) << 1
									)|
									(
											(bitmapCopy.getPixel(X * charWidth - 9, Y) + 1)
									)
					);

					bytes[Y/lineCountPerData][(Y*(charWidthBytes+4)+X)%dataLengthPerData] = (byte)gray;

				}
			}
		}

		return bytes;
	}

	byte[][] getPrintBytes(){
		if (bitmap != null){
			// Busy-waits up to 5 seconds; still null if conversion has not finished.
			long count = System.currentTimeMillis();
			int countMax = 5000;
				do {
				if (printBytes != null) return printBytes;
			}while (System.currentTimeMillis() - count <= countMax);
			Log.e("BitmapData", "the bitmap may be too large!");
		}
		return printBytes;
	}
}
