/*
 * Loops on its own thread while Engine.running, sleeping about one frame period (targetFrameMs, at
 * least 1 ms) each pass and logging any exception to the owner.
 */
package com.jalnotia.bftool.display;

import com.jalnotia.bftool.Engine;

final class FrameWaiter implements Runnable {
	private DisplayManager owner;
	
	FrameWaiter(DisplayManager owner) {
		this.owner = owner;
	}

	public final void run() {
		while (Engine.running) {
			try {
				owner.waitStart = Engine.now();
				owner.waitElapsed = Engine.now() - owner.waitStart;
				Thread.sleep(Math.max(1L, owner.targetFrameMs - owner.waitElapsed));
			} catch (Exception e) {
				e.printStackTrace();
				owner.appendLog(e.toString());
			}
		}
	}
}
