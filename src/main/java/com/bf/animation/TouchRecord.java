package com.bf.animation;

/**
 * A unit picked in battle, at its position: type 0 the source of a shot, 1 its destination.
 */
public final class TouchRecord {
	private int x;
	private int y;
	private int type;

	public TouchRecord(int x, int y, int type) {
		this.x = x;
		this.y = y;
		this.type = type;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
