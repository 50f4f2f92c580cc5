/*
 * Builds an update prompt in code from the launching intent's extras: Title and Content as text,
 * an Update button that opens the URL extra with ACTION_VIEW, and a Later button that closes the
 * screen.
 */
package me.gall.tinybee;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TinybeeUpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(this);
		title.setText(intent.getStringExtra("Title"));
		layout.addView(title);

		TextView content = new TextView(this);
		content.setText(intent.getStringExtra("Content"));
		layout.addView(content);

		Button update = new Button(this);
		update.setText("Update");
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL extra is read and parsed on each click, through the final intent the
				// listener captures.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(intent.getStringExtra("URL"))));
			}
		});
		layout.addView(update);

		// With Force true no Later button is added, so the prompt offers only Update.
		if (!intent.getBooleanExtra("Force", false)) {
			Button later = new Button(this);
			later.setText("Later");
			later.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			layout.addView(later);
		}
		setContentView(layout);
	}
}
