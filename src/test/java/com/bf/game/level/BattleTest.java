/*
 * Runs battles on real level boards through Frames. Each test launches the activity at 800 x 480
 * and stops the display threads, so the game moves only when the test calls step, steps, pause,
 * until or tap. Each test then starts a level, finds units by their exact place in level.cards,
 * and sets their troops or gold directly. Private state such as spawnInterval, bullets, pathIndex,
 * targetValue and chargeTicks is read or written by reflection. Most tests call stopStep on the
 * units whose counts they set, and the exact numbers asserted after each shot are worked from the
 * counts set just before it.
 */
package com.bf.game.level;

import static com.jalnotia.bftool.display.Frames.tap;
import static com.jalnotia.bftool.display.Frames.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bf.aaak_szjzz_yd.BFFAActivity;
import com.bf.animation.ActorSprite;
import com.bf.player.data.PlayerData;
import com.bf.resource.SlotIndices;
import com.jalnotia.bftool.display.Frames;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Battles on the game's own boards. Units are ActorSprites: kind 0 own, 1 neutral, 2 enemy, with
 * troops in countA (negative for the enemy) and gold in countB.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {
	private ActivityController<BFFAActivity> controller;
	private LevelScene level;

	@Before
	public void setUp() throws Exception {
		// Tap coordinates in these tests are frame coordinates, because Frames.step treats this
		// 800 x 480 screen as unscaled.
		controller = Frames.launch(800, 480);
		Frames.stopThreads();
	}

	@After
	public void tearDown() {
		// Tearing the activity down lets the next test's launch build a fresh one.
		controller.pause().stop().destroy();
	}

	/**
	 * Frames.startLevel buys the full game first for level 3 and up, and returns the LevelScene
	 * whose board is already built.
	 */
	private void start(int levelNumber) {
		level = Frames.startLevel(levelNumber);
	}

	/**
	 * x is compared through getPosX() and y through the posY field, both exactly, so a unit that
	 * has moved is not found; a miss fails the test instead of returning null.
	 */
	private ActorSprite unit(int x, int y) {
		for (Object card : level.cards) {
			if (((ActorSprite) card).getPosX() == x && ((ActorSprite) card).posY == y) {
				return (ActorSprite) card;
			}
		}
		throw new AssertionError("no unit at " + x + "," + y);
	}

	/** Stops the enemy's volley timer, so that only the test's shots change the board. */
	private void holdFire() throws ReflectiveOperationException {
		Field interval = LevelScene.class.getDeclaredField("spawnInterval");
		interval.setAccessible(true);
		// The value goes into this LevelScene instance only, so a level started later runs with
		// its own interval.
		interval.setInt(level, 1000);
	}

	/**
	 * Level 2: own tower (96, 179), enemy tower (708, 198), neutral camps (415, 140) and (415, 391);
	 * the enemy aims at the last camp.
	 */
	@Test
	public void shotsCaptureAndABoardWithoutEnemyIsWonAndSaved() throws Exception {
		start(2);
		holdFire();
		ActorSprite own = unit(96, 179);
		ActorSprite enemy = unit(708, 198);
		ActorSprite camp = unit(415, 140);
		own.stopStep();
		camp.stopStep();
		own.setCountA(40);
		// The tap lands 30 below the tower's centre, which selects it; the tap on the camp then
		// sends half of the tower's troops.
		tap(96, 209);
		tap(415, 140);
		assertEquals("half stays", 20, own.getCountA());
		// The first entry in bullets is the shot just fired, read by reflection.
		Object shot = ((java.util.List<?>) Frames.field(level, "bullets")).get(0);
		int from = (int) Frames.field(shot, "pathIndex");
		long start = System.currentTimeMillis();
		Frames.steps(5);
		int moved = (int) Frames.field(shot, "pathIndex") - from;
		// Five frames run with no pause between them, so a shot that moved once per frame would
		// gain 5 here and fail this check.
		assertTrue("a step in 67 ms, not one a frame", moved <= 1 + (System.currentTimeMillis() - start) / 67);
		assertTrue(until(40000, () -> camp.getKind() == 0));
		// The camp starts at 10 and the shot carries 20, so 20 - 10 = 10 is left in the captured
		// camp.
		assertEquals("the rest of the shot holds the camp", 10, camp.getCountA());
		enemy.stopStep();
		enemy.setCountA(-5);
		// A tap on open ground drops the tower's selection, and the camp sends its half.
		tap(250, 300);
		tap(415, 160);
		tap(708, 198);
		// The camp's 10 is split in half, so it keeps 5 and a shot of 5 meets the enemy's -5. That
		// leaves 0, which the next frame turns own.
		assertEquals(5, camp.getCountA());
		assertTrue(until(40000, () -> SlotIndices.levelScreen == 6));
		assertEquals(0, enemy.getKind());
		// Frames run for half a second of real time before the victory screen is tapped.
		Frames.pause(500);
		tap(695, 405);
		// Finishing level 2 saves a progress of 3.
		assertEquals(3, PlayerData.getProgress());
		assertTrue(until(3000, () -> SlotIndices.levelScreen == 2));
		assertEquals("the next level's board", 3, Frames.field(level, "levelNumber"));
	}

	@Test
	public void aBoardWithoutOwnUnitIsLostAndRetryRebuildsIt() throws Exception {
		start(1);
		ActorSprite own = unit(494, 354);
		own.stopStep();
		// A negative count on an own unit makes it enemy on the next frame, and with no own unit
		// left the board is lost.
		own.setCountA(-1);
		Frames.step();
		assertEquals("a negative own unit goes to the enemy", 2, own.getKind());
		assertEquals(7, SlotIndices.levelScreen);
		// The retry button rebuilds the board, and the rebuilt own tower is checked to within 1 of
		// 40.
		tap(82, 420);
		assertEquals(4, SlotIndices.levelScreen);
		assertEquals(0, unit(494, 354).getKind());
		assertEquals(40, unit(494, 354).getCountA(), 1);
	}

	/** Level 8 with one neutral camp left: the enemy aims at the last neutral. */
	@Test
	public void theEnemyFiresOnItsTimerAndUpgradesWhenItCanPay() throws Exception {
		start(8);
		// With two of the three neutral camps removed, (466, 134) is the only target left for the
		// enemy's volley.
		level.cards.remove(unit(434, 379));
		level.cards.remove(unit(292, 141));
		ActorSprite enemy = unit(684, 150);
		ActorSprite camp = unit(466, 134);
		enemy.stopStep();
		camp.stopStep();
		// This waits up to 6 s of real time for the enemy tower to read -11. holdFire then keeps a
		// second volley from changing the numbers below.
		assertTrue(until(6000, () -> enemy.getCountA() == -11));
		holdFire();
		assertTrue("neutral 10 hit by -11 turns enemy", until(20000, () -> camp.getKind() == 2));
		// 10 + (-11) = -1, so the camp is now the enemy's.
		assertEquals(-1, camp.getCountA());
		enemy.setCountB(20);
		Frames.step();
		assertEquals("the enemy's gold pays its left upgrade first", 1, enemy.getLeftCount());
		assertEquals(0, enemy.getRightCount());
		// 20 gold buys exactly one upgrade, the left one, and leaves 0.
		assertEquals(0, enemy.getCountB());
	}

	/** Level 4: own tower (84, 182); its neutral speed building (378, 371) is made own. */
	@Test
	public void upgradeArrowsShowWhenTheSideCanPayAndATapPays() throws Exception {
		start(4);
		ActorSprite tower = unit(84, 182);
		ActorSprite speed = unit(378, 371);
		// The speed building is made own so that its upgrade arrow becomes tappable.
		speed.setKind(0);
		tower.setCountB(100);
		Frames.step();
		assertTrue(tower.isLeftActive() && tower.isRightActive());
		// The tower's left and right arrows sit at (54, 122) and (114, 122), 60 above it and 30 to
		// each side.
		tap(54, 122);
		assertEquals(1, tower.getLeftCount());
		tap(114, 122);
		assertEquals(1, tower.getRightCount());
		// Each upgrade costs 10 here, so 100 - 10 - 10 = 80, allowed to drift by 2.
		assertEquals(100 - 10 - 10, tower.getCountB(), 2);
		// The speed building's arrow sits 50 above its centre.
		tap(378, 321);
		assertEquals(1, speed.getMaxCount());
		assertEquals("the speed building pays from its own gold", -15, speed.getCountB(), 2);
		// With 5 gold, less than one upgrade costs, both arrows go dark and a tap on the left one
		// buys nothing.
		tower.setCountB(5);
		Frames.step();
		assertFalse(tower.isLeftActive() || tower.isRightActive());
		tap(54, 122);
		assertEquals(1, tower.getLeftCount());
		tower.setCountB(100);
		// With the left count at 4, the left arrow stays off even with 100 gold, while the right
		// one still shows.
		tower.setLeftCount(4);
		Frames.step();
		assertFalse("level 4 is the top", tower.isLeftActive());
		assertTrue(tower.isRightActive());
	}

	@Test
	public void ownShotsTakeANeutralOnlyWithMoreTroops() throws Exception {
		start(2);
		ActorSprite own = unit(96, 179);
		ActorSprite camp = unit(415, 140);
		own.stopStep();
		camp.stopStep();
		own.setCountA(20);
		tap(96, 209);
		tap(415, 140);
		// Half of 20 is 10, which exactly cancels the camp's 10.
		assertTrue(until(40000, () -> camp.getCountA() == 0));
		Frames.steps(5);
		assertEquals("an equal shot leaves it neutral", 1, camp.getKind());
		own.setCountA(8);
		// The tower is still selected, so this tap sends half of 8, which is 4. It meets an empty
		// camp and takes it with 4.
		tap(415, 140);
		assertTrue(until(40000, () -> camp.getKind() == 0));
		assertEquals(4, camp.getCountA());
	}

	/**
	 * Level 8 without neutrals: the enemy's shot of -11 meets the own shot of 30 on the way.
	 */
	@Test
	public void opposingShotsClashAndOnlyTheStrongerGoesOn() throws Exception {
		// Removing all three neutral camps leaves the own tower as the enemy's only target.
		start(8);
		level.cards.remove(unit(434, 379));
		level.cards.remove(unit(292, 141));
		level.cards.remove(unit(466, 134));
		ActorSprite own = unit(109, 285);
		ActorSprite enemy = unit(684, 150);
		own.stopStep();
		enemy.stopStep();
		own.setCountA(60);
		// The tap 30 below the tower selects it before the enemy's volley is in the air.
		tap(109, 315);
		assertTrue(until(6000, () -> enemy.getCountA() == -11));
		holdFire();
		enemy.setCountA(-1);
		tap(684, 150);
		// Half of 60 is sent, so 30 stays.
		assertEquals(30, own.getCountA());
		assertTrue(until(90000, () -> enemy.getKind() == 0));
		// The own 30 loses 11 in the clash and then meets the enemy's -1, so it arrives with 18.
		assertEquals("30 - 11 reached the tower", 30 - 11 - 1, enemy.getCountA());
		Frames.steps(20);
		// The tower held 30 after sending. A floor of 29 shows that the -11 was used up in the
		// clash and never hit it.
		assertTrue("the shot of -11 never arrived", own.getCountA() >= 29);
	}

	/** Level 8's neutral charge building (434, 379), made own. */
	@Test
	public void chargingUnitsCountDownAndSendThirtyToTheTower() throws Exception {
		start(8);
		ActorSprite charge = unit(434, 379);
		ActorSprite tower = unit(109, 285);
		// Making the charge building own starts its countdown from 30 on the next frame.
		charge.setKind(0);
		tower.stopStep();
		Frames.step();
		assertEquals(30, Frames.field(charge, "targetValue"));
		Frames.step();
		int countdown = (int) Frames.field(charge, "targetValue");
		Frames.pause(1100);
		assertEquals("a tick a second", countdown - 1, Frames.field(charge, "targetValue"));
		Field ticks = LevelScene.class.getDeclaredField("chargeTicks");
		ticks.setAccessible(true);
		// chargeTicks is set to 1 so that the next one-second tick ends the countdown, instead of
		// waiting out all 30.
		ticks.setInt(level, 1);
		int before = tower.getCountA();
		Frames.pause(1100);
		assertEquals("the countdown starts again", 30, (int) Frames.field(charge, "targetValue"), 1);
		// The tower's count is read before the countdown ends, and it must rise by exactly 30 once
		// the charge arrives.
		assertTrue(until(40000, () -> tower.getCountA() == before + 30));
	}
}
