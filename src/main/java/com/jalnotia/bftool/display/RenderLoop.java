package com.jalnotia.bftool.display;

import android.graphics.Point;

import com.jalnotia.bftool.Engine;
import com.jalnotia.bftool.plugin.CanvasView;

import java.util.Map;
import java.util.Set;

final class RenderLoop implements Runnable {
	private DisplayManager owner;
	
	RenderLoop(DisplayManager owner) {
		this.owner = owner;
	}

	public final void run() {
		while (Engine.running) {
			try {
				owner.frameStart = Engine.now();
				if (owner.scene != null) {
					// Refresh the touch-point snapshot
					Scene.touchPoints.clear();
					// The scene reads a separate copy of the map while touch events keep arriving.
					// Scaling below swaps in new Points, so CanvasView's own points are not
					// changed.
					Scene.touchPoints.putAll(CanvasView.touchPoints);
					// Scale touch coordinates to match bitmap dimensions
					if (Engine.scaleTouch) {
						for (Map.Entry entry : (Set<Map.Entry>) Scene.touchPoints.entrySet()) {
							Point p = (Point) entry.getValue();
							Point scaled = new Point();
							// Integer scaling from screen to bitmap coordinates. For example,
							// screen width 1080 and bitmap width 540 map x=600 to 300.
							scaled.x = p.x * Scene.bitmapWidth / Scene.screenWidth;
							scaled.y = p.y * Scene.bitmapHeight / Scene.screenHeight;
							entry.setValue(scaled);
						}
					}
					// Update and render the current scene
					// onUpdate sees the key flags gathered since the last frame. They are cleared
					// before onStart, so later steps only see flags added after this point. A key
					// pressed meanwhile waits for the clear and counts in the next frame.
					synchronized (owner) {
						owner.scene.onUpdate();
						owner.flags = 0;
					}
					owner.scene.onStart();
					owner.scene.render();
				}
				owner.workTime = Engine.now() - owner.frameStart;
				// Sleeps for the rest of the frame budget, for example 50 - 20 ms of work = 30 ms,
				// and at least 1 ms. frameTime includes this sleep.
				Thread.sleep(Math.max(1L, owner.targetFrameMs - owner.workTime));
				owner.frameTime = Engine.now() - owner.frameStart;
			} catch (Exception e) {
				e.printStackTrace();
				owner.appendLog(e.toString());
			}
		}
	}
}
