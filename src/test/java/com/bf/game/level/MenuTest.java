/*
 * Tests the title menu through taps at frame coordinates. The arrows at (366, 357) and (735, 357)
 * move SlotIndices.menuCursor, and the middle button at (552, 357) opens the entry under the
 * cursor as a panel or a screen. Confirmation boxes answer yes on the left and no on the right.
 * Each test except the first writes the saved progress into the "player" preferences before
 * launching, and the Continue entry and the new-game question depend on that value. The
 * StreamsShadow replaces Robolectric's SoundPool, so the sound test can check which click streams
 * were stopped.
 */
package com.bf.game.level;

import static com.jalnotia.bftool.display.Frames.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bf.aaak_szjzz_yd.BFFAActivity;
import com.bf.resource.ResourceIndex;
import com.bf.resource.SlotIndices;
import com.bf.sound.SoundManager;
import com.jalnotia.bftool.Engine;
import com.jalnotia.bftool.display.Frames;
import com.jalnotia.bftool.image.BitmapCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private ActivityController<BFFAActivity> controller;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private void start(int progress) throws InterruptedException {
		// commit writes the value at once, so the activity built by launch reads the new progress.
		RuntimeEnvironment.getApplication().getSharedPreferences("player", Context.MODE_PRIVATE).edit().putInt("progress", progress).commit();
		controller = Frames.launch(800, 480);
		Frames.stopThreads();
	}

	/** Robolectric's SoundPool, with a new stream ID for each play and a record of those stopped. */
	@Implements(SoundPool.class)
	public static class StreamsShadow extends ShadowSoundPool {
		/**
		 * The list is static and never cleared, so it collects stops across tests, and checks use
		 * containsAll instead of equality.
		 */
		static final List<Integer> stopped = new ArrayList<Integer>();
		/**
		 * Counting starts at 100, so a shadow's first two plays return 101 and 102, the streams
		 * the sound test expects to see stopped.
		 */
		private int streams = 100;

		@Implementation
		protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
			return ++streams;
		}

		@Implementation
		protected void stop(int streamID) {
			stopped.add(streamID);
		}
	}

	private static int pixel(int x, int y) {
		return BitmapCache.canvasBitmap.getPixel(x, y);
	}

	/**
	 * The display threads draw the intro, and a tap on a 1600 x 960 screen reaches the middle
	 * button of the 800 x 480 frame.
	 */
	@Test
	public void launchDrawsTheIntroAndScalesTaps() throws Exception {
		// The display threads are not stopped here, so the real render loop draws while the test
		// waits in real time.
		controller = Frames.launch(1600, 960);
		// The logo drops in, shakes and comes to rest around (190, 240).
		int logo = BitmapCache.getBitmap(89).getPixel(140, 210);
		long end = System.currentTimeMillis() + 5000;
		// The pixel at (190, 270) of the frame is compared with (140, 210) of image 89, and the
		// loop stops either when they match or after 5 s.
		while (pixel(190, 270) != logo && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(logo, pixel(190, 270));
		// On a 1600 x 960 screen, (1104, 714) scales down by half to (552, 357), the middle button
		// of the frame.
		Frames.touch(MotionEvent.ACTION_DOWN, 1104, 714);
		// With the display threads running, the sleep gives them frames to see the finger down
		// before it lifts.
		Thread.sleep(300);
		Frames.touch(MotionEvent.ACTION_UP, 1104, 714);
		end = System.currentTimeMillis() + 3000;
		while (SlotIndices.menuScreen != 5 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals("New game without progress opens the map", 5, SlotIndices.menuScreen);
	}

	@Test
	@Config(shadows = StreamsShadow.class)
	public void arrowsSkipContinueWithoutProgressAndTheMiddleButtonOpensEntries() throws Exception {
		start(0);
		// Without progress, the cursor goes to 3 on the right arrow, then 0 and 5 on the left one,
		// wrapping past the start.
		tap(735, 357);
		assertEquals(3, SlotIndices.menuCursor);
		tap(366, 357);
		assertEquals(0, SlotIndices.menuCursor);
		tap(366, 357);
		assertEquals(5, SlotIndices.menuCursor);
		tap(552, 357);
		assertEquals("About", 5, SlotIndices.menuPanel);
		tap(718, 425);
		assertEquals(-1, SlotIndices.menuPanel);
		tap(366, 357);
		tap(552, 357);
		assertEquals("Help", 4, SlotIndices.menuPanel);
		tap(718, 425);
		tap(366, 357);
		tap(552, 357);
		assertEquals("Sound", 3, SlotIndices.menuPanel);
		tap(130, 390);
		assertTrue(ResourceIndex.firstFlag);
		MediaPlayer music = (MediaPlayer) Frames.field(SoundManager.instance, "player");
		assertTrue(music.isPlaying());
		// In ASSERT mode the shadow fails on any call that is invalid in the player's current
		// state, so stopping and restarting the music must both be valid.
		shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		SoundManager.instance.stopMusic();
		SoundManager.instance.startMusic();
		assertTrue("music stopped starts again", music.isPlaying());
		tap(552, 357);
		// (672, 390) turns sound off: firstFlag clears, the music player ends up released, and the
		// click streams are stopped.
		tap(672, 390);
		assertEquals(-1, SlotIndices.menuPanel);
		assertFalse(ResourceIndex.firstFlag);
		assertEquals("stopped and released", ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertTrue("the clicks' streams are stopped", StreamsShadow.stopped.containsAll(Arrays.asList(101, 102)));
	}

	@Test
	public void exitButtonAndBackKeyAskBeforeTheAppEnds() throws Exception {
		start(0);
		tap(60, 440);
		assertEquals(6, SlotIndices.menuPanel);
		tap(690, 405);
		assertEquals(-1, SlotIndices.menuPanel);
		// The back key reaches the same exit panel (6) as the exit button, but only after the next
		// frame.
		Engine.canvasView.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		Frames.step();
		assertEquals(6, SlotIndices.menuPanel);
		assertFalse(controller.get().isFinishing());
		tap(120, 405);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void newGameWithProgressAsksThenResetsWhileContinueKeepsIt() throws Exception {
		start(4);
		// With a saved progress, the cursor starts on Continue (1).
		assertEquals("the cursor starts on Continue", 1, SlotIndices.menuCursor);
		tap(552, 357);
		assertEquals(5, SlotIndices.menuScreen);
		GameMenuCanvas menu = (GameMenuCanvas) Frames.scene();
		// A progress of 4 shows 5 units on the map, one for each of levels 0 to 4.
		assertEquals(5, ((com.bf.entity.map.LevelMap) Frames.field(menu, "levelSelector")).units.size());
		// Back from the map asks first (menuScreen 4). No at (690, 405) stays on the map, and yes
		// at (120, 405) returns to the menu (-1).
		tap(725, 425);
		assertEquals("back asks first", 4, SlotIndices.menuScreen);
		tap(690, 405);
		assertEquals(5, SlotIndices.menuScreen);
		tap(725, 425);
		tap(120, 405);
		assertEquals(-1, SlotIndices.menuScreen);
		tap(366, 357);
		tap(552, 357);
		assertEquals(0, SlotIndices.menuScreen);
		// The new-game question answers no at (710, 405), which keeps progress 4. Yes at (100,
		// 405) resets progress to 0 in PlayerData and in the saved preferences, and then opens the
		// map.
		tap(710, 405);
		assertEquals("no keeps the progress", -1, SlotIndices.menuScreen);
		assertEquals(4, com.bf.player.data.PlayerData.getProgress());
		tap(552, 357);
		tap(100, 405);
		assertEquals(5, SlotIndices.menuScreen);
		assertEquals(0, com.bf.player.data.PlayerData.getProgress());
		assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("player", Context.MODE_PRIVATE).getInt("progress", -1));
		tap(75, 425);
		// Starting a level from the map replaces the menu with a new LevelScene.
		assertNotSame(menu, Frames.scene());
		assertSame(LevelScene.class, Frames.scene().getClass());
	}
}
