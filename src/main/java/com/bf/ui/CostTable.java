package com.bf.ui;

/**
 * Upgrade timings and prices, indexed by upgrade level 0 to 4.
 */
public final class CostTable {
	/**
	 * Milliseconds per step for variant 0 units: countA by the left level, countB by the right.
	 */
	public static int[][] primaryIntervals = {
		{ 1000, 1000 },
		{ 800, 850 },
		{ 650, 700 },
		{ 500, 550 },
		{ 400, 400 }
	};
	/**
	 * Milliseconds per step for variant 1 units, columns swapped: countB, then countA.
	 */
	public static int[][] secondaryIntervals = {
		{ 1200, 1200 },
		{ 1000, 1000 },
		{ 850, 850 },
		{ 700, 700 },
		{ 550, 550 }
	};
	/** Own left, right and bottom upgrades, paid from countB. */
	public static int[] costA = { 10, 20, 30, 40, 50 };
	public static int[] costB = { 10, 20, 30, 40, 50 };
	public static int[] costC = { 15, 25, 35, 45, 55 };
	/** Enemy left and right upgrades. */
	public static int[] costF = { 20, 30, 40, 50, 60 };
	public static int[] costG = { 20, 30, 40, 50, 60 };
}
