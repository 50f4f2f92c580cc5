/*
 * Shares mutable static int slots for menu and screen state; every field starts at zero.
 */
package com.bf.resource;

/**
 * 全局整数值
 */
public final class SlotIndices {
	public static int menuCursor;
	public static int menuPanel;
	public static int menuScreen;
	public static int levelScreen;
	public static int exitConfirm;
	public static int pausePanel;
	public static int defaultSlot = 0;
}
