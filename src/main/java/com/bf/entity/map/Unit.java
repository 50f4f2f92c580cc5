package com.bf.entity.map;

import com.jalnotia.bftool.image.BitmapCache;
import com.jalnotia.bftool.plugin.TouchTracker;

import java.util.TreeMap;

/**
 * A node of the level map: level index, at map point (x, y), drawn with image 93, or 94 for the
 * newest level.
 */
public final class Unit {
	private int index;
	final int x;
	final int y;
	final int image;
	private TouchTracker tracker = new TouchTracker();

	Unit(int index, int x, int y, int image) {
		this.index = index;
		this.x = x;
		this.y = y;
		this.image = image;
	}

	/**
	 * True once a finger that went down on the node is released or leaves it.
	 */
	public boolean isTouched(TreeMap touchPoints) {
		tracker.track(touchPoints);
		return tracker.consumeLost();
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Puts the tap area on the node as the map is scrolled.
	 */
	void place(int scrollX) {
		tracker.setArea(x - scrollX, y, BitmapCache.getBitmap(image).getWidth(), BitmapCache.getBitmap(image).getHeight());
	}

	/**
	 * Forgets the finger, so that a drag that started on the node is no tap.
	 */
	void forget() {
		tracker = new TouchTracker();
	}
}
