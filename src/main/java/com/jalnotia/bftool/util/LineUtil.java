package com.jalnotia.bftool.util;

public final class LineUtil {

	/**
	 * The points {x, y} of the straight line from the start to the end, in order and one pixel step
	 * apart along the longer axis. The first is the start and the last the end.
	 */
	public static int[][] getPoints(int x1, int y1, int x2, int y2) {
		int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
		float divisor = Math.max(1, steps);
		int[][] points = new int[steps + 1][];
		for (int i = 0; i <= steps; i++) {
			points[i] = new int[] { x1 + Math.round((x2 - x1) * i / divisor), y1 + Math.round((y2 - y1) * i / divisor) };
		}
		return points;
	}
}
