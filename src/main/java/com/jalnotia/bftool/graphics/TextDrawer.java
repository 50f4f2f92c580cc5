/*
 * Draws a line of text as an outlined label, placing it by ImageDrawer's half-size tables applied
 * to the measured text width and the line height.
 */
package com.jalnotia.bftool.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws one line of text with an outline, placed by the anchors of ImageDrawer. Colours are {R,
 * G, B}.
 */
public final class TextDrawer {

	public void draw(Canvas canvas, Paint paint, String text, int x, int y, int anchor, int[] rgb, int[] outlineRgb) {
		float left = x - ImageDrawer.HALF_X[anchor] * paint.measureText(text) / 2;
		// Font ascent is negative, so subtracting it moves from the top of the box down to the
		// baseline that drawText expects.
		float baseline = y - ImageDrawer.HALF_Y[anchor] * getLineHeight(paint) / 2 - paint.getFontMetrics().ascent;
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.rgb(outlineRgb[0], outlineRgb[1], outlineRgb[2]));
		// The stroke goes first, so the fill drawn over it leaves the outline showing only around
		// the glyphs.
		canvas.drawText(text, left, baseline, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
		canvas.drawText(text, left, baseline, paint);
	}

	public int getLineHeight(Paint paint) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		return (int) Math.ceil(metrics.descent - metrics.ascent);
	}
}
