package com.jalnotia.bftool.res;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jalnotia.bftool.Engine;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads images from the assets and stretches bitmaps onto a canvas.
 */
public final class ImageLoader {

	/**
	 * The asset folder + name as a Bitmap, or null where there is no such asset.
	 */
	public Bitmap load(String folder, String name) {
		try {
			InputStream in = Engine.context.getAssets().open(folder + name);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public void drawScaled(Canvas canvas, Paint paint, Bitmap bitmap, int w, int h) {
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), paint);
	}
}
