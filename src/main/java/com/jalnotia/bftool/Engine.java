package com.jalnotia.bftool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.jalnotia.bftool.graphics.TextBox;
import com.jalnotia.bftool.graphics.TextDrawer;
import com.jalnotia.bftool.plugin.CanvasView;
import com.jalnotia.bftool.res.ImageLoader;

import java.util.Random;

/**
 * The engine's shared state, set up by the activity, and its clock, random numbers and log.
 */
public final class Engine {

	/** The display threads run while this is true. */
	public static volatile boolean running;
	public static boolean debug;
	/** Touches are scaled from screen to bitmap coordinates by the render loop. */
	public static boolean scaleTouch;
	/** Scenes draw their text with assets/font/fontbf.ttf. */
	public static boolean useCustomFont;
	public static Context context;
	public static int textSize = 20;
	public static CanvasView canvasView;
	public static ImageLoader images;
	public static TextDrawer textDrawer;
	public static TextBox textBox;

	private static final Random random = new Random();

	/**
	 * Milliseconds, the clock of every timer in the engine and the game.
	 */
	public static long now() {
		return System.currentTimeMillis();
	}

	/**
	 * 0 to n - 1.
	 */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void print(String msg) {
		System.out.println(msg);
	}

	/**
	 * Fills the rectangle with black.
	 */
	public static void clearRect(Canvas canvas, Paint paint, Rect rect) {
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, paint);
	}
}
