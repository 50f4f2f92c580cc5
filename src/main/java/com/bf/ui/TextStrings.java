/*
 * Holds static Chinese UI text: three purchase tips for troop bonuses of 5, 10 and 20, and the
 * product info.
 */
package com.bf.ui;

/**
 * 字符串资源
 */
public final class TextStrings {
	public static final String[] purchaseTips = {
			" 购买后，在每次开始新游戏时，您拥有的部队人数+5",
			" 购买后，在每次开始新游戏时，您拥有的部队人数+10",
			" 购买后，在每次开始新游戏时，您拥有的部队人数+20"
		};
	
	public static String productInfo = "本产品安卓版本由示例发行商代理发行*客服电话：000-00000000*客服邮箱：service@publisher.example";
	
	/**
	 * The four buffers start as empty arrays, not null.
	 */
	private static String[][] bufferGrid = new String[0][];
	private static String[] bufferThree = new String[0];
	private static String[] bufferOne = new String[0];
	private static String[] bufferTwo = new String[0];
}
