/*
 * Builds TinybeeUpdateActivity from an intent with Title, Content, URL and Force extras, and
 * checks the layout it shows: title, content, an Update button and, unless forced, a Later button,
 * in that order. Clicking Update is expected to start an ACTION_VIEW intent for the URL, and
 * clicking Later to finish the activity.
 */
package me.gall.tinybee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TinybeeUpdateActivityTest {

	@Test
	public void showsUpdateAndLaterButtons() {
		Activity activity = show(false);
		ViewGroup layout = layout(activity);
		assertEquals(4, layout.getChildCount());
		assertEquals("New", text(layout, 0));
		assertEquals("Faster", text(layout, 1));
		assertEquals("Update", text(layout, 2));
		assertEquals("Later", text(layout, 3));

		layout.getChildAt(2).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/bffa.apk", view.getDataString());

		layout.getChildAt(3).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void forcedUpdateHasNoLaterButton() {
		ViewGroup layout = layout(show(true));
		assertEquals(3, layout.getChildCount());
		assertEquals("Update", text(layout, 2));
	}

	private static Activity show(boolean force) {
		Intent intent = new Intent().putExtra("Title", "New").putExtra("Content", "Faster")
				.putExtra("URL", "http://127.0.0.1/bffa.apk").putExtra("Force", force);
		// setup() takes the activity through create, start and resume, so its layout exists before
		// the test reads it.
		return Robolectric.buildActivity(TinybeeUpdateActivity.class, intent).setup().get();
	}

	private static ViewGroup layout(Activity activity) {
		// android.R.id.content is the frame that holds the content view, so its first child is the
		// activity's own layout.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String text(ViewGroup layout, int index) {
		return ((TextView) layout.getChildAt(index)).getText().toString();
	}
}
