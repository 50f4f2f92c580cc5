/*
 * Singleton that holds the current Scene, the pending key-input bits and the frame timing shared
 * by the UI thread and two worker threads. Key presses and scene code OR bits into flags under
 * this object's lock. The render loop lets the scene's onUpdate read those bits and then clears
 * them, while checkThrottle limits how often a set bit reports true. startThreads launches the
 * render and wait loops, which read and write the timing fields directly, and drawDebug overlays
 * size, FPS, memory and the log in debug mode.
 */
package com.jalnotia.bftool.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.jalnotia.bftool.Engine;
import com.jalnotia.bftool.image.BitmapCache;

import java.util.HashMap;

public final class DisplayManager {

	public static final DisplayManager instance = new DisplayManager();

	private long lastStatsTime;
	private int fps;
	private long totalKb;
	private long usedKb;

	private String name = "IDisplay";
	/**
	 * Bit set of pending input, one bit per mapped key; reset when the scene changes and by the
	 * render loop after each onUpdate.
	 */
	int flags;

	Scene scene;
	private String debugLog;
	private Thread renderThread;
	private Thread waitThread;
	private final int throttleMs = 500;
	private HashMap lastTriggered;
	private HashMap timers;
	private HashMap counters;
	/**
	 * Frame period in milliseconds; 50 gives about 20 frames per second.
	 */
	int targetFrameMs;
	long frameStart;
	long frameTime;
	long waitStart;
	long waitElapsed;
	long workTime;

	{
		flags = 0;
		debugLog = "";
		lastTriggered = new HashMap();
		timers = new HashMap();
		counters = new HashMap();
		targetFrameMs = 50;
	}

	private DisplayManager() {
	}

	/**
	 * Works only in debug mode; each message is prepended with an asterisk, so the newest entry
	 * comes first in the overlay.
	 */
	void appendLog(String msg) {
		if (Engine.debug) {
			this.debugLog = "*" + msg + this.debugLog;
			Engine.print(msg);
		}
	}

	public static Bitmap getCanvasBitmap() {
		return BitmapCache.canvasBitmap;
	}

	public final void useSlowFrames() {
		targetFrameMs = 33;
	}

	public final void drawDebug(Canvas canvas, Paint paint) {
		if (Engine.debug) {
			// Update FPS and memory stats once per second
			if (Engine.now() - lastStatsTime > 1000L) {
				// Recomputed at most once a second; adding 1 avoids dividing by zero, e.g. a
				// frameTime of 49 ms gives 1000 / 50 = 20 FPS.
				fps = (int) (1000L / (frameTime + 1L));
				totalKb = Runtime.getRuntime().totalMemory() / 1024L;
				usedKb = totalKb - Runtime.getRuntime().freeMemory() / 1024L;
				lastStatsTime = Engine.now();
			}
			final String fpsStr = "W:" + Scene.bitmapWidth + "  H:" + Scene.bitmapHeight + "  FPS:" + fps;
			Engine.textDrawer.draw(canvas, paint, fpsStr, Scene.bitmapWidth - 6, 5, 6, new int[] { 255, 255, 255 }, new int[3]);

			final String memStr = usedKb + "k / " + totalKb + "k";
			Engine.textDrawer.draw(canvas, paint, memStr, Scene.bitmapWidth - 6, Engine.textDrawer.getLineHeight(paint) + 10, 6, new int[] { 255, 255, 255 }, new int[3]);

			// The log box appears only once the log holds more than whitespace.
			if (!this.debugLog.trim().equals("")) {
				Engine.textBox.draw(canvas, paint, this.debugLog, Scene.bitmapWidth, Scene.bitmapHeight, new int[] { 255, 255, 255 }, new int[3]);
			}
		}
	}

	/**
	 * Switching to a different scene drops the bits gathered for the old one; setting the same
	 * scene again keeps them.
	 */
	public final void setScene(Scene scene) {
		if (DisplayManager.instance.scene != scene) {
			DisplayManager.instance.scene = scene;
			this.flags = 0;
		}
	}

	/**
	 * Shares the lock with mapKeyFlag and the render loop's onUpdate-and-clear block, so a bit
	 * lands either before that block or in the next frame; ignored while no scene is set.
	 */
	public final synchronized void addFlag(int flag) {
		if (this.scene != null) {
			this.flags |= flag;
		}
	}

