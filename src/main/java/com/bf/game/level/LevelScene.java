/*
 * Runs one level-based battle game across its screens, reading SlotIndices.levelScreen on each
 * call: onUpdate turns touches into screen changes and unit selections, onDraw paints the current
 * screen and then the exit dialog on top, and onStart applies the battle rules. Every board unit
 * lives in cards, and onStart files each one into defenders, neutrals or attackers by its kind,
 * moving it between lists when the sign of its count changes, while bullets holds every shot in
 * flight. startLevel must run first, since it loads the images, gives touchSlots its two entries
 * and builds levelSelector. A level is rebuilt by loadLevelPhotos, which empties the lists,
 * followed by loadLevel, which does work only while currentLevel holds a level number and then
 * sets it to -1.
 */
package com.bf.game.level;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.jalnotia.bftool.Engine;
import com.jalnotia.bftool.graphics.Collision;
import com.jalnotia.bftool.graphics.ImageDrawer;
import com.jalnotia.bftool.image.BitmapCache;
import com.jalnotia.bftool.display.Scene;
import com.bf.aaak_szjzz_yd.BFFAActivity;
import com.bf.player.data.PlayerData;
import com.bf.animation.ActorSprite;
import com.bf.animation.AnimatedSprite;
import com.bf.animation.TouchRecord;
import com.bf.entity.map.LevelMap;
import com.bf.entity.map.Unit;
import com.bf.resource.ResourceIndex;
import com.bf.resource.SlotIndices;
import com.bf.sound.SoundEffect;
import com.bf.sound.SoundManager;
import com.bf.ui.CostTable;
import com.bf.ui.LayoutData;
import com.bf.ui.PluginRegistry;
import com.bf.ui.ShareController;
import com.bf.ui.TextStrings;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Scene for the whole battle flow. SlotIndices.levelScreen picks the screen: 0 tutorial, 1 intro, 2
 * level select, 3 story, 4 battle, 5 level hint, 6 victory, 7 defeat, 8 final victory, 9 pause, 10
 * shop. exitConfirm 0 lays the exit dialog over any screen, and pausePanel the pause panel.
 * Battle rules run in onStart, and only while levelScreen is 4.
 */
public final class LevelScene extends Scene {
	// 调试用日志标签
	private String tag = "GameCanvas";
	// 需要加载的所有素材 ID
	private int[] allIds = new int[] { 8, 9, 18, 19, 22, 26, 31, 32, 33, 34,
			35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 52,
			53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69,
			70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86,
			87, 88, 89, 90, 91, 92, 93, 94, 96, 98, 100, 102, 104, 105, 106,
			107, 108, 109, 110, 111, 112, 113, 114 };
	// 上一次触摸点坐标
	private Point lastPoint = new Point();
	// 当前创建的子弹
	private AnimatedSprite currentBullet;
	/** 拖拽起点/终点记录 */
	private TouchRecord pendingTouch;
	// 子弹对象集合
	private ArrayList bullets = new ArrayList();
	/** 单位 */
	public ArrayList cards = new ArrayList();
	// 拖拽起点（索引 0）与终点（索引 1）
	private ArrayList touchSlots = new ArrayList();
	/**
	 * True while a friendly unit is chosen as the source of a send. onStart sets it again each
	 * frame from the cards' display modes, and onUpdate reads it to decide whether a tap picks a
	 * source or marks a target.
	 */
	private boolean pressed = false;
	/**
	 * Built by startLevel from levelIndex and again after each victory from the saved progress;
	 * the level select screen updates it, draws it and hit-tests its units.
	 */
	private LevelMap levelSelector;
	// 商城选项按钮区域（中心 x, 中心 y, 宽, 高）
	private int[][] optionRects = new int[][] { { 275, 180, 90, 90 },
			{ 404, 180, 90, 90 }, { 527, 180, 90, 90 } };
	// 商城当前选中项
	private int selectedIndex;
	/** 当前按下触摸点 */
	private Point touchPoint;
	/**
	 * Position of the source unit. Units are found again by exact position rather than by
	 * reference, so a send's source and target are whatever cards stand on those spots.
	 */
	private int dragFromX, dragFromY;
	/**
	 * Position of the target unit, taken from the card in display mode 1.
	 */
	private int dragToX, dragToY;
	/**
	 * Scratch value shared by steps of onStart. When a send fires it holds the halved source count
	 * that the new bullet carries, and during bullet clashes it holds the summed counts. Because
	 * it is a field, the value set inside the card loop is still there when the bullet is built
	 * after the loop.
	 */
	private int tmpValue;
	/** 敌方单位 */
	private ArrayList attackers = new ArrayList();
	/** 己方单位 */
	private ArrayList defenders = new ArrayList();
	/** 中立单位 */
	private ArrayList neutrals = new ArrayList();
	// 列表中已存在该单位
	private boolean found;
	/**
	 * spawnCounter advances by one each time more than 500 ms have passed since this time, so a
	 * level's spawnInterval is counted in half-second steps. With spawnInterval 15 an enemy wave
	 * goes out roughly every 7.5 s.
	 */
	private long lastSpawnTime;
	/** 出兵计数 */
	private int spawnCounter;
	// 出兵时间间隔
	private int spawnInterval;
	// 敌方出兵目标（己方最后一个单位）
	private ActorSprite lastDefender;
	// 敌方随机选出的出兵单位
	private ActorSprite pickedAttacker;
	// 敌方出兵目标（中立最后一个单位）
	private ActorSprite lastNeutral;
	// 己方能量
	private int defenderEnergySum;
	// 己方兵力
	private int defenderHealthSum;
	/** 敌方能量 */
	private int attackerEnergySum;
	/** 己方蓄力单位 */
	private ActorSprite chargingUnit;
	// 敌方蓄力单位
	private ActorSprite enemyChargingUnit;
	/**
	 * Shared by the friendly and the enemy charging unit. chargeTicks drops by one whenever
	 * chargeInterval ms have passed since this time, so from 30 a charging unit fires about every
	 * 30 s.
	 */
	private long lastChargeTime;
	// 蓄力倒计时
	private int chargeTicks = 30;
	/**
	 * Milliseconds per charge tick; with the start value of 30 ticks this gives about 30 s per
	 * charged shot.
	 */
	private int chargeInterval = 1000;
	// 碰撞标志
	private boolean hitFlag;
	/**
	 * Set when a friendly and an enemy bullet overlap; cleared for every bullet at the top of the
	 * collision loop.
	 */
	private boolean bulletClash;
	/**
	 * Set when two bullets of the same side overlap; the pair merges only if both also aim at the
	 * same target position.
	 */
	private boolean closeFlag;
	/**
	 * These three markers are cleared at the start of each collision pass in onStart and name at
	 * most one bullet each for that frame: the last bullet emptied into another, the last bullet
	 * that reached its target, and the last enemy bullet wiped out by a clash. The battle draw
	 * compares bullets to them by reference to choose which ones play a burst before removal.
	 */
	private AnimatedSprite mergedBullet;
	private AnimatedSprite hitBullet;
	private AnimatedSprite mergedBulletOther;
	/** 是否胜利,是否失败 */
	private boolean won, defeated;
	/**
	 * Time of the last one-pixel step of drawScrollingBackground; steps happen at most once per 50
	 * ms.
	 */
	private long lastScrollTime;
	// 滚动坐标
	private int scrollX = 400;
	/**
	 * Vertical centre of the scrolling image. Every battle frame puts it back to 480, so each
	 * scroll starts from the same place; the final victory screen also reads it to decide when to
	 * leave.
	 */
	private int scrollY = 480;
	// 子弹爆炸动画状态
	private int burstState;
	/**
	 * Frame of the 8-frame clash burst; it advances every 200 ms and each wrap past 7 counts one
	 * cycle in shotCycles.
	 */
	private int shotFrame;
	private long lastShotTime;
	private int shotCycles;
	// 升级提示动画
	private int shakeCount = 5;
	/**
	 * shakeCount starts at 5 and drops once per 150 ms while a unit shows its upgrade hint; the
	 * hint ends when the count would go below 0, about 900 ms after it starts.
	 */
	private long lastShakeTime;
	/**
	 * 1 while the upgrade hint is still playing; it is written back to the unit as its hint value,
	 * so the hint turns itself off.
	 */
	private int shaking;
	// 转场动画阶段
	private int introPhase;
	/**
	 * Time of the last move step of the victory tiles, which move at most once per 20 ms.
	 */
	private long lastIntroTime;
	// 转场坐标
	private int splashX1 = 0;
	/**
	 * Victory entry tiles start at the left, top, right and bottom edges and move inward by 40 px
	 * in x or 24 px in y per step. Starting from 0 and 480, splashX1 and splashY4 both reach the
	 * centre (400, 240) after 10 steps, which is when introPhase turns to 1.
	 */
	private int splashY1 = 240;
	private int splashX2 = 400;
	private int splashY2 = 0;
	private int splashX3 = 800;
	private int splashY3 = 240;
	private int splashX4 = 400;
	private int splashY4 = 480;
	/**
	 * Frame of the looping 8-frame centre tile shown once the entry tiles have met, advanced every
	 * 100 ms.
	 */
	private int introFrame;
	private long lastIntroFrameTime;
	/**
	 * Exit tiles start at the centre and move outward by the same 40 px and 24 px steps. splashX5
	 * goes 400, 360, and so on down to 0 and then -40, so it drops below 0 on the 11th step, which
	 * ends the exit and opens level select.
	 */
	private int splashX5 = 400;
	private int splashY5 = 240;
	private int splashX6 = 400;
	private int splashY6 = 240;
	private int splashX7 = 400;
	private int splashY7 = 240;
	private int splashX8 = 400;
	private int splashY8 = 240;
	// 帧切换时间
	private long lastFrameTime;
	/** 动画帧 */
	private int frameIndex;
	/**
	 * Frame of the final victory screen's 3-frame loop (0, 1, 2, 0, ...), advanced every 400 ms
	 * using lastFrameTime, which the defeat screen also uses.
	 */
	private int frameIndex2;
	// 剧情提示编号
	private int storyId;
	// 淡入阶段
	private int fadePhase;
	// 教学关步骤
	private int stage;
	/**
	 * Toggles between 0 and 1 to animate the shop cursor.
	 */
	private int pointerFrame;
	/**
	 * Counts drawn shop frames; the cursor frame flips when the count, read before its increment,
	 * is above 15, which happens once every 17 frames.
	 */
	private int pointerTick;
	// 0 进入动画 1 退出动画
	private int animState;
	// 关卡序号
	private int levelIndex;
	/**
	 * Time of the last fade step on the defeat screen, taken at most every 50 ms.
	 */
	private long lastFadeTime;
	private int layoutY = 230;
	/**
	 * Alpha of the black defeat overlay. From 50 it gains 10 every 50 ms and the screen switches
	 * to the result view at 200, after 15 steps or about 750 ms; it is capped at 250. Retry and
	 * exit put it back to 50.
	 */
	private int fadeAlpha = 50;
	/**
	 * Ids from allIds, loaded once per startLevel and kept for the whole stay, unlike
	 * levelPhotoIds. Both lists go to BitmapCache.releaseUnused in releaseLevel.
	 */
	private ArrayList sharedImageIds = new ArrayList();
	/**
	 * Ids loaded for the current level only. loadLevelPhotos releases them before loading the next
	 * level.
	 */
	private ArrayList levelPhotoIds = new ArrayList();
	// 待加载的关卡，-1 表示无
	private int currentLevel;
	/**
	 * The level being played or about to be played. Besides picking the board, it decides which
	 * story and hint screens appear and whether a victory leads to screen 6 or, at 23, to the
	 * final screen 8.
	 */
	private int levelNumber;
	// 背景 ID
	private int backgroundId;
	/** 左边的塔 */
	private ActorSprite leftTower;
	/** 右边的塔 */
	private ActorSprite rightTower;
	/**
	 * Holds only the most recently built extra unit; every unit built by loadLevel is also added
	 * to cards, which is the list the rules use. The same holds for leftTower and rightTower,
	 * which several levels reassign.
	 */
	private ActorSprite spawnMarker;
	/**
	 * Bullets and units merged each battle frame so they can be drawn sorted by y.
	 */
	private ArrayList drawList = new ArrayList();
	/**
	 * Frame of the 7-frame hit burst; it advances every 200 ms and a wrap past 6 counts one cycle,
	 * which ends the burst.
	 */
	private int animFrame;
	private long lastAnimTime;
	private int animCycles;

