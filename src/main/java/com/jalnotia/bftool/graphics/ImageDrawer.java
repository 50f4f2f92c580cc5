package com.jalnotia.bftool.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws bitmaps, cells of strips and numbers at a point. The anchor names the point of the image
 * that lands on (x, y): 0 centre, 1 top centre, 2 bottom centre, 3 left centre, 4 right centre, 5
 * top-left, 6 top-right, 7 bottom-left, 8 bottom-right.
 */
public final class ImageDrawer {

	/** Half widths and half heights to move left and up, by anchor. */
	static final int[] HALF_X = { 1, 1, 1, 0, 2, 0, 2, 0, 2 };
	static final int[] HALF_Y = { 1, 0, 2, 1, 1, 0, 0, 2, 2 };

	public static void drawImage(Canvas canvas, Paint paint, Bitmap bitmap, int x, int y, int anchor) {
		drawFrame(canvas, paint, bitmap, x, y, 0, 1, anchor, 0);
	}

	/**
	 * The strip holds cells equal cells side by side, and only cell is drawn.
	 */
	public static void drawFrame(Canvas canvas, Paint paint, Bitmap strip, int x, int y, int cell, int cells, int anchor) {
		drawFrame(canvas, paint, strip, x, y, cell, cells, anchor, 0);
	}

	/**
	 * A mirror other than 0 draws the cell flipped left to right.
	 */
	public static void drawFrame(Canvas canvas, Paint paint, Bitmap strip, int x, int y, int cell, int cells, int anchor, int mirror) {
		int w = strip.getWidth() / cells;
		int h = strip.getHeight();
		drawCell(canvas, paint, strip, cell * w, w, x - HALF_X[anchor] * w / 2, y - HALF_Y[anchor] * h / 2, mirror != 0);
	}

	/**
	 * digits is a strip of the ten digits 0 to 9. The sign is not drawn.
	 */
	public static void drawNumber(Canvas canvas, Paint paint, Bitmap digits, int number, int x, int y, int anchor) {
		String text = String.valueOf(Math.abs(number));
		int w = digits.getWidth() / 10;
		int left = x - HALF_X[anchor] * w * text.length() / 2;
		int top = y - HALF_Y[anchor] * digits.getHeight() / 2;
		for (int i = 0; i < text.length(); i++) {
			drawCell(canvas, paint, digits, (text.charAt(i) - '0') * w, w, left + i * w, top, false);
		}
	}

	private static void drawCell(Canvas canvas, Paint paint, Bitmap strip, int srcX, int w, int left, int top, boolean mirror) {
		// Images show whole, whatever alpha an overlay left on the shared paint.
		paint.setAlpha(255);
		Rect src = new Rect(srcX, 0, srcX + w, strip.getHeight());
		Rect dst = new Rect(left, top, left + w, top + strip.getHeight());
		if (mirror) {
			canvas.save();
			canvas.scale(-1, 1, left + w / 2f, 0);
			canvas.drawBitmap(strip, src, dst, paint);
			canvas.restore();
		} else {
			canvas.drawBitmap(strip, src, dst, paint);
		}
	}
}
