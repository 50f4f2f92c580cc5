/*
 * Timer task that shows the update prompt once its delay has passed, by calling
 * DefaultLogger.showUpdateDialog.
 */
package me.gall.tinybee;

import android.content.Context;

import java.util.TimerTask;

final class DelayedUpdateTask extends TimerTask {
	private final Context context;
	private final LoggerConfig config;
	DelayedUpdateTask(final Context context, LoggerConfig config) {
		super();
		this.context = context;
		this.config = config;
	}

	@Override
	public final void run() {
		DefaultLogger.showUpdateDialog(context, config);
	}
}
