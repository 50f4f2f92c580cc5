package com.jalnotia.bftool.util;

public final class Geometry {

	/**
	 * True when the box, given by its top-left corner and size, holds the point. A box of no size
	 * holds none.
	 */
	public static boolean containsPoint(int x, int y, int w, int h, int px, int py) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}
}
