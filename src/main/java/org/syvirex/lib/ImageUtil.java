package org.syvirex.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ImageUtil {
	/**
	 * Null and already recycled bitmaps are skipped.
	 */
	public static void recycle(Bitmap... bitmaps) {
		for (Bitmap bitmap : bitmaps) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * A new bitmap of the background's size with the foreground drawn at (left, top).
	 */
	public static Bitmap mergeBitmap(Bitmap background, Bitmap foreground, float left, float top) {
		Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(background, 0, 0, null);
		canvas.drawBitmap(foreground, left, top, null);
		return result;
	}
}
