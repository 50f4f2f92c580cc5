/*
 * Follows one touch pointer that enters a rectangle centred on (centerX, centerY) and reports when
 * it leaves. Callers set the area, pass the current touch map to track each frame, and call
 * consumeLost to read and reset the loss.
 */
package com.jalnotia.bftool.plugin;

import android.graphics.Point;

import com.jalnotia.bftool.util.Geometry;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 用于把满足一定范围的对象跟踪
 */
public final class TouchTracker {

	private Point target;
	private int trackedId;
	private int centerX;
	private int centerY;
	private int width;
	private int height;
	private boolean lost;
	private boolean targetFound;
	{
		target = new Point();
		targetFound = false;
		trackedId = -1;
		lost = false;
		centerX = 0;
		centerY = 0;
		width = 2;
		height = 2;
	}

	public final void setArea(int x, int y, int w, int h) {
		this.centerX = x;
		this.centerY = y;
		this.width = w;
		this.height = h;
	}

	public final void track(TreeMap points) {
		if (this.trackedId == -1) {
			this.targetFound = false;
			Iterator iterator = points.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				Point p = (Point) entry.getValue();
				//一旦发现进入范围，就设置要追踪的目标ID
				if (Geometry.containsPoint(centerX - width / 2, centerY - height / 2, width, height, p.x, p.y)) {
					// The loop keeps going, so when several points are inside, the last one in key
					// order is followed.
					this.trackedId = (Integer) entry.getKey();
				}
			}

		} else {
			this.targetFound = true;
			Point pointer = (Point) points.get(this.trackedId);
			//一直检查目标是否脱离范围
			if (pointer == null || !Geometry.containsPoint(centerX - width / 2, centerY - height / 2, width, height, pointer.x, pointer.y)) {
				this.trackedId = -1;
				this.lost = true;
			}
		}

	}

	/**
	 * True only once per loss, and only if called before the next track call, since that call
	 * resets targetFound to false.
	 */
	public final boolean consumeLost() {
		boolean result = this.targetFound && this.lost;
		this.lost = false;
		return result;
	}
}