	/**
	 * Each call creates and starts a new render thread at maximum priority and a new wait thread;
	 * both keep looping while Engine.running is true.
	 */
	public final void startThreads() {

		DisplayManager.instance.renderThread = null;
		DisplayManager.instance.waitThread = null;
		if (DisplayManager.instance.renderThread == null) {
			//屏幕绘图更新的线程
			DisplayManager.instance.renderThread = new Thread(new RenderLoop(this));
			DisplayManager.instance.renderThread.setPriority(Thread.MAX_PRIORITY);
			DisplayManager.instance.renderThread.start();
		}
		if (DisplayManager.instance.waitThread == null) {
			//按帧间隔睡眠的等待线程
			DisplayManager.instance.waitThread = new Thread(new FrameWaiter(this));
			DisplayManager.instance.waitThread.setPriority(Thread.NORM_PRIORITY);
			DisplayManager.instance.waitThread.start();
		}
	}

	/**
	 * Digits map to bits 0–9, d-pad 10–14, soft keys 15–16, space 17, star and pound 18–19, A–F
	 * 20–25, volume 26–27, back 28, menu 29; e.g. KEYCODE_5 sets 1 << 5 = 32.
	 */
	public final synchronized void mapKeyFlag(int keyCode) {
		if (this.scene != null) {
			//未映射的按键为 0，不置任何标志位
			int keyFlag = 0;
			switch (keyCode) {
				case KeyEvent.KEYCODE_SOFT_LEFT :
					keyFlag = 1 << 15;
					break;
				case KeyEvent.KEYCODE_SOFT_RIGHT :
					keyFlag = 1 << 16;
					break;
				case KeyEvent.KEYCODE_BACK :
					keyFlag = 1 << 28;
					break;
				case KeyEvent.KEYCODE_0 :
					keyFlag = 1 << 0;
					break;
				case KeyEvent.KEYCODE_1 :
					keyFlag = 1 << 1;
					break;
				case KeyEvent.KEYCODE_2 :
					keyFlag = 1 << 2;
					break;
				case KeyEvent.KEYCODE_3 :
					keyFlag = 1 << 3;
					break;
				case KeyEvent.KEYCODE_4 :
					keyFlag = 1 << 4;
					break;
				case KeyEvent.KEYCODE_5 :
					keyFlag = 1 << 5;
					break;
				case KeyEvent.KEYCODE_6 :
					keyFlag = 1 << 6;
					break;
				case KeyEvent.KEYCODE_7 :
					keyFlag = 1 << 7;
					break;
				case KeyEvent.KEYCODE_8 :
					keyFlag = 1 << 8;
					break;
				case KeyEvent.KEYCODE_9 :
					keyFlag = 1 << 9;
					break;
				case KeyEvent.KEYCODE_STAR :
					keyFlag = 1 << 18;
					break;
				case KeyEvent.KEYCODE_POUND :
					keyFlag = 1 << 19;
					break;
				case KeyEvent.KEYCODE_DPAD_UP :
					keyFlag = 1 << 10;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN :
					keyFlag = 1 << 11;
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT :
					keyFlag = 1 << 12;
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT :
					keyFlag = 1 << 13;
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER :
					keyFlag = 1 << 14;
					break;
				case KeyEvent.KEYCODE_VOLUME_UP :
					keyFlag = 1 << 26;
					break;
				case KeyEvent.KEYCODE_VOLUME_DOWN :
					keyFlag = 1 << 27;
					break;
				case KeyEvent.KEYCODE_A :
					keyFlag = 1 << 20;
					break;
				case KeyEvent.KEYCODE_B :
					keyFlag = 1 << 21;
					break;
				case KeyEvent.KEYCODE_C :
					keyFlag = 1 << 22;
					break;
				case KeyEvent.KEYCODE_D :
					keyFlag = 1 << 23;
					break;
				case KeyEvent.KEYCODE_E :
					keyFlag = 1 << 24;
					break;
				case KeyEvent.KEYCODE_F :
					keyFlag = 1 << 25;
					break;
				case KeyEvent.KEYCODE_SPACE :
					keyFlag = 1 << 17;
					break;
				case KeyEvent.KEYCODE_MENU :
					keyFlag = 1 << 29;
					break;
			}

			this.flags |= keyFlag;
		}
	}

	/**
	 * A set bit gives true at most once per 500 ms per key value, and the bit is not cleared here;
	 * e.g. true at t=1000, false at 1300, true at 1500.
	 */
	public final boolean checkThrottle(int key) {
		boolean result = (this.flags & key) != 0;
		if (result) {
			Long lastTime = (Long) this.lastTriggered.get(key);
			if (lastTime != null && Engine.now() - lastTime < this.throttleMs) {
				result = false;
			} else {
				this.lastTriggered.put(key, Engine.now());
			}
		}
		return result;
	}
}
