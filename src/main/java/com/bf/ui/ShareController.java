/*
 * Keeps a static off-screen copy of the game frame and draws menu layers laid out on a fixed
 * 800x480 area. refreshShareBitmap copies DisplayManager's canvas bitmap into that copy, then sets
 * drawn and resets fadeAlpha to maxAlpha. The static draw methods use no instance state:
 * drawResultScreen and drawHelpScreen each first call drawTitle, which lays image 3 at 400,240 as
 * the base, then stack their own cached images and buttons over it, so later draws cover earlier
 * ones.
 */
package com.bf.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jalnotia.bftool.Engine;
import com.jalnotia.bftool.graphics.ImageDrawer;
import com.jalnotia.bftool.image.BitmapCache;
import com.jalnotia.bftool.display.DisplayManager;
import com.jalnotia.bftool.display.Scene;

/**
 * 截屏与界面绘制
 */
public final class ShareController {
	public static ShareController instance = new ShareController();
	
	private String logTag = "ShareCtrl";
	private int elapsed = 25;
	private int fadeAlpha = 40;
	private int fadeStep = 0;
	private int fromIndex = 1;
	private int toIndex = 1;
	private int scrollX = 0;
	private int scrollY = 0;
	private int frameCount = 0;
	private int durationMs = 1500;
	private int bitmapHeight = 32;
	private int bitmapWidth = 32;
	private final int maxAlpha = 40;
	private boolean drawn = false;
	
	private Canvas bufferCanvas;
	private Paint bufferPaint;
	private static Bitmap cachedBitmap;
	
	private int[][] rankScores = {
		{50, 6},
		{30, 4},
		{10, 2},
		{0, 0}
	};
	private int[] shareOffset = new int[2];
	private int[] targetSize = new int[2];
	
	private String shareText = "";
	public ShareController() {
		instance = this;
	}
	
	/***
	 * 获取游戏截屏
	 */
	public final void refreshShareBitmap(){
		// The copy is rebuilt only when none exists or the canvas bitmap's width or height differs
		// from it, so repeated calls reuse one bitmap, Canvas and Paint.
		if((cachedBitmap == null) || (DisplayManager.getCanvasBitmap().getWidth() != cachedBitmap.getWidth()) || (DisplayManager.getCanvasBitmap().getHeight() != cachedBitmap.getHeight())){
			// ARGB_4444 keeps 4 bits per channel, half the memory of ARGB_8888.
			cachedBitmap = Bitmap.createBitmap(Scene.bitmapWidth, Scene.bitmapHeight, Bitmap.Config.ARGB_4444);
			bufferCanvas = new Canvas(cachedBitmap);
			bufferPaint = new Paint();
		}
		ImageDrawer.drawImage(bufferCanvas, bufferPaint, DisplayManager.getCanvasBitmap(), 0, 0, 5);
		drawn = true;
		fadeAlpha = maxAlpha;
	}
	
	/***
	 * 画游戏屏幕蒙版
	 */
	public static void drawOverlay(Canvas canvas, Paint paint){
		// Covers a fixed 800x480 rectangle at alpha 0xAA, 170 of 255, about two-thirds opaque. It
		// does not follow the Scene bitmap size.
		paint.setStyle(Paint.Style.FILL);
		// setColor also sets alpha, to 255 for black, so setAlpha must come after it; the caller's
		// paint keeps these settings after return.
		paint.setColor(Color.BLACK);
		paint.setAlpha(0xAA);
		canvas.drawRect(0, 0, 800, 480, paint);
	}
	
	/***
	 * 画底层图片
	 */
	public static void drawTitle(Paint paint, Canvas canvas) {
		ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(3), 400, 240, 0);
	}
	
	
	
	/***
	 * 按类型画对话框界面
	 */
	public static void drawResultScreen(Paint paint, Canvas canvas, int resultType){
		drawTitle(paint, canvas);
		ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(22), 400, 200, 0);

		// Types 0 to 2 each draw a heading at 400,65 and bitmap 18 at 718,425, with frame argument
		// 1 only for type 2; other values leave just the title and panel 22.
		switch (resultType){
			case 0:
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(26), 400, 65, 0);
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(79), 400, 210, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(18), 718, 425, 0, 2, 0);
				break;
			case 1:
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(25), 400, 65, 0);
				Engine.textBox.draw(canvas, paint, TextStrings.productInfo, 175, 102, 454, 223, LayoutData.glowColor, LayoutData.outlineColor, 2);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(18), 718, 425, 0, 2, 0);
				break;
			case 2:
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(24), 400, 65, 0);
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(23), 80, 425, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(18), 718, 425, 1, 2, 0);
				break;
		}
	}
	
	/***
	 * 画带左右按钮的界面
	 */
	public static void drawHelpScreen(Paint paint, Canvas canvas) {
		drawTitle(paint, canvas);
		ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(4), 400, 190, 0);
		// Image 5 is drawn at the same point after image 4, so it lies on top.
		ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(5), 400, 190, 0);
		// The two bitmap 9 draws differ only in x and the frame argument, 0 on the left and 1 on
		// the right.
		ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(9), 120, 375, 0, 2, 0);
		ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(9), 685, 375, 1, 2, 0);
	}
}
