/*
 * SurfaceView that shows the shared canvas bitmap and gathers raw input. Touch events keep the
 * static touchPoints map of pointer id to screen Point for at most two pointers, which the render
 * loop copies into Scene.touchPoints each frame. Key presses become DisplayManager flag bits.
 * drawFrame runs on the render thread from Scene.render. Only the one-argument constructor keeps a
 * holder and registers the surface callback.
 */
package com.jalnotia.bftool.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalnotia.bftool.Engine;
import com.jalnotia.bftool.image.BitmapCache;
import com.jalnotia.bftool.display.DisplayManager;
import com.jalnotia.bftool.display.Scene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class CanvasView extends SurfaceView implements SurfaceHolder.Callback {

	private String name;
	private SurfaceHolder holder;
	private int offsetX;
	private int offsetY;
	private Paint paint;

	/**
	 * Events with more pointers than this are ignored, and ids of this value or more are dropped.
	 */
	private final int maxPointers;
	private ArrayList expiredIds;
	private PaintFlagsDrawFilter drawFilter;
	public static TreeMap touchPoints = new TreeMap();//存放多点触控的地方

	{
		this.name = "CanvasView";
		this.holder = null;
		maxPointers = 2;
		this.expiredIds = new ArrayList();
	}

	public CanvasView(Context context, AttributeSet set) {
		super(context, set);
	}

	public CanvasView(Context context) {
		super(context);
		Engine.log("CanvasView", "构造函数");
		this.holder = this.getHolder();
		this.holder.addCallback(this);
	}

	public CanvasView(Context context, AttributeSet set, int defStyleAttr) {
		super(context, set, defStyleAttr);
	}

	/**
	 * Offsets centre the bitmap and are computed only here, so the bitmap size must be known
	 * first; e.g. screen 800 and bitmap 480 give offsetX 160, and a larger bitmap gives a negative
	 * offset.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Scene.screenWidth = width;
		Scene.screenHeight = height;
		//因为可能屏幕大了，所以要减去实际位图的宽度的一半
		this.offsetX = (Scene.screenWidth - Scene.bitmapWidth) / 2;
		this.offsetY = (Scene.screenHeight - Scene.bitmapHeight) / 2;
		Engine.log("CanvasView", format + " " + width + " " + height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public final void drawFrame() {
		Canvas c = null;
		// Without a holder (the attribute constructors) or while lockCanvas gives null because the
		// surface is not ready, the frame is skipped.
		if (this.holder != null && (c = this.holder.lockCanvas()) != null) {
			if (drawFilter == null) {
				//开启位图过滤和抗锯齿
				drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			}

			c.setDrawFilter(drawFilter);
			if (this.paint == null) {
				this.paint = new Paint();
			}

			this.paint.reset();
			this.paint.setAntiAlias(true);
			this.paint.setColor(Color.BLACK);

			if (BitmapCache.canvasBitmap != null) {

				// Any other mode draws no bitmap, yet the canvas is still posted.
				switch (Scene.drawMode) {
					case 0 :
						c.drawBitmap(BitmapCache.canvasBitmap, offsetX, offsetY, this.paint);
						break;
					case 1 :
						Engine.images.drawScaled(c, this.paint, BitmapCache.canvasBitmap, Scene.screenWidth, Scene.screenHeight);
						break;
				}
			}

			this.holder.unlockCanvasAndPost(c);
		}
	}

	/**
	 * Every key goes through mapKeyFlag first; volume keys return false so the system still
	 * handles them, all others are consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		DisplayManager.instance.mapKeyFlag(keyCode);
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return false;
			default:
				return true;
		}
	}

	/**
	 * getAction keeps the pointer index, so the POINTER_1 and POINTER_2 cases stand for the first
	 * and second pointer going down or up.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int count = event.getPointerCount();
		int i;
		if (count <= maxPointers) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_POINTER_1_DOWN:
				case MotionEvent.ACTION_POINTER_2_DOWN :
					for (i = 0; i < count; i++) {
						int pointerId = event.getPointerId(i);
						// A pointer is added while the map holds fewer entries than the event has
						// pointers, otherwise only known ids are updated; e.g. with id 0 stored, a
						// second finger (count 2, size 1) adds id 1.
						if (touchPoints.size() < count || touchPoints.get(pointerId) != null) {
							int x = (int) event.getX(i);
							int y = (int) event.getY(i);
							touchPoints.put(pointerId, new Point(x, y));
						}
					}

					break;
				// Last finger lifted, so every stored point goes.
				case MotionEvent.ACTION_UP:
					touchPoints.clear();
					break;

				case MotionEvent.ACTION_POINTER_1_UP :
					if (0 < count) {
						removePointer(Integer.valueOf(event.getPointerId(0)));
					}
					break;

				case MotionEvent.ACTION_POINTER_2_UP :
					if (1 < count) {
						removePointer(Integer.valueOf(event.getPointerId(1)));
					}
					break;

				default :
					Engine.log("CanvasView", "     default : " + action);

					break;
			}

			removeStalePointers();
		}
		return true;
	}

	private static void removePointer(Integer id) {
		Iterator iterator = touchPoints.keySet().iterator();
		while (iterator.hasNext()) {
			Integer k = (Integer) iterator.next();
			if (k.equals(id)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Ids are collected first and removed afterwards, so the entry set is not changed while being
	 * iterated.
	 */
	private void removeStalePointers() {
		expiredIds.clear();
		for (Iterator iterator = touchPoints.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			if (((Integer) entry.getKey()).intValue() >= maxPointers) {
				expiredIds.add((Integer) entry.getKey());
			}
		}

		for (Iterator iterator = expiredIds.iterator(); iterator.hasNext();) {
			removePointer((Integer) iterator.next());
		}
	}
}
