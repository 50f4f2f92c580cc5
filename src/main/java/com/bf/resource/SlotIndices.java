package com.bf.resource;

/**
 * 全局整数值
 */
public final class SlotIndices {
	/**
	 * Unassigned static ints start at 0, the same as defaultSlot.
	 */
	public static int slotA;
	public static int slotB;
	public static int slotC;
	public static int slotE;
	public static int slotF;
	public static int slotG;
	public static int defaultSlot = 0;
}
