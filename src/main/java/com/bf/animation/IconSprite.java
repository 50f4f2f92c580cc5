/*
 * Stores a position, size and rotation and draws image 71 at the position; draw ignores size and
 * rotation, which are only stored and returned.
 */
package com.bf.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalnotia.bftool.graphics.ImageDrawer;
import com.jalnotia.bftool.image.BitmapCache;

public final class IconSprite  {
	private int x;
	private int y;
	private int size;
	private int rotation;

	public IconSprite(int x, int y, int size, int rotation) {
		this.x = x;
		this.y = y;
		this.size = size;
		this.rotation = rotation;
	}

	public int getRotation() {
		return rotation;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void draw(Paint paint, Canvas canvas) {
		ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(71), x, y, 0);
	}

	public int getSize() {
		return size;
	}
}
