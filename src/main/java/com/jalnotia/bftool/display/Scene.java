/*
 * Base for screens drawn into the shared BitmapCache.canvasBitmap. The render loop calls a
 * subclass's onUpdate, onStart and render in that order each frame. render clears the bitmap,
 * calls onDraw, adds the debug overlay and asks Engine.canvasView to show the result. Static
 * fields hold the bitmap and screen sizes and the per-frame touch snapshot.
 */
package com.jalnotia.bftool.display;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.jalnotia.bftool.Engine;
import com.jalnotia.bftool.image.BitmapCache;

import java.util.TreeMap;

public abstract class Scene {

	private String name;
	/**
	 * CanvasView.drawFrame reads it: 0 draws the bitmap unscaled and centred, 1 scales it to the
	 * screen.
	 */
	public static int drawMode;
	/**
	 * Pointer id to Point, rebuilt each frame from CanvasView.touchPoints and scaled to bitmap
	 * coordinates when Engine.scaleTouch is set.
	 */
	public static TreeMap touchPoints = new TreeMap();//多点触控的模拟
	
	public static int bitmapWidth = 0;//位图宽度
	public static int bitmapHeight = 0;//位图高度
	public static int screenWidth = 0;//屏幕宽度
	public static int screenHeight = 0;//屏幕高度
	
	private Canvas canvas;
	private Paint paint;
	private Typeface typeface;

	{
	this.name = "ICanvas";
		this.canvas = null;
		this.paint = null ;
		this.typeface = null;
	}

	public abstract void onStart();

	public abstract void onUpdate();

	public abstract void onDraw(Canvas canvas, Paint paint);

	public final void render() {
		if (BitmapCache.canvasBitmap != null) {

			// The canvas, paint and typeface are made on the first render and reused, so the
			// canvas stays bound to the bitmap that existed at that moment.
			if (this.canvas == null) {
				this.canvas = new Canvas(BitmapCache.canvasBitmap);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			}
			if (this.paint == null) {
				this.paint = new Paint();
			}
			if (Engine.useCustomFont && this.typeface == null) {
				this.typeface = Typeface.createFromAsset(Engine.context.getAssets(), "font/fontbf.ttf");
			}

			canvas.save();

			// Set typeface, stroke drawing, font size and anti-aliasing
			if (this.typeface != null) {
				paint.setTypeface(this.typeface);
			}

			paint.setStyle(Paint.Style.STROKE);
			paint.setTextSize(Engine.textSize);
			paint.setAntiAlias(true);

			// Clear the canvas
			Engine.clearRect(this.canvas, this.paint, new Rect(0, 0, bitmapWidth, bitmapHeight));

			// Draw scene-specific content
			this.onDraw(this.canvas, this.paint);

			DisplayManager.instance.drawDebug(this.canvas, this.paint);

			if (Engine.debug) {
				paint.setColor(Color.rgb(255, 255, 255));
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(new Rect(0, 0, bitmapWidth - 1, bitmapHeight - 1), paint);
			}

			canvas.restore();
			Engine.canvasView.drawFrame();

		}
	}

	/**
	 * True at most once per 500 ms for each key value, via checkThrottle.
	 */
	public static boolean isTriggered(int key) {
		return DisplayManager.instance.checkThrottle(key);
	}

	public static void addFlag(int flag) {
		DisplayManager.instance.addFlag(flag);
	}

	public void activate() {
		DisplayManager.instance.setScene(this);
	}
}
