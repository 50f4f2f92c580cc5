/*
 * Moves a sprite along a line of points from a start toward a target, and draws it as an animated
 * cluster whose size and number label depend on a count. The constructor builds the point path
 * once. Each draw call then advances the animation frame and the path position by time elapsed on
 * Engine.now(), so draw must be called repeatedly for the sprite to move. The type picks the image
 * sets and the sign of the count, and the direction from start to target picks between two image
 * sets per type.
 */
package com.bf.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalnotia.bftool.Engine;
import com.jalnotia.bftool.graphics.ImageDrawer;
import com.jalnotia.bftool.image.BitmapCache;
import com.jalnotia.bftool.util.LineUtil;

public final class AnimatedSprite {
	/**
	 * Tally shown as the label. Type 0 expects positive values and type 1 negative ones; zero, or
	 * the other sign, draws nothing.
	 */
	private int count;
	/**
	 * Starts at 0, so the first draw call advances the frame at once.
	 */
	private long lastFrameTime;
	public int y;
	private int type;
	private int backImage;
	private int midImage;
	private int frontImage;
	private int x;
	private int startX;
	private int startY;
	private int targetX;
	private int targetY;
	/**
	 * Subtracted from the 70 ms step wait, so larger values move the sprite faster.
	 */
	private int speedBonus;
	private long lastMoveTime;
	private int frameInterval;
	private int selected;
	private int frameIndex;
	private int labelX;
	private int labelY;
	/**
	 * Rows from LineUtil.getPoints, each read as an x,y pair; pathIndex selects the current row.
	 */
	private int[][] path;
	private int pathIndex;

	public AnimatedSprite(int startX, int startY, int targetX, int targetY,
			int type, int num) {
		speedBonus = 3;
		frameInterval = 150;
		x = startX;
		y = startY;
		this.targetX = targetX;
		this.targetY = targetY;
		this.type = type;
		count = num;

		// Shifts the start 70 pixels toward the target's side. The y tests never change the
		// outcome, and an equal x counts as left of the target. For example, a start at 100 with a
		// target at 300 becomes 170.
		if (x <= this.targetX && y <= this.targetY) {
			x += 70;
		} else if (x <= this.targetX && y >= this.targetY) {
			x += 70;
		} else if (x >= this.targetX && y <= this.targetY) {
			x -= 70;
		} else if (x >= this.targetX && y >= this.targetY) {
			x -= 70;
		}

		// These keep the shifted position and are read only to choose image sets in draw, because
		// x and y are replaced by path points on the first step.
		this.startX = x;
		this.startY = y;
		selected = -1;

		// The path starts from the original (not offset) position.
		path = LineUtil.getPoints(startX, startY + 50, this.targetX, this.targetY);
		// Movement begins 80 points into the path, so the sprite appears partway along it; the
		// clamp in draw holds shorter paths on their last point.
		pathIndex = 80;
	}

	public int getTargetX() {
		return targetX;
	}

	public void setSpeedBonus(int speedBonus) {
		this.speedBonus = speedBonus;
	}

