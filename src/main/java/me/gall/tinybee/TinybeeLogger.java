/*
 * The analytics logger's lifecycle: start, log events with string parameters, sync offline data,
 * stop.
 */
package me.gall.tinybee;

import android.content.Context;

import java.util.Map;

public interface TinybeeLogger {

	void start();

	void logEvent(String id, Map<String, String> param);

	Context getContext();

	boolean canSync();

	void syncOfflineData();

	void stop();
}