	/**
	 * 绘制向上滚动的图片
	 */
	private void drawScrollingBackground(Paint paint, Canvas canvas,
			int backgroundIndex) {
		// Moves the image up 1 px at most every 50 ms and wraps it back to the bottom once its
		// centre rises to 50 px above minus half its height. For an image 600 px tall the wrap
		// happens when scrollY reaches -250 and restarts it at 730. scrollY and lastScrollTime are
		// fields, so every screen calling this shares one scroll position.
		if (Engine.now() - lastScrollTime >= 50) {
			lastScrollTime = Engine.now();
			scrollY--;
			if (scrollY <= -BitmapCache.getBitmap(backgroundIndex).getHeight() / 2 + 50) {
				scrollY = BitmapCache.getBitmap(backgroundIndex).getHeight() / 2 + 430;
			}
		}
		// save and restore keep the clip from reaching anything drawn after this call; clipRect
		// takes left, top, right and bottom, so the visible window is 635 by 385 px.
		canvas.save();
		canvas.clipRect(82, 47, 717, 432);
		ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(backgroundIndex), scrollX,
				scrollY, 0);
		canvas.restore();
	}

	/**
	 * Acts on release rather than on press. A non-null point is recorded only if no press is held,
	 * so the first point of a touch is kept; a null point means the finger is up, and the held
	 * point is then tested against the shop panel and its three options.
	 */
	private void handleTouch(Point point) {
		if (point != null) {
			if (touchPoint == null) {
				touchPoint = point;
			}
		} else if (touchPoint != null) {
			// 商城面板区域
			if (Collision.intersects(touchPoint.x, touchPoint.y, 1, 1, 227, 106 + 20, 350, 100)) {
				// 三个选项按钮区域
				for (int i = 0; i < optionRects.length; i++) {
					// optionRects stores centre, width and height, so half the size is taken off
					// the centre to get the corner. For option 0 at (275, 180), 90 by 90, the box
					// runs from (230, 135) to (320, 225).
					if (Collision.intersects(touchPoint.x, touchPoint.y, 1, 1,
							optionRects[i][0] - optionRects[i][2] / 2,
							optionRects[i][1] - optionRects[i][3] / 2,
							optionRects[i][2], optionRects[i][3])) {
						// Options reach the activity as messages 1 to 3; the locked-level case on
						// level select sends 0.
						BFFAActivity.instance.sendMessage(i + 1);
						touchPoint = null;
						return;
					}
				}
			}
			// A release outside every option still drops the held point, so the next press starts
			// fresh.
			touchPoint = null;
		}
	}

	/**
	 * 按 y 坐标快速排序
	 */
	private void sortByY(ArrayList list, int i, int j) {
		// Quicksort in place on list[i..j] by vertical position: ActorSprite items use posY and
		// AnimatedSprite items use y, and any other type fails the cast. Items lower on the screen
		// end up later in the list and so are drawn on top. The sort is not stable, so items with
		// equal y may change order between frames.
		int left = i;
		int right = j;
		int pivotIndex = (left + right) / 2;
		Object pivot = list.get(pivotIndex);
		int pivotY = (pivot instanceof ActorSprite) ? ((ActorSprite) pivot).posY
				: ((AnimatedSprite) pivot).y;
		while (true) {
			Object leftItem = list.get(left);
			int leftY = (leftItem instanceof ActorSprite) ? ((ActorSprite) leftItem).posY
					: ((AnimatedSprite) leftItem).y;
			// The bounds left < j and right > i keep both scans inside the range even when every
			// item equals the pivot.
			while (leftY - pivotY < 0 && left < j) {
				left++;
				leftItem = list.get(left);
				leftY = (leftItem instanceof ActorSprite) ? ((ActorSprite) leftItem).posY
						: ((AnimatedSprite) leftItem).y;
			}
			Object rightItem = list.get(right);
			int rightY = (rightItem instanceof ActorSprite) ? ((ActorSprite) rightItem).posY
					: ((AnimatedSprite) rightItem).y;
			while (rightY - pivotY > 0 && right > i) {
				right--;
				rightItem = list.get(right);
				rightY = (rightItem instanceof ActorSprite) ? ((ActorSprite) rightItem).posY
						: ((AnimatedSprite) rightItem).y;
			}
			// Swapping when left equals right changes nothing but moves both indices past each
			// other, so the loop ends.
			if (left <= right) {
				Object swap = list.get(left);
				list.set(left, list.get(right));
				list.set(right, swap);
				left++;
				right--;
			}
			if (left > right) {
				break;
			}
		}
		// Recurse into the two parts; a part of one item or fewer is skipped by these checks.
		if (left < j) {
			sortByY(list, left, j);
		}
		if (right > i) {
			sortByY(list, i, right);
		}
	}

	/**
	 * 设置当前场景
	 */
	public static void setScene(int scene) {
		// All screen changes go through here, so the defeat and victory sounds play once, at the
		// moment of entry, rather than on each frame the screen is shown.
		switch (scene) {
		case 7:
			SoundManager.instance.playSound(SoundEffect.defeat);
			break;
		case 6:
		case 8:
			SoundManager.instance.playSound(SoundEffect.victory);
			break;
		}
		SlotIndices.levelScreen = scene;
	}

	/**
	 * 设置对应关卡的图片资源
	 */
	private void loadLevelPhotos(int level) {
		// 释放上一关的资源
		BitmapCache.releaseUnused(null, levelPhotoIds);
		// 清空所有对象
		bullets.clear();
		// Runs before loadLevel for a new level, and the lists must be empty then, since loadLevel
		// only adds to cards and onStart files cards into the side lists from there.
		cards.clear();
		defenders.clear();
		attackers.clear();
		neutrals.clear();
		// releaseUnused above is given the previous level's ids; clearing this list first would
		// hand it an empty list.
		levelPhotoIds.clear();

		// Level numbers outside 0 to 23 add nothing here, so loadBitmaps then gets an empty list
		// and only the shared images stay loaded.
		switch (level) {
		case 0:
			levelPhotoIds.add(new Integer(95));
			levelPhotoIds.add(new Integer(3));
			levelPhotoIds.add(new Integer(27));
			break;
		case 1:
			levelPhotoIds.add(new Integer(30));
			break;
		case 2:
			levelPhotoIds.add(new Integer(28));
			break;
		case 3:
			levelPhotoIds.add(new Integer(27));
			break;
		case 4:
			levelPhotoIds.add(new Integer(28));
			break;
		case 5:
			levelPhotoIds.add(new Integer(97));
			levelPhotoIds.add(new Integer(3));
			levelPhotoIds.add(new Integer(28));
			break;
		case 6:
		case 7:
		case 10:
		case 15:
		case 17:
		case 21:
			levelPhotoIds.add(new Integer(29));
			break;
		case 8:
			levelPhotoIds.add(new Integer(29));
			break;
		case 9:
			levelPhotoIds.add(new Integer(99));
			levelPhotoIds.add(new Integer(3));
			levelPhotoIds.add(new Integer(29));
			break;
		case 11:
			levelPhotoIds.add(new Integer(29));
			break;
		case 12:
		case 13:
			levelPhotoIds.add(new Integer(28));
			break;
		case 14:
			levelPhotoIds.add(new Integer(29));
			break;
		case 16:
			levelPhotoIds.add(new Integer(29));
			break;
		case 18:
			levelPhotoIds.add(new Integer(19));
			break;
		case 19:
			levelPhotoIds.add(new Integer(29));
			break;
		case 20:
			levelPhotoIds.add(new Integer(19));
			break;
		case 22:
			levelPhotoIds.add(new Integer(19));
			break;
		case 23:
			levelPhotoIds.add(new Integer(101));
			levelPhotoIds.add(new Integer(29));
			break;
		}
		// 加载关卡资源
		BitmapCache.loadBitmaps(null, levelPhotoIds);
	}

	/**
	 * 加载关卡数据
	 */
	private void loadLevel() {
		// Builds the board for currentLevel and then sets it to -1. Any other value, -1 included,
		// matches no case and does nothing, which is why the battle draw can call this every
		// frame: setting currentLevel to a level number queues exactly one rebuild. Each case
		// clears bullets and all unit lists, sets the enemy wave period spawnInterval and the
		// background, and adds units to cards; onStart files them by kind on its next pass.
		switch (currentLevel) {
		// The tutorial board, like the one startLevel builds but with a wave period of 30 instead
		// of 10 and a different last argument for the right tower.
		case 0:
			bullets.clear();
			cards.clear();
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			spawnInterval = 30;
			backgroundId = 27;
			leftTower = new ActorSprite(106, 187, 96, 280, 108, 216, 0, 0, 0,
					60, 50);
			// Display mode -1 is the unselected state in this class; mode 0 marks a send source
			// and mode 1 a target.
			leftTower.setDisplayMode(-1);
			cards.add(leftTower);
			rightTower = new ActorSprite(674, 191, 681, 298, 675, 228, 0, 0, 2,
					-20, 0);
			rightTower.stopStep();
			cards.add(rightTower);
			levelNumber = 0;
			currentLevel = -1;
			break;
		case 1:
			bullets.clear();
			cards.clear();
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			levelNumber = 1;
			backgroundId = 30;
			spawnInterval = 15;
			leftTower = new ActorSprite(494, 354, 503, 453, 499, 403, 0, 0, 0,
					40, 50);
			cards.add(leftTower);
			rightTower = new ActorSprite(570, 122, 580, 225, 572, 169, 0, 0, 2,
					-30, 0);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(178, 186, 179, 249, 183, 188, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			currentLevel = -1;
			break;
		case 2:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			bullets.clear();
			cards.clear();
			spawnInterval = 15;
			levelNumber = 2;
			backgroundId = 28;
			leftTower = new ActorSprite(96, 179, 97, 270, 101, 236, 0, 0, 0, 40,
					50);
			cards.add(leftTower);
			rightTower = new ActorSprite(708, 198, 718, 286, 710, 256, 0, 0, 2,
					-20, 0);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(415, 140, 422, 193, 418, 160, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			// The field is overwritten for the second unit; the first stays reachable only through
			// cards.
			spawnMarker = new ActorSprite(415, 391, 418, 440, 418, 408, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			currentLevel = -1;
			break;
		case 3:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			bullets.clear();
			cards.clear();
			spawnInterval = 15;
			levelNumber = 3;
			backgroundId = 27;
			leftTower = new ActorSprite(86, 187, 84, 290, 88, 246, 0, 0, 0, 20,
					15);
			cards.add(leftTower);
			rightTower = new ActorSprite(709, 191, 716, 298, 711, 247, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(303, 121, 305, 168, 305, 140, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(508, 125, 515, 172, 511, 143, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(298, 330, 301, 376, 301, 349, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(508, 330, 511, 376, 511, 348, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			currentLevel = -1;
			break;
		case 4:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			bullets.clear();
			spawnInterval = 10;
			levelNumber = 4;
			backgroundId = 28;
			leftTower = new ActorSprite(84, 182, 86, 286, 83, 236, 0, 0, 0, 20,
					15);
			cards.add(leftTower);
			rightTower = new ActorSprite(712, 179, 718, 297, 714, 236, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(378, 371, 375, 459, 379, 416, 3, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(376, 147, 379, 201, 383, 160, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			currentLevel = -1;
			break;
		case 5:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			bullets.clear();
			levelNumber = 5;
			spawnInterval = 10;
			backgroundId = 28;
			leftTower = new ActorSprite(84, 182, 86, 286, 83, 236, 0, 0, 0, 20,
					15);
			cards.add(leftTower);
			rightTower = new ActorSprite(712, 179, 718, 297, 714, 236, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(378, 351, 375, 449, 379, 406, 3, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(298, 123, 300, 182, 304, 144, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(510, 121, 513, 182, 513, 144, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			currentLevel = -1;
			break;
		case 6:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			bullets.clear();
			levelNumber = 6;
			spawnInterval = 8;
			backgroundId = 29;
			leftTower = new ActorSprite(109, 285, 100, 395, 114, 345, 0, 0, 0,
					20, 15);
			cards.add(leftTower);
			rightTower = new ActorSprite(684, 150, 691, 256, 686, 206, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(345, 334, 343, 432, 346, 387, 3, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(541, 360, 545, 433, 545, 383, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(281, 132, 281, 200, 281, 156, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(465, 132, 473, 200, 473, 156, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			currentLevel = -1;
			break;
		case 7:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			bullets.clear();
			levelNumber = 7;
			spawnInterval = 15;
			backgroundId = 29;
			leftTower = new ActorSprite(109, 285, 100, 395, 114, 345, 0, 0, 0,
					10, 15);
			cards.add(leftTower);
			rightTower = new ActorSprite(684, 150, 691, 256, 686, 206, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(535, 324, 531, 422, 534, 377, 3, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(345, 360, 343, 432, 346, 387, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(281, 132, 281, 200, 281, 156, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(465, 132, 473, 200, 473, 156, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			currentLevel = -1;
			break;
		case 8:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			bullets.clear();
			levelNumber = 8;
			// From level 8 on, both charge trackers are cleared on load so a variant 2 unit from
			// the previous board is not kept as the charging unit. Level 8 leaves chargeTicks as
			// it was, while levels 9 onward also put it back to 30.
			enemyChargingUnit = null;
			chargingUnit = null;
			spawnInterval = 7;
			backgroundId = 29;
			leftTower = new ActorSprite(109, 285, 100, 395, 114, 345, 0, 0, 0,
					20, 15);
			cards.add(leftTower);
			rightTower = new ActorSprite(684, 150, 691, 256, 686, 206, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(434, 379, 441, 451, 437, 423, 2, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(292, 141, 289, 201, 295, 162, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(466, 134, 473, 205, 469, 158, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			currentLevel = -1;
			break;
		case 9:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			bullets.clear();
			levelNumber = 9;
			spawnInterval = 8;
			backgroundId = 29;
			chargeTicks = 30;
			enemyChargingUnit = null;
			chargingUnit = null;
			leftTower = new ActorSprite(109, 285, 100, 395, 114, 345, 0, 0, 0,
					20, 15);
			cards.add(leftTower);
			rightTower = new ActorSprite(684, 150, 691, 256, 686, 206, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(434, 379, 441, 451, 437, 423, 2, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(292, 141, 289, 201, 295, 162, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(466, 134, 473, 205, 469, 158, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(308, 327, 299, 386, 311, 347, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(584, 332, 587, 390, 587, 355, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			currentLevel = -1;
			break;
		case 10:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			bullets.clear();
			levelNumber = 10;
			chargeTicks = 30;
			enemyChargingUnit = null;
			chargingUnit = null;
			spawnInterval = 8;
			backgroundId = 29;
			leftTower = new ActorSprite(109, 285, 100, 395, 114, 345, 0, 0, 0,
					20, 15);
			cards.add(leftTower);
			rightTower = new ActorSprite(684, 150, 691, 256, 686, 206, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(434, 379, 441, 451, 437, 423, 2, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(402, 160, 401, 276, 397, 192, 3, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(217, 189, 224, 246, 220, 212, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(520, 139, 527, 199, 523, 162, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			currentLevel = -1;
			break;
		case 11:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			chargingUnit = null;
			enemyChargingUnit = null;
			bullets.clear();
			// From level 11 on, currentLevel is reset near the top of the case instead of at the
			// end; nothing in between reads it, so the effect is the same.
			currentLevel = -1;
			chargeTicks = 30;
			levelNumber = 11;
			bullets.clear();
			spawnInterval = 8;
			backgroundId = 29;
			leftTower = new ActorSprite(109, 285, 100, 395, 114, 345, 0, 0, 0,
					20, 15);
			cards.add(leftTower);
			rightTower = new ActorSprite(684, 150, 691, 256, 686, 206, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(323, 342, 330, 455, 326, 398, 3, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(367, 123, 374, 195, 370, 137, 2, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(225, 160, 232, 217, 228, 183, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(520, 119, 527, 179, 523, 142, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(416, 245, 422, 311, 419, 266, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(544, 343, 551, 416, 547, 361, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			break;
		case 12:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			chargingUnit = null;
			enemyChargingUnit = null;
			bullets.clear();
			currentLevel = -1;
			chargeTicks = 30;
			levelNumber = 12;
			bullets.clear();
			spawnInterval = 20;
			backgroundId = 28;
			leftTower = new ActorSprite(87, 200, 90, 295, 92, 245, 0, 0, 0, 20,
					20);
			cards.add(leftTower);
			rightTower = new ActorSprite(700, 205, 710, 297, 697, 245, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			// Levels 12 to 16 build a second unit into rightTower, so after loading the field
			// refers to that unit, not to the first tower.
			rightTower = new ActorSprite(527, 139, 532, 199, 528, 157, 1, -1,
					2, -5, 10);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(298, 138, 300, 193, 301, 157, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(390, 325, 395, 386, 393, 338, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			break;
		case 13:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			chargingUnit = null;
			enemyChargingUnit = null;
			bullets.clear();
			currentLevel = -1;
			chargeTicks = 30;
			levelNumber = 13;
			bullets.clear();
			spawnInterval = 15;
			backgroundId = 28;
			leftTower = new ActorSprite(87, 200, 90, 295, 92, 245, 0, 0, 0, 20,
					20);
			cards.add(leftTower);
			rightTower = new ActorSprite(700, 205, 710, 297, 697, 245, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			rightTower = new ActorSprite(390, 325, 395, 386, 393, 338, 1, -1,
					2, -5, 10);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(298, 138, 300, 193, 301, 157, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(527, 139, 532, 199, 528, 157, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			break;
		case 14:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			chargingUnit = null;
			enemyChargingUnit = null;
			bullets.clear();
			currentLevel = -1;
			chargeTicks = 30;
			levelNumber = 14;
			bullets.clear();
			spawnInterval = 15;
			backgroundId = 29;
			leftTower = new ActorSprite(144, 316, 145, 413, 143, 360, 0, 0, 0,
					20, 20);
			cards.add(leftTower);
			rightTower = new ActorSprite(698, 145, 709, 231, 697, 186, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			rightTower = new ActorSprite(491, 125, 498, 176, 488, 136, 1, -1,
					2, -5, 10);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(475, 306, 498, 397, 465, 352, 3, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(294, 170, 297, 222, 290, 177, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			break;
		case 15:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			chargingUnit = null;
			enemyChargingUnit = null;
			bullets.clear();
			currentLevel = -1;
			chargeTicks = 30;
			levelNumber = 15;
			bullets.clear();
			spawnInterval = 15;
			backgroundId = 29;
			leftTower = new ActorSprite(144, 316, 145, 413, 143, 360, 0, 0, 0,
					20, 20);
			cards.add(leftTower);
			rightTower = new ActorSprite(698, 145, 709, 231, 697, 186, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			rightTower = new ActorSprite(491, 125, 498, 176, 488, 136, 1, -1,
					2, -5, 10);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(480, 324, 498, 397, 465, 352, 2, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(294, 170, 297, 222, 290, 177, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			break;
		case 16:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			chargingUnit = null;
			enemyChargingUnit = null;
			bullets.clear();
			currentLevel = -1;
			chargeTicks = 30;
			levelNumber = 16;
			bullets.clear();
			spawnInterval = 15;
			backgroundId = 29;
			leftTower = new ActorSprite(144, 316, 145, 413, 143, 360, 0, 0, 0,
					20, 20);
			cards.add(leftTower);
			rightTower = new ActorSprite(698, 145, 709, 231, 697, 186, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			rightTower = new ActorSprite(491, 123, 498, 174, 488, 134, 1, -1,
					2, -5, 10);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(480, 324, 498, 397, 465, 352, 2, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(266, 160, 274, 250, 267, 203, 3, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			break;
		case 17:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			chargingUnit = null;
			enemyChargingUnit = null;
			bullets.clear();
			currentLevel = -1;
			chargeTicks = 30;
			levelNumber = 17;
			bullets.clear();
			spawnInterval = 20;
			backgroundId = 29;
			// From level 17 on, the unit kept in leftTower stands on the right at x 685 and the
			// two rightTower units on the left; the field names do not follow the sides.
			leftTower = new ActorSprite(685, 157, 690, 233, 689, 209, 0, 0, 0,
					20, 40);
			cards.add(leftTower);
			rightTower = new ActorSprite(104, 335, 115, 428, 103, 376, 0, 0, 2,
					-10, 10);
			cards.add(rightTower);
			rightTower = new ActorSprite(346, 377, 357, 462, 351, 412, 0, 0, 2,
					-10, 10);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(478, 132, 482, 184, 481, 144, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(238, 172, 235, 223, 242, 183, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(606, 314, 604, 358, 603, 318, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			break;
		case 18:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			chargingUnit = null;
			enemyChargingUnit = null;
			bullets.clear();
			currentLevel = -1;
			chargeTicks = 30;
			levelNumber = 18;
			bullets.clear();
			spawnInterval = 20;
			backgroundId = 19;
			leftTower = new ActorSprite(685, 157, 690, 233, 689, 209, 0, 0, 0,
					40, 20);
			cards.add(leftTower);
			rightTower = new ActorSprite(104, 335, 115, 428, 103, 376, 0, 0, 2,
					-10, 10);
			cards.add(rightTower);
			rightTower = new ActorSprite(346, 377, 357, 462, 351, 412, 0, 0, 2,
					-10, 10);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(522, 111, 526, 167, 525, 127, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(186, 151, 183, 202, 190, 162, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(369, 198, 371, 272, 370, 242, 3, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(606, 314, 604, 358, 603, 318, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			break;
		case 19:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			chargingUnit = null;
			enemyChargingUnit = null;
			bullets.clear();
			currentLevel = -1;
			chargeTicks = 30;
			levelNumber = 19;
			bullets.clear();
			spawnInterval = 20;
			backgroundId = 29;
			leftTower = new ActorSprite(685, 157, 690, 233, 689, 209, 0, 0, 0,
					40, 20);
			cards.add(leftTower);
			rightTower = new ActorSprite(104, 335, 115, 428, 103, 376, 0, 0, 2,
					-10, 10);
			cards.add(rightTower);
			rightTower = new ActorSprite(346, 377, 357, 462, 351, 412, 0, 0, 2,
					-10, 10);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(522, 111, 526, 167, 525, 127, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(186, 151, 183, 202, 190, 162, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(366, 212, 371, 272, 370, 242, 2, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(606, 314, 604, 358, 603, 318, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			break;
		case 20:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			chargingUnit = null;
			enemyChargingUnit = null;
			bullets.clear();
			currentLevel = -1;
			chargeTicks = 30;
			levelNumber = 20;
			bullets.clear();
			spawnInterval = 20;
			backgroundId = 19;
			leftTower = new ActorSprite(685, 157, 690, 233, 689, 209, 0, 0, 0,
					40, 20);
			cards.add(leftTower);
			rightTower = new ActorSprite(104, 308, 115, 401, 103, 349, 0, 0, 2,
					-10, 10);
			cards.add(rightTower);
			rightTower = new ActorSprite(265, 392, 276, 464, 268, 432, 0, 0, 2,
					-10, 10);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(186, 151, 183, 202, 190, 162, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(606, 314, 604, 358, 603, 318, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(349, 121, 353, 177, 352, 137, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(533, 118, 538, 173, 536, 133, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(512, 394, 517, 454, 516, 424, 2, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			break;
		case 21:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			chargingUnit = null;
			enemyChargingUnit = null;
			bullets.clear();
			currentLevel = -1;
			chargeTicks = 30;
			levelNumber = 21;
			bullets.clear();
			spawnInterval = 15;
			backgroundId = 29;
			leftTower = new ActorSprite(685, 157, 690, 233, 689, 209, 0, 0, 0,
					40, 20);
			cards.add(leftTower);
			rightTower = new ActorSprite(104, 308, 115, 401, 103, 349, 0, 0, 2,
					-10, 10);
			cards.add(rightTower);
			rightTower = new ActorSprite(265, 392, 276, 464, 268, 432, 0, 0, 2,
					-10, 10);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(186, 151, 183, 202, 190, 162, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(606, 314, 604, 358, 603, 318, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(349, 121, 353, 177, 352, 137, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(533, 118, 538, 173, 536, 133, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(512, 394, 517, 454, 516, 424, 2, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(412, 269, 413, 347, 312, 318, 3, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			break;
		case 22:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			chargingUnit = null;
			enemyChargingUnit = null;
			bullets.clear();
			currentLevel = -1;
			chargeTicks = 30;
			levelNumber = 22;
			bullets.clear();
			spawnInterval = 10;
			backgroundId = 19;
			leftTower = new ActorSprite(685, 157, 690, 233, 689, 209, 0, 0, 0,
					20, 20);
			cards.add(leftTower);
			rightTower = new ActorSprite(104, 308, 115, 401, 103, 349, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			rightTower = new ActorSprite(265, 392, 276, 464, 268, 432, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(512, 394, 517, 454, 516, 424, 2, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(606, 314, 604, 358, 603, 318, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(189, 144, 198, 225, 197, 196, 3, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(366, 302, 371, 345, 371, 322, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(355, 109, 363, 161, 362, 121, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(538, 106, 543, 161, 541, 121, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(443, 198, 444, 240, 442, 216, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			break;
		case 23:
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			cards.clear();
			chargingUnit = null;
			enemyChargingUnit = null;
			bullets.clear();
			currentLevel = -1;
			chargeTicks = 30;
			levelNumber = 23;
			bullets.clear();
			spawnInterval = 10;
			backgroundId = 29;
			leftTower = new ActorSprite(685, 157, 690, 233, 689, 209, 0, 0, 0,
					20, 20);
			cards.add(leftTower);
			rightTower = new ActorSprite(104, 308, 115, 401, 103, 349, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			rightTower = new ActorSprite(265, 392, 276, 464, 268, 432, 0, 0, 2,
					-20, 15);
			cards.add(rightTower);
			spawnMarker = new ActorSprite(512, 394, 517, 454, 516, 424, 2, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(606, 314, 604, 358, 603, 318, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(193, 179, 198, 225, 197, 196, 1, -1,
					2, -5, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(366, 302, 371, 345, 371, 322, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(355, 109, 363, 161, 362, 121, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(538, 106, 543, 161, 541, 121, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			spawnMarker = new ActorSprite(443, 198, 444, 240, 442, 216, 1, -1,
					1, 10, 0);
			cards.add(spawnMarker);
			break;
		}
	}

	/**
	 * 处理触摸输入
	 */
	@Override
	public final void onUpdate() {
		// 首先检查退出确认浮层
		switch (SlotIndices.exitConfirm) {
		// While the exit dialog is up, only its two buttons are checked and the method returns, so
		// the screen underneath gets no input. The areas match where onDraw draws the two frames
		// of bitmap 9: (120, 405) leaves for the menu and (690, 405) closes the dialog.
		case 0:
			PluginRegistry.instance.pluginA.setArea(120, 405, 100, 100);
			PluginRegistry.instance.pluginA.track(touchPoints);
			// Each button reports through consumeLost, which here leads to addFlag with one bit
			// that isTriggered tests right after. Bits repeat across screens, since only one
			// screen's buttons are checked in a call.
			if (PluginRegistry.instance.pluginA.consumeLost()) {
				addFlag(4096);
			}
			if (isTriggered(4096)) {
				SoundManager.instance.playSound(SoundEffect.click);
				// exitConfirm -1 removes the overlay in onUpdate, onDraw and onStart alike; any
				// value but 0 counts as closed.
				SlotIndices.exitConfirm = -1;
				BFFAActivity.instance.returnToMenu();
				return;
			}
			PluginRegistry.instance.pluginB.setArea(690, 405, 165, 111);
			PluginRegistry.instance.pluginB.track(touchPoints);
			if (PluginRegistry.instance.pluginB.consumeLost()) {
				addFlag(8192);
			}
			if (isTriggered(8192)) {
				SoundManager.instance.playSound(SoundEffect.click);
				SlotIndices.exitConfirm = -1;
			}
			return;
		}
		// 根据当前界面场景分发
		switch (SlotIndices.levelScreen) {
		// 教学引导
		case 0:
			// Tutorial stages run 0 and 1 here, 2 on the battle screen, 3 and 4 back here, then
			// battle again. Stage 2 moves on by a tap in battle or when the battle draw sees an
			// enemy bullet at x 500 or less.
			switch (stage) {
			case 0:
				PluginRegistry.instance.pluginG.setArea(400, 240, 800, 480);
				PluginRegistry.instance.pluginG.track(touchPoints);
				if (PluginRegistry.instance.pluginG.consumeLost()) {
					addFlag(1048576);
				}
				if (isTriggered(1048576)) {
					SoundManager.instance.playSound(SoundEffect.click);
					stage = 1;
				}
				break;
			case 1:
				PluginRegistry.instance.pluginG.setArea(400, 240, 800, 480);
				PluginRegistry.instance.pluginG.track(touchPoints);
				if (PluginRegistry.instance.pluginG.consumeLost()) {
					addFlag(1048576);
				}
				if (isTriggered(1048576)) {
					SoundManager.instance.playSound(SoundEffect.click);
					stage = 2;
					// Stage 2 belongs to the battle screen, so from here the level plays until the
					// tutorial hands control back.
					setScene(4);
				}
				break;
			// Stage 3 waits for a tap in a 140 by 115 area around (106, 206); stage 4 then waits
			// for one in a 140 by 125 area around (670, 200).
			case 3:
				PluginRegistry.instance.pluginG.setArea(106, 206, 140, 115);
				PluginRegistry.instance.pluginG.track(touchPoints);
				if (PluginRegistry.instance.pluginG.consumeLost()) {
					addFlag(2097152);
				}
				if (isTriggered(2097152)) {
					SoundManager.instance.playSound(SoundEffect.click);
					stage = 4;
				}
				break;
			case 4:
				PluginRegistry.instance.pluginH.setArea(670, 200, 140, 125);
				PluginRegistry.instance.pluginH.track(touchPoints);
				if (PluginRegistry.instance.pluginH.consumeLost()) {
					addFlag(2097152);
				}
				if (isTriggered(2097152)) {
					SoundManager.instance.playSound(SoundEffect.click);
					// Stage 4 makes the tutorial's send by hand: every friendly unit keeps half
					// its count, and the bullet starts at (150, 217) aimed at the last enemy unit
					// found in cards. With one friendly unit at 60 the unit keeps 30 and the
					// bullet carries 30; with several, the bullet carries the half of the last
					// one.
					int bulletCount = 0;
					int targetY = 0;
					int targetX = 0;
					for (Iterator iter = cards.iterator(); iter.hasNext();) {
						ActorSprite card = (ActorSprite) iter.next();
						if (card.getKind() == 0) {
							bulletCount = card.getCountA() / 2;
							card.setCountA(bulletCount);
							continue;
						}
						if (card.getKind() == 2) {
							targetX = card.getPosX();
							targetY = card.posY;
						}
					}
					currentBullet = new AnimatedSprite(150, 217, targetX,
							targetY, 0, bulletCount);
					bullets.add(currentBullet);
					setScene(4);
				}
				break;
			}
			break;
		// 开场说明
		case 1:
			// Any tap on the intro opens the tutorial screen.
			PluginRegistry.instance.pluginH.setArea(400, 240, 750, 470);
			PluginRegistry.instance.pluginH.track(touchPoints);
			if (PluginRegistry.instance.pluginH.consumeLost()) {
				addFlag(2097152);
			}
			if (isTriggered(2097152)) {
				SoundManager.instance.playSound(SoundEffect.click);
				setScene(0);
			}
			break;
		// 选关界面
		case 2:
			// A tap on a level unit loads and starts that level; the loop stops at the first
			// touched unit.
			levelSelector.update();
			for (Iterator iter = levelSelector.units.iterator(); iter.hasNext();) {
				Unit unit = (Unit) iter.next();
				if (unit.isTouched(touchPoints)) {
					levelNumber = unit.getIndex();
					// 检查是否可以进入该关卡
					if (levelNumber == 3 && PlayerData.getUnlockState() != 5) {
						// Level 3 opens only when PlayerData.getUnlockState() is exactly 5.
						// Otherwise message 0 goes to the activity and nothing loads.
						BFFAActivity.instance.sendMessage(0);
					} else {
						// loadLevelPhotos clears cards and all side lists, so it must run before
						// loadLevel fills them. In the other order the new board would be wiped.
						loadLevelPhotos(levelNumber);
						currentLevel = levelNumber;
						loadLevel();
						// setScene(4) comes after loadLevel, so the first battle frame already
						// finds currentLevel at -1 and draws the new board.
						setScene(4);
					}
					break;
				}
			}
			// The right corner button opens the exit dialog and returns so no other button reacts
			// in the same call.
			PluginRegistry.instance.pluginF.setArea(725, 425, 150, 100);
			PluginRegistry.instance.pluginF.track(touchPoints);
			if (PluginRegistry.instance.pluginF.consumeLost()) {
				addFlag(32768);
			}
			if (isTriggered(32768)) {
				SoundManager.instance.playSound(SoundEffect.click);
				// 打开退出确认
				SlotIndices.exitConfirm = 0;
				return;
			}
			// The left corner button starts battle with the board already loaded, using the same
			// lock check for level 3; it loads nothing itself.
			PluginRegistry.instance.pluginE.setArea(75, 425, 150, 100);
			PluginRegistry.instance.pluginE.track(touchPoints);
			if (PluginRegistry.instance.pluginE.consumeLost()) {
				addFlag(32768);
			}
			if (isTriggered(32768)) {
				SoundManager.instance.playSound(SoundEffect.click);
				if (levelNumber == 3 && PlayerData.getUnlockState() != 5) {
					BFFAActivity.instance.sendMessage(0);
				} else {
					setScene(4);
				}
			}
			break;
		// 剧情界面
		case 3:
			PluginRegistry.instance.pluginD.setArea(400, 210, 800, 300);
			PluginRegistry.instance.pluginD.track(touchPoints);
			if (PluginRegistry.instance.pluginD.consumeLost()) {
				addFlag(268435456);
			}
			if (isTriggered(268435456)) {
				SoundManager.instance.playSound(SoundEffect.click);
				// storyId -1 stops the battle draw from sending the player back here.
				storyId = -1;
				setScene(4);
			}
			break;
		// 游戏关卡
		case 4: {
			// Only tutorial stage 2 takes a tap here; any tap moves to stage 3 and back to the
			// tutorial screen, and the rest of this case still runs in the same call.
			if (levelNumber == 0) {
				switch (stage) {
				case 2:
					PluginRegistry.instance.pluginJ.setArea(400, 240, 800, 480);
					PluginRegistry.instance.pluginJ.track(touchPoints);
					if (PluginRegistry.instance.pluginJ.consumeLost()) {
						addFlag(8388608);
					}
					if (isTriggered(8388608)) {
						SoundManager.instance.playSound(SoundEffect.click);
						stage = 3;
						setScene(0);
					}
					break;
				}
			}
			// 己方单位的升级按钮：左、右、下
			for (Iterator iter = defenders.iterator(); iter.hasNext();) {
				ActorSprite card = (ActorSprite) iter.next();
				// The left, right and bottom buttons of a friendly unit each raise one upgrade
				// count by one. The current count, capped at 4 so it stays a valid index, picks
				// the price from CostTable: with leftCount 2 the unit pays costA[2] and goes to 3.
				// The price comes out of this unit's countB alone, while onStart enables the
				// buttons from the summed countB of all friendly units.
				if (card.hitLeft(touchPoints)) {
					SoundManager.instance.playSound(SoundEffect.upgrade);
					// An upgrade hint of 1 starts the shake hint that the battle draw plays over this unit.
					card.setUpgradeHint(1);
					int upgradeLevel = card.getLeftCount();
					if (upgradeLevel > 4) {
						upgradeLevel = 4;
					}
					card.setCountB(card.getCountB()
							- CostTable.costA[upgradeLevel]);
					switch (card.getVariant()) {
					case 0:
						upgradeLevel++;
						card.setLeftCount(upgradeLevel);
						break;
					case 1:
						upgradeLevel++;
						card.setLeftCount(upgradeLevel);
						break;
					}
					// Clearing lastPoint and returning ends the frame's input after an upgrade, so
					// the same tap cannot also select or deselect a unit below.
					lastPoint = null;
					return;
				}
				// The right button uses costB and its own sound but otherwise works like the left
				// one.
				if (card.hitRight(touchPoints)) {
					SoundManager.instance.playSound(SoundEffect.upgradeAlt);
					card.setUpgradeHint(1);
					int upgradeLevel = card.getRightCount();
					if (upgradeLevel > 4) {
						upgradeLevel = 4;
					}
					card.setCountB(card.getCountB()
							- CostTable.costB[upgradeLevel]);
					switch (card.getVariant()) {
					case 0:
						card.setRightCount(upgradeLevel + 1);
						break;
					case 1:
						card.setRightCount(upgradeLevel + 1);
						break;
					}
					lastPoint = null;
					return;
				}
				// The bottom button raises maxCount, which for a variant 3 unit also sets the
				// speed bonus given to friendly bullets.
				if (card.hitBottom(touchPoints)) {
					SoundManager.instance.playSound(SoundEffect.upgrade);
					card.setUpgradeHint(1);
					int upgradeLevel = card.getMaxCount();
					if (upgradeLevel > 4) {
						upgradeLevel = 4;
					}
					card.setCountB(card.getCountB()
							- CostTable.costC[upgradeLevel]);
					card.setMaxCount(upgradeLevel + 1);
					lastPoint = null;
					return;
				}
			}
			// 点击单位：选中起点或终点
			for (int i = 0; i < cards.size(); i++) {
				// A friendly unit with at least 2 (count / 2 > 0) becomes the source in display
				// mode 0, unless another friendly unit already holds that mode. Once a source
				// exists, a tap on any other unit, or on a friendly one not in mode 0, marks it as
				// target with mode 1; onStart turns the pair into a bullet.
				ActorSprite sprite = (ActorSprite) cards.get(i);
				if (sprite.hitCenter(touchPoints)) {
					if (sprite.getKind() == 0) {
						if (pressed && sprite.getDisplayMode() != 0) {
							sprite.setDisplayMode(1);
						} else if (sprite.getCountA() / 2 > 0
								&& sprite.getKind() == 0) {
							for (Iterator iter = defenders.iterator(); iter.hasNext();) {
								ActorSprite defender = (ActorSprite) iter.next();
								if (defender.getDisplayMode() == 0) {
									pressed = true;
								}
							}
							if (!pressed) {
								sprite.setDisplayMode(0);
							}
						}
					} else if (pressed) {
						sprite.setDisplayMode(1);
					}
					lastPoint = null;
					return;
				}
			}
			// 未点中单位：松手时取消选中
			Point point = (Point) touchPoints.get(0);
			// A null first touch point is read as no finger down. A release after a press that hit
			// no unit drops the selected source, its mode and touchSlots slot 0, so a stray tap
			// cancels a send in progress.
			if (point == null) {
				if (lastPoint != null) {
					lastPoint = null;
					for (Iterator iter = cards.iterator(); iter.hasNext();) {
						ActorSprite otherSprite = (ActorSprite) iter.next();
						if (otherSprite.getKind() == 0
								&& otherSprite.getDisplayMode() == 0) {
							otherSprite.setDisplayMode(-1);
							pressed = false;
							touchSlots.set(0, null);
						}
					}
				}
			} else {
				// A copy is kept, so later changes to the touch point do not alter lastPoint.
				lastPoint = new Point(point);
			}
			// 暂停按钮
			PluginRegistry.instance.pluginF.setArea(400, 23, 50, 46);
			// Pause moves to screen 9 with pausePanel as it was; startLevel and the panel buttons
			// set it to -1, the main pause menu.
			PluginRegistry.instance.pluginF.track(touchPoints);
			if (PluginRegistry.instance.pluginF.consumeLost()) {
				addFlag(4194304);
			}
			if (isTriggered(4194304)) {
				SoundManager.instance.playSound(SoundEffect.click);
				setScene(9);
				return;
			}
			// 商城按钮
			PluginRegistry.instance.pluginC.setArea(43, 438, 75, 75);
			// The shop button acts on consumeLost directly, without a flag bit.
			PluginRegistry.instance.pluginC.track(touchPoints);
			if (PluginRegistry.instance.pluginC.consumeLost()) {
				SoundManager.instance.playSound(SoundEffect.click);
				setScene(10);
			}
			break;
		}
		// 关卡提示界面
		case 5:
			// A tap on the hint loads levelNumber at once and moves to level select; loadLevel
			// finds currentLevel set and rebuilds the board, so a start from level select without
			// a reload uses it.
			PluginRegistry.instance.pluginI.setArea(400, 240, 800, 480);
			PluginRegistry.instance.pluginI.track(touchPoints);
			if (PluginRegistry.instance.pluginI.consumeLost()) {
				addFlag(8388608);
			}
			if (isTriggered(8388608)) {
				SoundManager.instance.playSound(SoundEffect.click);
				currentLevel = levelNumber;
				loadLevel();
				setScene(2);
			}
			break;
		// 胜利界面
		case 6:
			// Buttons work only in introPhase 1, after the entry tiles meet; they sit where
			// introPhase 1 draws them, near (100, 405) and (700, 405).
			switch (introPhase) {
			case 1:
				PluginRegistry.instance.pluginE.setArea(100, 405, 200, 122);
				PluginRegistry.instance.pluginE.track(touchPoints);
				if (PluginRegistry.instance.pluginE.consumeLost()) {
					addFlag(2097152);
				}
				if (isTriggered(2097152)) {
					SoundManager.instance.playSound(SoundEffect.click);
					fadeAlpha = 50;
					fadePhase = 0;
					// 打开退出确认
					SlotIndices.exitConfirm = 0;
					return;
				}
				PluginRegistry.instance.pluginC.setArea(695, 405, 200, 122);
				PluginRegistry.instance.pluginC.track(touchPoints);
				if (PluginRegistry.instance.pluginC.consumeLost()) {
					addFlag(1048576);
				}
				if (isTriggered(1048576)) {
					SoundManager.instance.playSound(SoundEffect.click);
					// Next level, worked through from level 4: levelNumber and storyId become 5,
					// progress is saved if 5 is not behind it, the board for 5 is loaded, and
					// animState 1 plays the exit tiles that open level select. Entering battle
					// later meets storyId 5 and shows the story first. After levels 3 and 7 the
					// new level is 4 or 8, which go straight to hint screen 5.
					fadeAlpha = 50;
					fadePhase = 0;
					levelNumber++;
					levelIndex++;
					// Same order as on the level-select screen: loadLevelPhotos clears the lists,
					// then loadLevel below refills them for the new levelNumber.
					loadLevelPhotos(levelNumber);
					// 进入下一个关卡
					storyId = levelNumber;
					// Progress only moves forward; replaying an earlier level never lowers it.
					if (levelNumber >= PlayerData.getProgress()) {
						PlayerData.setProgress(levelNumber);
						PlayerData.save();
					}
					// levelSelector is rebuilt so level select reflects the progress just saved.
					levelSelector = new LevelMap(PlayerData.getProgress());
					currentLevel = levelNumber;
					spawnCounter = 0;
					loadLevel();
					if (levelNumber != 4 && levelNumber != 8) {
						animState = 1;
					} else {
						setScene(5);
					}
				}
				break;
			}
			break;
		// 失败界面
		case 7:
			// Retry rebuilds the same level with loadLevel alone, since its images are already
			// loaded, and spawnCounter restarts so the first enemy wave waits a full period.
			PluginRegistry.instance.pluginE.setArea(82, 420, 165, 110);
			PluginRegistry.instance.pluginE.track(touchPoints);
			if (PluginRegistry.instance.pluginE.consumeLost()) {
				addFlag(1048576);
			}
			if (isTriggered(1048576)) {
				SoundManager.instance.playSound(SoundEffect.click);
				fadeAlpha = 50;
				fadePhase = 0;
				currentLevel = levelNumber;
				loadLevel();
				// 重玩本关
				spawnCounter = 0;
				setScene(4);
				return;
			}
			// The right button opens the exit dialog over the defeat screen.
			PluginRegistry.instance.pluginF.setArea(718, 420, 165, 110);
			PluginRegistry.instance.pluginF.track(touchPoints);
			if (PluginRegistry.instance.pluginF.consumeLost()) {
				addFlag(2097152);
			}
			if (isTriggered(2097152)) {
				SoundManager.instance.playSound(SoundEffect.click);
				fadeAlpha = 50;
				fadePhase = 0;
				// 打开退出确认
				SlotIndices.exitConfirm = 0;
			}
			break;
		// 通关界面
		case 8:
			PluginRegistry.instance.pluginD.setArea(400, 240, 800, 480);
			PluginRegistry.instance.pluginD.track(touchPoints);
			if (PluginRegistry.instance.pluginD.consumeLost()) {
				addFlag(2048);
			}
			if (isTriggered(2048)) {
				SoundManager.instance.playSound(SoundEffect.click);
				BFFAActivity.instance.returnToMenu();
			}
			break;
		// 暂停菜单及其子界面
		case 9:
			// pausePanel -1, or any value not listed, is the main pause menu; 1 is the sound
			// screen, 2 a screen with one back button, and 0 and 3 take no input.
			switch (SlotIndices.pausePanel) {
			case 0:
			case 3:
				break;
			case 1:
				PluginRegistry.instance.pluginA.setArea(130, 390, 157, 95);
				PluginRegistry.instance.pluginB.setArea(672, 390, 165, 111);
				PluginRegistry.instance.pluginA.track(touchPoints);
				PluginRegistry.instance.pluginB.track(touchPoints);
				if (PluginRegistry.instance.pluginA.consumeLost()) {
					addFlag(32768);
				}
				if (PluginRegistry.instance.pluginB.consumeLost()) {
					addFlag(65536);
				}
				// Both buttons close the sound screen by setting pausePanel back to -1, the main pause
				// menu.
				if (isTriggered(32768)) {
					// Turning sound on sets both ResourceIndex flags and restarts the sound system
					// and music before the click plays.
					ResourceIndex.firstFlag = true;
					ResourceIndex.secondFlag = true;
					SoundManager.instance.initialize();
					SoundManager.instance.startMusic();
					SoundManager.instance.playSound(SoundEffect.click);
					SlotIndices.pausePanel = -1;
					break;
				}
				if (isTriggered(65536)) {
					// Turning sound off clears both flags, stops music and sounds, then releases
					// the sound system.
					ResourceIndex.firstFlag = false;
					ResourceIndex.secondFlag = false;
					SoundManager.instance.stopMusic();
					SoundManager.instance.stopAllSounds();
					SoundManager.instance.release();
					SoundManager.instance.playSound(SoundEffect.click);
					SlotIndices.pausePanel = -1;
				}
				break;
			case 2:
				PluginRegistry.instance.pluginF.setArea(718, 420, 165, 110);
				PluginRegistry.instance.pluginF.track(touchPoints);
				if (PluginRegistry.instance.pluginF.consumeLost()) {
					addFlag(2097152);
				}
				if (isTriggered(2097152)) {
					SoundManager.instance.playSound(SoundEffect.click);
					SlotIndices.pausePanel = -1;
				}
				break;
			default:
				// Pause menu buttons are stacked 60 px apart at y 170, 230, 290 and 350: resume,
				// sound screen, pausePanel 2 screen, exit confirmation.
				PluginRegistry.instance.pluginG.setArea(400, 170, 200, 55);
				PluginRegistry.instance.pluginG.track(touchPoints);
				if (PluginRegistry.instance.pluginG.consumeLost()) {
					addFlag(1048576);
				}
				// 继续游戏
				if (isTriggered(1048576)) {
					SoundManager.instance.playSound(SoundEffect.click);
					setScene(4);
					break;
				}
				PluginRegistry.instance.pluginH.setArea(400, 230, 200, 55);
				PluginRegistry.instance.pluginH.track(touchPoints);
				if (PluginRegistry.instance.pluginH.consumeLost()) {
					addFlag(2097152);
				}
				if (isTriggered(2097152)) {
					SoundManager.instance.playSound(SoundEffect.click);
					SlotIndices.pausePanel = 1;
					break;
				}
				PluginRegistry.instance.pluginI.setArea(400, 290, 200, 55);
				PluginRegistry.instance.pluginI.track(touchPoints);
				if (PluginRegistry.instance.pluginI.consumeLost()) {
					addFlag(4194304);
				}
				if (isTriggered(4194304)) {
					SoundManager.instance.playSound(SoundEffect.click);
					SlotIndices.pausePanel = 2;
					break;
				}
				PluginRegistry.instance.pluginJ.setArea(400, 350, 200, 55);
				PluginRegistry.instance.pluginJ.track(touchPoints);
				if (PluginRegistry.instance.pluginJ.consumeLost()) {
					addFlag(8388608);
				}
				if (isTriggered(8388608)) {
					SoundManager.instance.playSound(SoundEffect.click);
					SlotIndices.exitConfirm = 0;
				}
				break;
			}
			break;
		// 商城界面
		case 10:
			// The shop's close button returns to battle; otherwise the first touch point goes to
			// handleTouch, which acts on the release.
			PluginRegistry.instance.pluginC.setArea(600, 102, 70, 50);
			PluginRegistry.instance.pluginC.track(touchPoints);
			if (PluginRegistry.instance.pluginC.consumeLost()) {
				setScene(4);
				return;
			} else {
				handleTouch((Point) touchPoints.get(0));
			}
			break;
		}
	}

	/**
	 * 每帧绘制逻辑
	 */
	@Override
	public final void onDraw(Canvas canvas, Paint paint) {
		// Each screen draws its full picture on each call, mostly from BitmapCache bitmaps by id,
		// and the exit dialog is then drawn over whichever screen is current. Several branches
		// also change state: the battle draw runs pending level loads, removes finished bullets
		// and resets the victory animation, and the victory, defeat and final screens advance
		// their animations and may change screen.
		switch (SlotIndices.levelScreen) {
		// 教学引导
		case 0:
			// The tutorial screen draws the board under its hint images, so the units stay visible
			// behind each step.
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(backgroundId), 400, 240, 0);
			for (Iterator iter = cards.iterator(); iter.hasNext();) {
				ActorSprite card = (ActorSprite) iter.next();
				card.draw(paint, canvas);
			}
			switch (stage) {
			case 0:
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(78), 400, 240, 0);
				break;
			case 1:
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(76), 182, 240, 0);
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(80), 315, 315, 0);
				break;
			case 3:
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(77), 400, 185, 0);
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(84), 400, 245, 0);
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(76), 168, 270, 0);
				// During stage 3 every friendly unit is set to display mode 0 on each frame;
				// onStart does not run on this screen, so that mode is what the battle screen
				// finds when stage 4 hands control back.
				for (Iterator iter = cards.iterator(); iter.hasNext();) {
					ActorSprite card = (ActorSprite) iter.next();
					if (card.getKind() == 0) {
						card.setDisplayMode(0);
					}
				}
				break;
			case 4:
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(77), 400, 185, 0);
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(84), 400, 245, 0);
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(76), 722, 267, 0);
				break;
			}
			break;
		// 开场说明
		case 1:
			// The intro layers three fixed images under the scrolling one, which is drawn inside
			// its clip window.
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(3), 400, 240, 0);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(88), 400, 240, 0);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(95), 400, 240, 0);
			this.drawScrollingBackground(paint, canvas, 96);
			break;
		// 选关界面
		case 2:
			levelSelector.draw(paint, canvas);
			ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(18), 780, 460, 1, 2, 8);
			ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(18), 20, 460, 0, 2, 7);
			break;
		// 剧情界面
		case 3:
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(3), 400, 240, 0);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(88), 400, 240, 0);
			// Only stories 5 and 9 have extra images; any other storyId shows the two base images.
			switch (storyId) {
			case 5:
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(97), 400, 240, 0);
				this.drawScrollingBackground(paint, canvas, 98);
				break;
			case 9:
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(99), 400, 240, 0);
				this.drawScrollingBackground(paint, canvas, 100);
				break;
			}
			break;
		// 游戏关卡
		case 4: {
			// Levels 5 and 9 open the story screen first. The story tap sets storyId to -1, which
			// keeps this redirect from firing again when the battle resumes.
			switch (storyId) {
			// The battle draw still runs to the end of this call after setScene(3), so one battle
			// frame is drawn before the story appears.
			case 5:
			case 9:
				setScene(3);
				break;
			}
			// Runs a pending load queued by setting currentLevel; with currentLevel at -1 it does
			// nothing.
			loadLevel();
			// 绘制背景
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(backgroundId), 400, 240, 0);
			// 合并子弹和单位的绘制列表，然后按 y 坐标排序
			this.drawList.clear();
			this.drawList.addAll(bullets);
			this.drawList.addAll(cards);
			// Sorting by y draws lower items after higher ones, so nearer sprites cover farther
			// ones.
			this.sortByY(this.drawList, 0, this.drawList.size() - 1);
			for (Iterator iter = this.drawList.iterator(); iter.hasNext();) {
				Object item = iter.next();
				if (!(item instanceof ActorSprite)) {
					AnimatedSprite sprite = (AnimatedSprite) item;
					sprite.draw(paint, canvas);
				} else {
					ActorSprite actor = (ActorSprite) item;
					actor.draw(paint, canvas);
					// Upgrade hint 1 plays a 5-frame shake 50 px above the unit. shakeCount is one
					// field for all units, so hints on several units at once share one countdown.
					switch (actor.getUpgradeHint()) {
					case 1:
						// 升级提示动画
						shaking = 1;
						int px = actor.getPosX();
						int py = actor.posY;
						if (Engine.now() - lastShakeTime >= 150) {
							lastShakeTime = Engine.now();
							shakeCount--;
						}
						// Going below 0 ends the hint: the count is held at 0, the unit's hint is
						// set to 0 below, and the count goes back to 5 for the next hint.
						if (shakeCount < 0) {
							shakeCount = 0;
							shaking = 0;
						}
						if (shaking == 1) {
							ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(75), px,
									py - 50, shakeCount, 5, 0);
						}
						actor.setUpgradeHint(shaking);
						if (actor.getUpgradeHint() == 0) {
							shakeCount = 5;
						}
						break;
					}
				}
			}
			// 处理已结束的子弹：播放爆炸动画后移除
			Iterator bulletIter = bullets.iterator();
			// Bullets named in this frame's merge, hit or clash markers play a burst before
			// removal; others are removed as soon as their count is 0. A marking lasts only until
			// the next onStart pass clears the markers, so a bullet no longer named falls to the
			// count check.
			while (bulletIter.hasNext()) {
				AnimatedSprite sprite = (AnimatedSprite) bulletIter.next();
				if (sprite == mergedBulletOther || sprite == mergedBullet
						|| sprite == hitBullet) {
					// getSelected 0 is set when a bullet reaches its target and 1 when it meets an
					// opposing bullet; the hit burst plays at the bullet's target position, the
					// clash burst at the bullet itself.
					switch (sprite.getSelected()) {
					case 0:
						switch (burstState) {
						case 0:
							int burstX = sprite.getTargetX();
							int burstY = sprite.getTargetY();
							if (Engine.now() - lastAnimTime >= 200) {
								lastAnimTime = Engine.now();
								animFrame++;
								// 7 frames at 200 ms each, so a hit burst lasts about 1.4 s before
								// burstState moves to 1 and the next frame removes the bullet.
								if (animFrame > 6) {
									animFrame = 0;
									animCycles++;
								}
							}
							ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(74), burstX,
									burstY, animFrame, 7, 0);
							if (animCycles > 0) {
								animCycles = 0;
								burstState = 1;
							}
							break;
						case 1:
							bulletIter.remove();
							burstState = 0;
							break;
						}
						break;
					case 1:
						switch (burstState) {
						case 0:
							int posX = sprite.getX();
							int posY = sprite.y;
							if (Engine.now() - lastShotTime >= 200) {
								lastShotTime = Engine.now();
								shotFrame++;
								// 8 frames at 200 ms each, about 1.6 s for a clash burst.
								if (shotFrame > 7) {
									shotFrame = 0;
									shotCycles++;
								}
							}
							ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(62), posX,
									posY, shotFrame, 8, 0);
							if (shotCycles > 0) {
								shotCycles = 0;
								burstState = 1;
							}
							break;
						case 1:
							bulletIter.remove();
							burstState = 0;
							break;
						}
						break;
					// Any other selection value is removed at once, without a burst.
					default:
						bulletIter.remove();
						break;
					}
				} else {
					// 兵力为 0 的子弹直接移除
					if (sprite.getCount() == 0) {
						bulletIter.remove();
					}
				}
			}
			// 顶部状态栏
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(46), 400, 25, 0);
			// Friendly energy, the summed countB, is drawn at x 705 and friendly strength, the
			// summed countA, at x 140; both sums come from onStart.
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(45), 40, 21, 0);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(44), 610, 21, 0);
			ImageDrawer.drawNumber(canvas, paint,
					BitmapCache.getBitmap(47), defenderEnergySum, 705,
					21, 0);
			ImageDrawer.drawNumber(canvas, paint,
					BitmapCache.getBitmap(47), defenderHealthSum, 140,
					21, 0);
			ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(49), 400, 21, 0, 2, 0);
			// 商城按钮
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(112), 43, 438, 0);
			// The label is drawn over the shop button whose touch area onUpdate sets at (43, 438).
			Engine.textBox.draw(canvas, paint, "商城", 76, 424, 65, 65, LayoutData.goldColor,
					LayoutData.lightGoldColor, 1);
			// 教学关提示
			if (levelNumber == 0) {
				// In the tutorial, an enabled right or left upgrade button on a friendly unit
				// draws two hint bitmaps, with the pointer at x 156 for the right button and x 75
				// for the left.
				for (Iterator iter = cards.iterator(); iter.hasNext();) {
					ActorSprite card = (ActorSprite) iter.next();
					if (card.getKind() == 0) {
						if (card.isRightActive()) {
							ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(76), 156,
									127, 0);
							ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(87), 400,
									240, 0);
						}
						if (card.isLeftActive()) {
							ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(76), 75,
									127, 0);
							ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(87), 400,
									240, 0);
						}
					}
				}
				switch (stage) {
				case 2:
					for (Iterator iter = cards.iterator(); iter.hasNext();) {
						ActorSprite card = (ActorSprite) iter.next();
						if (card.getKind() == 0) {
							if (card.isRightActive()) {
								ImageDrawer.drawImage(canvas, paint,
										BitmapCache.getBitmap(76), 156, 127, 0);
								ImageDrawer.drawImage(canvas, paint,
										BitmapCache.getBitmap(87), 400, 240, 0);
							}
							if (card.isLeftActive()) {
								ImageDrawer.drawImage(canvas, paint,
										BitmapCache.getBitmap(76), 75, 127, 0);
								ImageDrawer.drawImage(canvas, paint,
										BitmapCache.getBitmap(87), 400, 240, 0);
							}
						}
					}
					for (Iterator iter = bullets.iterator(); iter.hasNext();) {
						AnimatedSprite bullet = (AnimatedSprite) iter.next();
						// In stage 2, any enemy bullet (type 1) at x 500 or less sends the
						// tutorial to stage 3 on its own screen, which stops onStart and so holds
						// the battle still.
						if (bullet.getType() == 1 && bullet.getX() <= 500) {
							stage = 3;
							setScene(0);
						}
					}
					break;
				case 4:
					for (Iterator iter = bullets.iterator(); iter.hasNext();) {
						AnimatedSprite bullet = (AnimatedSprite) iter.next();
						// In stage 4, a friendly bullet between x 350 and 450 shows bitmap 85 at
						// (400, 340).
						if (bullet.getType() == 0
								&& bullet.getX() >= 350
								&& bullet.getX() <= 450) {
							ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(85),
									400, 340, 0);
						}
					}
					break;
				}
			}
			// 重置动画位置
			splashX1 = 0;
			// Every battle frame resets the victory tiles, introPhase and scroll position, so the
			// next victory or final screen starts its animation from the start values.
			splashY1 = 240;
			splashX2 = 400;
			splashY2 = 0;
			splashX3 = 800;
			splashY3 = 240;
			splashX4 = 400;
			splashY4 = 480;
			splashX5 = 400;
			splashY5 = 240;
			splashX6 = 400;
			splashY6 = 240;
			splashX7 = 400;
			splashY7 = 240;
			splashX8 = 400;
			splashY8 = 240;
			introPhase = 0;
			scrollX = 400;
			scrollY = 480;
			break;
		}
		// 关卡提示界面
		case 5:
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(backgroundId), 400, 240, 0);
			for (Iterator iter = cards.iterator(); iter.hasNext();) {
				ActorSprite card = (ActorSprite) iter.next();
				card.draw(paint, canvas);
			}
			// The hint screen draws extra images only for levels 4 and 8, the two levels a victory
			// sends here.
			if (levelNumber == 4) {
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(83), 400, 240, 0);
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(76), 400, 425, 0);
				break;
			}
			if (levelNumber == 8) {
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(86), 400, 240, 0);
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(76), 462, 380, 0);
			}
			break;
		// 胜利界面
		case 6:
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(backgroundId), 400, 240, 0);
			for (Iterator iter = cards.iterator(); iter.hasNext();) {
				ActorSprite card = (ActorSprite) iter.next();
				card.draw(paint, canvas);
			}
			// 顶部状态栏
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(46), 400, 25, 0);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(45), 40, 21, 0);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(44), 610, 21, 0);
			ImageDrawer.drawNumber(canvas, paint,
					BitmapCache.getBitmap(47), defenderEnergySum, 705,
					21, 0);
			ImageDrawer.drawNumber(canvas, paint,
					BitmapCache.getBitmap(47), defenderHealthSum, 140,
					21, 0);
			ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(49), 400, 21, 0, 2, 0);
			ShareController.drawOverlay(canvas, paint);
			switch (animState) {
			case 0:
				// Victory entry: every 20 ms the four tiles move inward; introPhase turns to 1
				// once splashY4 reaches 240, after which the centre tile loops and the two buttons
				// appear.
				if (Engine.now() - lastIntroTime >= 20) {
					lastIntroTime = Engine.now();
					splashX1 += 40;
					splashY2 += 24;
					splashX3 -= 40;
					splashY4 -= 24;
				}
				switch (introPhase) {
				case 0:
					ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(57), splashX1,
							splashY1, 0, 8, 0);
					ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(57), splashX3,
							splashY3, 1, 8, 0);
					ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(57), splashX2,
							splashY2, 2, 8, 0);
					ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(57), splashX4,
							splashY4, 3, 8, 0);
					if (splashY4 <= 240) {
						introPhase = 1;
					}
					break;
				case 1:
					if (Engine.now() - lastIntroFrameTime >= 100) {
						lastIntroFrameTime = Engine.now();
						introFrame++;
						if (introFrame > 7) {
							introFrame = 0;
						}
					}
					ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(57), 400, 240,
							introFrame, 8, 0);
					ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(58), 700, 405,
							0);
					ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(18), 100, 405,
							1, 2, 0);
					break;
				}
				break;
			case 1:
				if (Engine.now() - lastIntroTime >= 20) {
					lastIntroTime = Engine.now();
					splashX5 -= 40;
					splashY6 -= 24;
					splashX7 += 40;
					splashY8 += 24;
				}
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(57), splashX5, splashY5,
						0, 8, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(57), splashX6, splashY6,
						1, 8, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(57), splashX7, splashY7,
						2, 8, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(57), splashX8, splashY8,
						3, 8, 0);
				// When the exit tiles leave, animState goes back to 0 so the next victory plays
				// the entry again.
				if (splashX5 < 0) {
					animState = 0;
					setScene(2);
				}
				break;
			}
			break;
		// 失败界面
		case 7:
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(backgroundId), 400, 240, 0);
			for (Iterator iter = cards.iterator(); iter.hasNext();) {
				ActorSprite card = (ActorSprite) iter.next();
				card.draw(paint, canvas);
			}
			// 顶部状态栏
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(46), 400, 25, 0);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(45), 40, 21, 0);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(44), 610, 21, 0);
			ImageDrawer.drawNumber(canvas, paint,
					BitmapCache.getBitmap(47), defenderEnergySum, 705,
					21, 0);
			ImageDrawer.drawNumber(canvas, paint,
					BitmapCache.getBitmap(47), defenderHealthSum, 140,
					21, 0);
			ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(49), 400, 21, 0, 2, 0);
			// Defeat first fades in a black overlay, then shows a 3-frame result animation and the
			// two buttons.
			switch (fadePhase) {
			case 0:
				// 黑色遮罩淡入
				if (Engine.now() - lastFadeTime >= 50) {
					lastFadeTime = Engine.now();
					fadeAlpha += 10;
				}
				if (fadeAlpha >= 250) {
					fadeAlpha = 250;
				}
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLACK);
				paint.setAlpha(fadeAlpha);
				canvas.drawRect(0.0f, 0.0f, 800.0f, 480.0f, paint);
				if (fadeAlpha >= 200) {
					fadePhase = 1;
				}
				break;
			case 1:
				ShareController.drawOverlay(canvas, paint);
				if (Engine.now() - lastFrameTime >= 300) {
					lastFrameTime = Engine.now();
					frameIndex++;
				}
				// frameIndex stops at 2, so the result animation plays once and holds its last
				// frame.
				if (frameIndex > 2) {
					frameIndex = 2;
				}
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(59), 400, 240, frameIndex,
						3, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(60), 20, 420, 0, 2, 3);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(60), 780, 420, 1, 2, 4);
				break;
			}
			break;
		// 通关界面
		case 8:
			if (Engine.now() - lastFrameTime >= 400) {
				lastFrameTime = Engine.now();
				frameIndex2++;
				if (frameIndex2 > 2) {
					frameIndex2 = 0;
				}
			}
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(backgroundId), 400, 240, 0);
			for (Iterator iter = cards.iterator(); iter.hasNext();) {
				ActorSprite card = (ActorSprite) iter.next();
				card.draw(paint, canvas);
			}
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(46), 400, 25, 0);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(45), 220, 25, 0);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(45), 40, 21, 0);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(44), 610, 21, 0);
			ImageDrawer.drawNumber(canvas, paint,
					BitmapCache.getBitmap(47), defenderEnergySum, 705,
					21, 0);
			ImageDrawer.drawNumber(canvas, paint,
					BitmapCache.getBitmap(47), defenderHealthSum, 140,
					21, 0);
			ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(49), 400, 21, 0, 2, 0);
			ShareController.drawOverlay(canvas, paint);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(88), 400, 240, 0);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(101), 400, 240, 0);
			this.drawScrollingBackground(paint, canvas, 102);
			// scrollY starts at 480 from the last battle frame and drops 1 px per 50 ms, so
			// reaching 50 takes 430 steps, about 21.5 s, unless a tap leaves first. The wrap point
			// is always below 50, so this check is met before any wrap.
			if (scrollY <= 50) {
				BFFAActivity.instance.returnToMenu();
			}
			break;
		// 暂停菜单及其子界面
		case 9:
			switch (SlotIndices.pausePanel) {
			case 0:
			case 3:
				break;
			case 1:
				ShareController.drawHelpScreen(paint, canvas);
				break;
			case 2:
				ShareController.drawResultScreen(paint, canvas, 0);
				break;
			default:
				// The main pause menu redraws the battle background and status bar with the
				// numbers moved to x 530 and 330; the units themselves are not drawn.
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(backgroundId), 400, 240, 0);
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(46), 400, 25, 0);
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(45), 220, 25, 0);
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(44), 435, 25, 0);
				ImageDrawer.drawNumber(canvas, paint,
						BitmapCache.getBitmap(47), defenderEnergySum, 530,
						25, 0);
				ImageDrawer.drawNumber(canvas, paint,
						BitmapCache.getBitmap(47), defenderHealthSum, 330,
						25, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(49), 765, 33, 0, 2, 0);
				ShareController.drawOverlay(canvas, paint);
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(55), 400, 240, 0);
				ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(56), 400, 260, 0);
				break;
			}
			break;
		// 商城界面
		case 10:
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(backgroundId), 400, 240, 0);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(113), 400, 240, 0);
			// The tip text follows the selected option, so purchaseTips needs an entry for each
			// index from 0 to 2.
			Engine.textBox.draw(canvas, paint, TextStrings.purchaseTips[selectedIndex], 227,
					106 + 153, 350, 80, LayoutData.paddingValues,
					LayoutData.highlightColor, 1);

			// The cursor is drawn 2 px up, and 2 px left except for option 2.
			if (selectedIndex == 2) {
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(114),
						optionRects[selectedIndex][0],
						optionRects[selectedIndex][1] - 2, pointerFrame, 2, 0);
			} else {
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(114),
						optionRects[selectedIndex][0] - 2,
						optionRects[selectedIndex][1] - 2, pointerFrame, 2, 0);
			}
			if (pointerTick++ > 15) {
				pointerFrame++;
				if (pointerFrame > 1) {
					pointerFrame = 0;
				}
				pointerTick = 0;
			}
			break;
		}
		// 退出确认浮层
		switch (SlotIndices.exitConfirm) {
		// Drawn last so the dialog covers every screen; its two frames line up with the touch
		// areas in onUpdate.
		case 0:
			ShareController.drawOverlay(canvas, paint);
			ShareController.drawTitle(paint, canvas);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(4), 400, 200, 0);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(8), 400, 200, 0);
			ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(9), 120, 405, 0, 2, 0);
			ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(9), 690, 405, 1, 2, 0);
			break;
		}
	}

	/**
	 * 每帧的战斗逻辑：出兵、碰撞、升级与胜负判定
	 */
	@Override
	public final void onStart() {
		// Nothing moves while the exit dialog is open or on any screen but battle. In battle one
		// call does, in order: read the chosen source and target, file units by kind, fire a
		// pending send, resolve bullet collisions, run the enemy wave timer, total both sides, set
		// friendly upgrade buttons and buy enemy upgrades, fix ownership from count signs, run
		// charged shots, and check for victory or defeat.
		switch (SlotIndices.exitConfirm) {
		case 0:
			break;
		default:
			switch (SlotIndices.levelScreen) {
			case 4: {
				// 记录拖拽的起点（己方单位）与终点
				pressed = false;
				// A friendly unit in mode 0 with at least 2 fills slot 0, and any unit in mode 1
				// fills slot 1 of touchSlots, each as a new TouchRecord holding its position.
				// touchSlots must already hold two entries, which startLevel adds. If several
				// units qualify, the last one in cards wins.
				for (Iterator iterCard = cards.iterator(); iterCard.hasNext();) {
					ActorSprite card = (ActorSprite) iterCard.next();
					if (card.getDisplayMode() == 0 && card.getKind() == 0
							&& card.getCountA() / 2 > 0) {
						pressed = true;
						dragFromX = card.getPosX();
						dragFromY = card.posY;
						touchSlots.set(0, null);
						pendingTouch = new TouchRecord(dragFromX, dragFromY, 0);
						touchSlots.set(0, pendingTouch);
					}
					if (card.getDisplayMode() == 1) {
						dragToX = card.getPosX();
						dragToY = card.posY;
						pendingTouch = new TouchRecord(dragToX, dragToY, 1);
						touchSlots.set(1, pendingTouch);
					}
				}
				// 按归属把单位分到各列表
				for (Iterator iterCard = cards.iterator(); iterCard.hasNext();) {
					ActorSprite card = (ActorSprite) iterCard.next();
					// Adds each unit to the list for its kind unless it is already there by
					// reference. Nothing is removed here; units leave a list only where their kind
					// changes, and those removals match by position.
					found = false;
					switch (card.getKind()) {
					case 0:
						if (defenders.size() > 0) {
							for (Iterator iterOther = defenders.iterator(); iterOther
									.hasNext();) {
								ActorSprite defender = (ActorSprite) iterOther
										.next();
								if (card == defender) {
									found = true;
									break;
								}
							}
							if (!found) {
								defenders.add(card);
							}
							break;
						}
						defenders.add(card);
						break;
					case 1:
						if (neutrals.size() > 0) {
							for (Iterator iterOther = neutrals.iterator(); iterOther
									.hasNext();) {
								ActorSprite neutral = (ActorSprite) iterOther
										.next();
								if (card == neutral) {
									found = true;
									break;
								}
							}
							if (!found) {
								neutrals.add(card);
							}
							break;
						}
						neutrals.add(card);
						break;
					case 2:
						if (attackers.size() > 0) {
							if (card.getVariant() == 2 && card.getVariant() == 3) {
								break;
							}
							for (Iterator iterOther = attackers.iterator(); iterOther
									.hasNext();) {
								ActorSprite attacker = (ActorSprite) iterOther
										.next();
								if (card == attacker) {
									found = true;
									break;
								}
							}
							if (!found) {
								attackers.add(card);
							}
							break;
						}
						if (card.getVariant() == 2 && card.getVariant() == 3) {
							break;
						}
						attackers.add(card);
						break;
					}
				}
				// 起点与终点都已选好：发射子弹
				if (touchSlots.get(1) != null && touchSlots.get(0) != null) {
					// Only slot 1 is cleared, so the source stays selected and another target tap
					// sends again from the same unit.
					TouchRecord downTouchRecord = (TouchRecord) touchSlots.get(0);
					TouchRecord upTouchRecord = (TouchRecord) touchSlots.get(1);
					dragFromX = downTouchRecord.getX();
					dragFromY = downTouchRecord.getY();
					dragToX = upTouchRecord.getX();
					dragToY = upTouchRecord.getY();
					touchSlots.set(1, null);
					// 起点单位派出一半兵力，终点取消选中
					for (Iterator iterCard = cards.iterator(); iterCard
							.hasNext();) {
						ActorSprite card = (ActorSprite) iterCard.next();
						// Worked through: a source at 41 keeps 20 and the bullet carries 20, since
						// integer halving drops the odd one. The target's mode goes back to -1 so
						// it is not read as a target again.
						if (dragFromX == card.getPosX()
								&& dragFromY == card.posY
								&& card.getDisplayMode() == 0) {
							tmpValue = card.getCountA() / 2;
							card.setCountA(tmpValue);
						}
						if (dragToX == card.getPosX() && dragToY == card.posY
								&& card.getDisplayMode() == 1) {
							card.setDisplayMode(-1);
						}
					}
					// Friendly bullets are type 0 with a positive count; enemy bullets are type 1
					// and carry the negative counts of enemy units.
					currentBullet = new AnimatedSprite(dragFromX,
							dragFromY, dragToX, dragToY, 0, tmpValue);
					// 己方变体 3 单位加快子弹速度
					for (Iterator iterCard = defenders.iterator(); iterCard
							.hasNext();) {
						ActorSprite card = (ActorSprite) iterCard.next();
						// Only the first friendly variant 3 unit counts; its maxCount is added to
						// the bullet's speed bonus.
						if (card.getVariant() == 3) {
							int bonus = card.getMaxCount();
							currentBullet.setSpeedBonus(bonus
									+ currentBullet.getSpeedBonus());
							break;
						}
					}
					bullets.add(currentBullet);
				}
				// 子弹碰撞检测
				if (this.bullets != null) {
					// The three markers are cleared before each pass so onDraw sees only this
					// frame's events.
					mergedBullet = null;
					mergedBulletOther = null;
					hitBullet = null;
					for (Iterator iterBullet = bullets.iterator(); iterBullet
							.hasNext();) {
						AnimatedSprite bullet = (AnimatedSprite) iterBullet
								.next();
						bulletClash = false;
						hitFlag = false;
						closeFlag = false;
						// Friendly bullet: it clashes with enemy bullets, merges with friendly
						// bullets aimed at the same spot, and acts on its target unit.
						if (bullet.getType() == 0) {
							// 己方子弹
							for (Iterator iterTarget = bullets.iterator(); iterTarget
									.hasNext();) {
								AnimatedSprite target = (AnimatedSprite) iterTarget
										.next();
								if (target.getType() == 1) {
									bulletClash = Collision.intersects(
											bullet.getX() - BitmapCache.getBitmap(42).getWidth() / 2,
											bullet.y - 20,
											BitmapCache.getBitmap(42).getWidth(),
											BitmapCache.getBitmap(42).getHeight() / 2,
											target.getX() - BitmapCache.getBitmap(43).getWidth() / 2,
											target.y - 20,
											BitmapCache.getBitmap(43).getWidth(),
											BitmapCache.getBitmap(43).getHeight() / 2);
									if (bulletClash) {
										bulletClash = false;
										// 与敌方子弹相撞，兵力相互抵消
										if (bullet.getSelected() != 1) {
											bullet.setSelected(1);
											SoundManager.instance
													.playSound(SoundEffect.clash);
										}
										// Counts add because enemy counts are negative, and the
										// sign of the sum picks the survivor. A friendly 20
										// meeting an enemy -11 goes on with 9 while the enemy
										// drops to 0 and bursts; 10 against -25 leaves the enemy
										// at -15; 11 against -11 empties and marks both.
										tmpValue = bullet.getCount()
												+ target.getCount();
										if (tmpValue > 0) {
											bullet.setCount(tmpValue);
											mergedBulletOther = target;
											target.setCount(0);
										} else if (tmpValue < 0) {
											target.setCount(tmpValue);
											mergedBullet = bullet;
											bullet.setCount(0);
										} else {
											bullet.setCount(tmpValue);
											target.setCount(tmpValue);
											mergedBulletOther = target;
											mergedBullet = bullet;
											target.setCount(0);
											bullet.setCount(0);
										}
									}
									continue;
								}
								// The friendly merge test uses boxes 50 px above the bullets and
								// half the bitmap height. A bullet absorbed into another is set to
								// 0 and marked, and the draw then removes it.
								if (bullet != target) {
									closeFlag = Collision.intersects(
											bullet.getX() - BitmapCache.getBitmap(42).getWidth() / 2,
											bullet.y - 50,
											BitmapCache.getBitmap(42).getWidth(),
											BitmapCache.getBitmap(42).getHeight() / 2,
											target.getX() - BitmapCache.getBitmap(42).getWidth() / 2,
											target.y - 50,
											BitmapCache.getBitmap(42).getWidth(),
											BitmapCache.getBitmap(42).getHeight() / 2);
									// 同一目标的相邻子弹合并
									if (closeFlag
											&& bullet.getTargetX() == target.getTargetX()
											&& bullet.getTargetY() == target.getTargetY()) {
										target.setCount(target.getCount()
												+ bullet.getCount());
										bullet.setCount(0);
										mergedBullet = bullet;
									}
								}
							}
							for (Iterator iterCard = cards.iterator(); iterCard
									.hasNext();) {
								ActorSprite card = (ActorSprite) iterCard
										.next();
								// 只检查子弹的目标单位
								if (bullet.getTargetX() == card.getPosX()
										&& bullet.getTargetY() == card.posY) {
									// A bullet acts only on the card standing exactly at its
									// target position, so it passes over other units. The hit box
									// size depends on the target's variant, each taken from a
									// different bitmap's size.
									switch (card.getVariant()) {
									case 0:
										hitFlag = Collision.intersects(
												bullet.getX() - BitmapCache.getBitmap(42).getWidth() / 2,
												bullet.y - BitmapCache.getBitmap(42).getHeight() / 4,
												BitmapCache.getBitmap(42).getWidth(),
												BitmapCache.getBitmap(42).getHeight() / 4,
												card.getPosX() - BitmapCache.getBitmap(32).getWidth() / 3,
												card.posY - BitmapCache.getBitmap(32).getHeight() / 3,
												BitmapCache.getBitmap(32).getWidth() / 3,
												BitmapCache.getBitmap(32).getHeight() / 3);
										break;
									case 1:
										hitFlag = Collision.intersects(
												bullet.getX() - BitmapCache.getBitmap(42).getWidth() / 2,
												bullet.y - BitmapCache.getBitmap(42).getHeight() / 4,
												BitmapCache.getBitmap(42).getWidth(),
												BitmapCache.getBitmap(42).getHeight() / 4,
												card.getPosX() - BitmapCache.getBitmap(35).getWidth() / 3,
												card.posY - BitmapCache.getBitmap(35).getHeight() / 3,
												BitmapCache.getBitmap(35).getWidth() / 3,
												BitmapCache.getBitmap(35).getHeight() / 3);
										break;
									case 2:
										hitFlag = Collision.intersects(
												bullet.getX() - BitmapCache.getBitmap(42).getWidth() / 2,
												bullet.y - 50,
												BitmapCache.getBitmap(42).getWidth(),
												BitmapCache.getBitmap(42).getHeight() / 2,
												card.getPosX() - BitmapCache.getBitmap(41).getWidth() / 3,
												card.posY - BitmapCache.getBitmap(41).getHeight() / 3,
												BitmapCache.getBitmap(41).getWidth() / 3,
												BitmapCache.getBitmap(41).getHeight() / 3);
										break;
									case 3:
										hitFlag = Collision.intersects(
												bullet.getX() - BitmapCache.getBitmap(42).getWidth() / 2,
												bullet.y - BitmapCache.getBitmap(42).getHeight() / 4,
												BitmapCache.getBitmap(42).getWidth(),
												BitmapCache.getBitmap(42).getHeight() / 4,
												card.getPosX() - BitmapCache.getBitmap(38).getWidth() / 3,
												card.posY - BitmapCache.getBitmap(38).getHeight() / 3,
												BitmapCache.getBitmap(38).getWidth() / 3,
												BitmapCache.getBitmap(38).getHeight() / 3);
										break;
									}
									if (hitFlag) {
										hitBullet = bullet;
										switch (card.getKind()) {
										case 0: {
											// 增援己方单位
											int sum = card.getCountA() + bullet.getCount();
											// Reinforcing a friendly unit adds the whole count;
											// the sound plays only when the count actually
											// changes, so an empty bullet is silent.
											if (sum != card.getCountA()) {
												card.setCountA(sum);
												SoundManager.instance.playSound(SoundEffect.reinforce);
											}
											bullet.setCount(0);
											break;
										}
										case 1:
											if (bullet.getSelected() != 0) {
												bullet.setSelected(0);
												switch (card.getVariant()) {
												case 0:
												case 1:
													SoundManager.instance.playSound(SoundEffect.hit);
													break;
												case 2:
													SoundManager.instance.playSound(SoundEffect.hitType2);
													break;
												case 3:
													SoundManager.instance.playSound(SoundEffect.hitType3);
													break;
												}
											}
											// Capture needs strictly more than the neutral's
											// count. A bullet of 20 on a neutral at 10 makes it
											// friendly with 10; a bullet of 8 leaves it neutral at
											// 2; a bullet of 10 leaves it neutral at 0.
											if (bullet.getCount() > card.getCountA()) {
												// 兵力超过中立单位：占领
												card.setKind(0);
												int remain = bullet.getCount() - card.getCountA();
												if (remain < 0) {
													remain = -remain;
												}
												card.setCountA(remain);
												bullet.setCount(0);
												int tx = card.getPosX();
												int ty = card.posY;
												for (Iterator iterCard2 = neutrals.iterator(); iterCard2.hasNext();) {
													ActorSprite card2 = (ActorSprite) iterCard2.next();
													if (card2.getPosX() == tx && card2.posY == ty) {
														iterCard2.remove();
													}
												}
												break;
											}
											card.setCountA(card.getCountA()
													- bullet.getCount());
											bullet.setCount(0);
											break;
										case 2:
											if (bullet.getSelected() != 0) {
												bullet.setSelected(0);
												switch (card.getVariant()) {
												case 0:
												case 1:
													SoundManager.instance.playSound(SoundEffect.hit);
													break;
												case 2:
													SoundManager.instance.playSound(SoundEffect.hitType2);
													break;
												case 3:
													SoundManager.instance.playSound(SoundEffect.hitType3);
													break;
												}
											}
											// Hitting an enemy adds the positive count to its
											// negative one: -20 hit by 25 gives 5 and the unit
											// turns friendly at once, while a result of exactly 0
											// is turned friendly by the ownership pass later in
											// this call.
											card.setCountA(card.getCountA()
													+ bullet.getCount());
											bullet.setCount(0);
											// 敌方单位兵力转正：归为己方
											if (card.getCountA() > 0) {
												card.setKind(0);
												int tx = card.getPosX();
												int ty = card.posY;
												for (Iterator iterCard2 = attackers
														.iterator(); iterCard2
														.hasNext();) {
													ActorSprite card2 = (ActorSprite) iterCard2
															.next();
													if (tx == card2.getPosX()
															&& ty == card2.posY) {
														iterCard2.remove();
													}
												}
											}
											break;
										}
									}
								}
							}
						} else {
							// 敌方子弹
							for (Iterator iterTarget = bullets.iterator(); iterTarget
									.hasNext();) {
								// Enemy bullet: it merges with enemy bullets aimed at the same
								// spot, using full-height boxes where the friendly test uses half,
								// and only flags clashes with friendly bullets, since the friendly
								// bullet's pass settles the counts.
								AnimatedSprite target = (AnimatedSprite) iterTarget
										.next();
								if (target.getType() == 1) {
									if (bullet != target) {
										closeFlag = Collision.intersects(
												bullet.getX() - BitmapCache.getBitmap(42).getWidth() / 2,
												bullet.y - 50,
												BitmapCache.getBitmap(42).getWidth(),
												BitmapCache.getBitmap(42).getHeight(),
												target.getX() - BitmapCache.getBitmap(42).getWidth() / 2,
												target.y - 50,
												BitmapCache.getBitmap(42).getWidth(),
												BitmapCache.getBitmap(42).getHeight());
										// 同一目标的相邻子弹合并
										if (closeFlag
												&& bullet.getTargetX() == target.getTargetX()
												&& bullet.getTargetY() == target.getTargetY()) {
											target.setCount(target.getCount()
													+ bullet.getCount());
											bullet.setCount(0);
											mergedBullet = bullet;
										}
									}
									continue;
								}
								bulletClash = Collision.intersects(
										bullet.getX() - BitmapCache.getBitmap(42).getWidth() / 2,
										bullet.y - 20,
										BitmapCache.getBitmap(42).getWidth(),
										BitmapCache.getBitmap(42).getHeight() / 2,
										target.getX() - BitmapCache.getBitmap(43).getWidth() / 2,
										target.y - 20,
										BitmapCache.getBitmap(43).getWidth(),
										BitmapCache.getBitmap(43).getHeight() / 2);
								if (bulletClash && bullet.getSelected() != 1) {
									bullet.setSelected(1);
									SoundManager.instance
											.playSound(SoundEffect.clash);
								}
							}
							for (Iterator iterCard = cards.iterator(); iterCard
									.hasNext();) {
								ActorSprite card = (ActorSprite) iterCard
										.next();
								// 只检查子弹的目标单位
								if (bullet.getTargetX() == card.getPosX()
										&& bullet.getTargetY() == card.posY) {
									switch (card.getVariant()) {
									case 0:
										hitFlag = Collision.intersects(
												bullet.getX() - BitmapCache.getBitmap(42).getWidth() / 2,
												bullet.y - BitmapCache.getBitmap(42).getHeight() / 4,
												BitmapCache.getBitmap(42).getWidth(),
												BitmapCache.getBitmap(42).getHeight() / 4,
												card.getPosX() - BitmapCache.getBitmap(32).getWidth() / 3,
												card.posY - BitmapCache.getBitmap(32).getHeight() / 3,
												BitmapCache.getBitmap(32).getWidth() / 2,
												BitmapCache.getBitmap(32).getHeight() / 2);
										break;
									case 1:
										hitFlag = Collision.intersects(
												bullet.getX() - BitmapCache.getBitmap(42).getWidth() / 2,
												bullet.y - 50,
												BitmapCache.getBitmap(42).getWidth(),
												BitmapCache.getBitmap(42).getHeight(),
												card.getPosX() - BitmapCache.getBitmap(35).getWidth() / 2,
												card.posY - BitmapCache.getBitmap(35).getHeight() / 2,
												BitmapCache.getBitmap(35).getWidth() / 2,
												BitmapCache.getBitmap(35).getHeight() / 2);
										break;
									case 2:
										hitFlag = Collision.intersects(
												bullet.getX() - BitmapCache.getBitmap(42).getWidth() / 2,
												bullet.y - 50,
												BitmapCache.getBitmap(42).getWidth(),
												BitmapCache.getBitmap(42).getHeight() / 2,
												card.getPosX() - BitmapCache.getBitmap(41).getWidth() / 3,
												card.posY - BitmapCache.getBitmap(41).getHeight() / 3,
												BitmapCache.getBitmap(41).getWidth() / 3,
												BitmapCache.getBitmap(41).getHeight() / 3);
										break;
									case 3:
										hitFlag = Collision.intersects(
												bullet.getX() - BitmapCache.getBitmap(42).getWidth() / 3,
												bullet.y - BitmapCache.getBitmap(42).getHeight() / 4,
												BitmapCache.getBitmap(42).getWidth(),
												BitmapCache.getBitmap(42).getHeight() / 4,
												card.getPosX() - BitmapCache.getBitmap(38).getWidth() / 3,
												card.posY - BitmapCache.getBitmap(38).getHeight() / 3,
												BitmapCache.getBitmap(38).getWidth() / 3,
												BitmapCache.getBitmap(38).getHeight() / 3);
										break;
									}
									if (hitFlag) {
										hitBullet = bullet;
										switch (card.getKind()) {
										// Enemy counts are negative, so adding lowers a friendly
										// unit, and below 0 it becomes enemy. A friendly 10 hit by
										// -11 ends at -1 and turns; hit by -10 it stays friendly
										// at 0.
										case 0:
											card.setCountA(card.getCountA()
													+ bullet.getCount());
											bullet.setCount(0);
											// 己方单位兵力为负：归为敌方
											if (card.getCountA() < 0) {
												card.setKind(2);
												int tx = card.getPosX();
												int ty = card.posY;
												for (Iterator iterCard2 = defenders.iterator(); iterCard2.hasNext();) {
													ActorSprite card2 = (ActorSprite) iterCard2.next();
													if (tx == card2.getPosX()
															&& ty == card2.posY) {
														iterCard2.remove();
													}
												}
											}
											break;
										// A neutral hit by an enemy bullet loses the same amount
										// and turns enemy once negative; at exactly 0 it stays
										// neutral.
										case 1:
											card.setCountA(card.getCountA()
													+ bullet.getCount());
											bullet.setCount(0);
											// 中立单位兵力为负：归为敌方
											if (card.getCountA() < 0) {
												card.setKind(2);
												int tx = card.getPosX();
												int ty = card.posY;
												for (Iterator iterCard2 = neutrals.iterator(); iterCard2.hasNext();) {
													ActorSprite card2 = (ActorSprite) iterCard2.next();
													if (tx == card2.getPosX() && ty == card2.posY) {
														iterCard2.remove();
													}
												}
											}
											break;
										case 2:
											// 增援敌方单位
											card.setCountA(card.getCountA()
													+ bullet.getCount());
											bullet.setCount(0);
											break;
										}
									}
								}
							}
						}
					}
				}
				// Wave timer: one tick per 500 ms, and the count goes back to 0 when a wave goes
				// out.
				if (Engine.now() - lastSpawnTime > 500) {
					lastSpawnTime = Engine.now();
					spawnCounter++;
				}
				// 敌方定时出兵
				if (spawnCounter >= spawnInterval) {
					spawnCounter = 0;
					// A wave makes one more attempt than Engine.randomInt(attackers.size())
					// returns, each attempt picking an attacker at random, so the same unit can be
					// picked twice. Variants 2 and 3 never send from here.
					int spawnAttempts = Engine.randomInt(attackers.size()) + 1;
					if (neutrals.size() > 0) {
						// 优先攻击中立单位
						for (int i = 0; i < spawnAttempts; i++) {
							pickedAttacker = (ActorSprite) attackers
									.get(Engine.randomInt(attackers.size()));
							if (pickedAttacker.getVariant() != 2
									&& pickedAttacker.getVariant() != 3) {
								int posX = pickedAttacker.getPosX();
								int posY = pickedAttacker.posY;
								// An enemy sends half its count minus one and keeps the same
								// amount: -20 gives -20 / 2 - 1 = -11 (integer division rounds
								// toward zero), so both the unit and the bullet hold -11.
								int count = pickedAttacker.getCountA() / 2 - 1;
								pickedAttacker.setCountA(count);
								// Neutral units are targeted first, always the last one in
								// neutrals; only when none remain do waves aim at the last unit in
								// defenders.
								lastNeutral = (ActorSprite) neutrals
										.get(neutrals.size() - 1);
								int tgX = lastNeutral.getPosX();
								int tgY = lastNeutral.posY;
								currentBullet = new AnimatedSprite(posX, posY,
										tgX, tgY, 1, count);
								bullets.add(currentBullet);
							}
						}
					} else {
						// 没有中立单位时攻击己方
						for (int i = 0; i < spawnAttempts; i++) {
							pickedAttacker = (ActorSprite) attackers
									.get(Engine.randomInt(attackers.size()));
							if (pickedAttacker.getVariant() != 2
									&& pickedAttacker.getVariant() != 3) {
								int posX = pickedAttacker.getPosX();
								int posY = pickedAttacker.posY;
								int count = pickedAttacker.getCountA() / 2 - 1;
								pickedAttacker.setCountA(count);
								lastDefender = (ActorSprite) defenders
										.get(defenders.size() - 1);
								int tgX = lastDefender.getPosX();
								int tgY = lastDefender.posY;
								currentBullet = new AnimatedSprite(posX, posY,
										tgX, tgY, 1, count);
								bullets.add(currentBullet);
							}
						}
					}
				}
				// Totals are rebuilt from zero on each call: friendly energy and strength feed the
				// status bar and the upgrade buttons, and enemy energy feeds the enemy upgrades.
				defenderEnergySum = 0;
				defenderHealthSum = 0;
				attackerEnergySum = 0;
				for (int j = 0; j < defenders.size(); j++) {
					ActorSprite sprite = (ActorSprite) this.defenders.get(j);
					defenderEnergySum += sprite.getCountB();
					defenderHealthSum = sprite.getCountA() + defenderHealthSum;
				}
				for (int j = 0; j < attackers.size(); j++) {
					ActorSprite sprite = (ActorSprite) this.attackers.get(j);
					attackerEnergySum = sprite.getCountB() + attackerEnergySum;
				}
				// 己方单位：根据能量决定升级按钮是否可用
				for (Iterator iterCard = defenders.iterator(); iterCard
						.hasNext();) {
					ActorSprite card = (ActorSprite) iterCard.next();
					// Buttons are enabled when the friendly energy total covers the next price; a
					// count of 4 is the top, so the button stays off there. Variant 3 uses its
					// centre button and maxCount instead.
					switch (card.getVariant()) {
					case 0:
					case 1: {
						int leftCount = card.getLeftCount();
						int rightCount = card.getRightCount();
						if (leftCount < 4) {
							if (defenderEnergySum >= CostTable.costA[leftCount]) {
								card.setLeftActive(true);
							} else {
								card.setLeftActive(false);
							}
						} else {
							card.setLeftActive(false);
						}
						if (rightCount < 4) {
							if (defenderEnergySum >= CostTable.costB[rightCount]) {
								card.setRightActive(true);
							} else {
								card.setRightActive(false);
							}
						} else {
							card.setRightActive(false);
						}
						break;
					}
					case 3: {
						int topCount = card.getMaxCount();
						if (topCount < 4) {
							if (defenderEnergySum >= CostTable.costC[topCount]) {
								card.setCenterActive(true);
							} else {
								card.setCenterActive(false);
							}
						}
						break;
					}
					}
				}
				// 敌方单位：能量足够时自动升级
				for (Iterator iterCard = attackers.iterator(); iterCard.hasNext();) {
					// Enemy units buy upgrades on their own, checking the enemy energy total but
					// paying from their own countB. Variant 0 raises its left count to 4 before
					// any right upgrade and variant 1 raises the right count first; each buys at
					// most once per call.
					ActorSprite card = (ActorSprite) iterCard.next();
					int leftCount = card.getLeftCount();
					int rightCount = card.getRightCount();
					Engine.randomInt(2);
					switch (card.getVariant()) {
					case 0:
						if (card.getLeftCount() < 4) {
							if (attackerEnergySum >= CostTable.costF[leftCount]) {
								card.setCountB(card.getCountB()
										- CostTable.costF[leftCount]);
								card.setLeftCount(card.getLeftCount() + 1);
							}
							break;
						}
						if (card.getRightCount() < 4
								&& attackerEnergySum >= CostTable.costG[rightCount]) {
							card.setCountB(card.getCountB()
									- CostTable.costG[rightCount]);
							card.setRightCount(card.getRightCount() + 1);
						}
						break;
					case 1:
						if (card.getRightCount() <= 3) {
							if (attackerEnergySum >= CostTable.costG[rightCount]) {
								card.setCountB(card.getCountB()
										- CostTable.costG[rightCount]);
								card.setRightCount(card.getRightCount() + 1);
							}
							break;
						}
						if (card.getLeftCount() < 4
								&& attackerEnergySum >= CostTable.costF[leftCount]) {
							card.setCountB(card.getCountB()
									- CostTable.costF[leftCount]);
							card.setLeftCount(card.getLeftCount() + 1);
						}
						break;
					// A variant 3 purchase raises the matching count of every enemy unit below 4
					// while paying only once from this unit; left and right can both be bought in
					// the same call.
					case 3:
						// 变体 3 升级时所有敌方单位一起升级
						if (card.getLeftCount() < 4
								&& attackerEnergySum >= CostTable.costF[leftCount]) {
							card.setCountB(card.getCountB()
									- CostTable.costF[leftCount]);
							for (int j = 0; j < attackers.size(); j++) {
								ActorSprite enemy = (ActorSprite) this.attackers
										.get(j);
								if (enemy.getLeftCount() < 4) {
									enemy.setLeftCount(enemy.getLeftCount() + 1);
								}
							}
						}
						if (card.getRightCount() < 4
								&& attackerEnergySum >= CostTable.costB[rightCount]) {
							card.setCountB(card.getCountB()
									- CostTable.costB[rightCount]);
							for (int j = 0; j < attackers.size(); j++) {
								ActorSprite enemy = (ActorSprite) this.attackers
										.get(j);
								if (enemy.getRightCount() < 4) {
									enemy.setRightCount(enemy.getRightCount() + 1);
								}
							}
						}
						break;
					}
				}
				// 根据兵力正负更新单位归属
				for (Iterator iterCard = cards.iterator(); iterCard.hasNext();) {
					// Ownership follows the sign of countA. Negative: a friendly or neutral unit
					// leaves its list, loses any selection and becomes enemy. Zero or positive: an
					// enemy unit becomes friendly and leaves attackers, while neutrals are never
					// turned friendly here. The new list is filled by the filing step on the next
					// call.
					ActorSprite card = (ActorSprite) iterCard.next();
					int kind = card.getKind();
					int tx = card.getPosX();
					int ty = card.posY;
					if (card.getCountA() < 0) {
						switch (kind) {
						case 0:
							for (Iterator iterCard2 = defenders.iterator(); iterCard2.hasNext();) {
								ActorSprite card2 = (ActorSprite) iterCard2
										.next();
								if (tx == card2.getPosX()
										&& ty == card2.posY) {
									iterCard2.remove();
									break;
								}
							}
							card.setDisplayMode(-1);
							card.setKind(2);
							break;
						case 1:
							for (Iterator iterCard2 = neutrals.iterator(); iterCard2.hasNext();) {
								ActorSprite card2 = (ActorSprite) iterCard2
										.next();
								if (tx == card2.getPosX()
										&& ty == card2.posY) {
									iterCard2.remove();
									break;
								}
							}
							card.setDisplayMode(-1);
							card.setKind(2);
							break;
						}
						continue;
					}
					if (card.getKind() != 1) {
						switch (kind) {
						case 2:
							card.setKind(0);
							for (Iterator iterCard2 = attackers.iterator(); iterCard2.hasNext();) {
								ActorSprite card2 = (ActorSprite) iterCard2.next();
								if (tx == card2.getPosX() && ty == card2.posY) {
									iterCard2.remove();
									break;
								}
							}
							break;
						}
					}
				}
				// 变体 2 单位倒计时结束后自动出兵
				for (Iterator iterCard = cards.iterator(); iterCard.hasNext();) {
					ActorSprite card = (ActorSprite) iterCard.next();
					int targetX = 0;
					int targetY = 0;
					// Charged shots from variant 2 units. There is one tracker per side, and
					// meeting a variant 2 unit of one side clears the other side's tracker. The
					// first frame only starts the countdown at 30; after that it ticks once per
					// chargeInterval, and at 0 the unit fires 30 (friendly) or -30 (enemy) at the
					// first variant 0 unit on its own side and starts again at 30.
					if (card.getVariant() == 2) {
						switch (card.getKind()) {
						case 0:
							enemyChargingUnit = null;
							if (chargingUnit == null) {
								chargeTicks = 30;
								chargingUnit = card;
								chargingUnit.setCountdown(chargeTicks);
								continue;
							}
							if (Engine.now() - lastChargeTime >= chargeInterval) {
								lastChargeTime = Engine.now();
								chargeTicks--;
								chargingUnit.setCountdown(chargeTicks);
							}
							if (chargeTicks <= 0) {
								chargeTicks = 30;
								chargingUnit.setCountdown(chargeTicks);
								for (int j = 0; j < defenders.size(); j++) {
									ActorSprite defender = (ActorSprite) defenders.get(j);
									if (defender.getVariant() == 0) {
										targetX = defender.getPosX();
										targetY = defender.posY;
										break;
									}
								}
								// A target left at (0, 0) means no variant 0 unit was found, and
								// no shot is fired.
								if (targetX != 0 && targetY != 0) {
									currentBullet = new AnimatedSprite(chargingUnit.getPosX(),
											chargingUnit.posY, targetX, targetY, 0, 30);
									// Friendly charged shots get the same variant 3 speed bonus as
									// a player's send; enemy ones do not.
									for (Iterator iterBonus = defenders.iterator(); iterBonus
											.hasNext();) {
										ActorSprite bonusCard = (ActorSprite) iterBonus.next();
										if (bonusCard.getVariant() == 3) {
											int bonus = bonusCard.getMaxCount();
											currentBullet.setSpeedBonus(bonus
													+ currentBullet.getSpeedBonus());
											break;
										}
									}
									bullets.add(currentBullet);
								}
							}
							continue;
						case 2:
							chargingUnit = null;
							if (enemyChargingUnit == null) {
								chargeTicks = 30;
								enemyChargingUnit = card;
								enemyChargingUnit.setCountdown(chargeTicks);
								continue;
							}
							if (Engine.now() - lastChargeTime >= chargeInterval) {
								lastChargeTime = Engine.now();
								chargeTicks--;
								enemyChargingUnit.setCountdown(chargeTicks);
							}
							if (chargeTicks <= 0) {
								chargeTicks = 30;
								enemyChargingUnit.setCountdown(chargeTicks);
								for (int j = 0; j < attackers.size(); j++) {
									ActorSprite attacker = (ActorSprite) attackers.get(j);
									if (attacker.getVariant() == 0) {
										targetX = attacker.getPosX();
										targetY = attacker.posY;
										break;
									}
								}
								if (targetX != 0 && targetY != 0) {
									currentBullet = new AnimatedSprite(enemyChargingUnit.getPosX(),
											enemyChargingUnit.posY, targetX, targetY, 1, -30);
									bullets.add(currentBullet);
								}
							}
							continue;
						}
					}
				}
				// 胜负判定：没有敌方单位即胜利，没有己方单位即失败
				won = true;
				// Victory needs no enemy unit on the board; defeat is checked only when enemies
				// remain and needs no friendly unit. A board of only neutrals therefore counts as
				// a victory.
				defeated = true;
				for (Iterator iterCard = cards.iterator(); iterCard.hasNext();) {
					ActorSprite card = (ActorSprite) iterCard.next();
					if (card.getKind() == 2) {
						won = false;
						break;
					}
				}
				if (won == false) {
					for (Iterator iterCard = cards.iterator(); iterCard.hasNext();) {
						ActorSprite card = (ActorSprite) iterCard.next();
						if (card.getKind() == 0) {
							defeated = false;
							break;
						}
					}
				}
				// Leaving screen 4 ends the battle rules, since onStart acts only while levelScreen is
				// 4. Level 23 is the last and goes to the final screen 8.
				if (won) {
					if (levelNumber < 23) {
						setScene(6);
						return;
					}
					setScene(8);
					return;
				}
				if (defeated) {
					setScene(7);
				}
				return;
			}
			default:
				return;
			}
		}
	}

	/**
	 * 进入关卡时调用
	 */
	public final void startLevel() {
		// 当前选中的关卡
		levelNumber = GameMenuCanvas.menuChoice;
		// Entry point for a level picked in the menu. It must run before any screen is shown,
		// because it creates levelSelector, which level select uses without a null check.
		currentLevel = levelNumber;
		// 清除之前关卡的子弹和单位列表
		bullets.clear();
		// Rebuilds everything for a menu entry: empties the lists, reloads shared and per-level
		// images, closes the overlays, then either builds the tutorial board and shows the intro,
		// or starts battle and loads the level. Level 0's board here uses a wave period of 10 and
		// opens screen 1; other levels call loadLevel directly, which uses up currentLevel at
		// once.
		cards.clear();
		defenders.clear();
		attackers.clear();
		neutrals.clear();
		// 释放旧资源并重新加载通用资源
		BitmapCache.releaseUnused(sharedImageIds, levelPhotoIds);
		// Both lists are handed to releaseUnused before the shared list is rebuilt from allIds.
		sharedImageIds.clear();
		// The shared ids are loaded here once per entry. The per-level ids follow from
		// loadLevelPhotos.
		for (int i : allIds) {
			sharedImageIds.add(new Integer(i));
		}
		BitmapCache.loadBitmaps(sharedImageIds, null);
		loadLevelPhotos(levelNumber);
		SlotIndices.exitConfirm = -1;
		SlotIndices.pausePanel = -1;
		if (levelNumber == 0) {
			bullets.clear();
			cards.clear();
			defenders.clear();
			attackers.clear();
			neutrals.clear();
			spawnInterval = 10;
			backgroundId = 27;
			leftTower = new ActorSprite(106, 187, 96, 280, 108, 216, 0, 0,
					0, 60, 50);
			leftTower.setDisplayMode(-1);
			cards.add(leftTower);
			rightTower = new ActorSprite(674, 191, 681, 298, 675, 228, 0, 0,
					2, -20, 10);
			rightTower.stopStep();
			cards.add(rightTower);
			levelNumber = 0;
			// currentLevel -1 keeps the battle draw's loadLevel from replacing this board with
			// loadLevel's own version of level 0.
			currentLevel = -1;
			setScene(1);
		} else {
			// setScene only sets the screen index here and plays no sound for 4, so calling it
			// before loadLevel changes nothing.
			setScene(4);
			loadLevel();
		}
		SlotIndices.defaultSlot = -1;
		// touchSlots gains its two entries here, after the board is built; onStart reads and
		// writes indices 0 and 1 and needs them. Each call adds two more entries, but only the
		// first two are used.
		touchSlots.add(0, null);
		touchSlots.add(1, null);
		spawnCounter = 0;
		layoutY = 230;
		fadeAlpha = 50;
		stage = 0;
		// levelIndex starts at the chosen level and levelSelector is built from it; victories
		// raise levelIndex by one.
		levelIndex = levelNumber;
		levelSelector = new LevelMap(levelIndex);
		selectedIndex = 0;
	}

	/**
	 * 离开关卡时释放资源
	 */
	public final void releaseLevel() {
		// Releases both image lists through BitmapCache and empties every unit and bullet list;
		// the id lists themselves are left as they are, and startLevel releases and rebuilds them
		// on the next entry.
		BitmapCache.releaseUnused(sharedImageIds, levelPhotoIds);
		bullets.clear();
		cards.clear();
		defenders.clear();
		attackers.clear();
		neutrals.clear();
	}
}
