package com.jalnotia.bftool.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalnotia.bftool.Engine;

/**
 * Draws text in a box: '*' starts a new line, lines wrap at the box width, and lines that do not
 * fit the box height are left out.
 */
public final class TextBox {

	/** Text anchors for align 0 left, 1 centre and 2 right. */
	private static final int[] ANCHORS = { 5, 1, 6 };

	/**
	 * The box at (0, 0), left aligned.
	 */
	public void draw(Canvas canvas, Paint paint, String text, int w, int h, int[] rgb, int[] outlineRgb) {
		draw(canvas, paint, text, 0, 0, w, h, rgb, outlineRgb, 0);
	}

	public void draw(Canvas canvas, Paint paint, String text, int x, int y, int w, int h, int[] rgb, int[] outlineRgb, int align) {
		int lineHeight = Engine.textDrawer.getLineHeight(paint);
		int top = y;
		for (String part : text.split("\\*")) {
			int start = 0;
			while (start < part.length() && top + lineHeight <= y + h) {
				int count = Math.max(1, paint.breakText(part, start, part.length(), true, w, null));
				Engine.textDrawer.draw(canvas, paint, part.substring(start, start + count), x + align * w / 2, top, ANCHORS[align], rgb, outlineRgb);
				start += count;
				top += lineHeight;
			}
		}
	}
}