	public void draw(Paint paint, Canvas canvas) {
		// Cycles frameIndex through 0 to 3 once more than 150 ms pass, matching the four-frame
		// strips passed to drawFrame.
		if (Engine.now() - lastFrameTime > frameInterval) {
			lastFrameTime = Engine.now();
			frameIndex++;
			if (frameIndex > 3) {
				frameIndex = 0;
			}
		}

		// A larger speedBonus shortens the wait between path steps. With the default of 3 the
		// threshold is 67 ms.
		if (Engine.now() - lastMoveTime >= 70 - speedBonus) {
			lastMoveTime = Engine.now();
			// Advances one point per elapsed interval and then clamps, so once the path is used up
			// the sprite rests on its final point.
			pathIndex++;
			if (pathIndex >= path.length) {
				pathIndex = path.length - 1;
			}
			x = path[pathIndex][0];
			y = path[pathIndex][1];
		}

		// Types 0 and 1 are drawn; any other type draws nothing, though position still advances
		// above.
		switch (type) {
		case 0:
			// Only the x relation decides the image set, since both y branches assign the same
			// images.
			if (startX <= targetX && startY <= targetY) {
				frontImage = 42;
				midImage = 110;
				backImage = 104;
			} else if (startX <= targetX && startY >= targetY) {
				frontImage = 42;
				midImage = 110;
				backImage = 104;
			} else if (startX >= targetX && startY <= targetY) {
				frontImage = 63;
				midImage = 105;
				backImage = 109;
			} else if (startX >= targetX && startY >= targetY) {
				frontImage = 63;
				midImage = 105;
				backImage = 109;
			}

			// Tiers: 15 or more draws a centre copy plus four copies offset by half the width and
			// a sixth of the height of image 42; 5 to 14 draws three copies; 1 to 4 draws one
			// copy.
			if (count >= 15) {
				labelX = x;
				labelY = y + BitmapCache.getBitmap(42).getHeight() / 2
						+ BitmapCache.getBitmap(50).getHeight() / 2 - 20;
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(backImage), x + BitmapCache.getBitmap(42).getWidth() / 2, y - BitmapCache.getBitmap(42).getHeight() / 6,
						frameIndex, 4, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(backImage), x - BitmapCache.getBitmap(42).getWidth() / 2, y - BitmapCache.getBitmap(42).getHeight() / 6,
						frameIndex, 4, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(backImage), x, y, frameIndex, 4, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(backImage), x + BitmapCache.getBitmap(42).getWidth() / 2, y + BitmapCache.getBitmap(42).getHeight() / 6,
						frameIndex, 4, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(backImage), x - BitmapCache.getBitmap(42).getWidth() / 2, y + BitmapCache.getBitmap(42).getHeight() / 6,
						frameIndex, 4, 0);
				ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(52), count, labelX,
						labelY, 0);
			} else if (count >= 5) {
				// This tier's copies sit on the left, so the label moves 10 pixels left and 10
				// pixels higher than in the other tiers.
				labelX = x - 10;
				labelY = y + BitmapCache.getBitmap(42).getHeight() / 2
						+ BitmapCache.getBitmap(50).getHeight() / 2 - 30;
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(midImage), x - BitmapCache.getBitmap(42).getWidth() / 2, y - BitmapCache.getBitmap(42).getHeight() / 6,
						frameIndex, 4, 0);

				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(midImage), x, y, frameIndex, 4, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(midImage), x - BitmapCache.getBitmap(42).getWidth() / 2, y + BitmapCache.getBitmap(42).getHeight() / 6,
						frameIndex, 4, 0);
				ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(52), count, labelX,
						labelY, 0);
			} else if (count > 0) {
				labelX = x;
				labelY = y + BitmapCache.getBitmap(42).getHeight() / 6
						+ BitmapCache.getBitmap(50).getHeight() / 2 - 20;
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(frontImage), x, y, frameIndex, 4, 0);
				ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(52), count, labelX,
						labelY, 0);
			}
			break;
		case 1:
			// This type stores its count as a negative value.
			if (startX <= targetX && startY <= targetY) {
				frontImage = 64;
				midImage = 111;
				backImage = 107;
			} else if (startX <= targetX && startY >= targetY) {
				frontImage = 64;
				midImage = 111;
				backImage = 107;
			} else if (startX >= targetX && startY <= targetY) {
				frontImage = 43;
				midImage = 106;
				backImage = 108;
			} else if (startX >= targetX && startY >= targetY) {
				frontImage = 43;
				midImage = 106;
				backImage = 108;
			}

			// Negating restores a positive tally. For example, a count of -7 gives 7, which
			// selects the three-copy tier and prints 7 using image 53.
			if (-count >= 15) {
				labelX = x;
				labelY = y + BitmapCache.getBitmap(43).getHeight() / 2
						+ BitmapCache.getBitmap(50).getHeight() / 2 - 20;
				// Offsets in this type use the current front image's size, not a fixed image.
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(backImage), x - BitmapCache.getBitmap(frontImage).getWidth() / 2, y - BitmapCache.getBitmap(frontImage).getHeight() / 6,
						frameIndex, 4, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(backImage), x + BitmapCache.getBitmap(frontImage).getWidth() / 2, y - BitmapCache.getBitmap(frontImage).getHeight() / 6,
						frameIndex, 4, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(backImage), x, y, frameIndex, 4, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(backImage), x - BitmapCache.getBitmap(frontImage).getWidth() / 2, y + BitmapCache.getBitmap(frontImage).getHeight() / 6,
						frameIndex, 4, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(backImage), x + BitmapCache.getBitmap(frontImage).getWidth() / 2, y + BitmapCache.getBitmap(frontImage).getHeight() / 6,
						frameIndex, 4, 0);
				ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(53), -count, labelX,
						labelY, 0);
			} else if (-count >= 5) {
				labelX = x;
				labelY = y + BitmapCache.getBitmap(43).getHeight() / 2
						+ BitmapCache.getBitmap(50).getHeight() / 2 - 30;
				// This tier places its side copies on the right, mirroring type 0.
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(midImage), x + BitmapCache.getBitmap(frontImage).getWidth() / 2, y - BitmapCache.getBitmap(frontImage).getHeight() / 6,
						frameIndex, 4, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(midImage), x, y, frameIndex, 4, 0);
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(midImage), x + BitmapCache.getBitmap(frontImage).getWidth() / 2, y + BitmapCache.getBitmap(frontImage).getHeight() / 6,
						frameIndex, 4, 0);
				ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(53), -count, labelX,
						labelY, 0);
			} else if (-count > 0) {
				labelX = x;
				labelY = y + BitmapCache.getBitmap(43).getHeight() / 6
						+ BitmapCache.getBitmap(50).getHeight() / 2 - 20;
				ImageDrawer.drawFrame(canvas, paint, BitmapCache.getBitmap(frontImage), x, y, frameIndex, 4, 0);
				ImageDrawer.drawNumber(canvas, paint, BitmapCache.getBitmap(53), -count, labelX,
						labelY, 0);
			}
			break;
		default:
			break;
		}
	}

	public int getTargetY() {
		return targetY;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getType() {
		return type;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getX() {
		return x;
	}

	public int getSpeedBonus() {
		return speedBonus;
	}

	public int getCount() {
		return count;
	}

	public int getSelected() {
		return selected;
	}

}
