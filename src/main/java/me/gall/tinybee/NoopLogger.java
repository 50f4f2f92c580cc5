/*
 * Implements TinybeeLogger with no effect: each call returns at once, getContext gives null and
 * canSync gives false.
 */
package me.gall.tinybee;

import android.content.Context;

import java.util.Map;

public final class NoopLogger implements TinybeeLogger {

	@Override
	public final void start() {
	}

	@Override
	public final void logEvent(String id, Map<String, String> param) {
	}

	@Override
	public final Context getContext() {
		return null;
	}

	@Override
	public final boolean canSync() {
		return false;
	}

	@Override
	public final void syncOfflineData() {
	}

	@Override
	public final void stop() {
	}
}
