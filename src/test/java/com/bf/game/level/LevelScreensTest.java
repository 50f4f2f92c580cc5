/*
 * Walks through the screens around a battle by tapping and stepping, and checks the static indices
 * in SlotIndices after each tap. The screens covered are the pause menu, the shop, the tutorial,
 * victory, hint, story and the final screen. Each test launches at 800 x 480, stops the display
 * threads, starts a level and runs one frame before its first assertion. Wins are made by setting
 * every enemy unit's troops to 0 rather than playing. The next frame then turns those units own,
 * and the won board moves the level to its victory or final screen.
 */
package com.bf.game.level;

import static com.jalnotia.bftool.display.Frames.tap;
import static com.jalnotia.bftool.display.Frames.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bf.aaak_szjzz_yd.BFFAActivity;
import com.bf.animation.ActorSprite;
import com.bf.resource.ResourceIndex;
import com.bf.resource.SlotIndices;
import com.bf.ui.TextStrings;
import com.jalnotia.bftool.display.Frames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens of a level around its battle (LevelScene's levelScreen): 0 tutorial, 1 intro, 2 level
 * map, 3 story, 4 battle, 5 hint, 6 victory, 7 defeat, 8 final, 9 pause, 10 shop.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelScreensTest {
	private ActivityController<BFFAActivity> controller;
	private LevelScene level;

	@Before
	public void setUp() throws Exception {
		controller = Frames.launch(800, 480);
		Frames.stopThreads();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private void start(int levelNumber) {
		level = Frames.startLevel(levelNumber);
		// The extra frame lets the level pick its opening screen (intro, hint or battle) before
		// the test reads levelScreen.
		Frames.step();
	}

	/**
	 * Brings every enemy unit to 0 troops, which the next frame turns own: the board is won.
	 */
	private void takeEveryEnemyUnit() {
		for (Object card : level.cards) {
			if (((ActorSprite) card).getKind() == 2) {
				((ActorSprite) card).setCountA(0);
			}
		}
		// This frame turns the zeroed units own and notices the won board. Without it, levelScreen
		// would still read 4.
		Frames.step();
	}

	private void win() throws InterruptedException {
		takeEveryEnemyUnit();
		assertEquals(6, SlotIndices.levelScreen);
		// Frames run for half a second of real time before the caller taps the victory screen.
		Frames.pause(500);
	}

	@Test
	public void pauseMenuResumesSwitchesSoundShowsHelpAndExitsToTheMenu() throws Exception {
		start(1);
		// The pause button sits at the top centre of the battle.
		tap(400, 23);
		assertEquals(9, SlotIndices.levelScreen);
		tap(400, 230);
		assertEquals("sound", 1, SlotIndices.pausePanel);
		// Turning sound on sets firstFlag and closes the panel in the same tap.
		tap(130, 390);
		assertTrue(ResourceIndex.firstFlag);
		assertEquals(-1, SlotIndices.pausePanel);
		tap(400, 290);
		assertEquals("help", 2, SlotIndices.pausePanel);
		tap(718, 420);
		assertEquals(-1, SlotIndices.pausePanel);
		tap(400, 170);
		assertEquals("resumed", 4, SlotIndices.levelScreen);
		tap(400, 23);
		tap(400, 350);
		// Exit first raises a confirmation: exitConfirm 0 means it is showing, and -1 means it is
		// closed.
		assertEquals("exit asks first", 0, SlotIndices.exitConfirm);
		// The right-hand box at (690, 405) answers no and stays on the pause screen; the left-hand
		// one at (120, 405) leaves for the menu.
		tap(690, 405);
		assertEquals(-1, SlotIndices.exitConfirm);
		assertEquals(9, SlotIndices.levelScreen);
		tap(400, 350);
		tap(120, 405);
		assertSame(GameMenuCanvas.class, Frames.scene().getClass());
		assertEquals(-1, SlotIndices.menuPanel);
	}

	@Test
	public void shopOptionsAskTheBillingServiceAndTheCloseBoxReturnsToBattle() throws Exception {
		start(1);
		tap(43, 438);
		assertEquals(10, SlotIndices.levelScreen);
		// The first shop option asks for a purchase, and the toast reports it as not completed, so
		// the shop stays open.
		tap(404, 180);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(TextStrings.purchaseTips[1]));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("购买未完成"));
		assertEquals(10, SlotIndices.levelScreen);
		tap(600, 102);
		assertEquals(4, SlotIndices.levelScreen);
	}

	/** Level 0: own tower (106, 187) with 60 troops, enemy tower (674, 191) with 20. */
	@Test
	public void theTutorialStepsThroughToItsOwnShot() throws Exception {
		start(0);
		// Level 0 opens on its intro, and the next tap moves to the tutorial.
		assertEquals("intro", 1, SlotIndices.levelScreen);
		tap(400, 240);
		assertEquals(0, SlotIndices.levelScreen);
		tap(400, 240);
		tap(400, 240);
		assertEquals("the battle starts at step 2", 4, SlotIndices.levelScreen);
		tap(400, 240);
		assertEquals(0, SlotIndices.levelScreen);
		assertEquals(3, Frames.field(level, "stage"));
		// At stage 3, a tap on the enemy tower before the own tower is selected does nothing.
		tap(670, 200);
		assertEquals("step 3 waits for the own tower", 3, Frames.field(level, "stage"));
		tap(106, 206);
		tap(670, 200);
		assertEquals(4, SlotIndices.levelScreen);
		// Card 1 is the enemy tower of 20. Half of the own tower's 60 arrives as 30, which is
		// enough to take it.
		ActorSprite enemy = (ActorSprite) level.cards.get(1);
		assertTrue("half of the tower's troops take the enemy tower", until(90000, () -> enemy.getKind() == 0));
		assertTrue(until(1000, () -> SlotIndices.levelScreen == 6));
	}

	@Test
	public void victoriesLeadThroughHintsAndStoriesToTheNextLevels() throws Exception {
		start(3);
		win();
		// On the victory screen, back asks first, and the no at (690, 405) returns to the screen
		// so that next can be tapped.
		tap(100, 405);
		assertEquals("back asks before leaving", 0, SlotIndices.exitConfirm);
		tap(690, 405);
		tap(695, 405);
		assertEquals("level 4 opens with its hint", 5, SlotIndices.levelScreen);
		tap(400, 240);
		assertEquals(2, SlotIndices.levelScreen);
		// (75, 425) is the map's start button.
		tap(75, 425);
		assertEquals(4, SlotIndices.levelScreen);
		assertEquals(4, Frames.field(level, "levelNumber"));
		win();
		tap(695, 405);
		// After level 4 the map comes up only after a closing splash, so this polls instead of
		// checking at once.
		assertTrue("a closing splash, then the map", until(3000, () -> SlotIndices.levelScreen == 2));
		tap(75, 425);
		Frames.step();
		assertEquals("level 5 opens with its story", 3, SlotIndices.levelScreen);
		tap(400, 210);
		Frames.step();
		assertEquals(4, SlotIndices.levelScreen);
		assertEquals(5, Frames.field(level, "levelNumber"));
	}

	@Test
	public void theLastLevelEndsOnTheFinalScreenThenTheMenu() throws Exception {
		start(23);
		takeEveryEnemyUnit();
		// Winning level 23 leads to the final screen (8) rather than victory, and the scene stays
		// on the level until that screen is tapped.
		assertEquals(8, SlotIndices.levelScreen);
		assertFalse(Frames.scene() instanceof GameMenuCanvas);
		tap(400, 240);
		assertSame(GameMenuCanvas.class, Frames.scene().getClass());
	}
}
