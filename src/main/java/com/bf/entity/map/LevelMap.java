package com.bf.entity.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.bf.animation.IconSprite;
import com.bf.ui.LayoutData;
import com.jalnotia.bftool.Engine;
import com.jalnotia.bftool.display.Scene;
import com.jalnotia.bftool.graphics.ImageDrawer;
import com.jalnotia.bftool.image.BitmapCache;

import java.util.ArrayList;

/**
 * The level map over image 72: the nodes of LayoutData.mapPoints up to level progress, each with
 * the trail of LayoutData.mapPathPoints that leads to it. The map is wider than the screen and a
 * sideways drag scrolls it. State 0 is at rest, when the units take taps; state 1 is a drag, from
 * the finger moving past DRAG_START until it lifts.
 */
public final class LevelMap {
	private static final int DRAG_START = 10;
	private static final int[] WHITE = { 255, 255, 255 };
	private static final int[] BLACK = { 0, 0, 0 };

	public ArrayList units = new ArrayList();
	private ArrayList dots = new ArrayList();
	private ArrayList dotX = new ArrayList();
	private int state;
	private int scrollX;
	private int pressX = -1;
	private int pressScroll;

	public LevelMap(int progress) {
		for (int i = 0; i <= progress; i++) {
			units.add(new Unit(i, LayoutData.mapPoints[i][0], LayoutData.mapPoints[i][1], i == progress ? 94 : 93));
			for (int[] point : LayoutData.mapPathPoints[i]) {
				dots.add(new IconSprite(point[0], point[1], 0, 0));
				dotX.add(point[0]);
			}
		}
		// The newest level starts in the middle of the screen.
		scrollX = clamp(LayoutData.mapPoints[progress][0] - Scene.bitmapWidth / 2);
	}

	private static int clamp(int scroll) {
		return Math.max(0, Math.min(scroll, BitmapCache.getBitmap(72).getWidth() - Scene.bitmapWidth));
	}

	public int getState() {
		return state;
	}

	/**
	 * Follows the first finger: a press that moves sideways drags the map.
	 */
	public void update() {
		Point point = (Point) Scene.touchPoints.get(0);
		if (point != null && pressX < 0) {
			pressX = point.x;
			pressScroll = scrollX;
		} else if (point != null && Math.abs(point.x - pressX) > DRAG_START) {
			state = 1;
		}
		if (state != 0) {
			for (int i = 0; i < units.size(); i++) {
				((Unit) units.get(i)).forget();
			}
			if (point != null) {
				scrollX = clamp(pressScroll + pressX - point.x);
			}
		}
		if (point == null) {
			pressX = -1;
			state = 0;
		}
		for (int i = 0; i < units.size(); i++) {
			((Unit) units.get(i)).place(scrollX);
		}
	}

	public void draw(Paint paint, Canvas canvas) {
		ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(72), -scrollX, 0, 5);
		for (int i = 0; i < dots.size(); i++) {
			IconSprite dot = (IconSprite) dots.get(i);
			dot.setX((Integer) dotX.get(i) - scrollX);
			dot.draw(paint, canvas);
		}
		for (int i = 0; i < units.size(); i++) {
			Unit unit = (Unit) units.get(i);
			ImageDrawer.drawImage(canvas, paint, BitmapCache.getBitmap(unit.image), unit.x - scrollX, unit.y, 0);
			Engine.textDrawer.draw(canvas, paint, String.valueOf(unit.getIndex() + 1), unit.x - scrollX, unit.y, 0, WHITE, BLACK);
		}
	}
}
