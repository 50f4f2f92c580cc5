/*
 * Checks engine rules through the game's own screens. Each test launches at 800 x 480 and stops
 * the display threads, then sends touches and keys through Engine.canvasView and runs frames with
 * Frames. Drawing is checked by comparing BitmapCache.canvasBitmap with cells cut from cached
 * image strips. One test runs a real RenderLoop on the test thread with a throwaway Scene, to show
 * that a key pressed from another thread during a frame is seen in the next one.
 */
package com.jalnotia.bftool.display;

import static com.jalnotia.bftool.display.Frames.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bf.aaak_szjzz_yd.BFFAActivity;
import com.bf.animation.ActorSprite;
import com.bf.game.level.LevelScene;
import com.bf.resource.SlotIndices;
import com.bf.ui.TextStrings;
import com.jalnotia.bftool.Engine;
import com.jalnotia.bftool.image.BitmapCache;
import com.jalnotia.bftool.plugin.CanvasView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The engine's rules as the game's screens use them: buttons, key flags, anchors, strips,
 * numbers and text boxes, read off the frame in BitmapCache.canvasBitmap.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	private ActivityController<BFFAActivity> controller;

	@Before
	public void setUp() throws Exception {
		controller = Frames.launch(800, 480);
		Frames.stopThreads();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/**
	 * True when every opaque pixel of the cell at (cellX, 0) of the strip, flipped or not, is on
	 * the frame at (left, top).
	 */
	private static boolean drawn(Bitmap strip, int cellX, int w, int left, int top, boolean mirrored) {
		// Only pixels with alpha 255 are compared, so transparent and blended edges of the cell
		// never fail the check. Every compared pixel must fall inside the frame, or getPixel
		// throws.
		for (int y = 0; y < strip.getHeight(); y++) {
			for (int x = 0; x < w; x++) {
				// When mirrored, column x of the frame reads column w - 1 - x of the cell: with w
				// 150, x 0 reads cellX + 149.
				int pixel = strip.getPixel(cellX + (mirrored ? w - 1 - x : x), y);
				if (Color.alpha(pixel) == 255 && BitmapCache.canvasBitmap.getPixel(left + x, top + y) != pixel) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void aButtonFiresWhenTheFingerLiftsOrSlidesOff() throws Exception {
		Frames.touch(MotionEvent.ACTION_DOWN, 552, 357);
		Frames.steps(3);
		// Three frames with the finger down leave the panel closed, because the button fires on
		// release.
		assertEquals("not on press", -1, SlotIndices.menuPanel);
		Frames.touch(MotionEvent.ACTION_UP, 552, 357);
		Frames.step();
		assertEquals(0, SlotIndices.menuPanel);
		Frames.steps(2);
		tap(725, 425);
		tap(120, 405);
		assertEquals(-1, SlotIndices.menuScreen);
		// The next press waits past the 500 ms in which buttons sharing a key flag take one press.
		Frames.pause(510);
		Frames.touch(MotionEvent.ACTION_DOWN, 735, 357);
		Frames.step();
		Frames.touch(MotionEvent.ACTION_MOVE, 735, 200);
		Frames.step();
		// Sliding the finger off the right arrow fires it just as lifting would, moving the cursor
		// to 3.
		assertEquals("sliding off the right arrow", 3, SlotIndices.menuCursor);
	}

	@Test
	public void keysSetTheButtonsFlagsAndRepeatsWithin500msCountOnce() throws Exception {
		int entry = SlotIndices.menuCursor;
		Engine.canvasView.onKeyDown(KeyEvent.KEYCODE_ENTER, null);
		Frames.step();
		assertEquals("an unmapped key does nothing", entry, SlotIndices.menuCursor);
		assertEquals(-1, SlotIndices.menuPanel);
		assertEquals(-1, SlotIndices.menuScreen);
		Engine.canvasView.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		Frames.step();
		assertEquals(3, SlotIndices.menuCursor);
		Engine.canvasView.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		Frames.step();
		// A second right press within 500 ms is dropped, and after 510 ms the next one moves the
		// cursor to 4.
		assertEquals("throttled", 3, SlotIndices.menuCursor);
		Frames.pause(510);
		Engine.canvasView.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		Frames.step();
		assertEquals(4, SlotIndices.menuCursor);
		Engine.canvasView.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
		Frames.step();
		assertEquals("down opens the entry", 4, SlotIndices.menuPanel);
	}

	/** A key pressed on the input thread while a frame updates counts in the next frame. */
	@Test
	public void aKeyPressedDuringAFrameIsNotLost() {
		boolean[] seen = new boolean[1];
		new Scene() {
			private int frame;

			public void onUpdate() {
				if (frame++ == 0) {
					// The press runs on its own thread while this frame's onUpdate is still
					// running, and join waits up to 200 ms for it.
					Thread press = new Thread(() -> Engine.canvasView.onKeyDown(KeyEvent.KEYCODE_STAR, null));
					press.start();
					try {
						press.join(200);
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				} else {
					// Clearing running makes the loop end after this frame, and the flag 1 << 18
					// is read while the frame is still live.
					Engine.running = false;
					seen[0] = isTriggered(1 << 18);
				}
			}

			public void onStart() {
			}

			public void onDraw(android.graphics.Canvas canvas, android.graphics.Paint paint) {
			}
		}.activate();
		// stopThreads left running false, so it is set again, or run would return at once.
		Engine.running = true;
		new RenderLoop(DisplayManager.instance).run();
		assertTrue(seen[0]);
	}

	@Test
	public void aViewBuiltFromALayoutHasNoHolderAndSkipsItsFrames() {
		// The test passes as long as drawFrame returns without throwing.
		new CanvasView(BFFAActivity.instance, null).drawFrame();
	}

	@Test
	public void imagesLandByTheirAnchorAndCellsAreCutFromTheirStrip() throws Exception {
		// The exit confirmation: a figure at (70, 240) and its mirror image at (570, 240), both
		// bottom-left, and the yes / no cells of image 9 centred at (120, 405) and (690, 405).
		tap(60, 440);
		Frames.step();
		Bitmap figure = BitmapCache.getBitmap(82);
		// animFrame picks which 150-wide cell of strip 82 is on screen in this frame.
		int frame = (Integer) Frames.field(Frames.scene(), "animFrame");
		// The figure is anchored bottom-left at (70, 240), and a top of 40 means the strip is 200
		// high.
		assertTrue(drawn(figure, frame * 150, 150, 70, 40, false));
		assertTrue(drawn(figure, frame * 150, 150, 570, 40, true));
		// A cell centred at (120, 405) with width 150 starts at 120 - 75 = 45, and a top of 360
		// means the cells are 90 high.
		assertTrue(drawn(BitmapCache.getBitmap(9), 0, 150, 45, 360, false));
		assertTrue(drawn(BitmapCache.getBitmap(9), 150, 150, 615, 360, false));
	}

	@Test
	public void numbersTakeOneDigitCellEachAndPanelsOverAnOverlayShowWhole() throws Exception {
		LevelScene level = Frames.startLevel(1);
		ActorSprite tower = (ActorSprite) level.cards.get(0);
		tower.stopStep();
		tower.setCountA(40);
		Frames.step();
		// Drawn with the own digits 52 centred at (503, 443): "4" then "0", 16 x 22 each.
		Bitmap digits = BitmapCache.getBitmap(52);
		// Two 16-wide digits centred at 503 span 487 to 519. The "4" is cut at 4 * 16 = 64 in
		// strip 52, and its top is 443 - 11 = 432.
		assertTrue(drawn(digits, 4 * 16, 16, 487, 432, false));
		assertTrue(drawn(digits, 0, 16, 503, 432, false));
		// The exit confirmation dims the battle, then draws the title screen over it.
		SlotIndices.exitConfirm = 0;
		Frames.step();
		// The pixel at (10, 10) must equal image 3's own pixel, so the title screen is drawn at
		// full strength over the dimmed battle.
		assertEquals(BitmapCache.getBitmap(3).getPixel(10, 10), BitmapCache.canvasBitmap.getPixel(10, 10));
	}

	@Test
	public void textWrapsInsideItsBoxAndStopsAtItsHeight() throws Exception {
		// productInfo is static and shared, so it is saved here and restored in the finally block.
		String about = TextStrings.productInfo;
		tap(366, 357);
		tap(552, 357);
		assertEquals(5, SlotIndices.menuPanel);
		try {
			TextStrings.productInfo = "";
			Frames.step();
			// A copy of the frame with empty text is the baseline, and any pixel that differs from
			// it afterwards was drawn by the text.
			Bitmap empty = BitmapCache.canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
			// A 400-character string is filled by replacing each NUL of a new char array with one
			// character, far more text than the box holds.
			TextStrings.productInfo = new String(new char[400]).replace('\0', '字');
			Frames.step();
			int top = 480;
			int bottom = 0;
			for (int y = 0; y < 480; y++) {
				for (int x = 0; x < 800; x++) {
					if (empty.getPixel(x, y) != BitmapCache.canvasBitmap.getPixel(x, y)) {
						assertTrue("x " + x + " in the box", x >= 172 && x <= 632);
						top = Math.min(top, y);
						bottom = Math.max(bottom, y);
					}
				}
			}
			assertTrue("from the top of the box", top >= 100 && top < 110);
			// The lowest changed row must lie between 291 and 327: the text fills most of the box
			// but is cut off at its height instead of running on.
			assertTrue("to near its bottom, and no further", bottom > 290 && bottom <= 327);
		} finally {
			TextStrings.productInfo = about;
		}
	}
}
