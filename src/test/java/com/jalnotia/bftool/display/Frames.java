package com.jalnotia.bftool.display;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import billing.BillingService;

import com.bf.aaak_szjzz_yd.BFFAActivity;
import com.bf.game.level.GameMenuCanvas;
import com.bf.game.level.LevelScene;
import com.bf.resource.SlotIndices;
import com.jalnotia.bftool.Engine;
import com.jalnotia.bftool.image.BitmapCache;
import com.jalnotia.bftool.plugin.CanvasView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part: starts the game under Robolectric on a screen of a given size, sends touches
 * to its CanvasView, and runs frames on the test thread the way RenderLoop runs them.
 */
public final class Frames {
	private static long lastTap;

	/**
	 * Builds BFFAActivity on a w x h screen. Robolectric gives media players no media unless told.
	 */
	public static ActivityController<BFFAActivity> launch(int w, int h) {
		SlotIndices.menuCursor = SlotIndices.menuPanel = SlotIndices.menuScreen = SlotIndices.levelScreen = SlotIndices.exitConfirm = SlotIndices.pausePanel = 0;
		CanvasView.touchPoints.clear();
		Scene.touchPoints.clear();
		BitmapCache.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<BFFAActivity> controller = Robolectric.buildActivity(BFFAActivity.class).setup();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(Engine.canvasView).getFakeSurfaceHolder();
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, w, h);
		return controller;
	}

	/**
	 * Ends the display threads once their frames are done, so that tests run frames themselves.
	 */
	public static void stopThreads() throws InterruptedException {
		Engine.running = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement element : thread.getStackTrace()) {
				if (element.getClassName().equals(RenderLoop.class.getName()) || element.getClassName().equals(FrameWaiter.class.getName())) {
					thread.join();
					break;
				}
			}
		}
	}

	/**
	 * One frame as RenderLoop runs it, on an unscaled 800 x 480 screen.
	 */
	public static void step() {
		DisplayManager owner = DisplayManager.instance;
		Scene.touchPoints.clear();
		Scene.touchPoints.putAll(CanvasView.touchPoints);
		owner.scene.onUpdate();
		owner.flags = 0;
		owner.scene.onStart();
		owner.scene.render();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Buys the full game as a player would, with the billing stand-in set to answer paid.
	 */
	public static void unlock() {
		BillingService.answerPaid(true);
		BFFAActivity.instance.sendMessage(0);
		step();
		BillingService.answerPaid(false);
	}

	/**
	 * Starts a level as the map does, buying the full game first where the map asks for it. The
	 * board is built before the first frame runs.
	 */
	public static LevelScene startLevel(int level) {
		if (level >= 3) {
			unlock();
		}
		GameMenuCanvas.menuChoice = level;
		BFFAActivity.instance.startGame();
		return (LevelScene) scene();
	}

	public static Scene scene() {
		return DisplayManager.instance.scene;
	}

	/**
	 * Runs frames until the condition holds, for at most ms of real time.
	 */
	public static boolean until(long ms, java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
			Thread.sleep(5);
		}
		return true;
	}

	/**
	 * A private field of the game, read as the test's window into state the game keeps to itself.
	 */
	public static Object field(Object owner, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	public static void steps(int frames) {
		for (int i = 0; i < frames; i++) {
			step();
		}
	}

	public static void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		Engine.canvasView.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * A finger down for two frames and up for two. Buttons that share a key flag take one press in
	 * 500 ms, so taps are kept that far apart.
	 */
	public static void tap(int x, int y) throws InterruptedException {
		Thread.sleep(Math.max(0, lastTap + 510 - System.currentTimeMillis()));
		touch(MotionEvent.ACTION_DOWN, x, y);
		steps(2);
		touch(MotionEvent.ACTION_UP, x, y);
		steps(2);
		lastTap = System.currentTimeMillis();
	}

	public static void pause(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
			Thread.sleep(20);
		}
	}
}
