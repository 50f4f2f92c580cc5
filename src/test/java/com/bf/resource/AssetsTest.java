package com.bf.resource;

import static org.junit.Assert.assertNotNull;

import com.bf.aaak_szjzz_yd.BFFAActivity;
import com.jalnotia.bftool.display.Frames;
import com.jalnotia.bftool.image.BitmapCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Every image that the menu, the map and each level draw is in the assets, loaded by the scene
 * that draws it, and every screen draws without a missing one.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {
	private static final int[] MENU = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 18, 21, 22, 25, 26, 48, 51, 71, 72, 79, 82, 89, 90, 93, 94 };
	private static final int[] LEVEL = { 3, 4, 5, 8, 9, 18, 22, 26, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44,
			45, 46, 47, 49, 50, 52, 53, 54, 55, 56, 57, 58, 59, 60, 62, 63, 64, 65, 66, 67, 69, 70, 71, 72, 73, 74, 75, 76, 77,
			78, 79, 80, 83, 84, 85, 86, 87, 88, 93, 94, 96, 98, 100, 102, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113,
			114 };
	/** Backgrounds of levels 0 to 23, and the pictures of the intro, the stories and the end. */
	private static final int[][] PER_LEVEL = { { 27, 95 }, { 30 }, { 28 }, { 27 }, { 28 }, { 28, 97 }, { 29 }, { 29 }, { 29 },
			{ 29, 99 }, { 29 }, { 29 }, { 28 }, { 28 }, { 29 }, { 29 }, { 29 }, { 29 }, { 19 }, { 29 }, { 19 }, { 29 }, { 19 },
			{ 29, 101 } };

	private static void loaded(int[] ids) {
		for (int id : ids) {
			assertNotNull("image " + id, BitmapCache.getBitmap(id));
		}
	}

	@Test
	public void everyScreenFindsItsImages() throws Exception {
		ActivityController<BFFAActivity> controller = Frames.launch(800, 480);
		Frames.stopThreads();
		loaded(MENU);
		for (int screen : new int[] { 3, 4, 5, 6 }) {
			SlotIndices.menuPanel = screen;
			Frames.step();
		}
		SlotIndices.menuPanel = -1;
		for (int screen : new int[] { 0, 4, 5 }) {
			SlotIndices.menuScreen = screen;
			Frames.step();
		}
		for (int level = 0; level < 24; level++) {
			Frames.startLevel(level);
			loaded(LEVEL);
			loaded(PER_LEVEL[level]);
			// The intro opens only level 0 and the final screen only follows level 23.
			for (int screen : new int[] { level == 0 ? 1 : 0, 2, 3, 5, 9, 10, 7, 6, 4, level == 23 ? 8 : 4 }) {
				SlotIndices.levelScreen = screen;
				Frames.step();
			}
		}
		controller.pause().stop().destroy();
	}
}
