package com.bf.aaak_szjzz_yd;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jalnotia.bftool.Engine;
import com.jalnotia.bftool.display.DisplayManager;
import com.jalnotia.bftool.display.Frames;
import com.jalnotia.bftool.image.BitmapCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): runs the game with its own display threads on a screen of
 * -Dwidth x -Dheight and plays -Dsteps, e.g. "wait 3000; shot; tap 552,357; drag 600,200 200,200;
 * key BACK; shot". Screenshots go to target/screens/; toasts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() throws Exception {
		ActivityController<BFFAActivity> controller = Frames.launch(Integer.getInteger("width", 800), Integer.getInteger("height", 480));
		File screens = new File("target/screens");
		screens.mkdirs();
		int shots = 0;
		String toast = null;
		for (String step : System.getProperty("steps", "wait 3000; shot").split(";")) {
			String[] words = step.trim().split("[ ,]+");
			switch (words[0]) {
			case "wait":
				idle(Long.parseLong(words[1]));
				break;
			case "tap":
				Frames.touch(MotionEvent.ACTION_DOWN, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				idle(200);
				Frames.touch(MotionEvent.ACTION_UP, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				idle(200);
				break;
			case "drag":
				for (int i = 0; i <= 10; i++) {
					int x = Integer.parseInt(words[1]) + (Integer.parseInt(words[3]) - Integer.parseInt(words[1])) * i / 10;
					int y = Integer.parseInt(words[2]) + (Integer.parseInt(words[4]) - Integer.parseInt(words[2])) * i / 10;
					Frames.touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
					idle(60);
				}
				Frames.touch(MotionEvent.ACTION_UP, Integer.parseInt(words[3]), Integer.parseInt(words[4]));
				idle(200);
				break;
			case "key":
				Engine.canvasView.onKeyDown(KeyEvent.keyCodeFromString("KEYCODE_" + words[1]), null);
				idle(200);
				break;
			case "shot":
				// The frame is read once the display threads have finished it.
				Frames.stopThreads();
				File file = new File(screens, String.format("%02d.png", ++shots));
				try (FileOutputStream out = new FileOutputStream(file)) {
					BitmapCache.canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("screen: " + file.getAbsolutePath());
				Engine.running = true;
				DisplayManager.instance.startThreads();
				break;
			}
			if (!Objects.equals(toast, ShadowToast.getTextOfLatestToast())) {
				toast = ShadowToast.getTextOfLatestToast();
				System.out.println("toast: " + toast);
			}
		}
		controller.pause().stop().destroy();
	}

	/**
	 * Lets the display threads run while the UI thread takes their messages.
	 */
	private static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
