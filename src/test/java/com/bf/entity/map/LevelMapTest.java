/*
 * Runs the real activity under Robolectric with the display threads stopped and steps frames by
 * hand. One test seeds saved progress, opens the map through Continue, and checks node count,
 * initial scroll, that a drag starting on a node only scrolls, clamping at the left edge and that
 * a tapped node starts its level. The other checks a level that stays locked until billing answers
 * paid, and that progress and unlock state reload after a restart.
 */
package com.bf.entity.map;

import static com.jalnotia.bftool.display.Frames.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import billing.BillingService;

import com.bf.aaak_szjzz_yd.BFFAActivity;
import com.bf.game.level.GameMenuCanvas;
import com.bf.game.level.LevelScene;
import com.bf.player.data.PlayerData;
import com.bf.resource.SlotIndices;
import com.jalnotia.bftool.display.Frames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelMapTest {
	private ActivityController<BFFAActivity> controller;

	@After
	public void tearDown() {
		// Billing's answer is set through a static call, so it goes back to unpaid before the next
		// test.
		BillingService.answerPaid(false);
		controller.pause().stop().destroy();
	}

	/**
	 * Opens the map through Continue with the given saved progress.
	 */
	private LevelMap openMap(int progress) throws Exception {
		// Written before launch, since onCreate loads PlayerData from these preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("player", Context.MODE_PRIVATE).edit().putInt("progress", progress).commit();
		controller = Frames.launch(800, 480);
		Frames.stopThreads();
		tap(552, 357);
		assertEquals(5, SlotIndices.menuScreen);
		return (LevelMap) Frames.field(Frames.scene(), "levelSelector");
	}

	private static void drag(int fromX, int toX, int y) {
		Frames.touch(MotionEvent.ACTION_DOWN, fromX, y);
		Frames.step();
		// Steps of at most 50 pixels, one frame each, so update sees the finger pass DRAG_START
		// well before the release.
		for (int x = fromX; x != toX; ) {
			x += Integer.signum(toX - fromX) * Math.min(50, Math.abs(toX - x));
			Frames.touch(MotionEvent.ACTION_MOVE, x, y);
			Frames.step();
		}
		Frames.touch(MotionEvent.ACTION_UP, toX, y);
		Frames.steps(2);
	}

	@Test
	public void showsReachedLevelsScrollsAndStartsTheTappedOne() throws Exception {
		LevelMap map = openMap(23);
		assertEquals(24, map.units.size());
		assertEquals("the newest level is in view", 800, Frames.field(map, "scrollX"));
		// A drag that starts on node 21 scrolls and starts nothing.
		drag(1482 - 800, 1482 - 800 + 100, 289);
		// Moving the finger 100 right gives pressScroll + pressX − x = 800 + 682 − 782 = 700.
		assertEquals(700, Frames.field(map, "scrollX"));
		assertSame(GameMenuCanvas.class, Frames.scene().getClass());
		// From 700, a drag from 50 to 750 asks for 700 + 50 − 750 = 0, the clamp's lower bound.
		drag(50, 750, 240);
		assertEquals("the map stops at its left edge", 0, Frames.field(map, "scrollX"));
		tap(222, 185);
		assertSame(LevelScene.class, Frames.scene().getClass());
		assertEquals(2, Frames.field(Frames.scene(), "levelNumber"));
	}

	@Test
	public void levelThreeStaysLockedUntilPaidAndBothSurviveARestart() throws Exception {
		openMap(5);
		drag(100, 700, 240);
		tap(216, 106);
		assertSame(GameMenuCanvas.class, Frames.scene().getClass());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("未完成"));
		assertEquals(0, PlayerData.getUnlockState());
		// The next tap buys; only a further tap starts the level.
		BillingService.answerPaid(true);
		tap(216, 106);
		assertEquals(5, PlayerData.getUnlockState());
		tap(216, 106);
		assertSame(LevelScene.class, Frames.scene().getClass());
		controller.pause().stop().destroy();
		// Zeroed in memory, so the asserts below pass only if the relaunch reloads the saved
		// values.
		PlayerData.setProgress(0);
		PlayerData.setUnlockState(0);
		controller = Frames.launch(800, 480);
		assertEquals(5, PlayerData.getProgress());
		assertEquals(5, PlayerData.getUnlockState());
	}
}
