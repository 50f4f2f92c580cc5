/*
 * Collects analytics events for one app and hands each one to a single background worker as a
 * LogTask, which posts it or stores it in the per-app "_TB_" preference store. start records a
 * launch event, queues an update-info fetch, replays stored events when any exist and stamps the
 * start time; stop turns the elapsed time into a stored runtime event. The static disabled flag
 * and retryCount are shared with every LogTask. Update prompts are driven by the values
 * UpdateInfoTask writes to the update-info store.
 */
package me.gall.tinybee;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class DefaultLogger implements TinybeeLogger {

	/**
	 * One worker thread, so queued tasks run one at a time in the order they were submitted.
	 */
	private ExecutorService executor;

	private Context context;

	private LoggerConfig config;

	/**
	 * Set by LogTask.retry once retries run out; while true, LogTask.run stores events instead of
	 * posting them, and UpdateInfoTask skips its request.
	 */
	static boolean disabled;

	/**
	 * Failed attempts summed over all tasks, compared against MAX_RETRY_TIMES in LogTask.retry.
	 */
	static int retryCount;

	public static final String TAG = "TinybeeLogger";

	public static final int MAX_RETRY_TIMES = 3;

	public static final int HTTP_TIMEOUT = 1000 * 10;// 10s



	public DefaultLogger(Context activity, LoggerConfig config) {
		if (config == null) {
			throw new NullPointerException(
					"LoggerConfiguration must not be null.");
		} else {
			this.context = activity;
			this.config = config;
			if (executor == null)
				executor = Executors.newSingleThreadExecutor();
		}
	}

	/**
	 * A shut-down executor would reject the task, so a new single-thread executor replaces it
	 * first.
	 */
	private void execute(Runnable task) {
		if (executor.isShutdown() || executor.isTerminated()) {
			Log.d(DefaultLogger.TAG,
					"Executor already shut down. Init a new executor.");
			executor = Executors.newSingleThreadExecutor();
		}
		executor.execute(task);
	}


	private synchronized List<LogTask> loadEvents(Context context,
			String appId) {
		List<LogTask> events = new ArrayList<LogTask>();
		SharedPreferences mPrefs = context.getSharedPreferences(
				"_TB_" + appId,
				Context.MODE_PRIVATE);
		// The count and index keys are the ones LogTask.saveEvent writes; with length 2 this reads
		// _TB_KEY_0event/value/timeStamp and then _TB_KEY_1event/value/timeStamp.
		int length = mPrefs.getInt("_TB_Length", 0);
		Log.d(DefaultLogger.TAG, "load() length = " + length);

		for (int i = 0; i < length; i++) {
			String event = mPrefs.getString(
					"_TB_KEY_" + i + "event", "");
			String content = mPrefs.getString(
					"_TB_KEY_" + i + "value", null);
			String timestamp = mPrefs.getString(
					"_TB_KEY_" + i + "timeStamp", "0");
			Log.d(DefaultLogger.TAG, "load()  event:" + event + "   value:"
					+ content + "   timestamp:" + timestamp);
			if (event != null) {
				LogTask logTask = new LogTask(context, this.config,
						event);
				if (content != null) {
					try {
						// If the content does not parse, the event is still replayed, with empty
						// params.
						logTask.params = new JSONObject(content);
					} catch (JSONException e) {
						Log.d(DefaultLogger.TAG,
								"invalid content = " + content);
					}
				}
				// A non-zero stored time makes LogTask.run send it as the TIMESTAMP header.
				logTask.timestamp = Long.parseLong(timestamp);
				events.add(logTask);
			}
		}
		SharedPreferences.Editor editor = mPrefs.edit();
		// Clearing empties the whole store, the count included, so the same events are not loaded
		// twice; it also removes _TB_LAST_UPDATE_TIMESTAMP, so the next update-info request sends
		// timestamp 0.
		editor.clear();
		editor.commit();
		return events;
	}

	/**
	 * Prompts only when the cached Version is strictly greater than the installed versionCode. For
	 * example, cached 5 against installed 4 prompts, while 4 against 4 only logs; an empty cache
	 * gives 1.
	 */
	static void checkUpdate(Context context, LoggerConfig config) {
		int oversion = context
				.getSharedPreferences(
						"_TB_UPDATEINFO_" + config.getAppId(),
						Context.MODE_PRIVATE).getInt(
						"Version", 1);
		int cversion = 1;
		try {
			cversion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (oversion > cversion) {
			int delay = context.getSharedPreferences(
					"_TB_UPDATEINFO_" + config.getAppId(),
					Context.MODE_PRIVATE).getInt(
					"Delay", 0);
			Log.d(TAG, "Delay:" + delay);
			if(delay > 0){
				Timer timer = new Timer();
				// Delay is stored in seconds and Timer takes milliseconds, so a Delay of 30 waits
				// 30,000 ms before DelayedUpdateTask shows the prompt.
				timer.schedule(new DelayedUpdateTask(context, config), delay * 1000);
			}else{
				showUpdateDialog(context, config);
			}

		} else {
			Log.d(DefaultLogger.TAG, "No need to update." + oversion + "<="
					+ cversion);
		}
	}

	static void showUpdateDialog(Context ctx, LoggerConfig config) {
		Intent intent = new Intent();
		SharedPreferences sp = ctx.getSharedPreferences(
				"_TB_UPDATEINFO_" + config.getAppId(),
				Context.MODE_PRIVATE);

		// Each stored field falls back to a default when its key is absent, for example after
		// UpdateInfoTask cleared the cache on a 404.
		intent.putExtra("Title", sp.getString(
				"Title", "Untilted"));
		intent.putExtra("View",
				sp.getInt("View", 0));
		intent.putExtra(
				"Content",
				sp.getString("Content", ""));
		intent.putExtra("URL_Type", sp.getInt(
				"URL_Type",
				1));
		intent.putExtra("URL", sp.getString(
				"URL", "http://updates.example"));
		intent.putExtra("Version",
				sp.getInt("Version", 1));
		intent.putExtra("Force",
				sp.getBoolean("Force", true));

		intent.putExtra("AppId", config.getAppId());
		intent.putExtra("ChannelId", config.getChannelId());
		intent.putExtra("ChannelName", config.getChannelName());
		intent.putExtra("SandboxMode", config.isSandboxMode());

		// With CLEAR_TOP and SINGLE_TOP, an instance of the update activity already in the task is
		// brought forward and given this intent, instead of a second one being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(ctx, TinybeeUpdateActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	public final void start() {
		// Uses update info cached by an earlier run; the fresh fetch queued below may call
		// checkUpdate again when its response arrives.
		checkUpdate(context, config);
		boolean isSandbox = context.getSharedPreferences("_TB_" + config.getAppId(), Context.MODE_PRIVATE).getBoolean("_TB_SANDBOX", false);
		Log.d(TAG, "SandboxMode is " + isSandbox);
		LogTask logTask = new LogTask(context, config,
				"_TB_launch");
		logTask.addParam("NETWORK",
				NetworkUtil.getNetworkType(context));
		logTask.addParam("IMSI",
				NetworkUtil.getSubscriberId(context));
		logTask.addParam("CHANNELNAME",
				config.getChannelName());
		logTask.addParam("CHANNELID",
				config.getChannelId());
		try {
			logTask.addParam(
					"VERSIONSCODE",
					String.valueOf(context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode));
			logTask.addParam(
					"VERSIONSNAME",
					String.valueOf(context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "VERSIONSCODE or VERSIONSNAME not found ");
		}

		logTask.addParam("PACKAGENAME",
				context.getPackageName());

		// Launch goes first, so on a first run it performs the UUID registration before the
		// update-info request runs.
		this.execute(logTask);
		this.execute(new UpdateInfoTask(context, this.config));

		// loadEvents runs on this thread, but the replayed tasks queue behind the launch and
		// update-info tasks.
		if (this.canSync()) {
			this.syncOfflineData();
		}

		SharedPreferences.Editor editor = context.getSharedPreferences(
				"_TB_RUNTIMES",
				Context.MODE_PRIVATE).edit();

		// Start time is kept per appId for stop to subtract.
		editor.putLong(this.config.getAppId(), NetworkUtil.getCurrentTimeMillis());
		editor.commit();
	}

	@Override
	public final void logEvent(String id, Map<String, String> param) {
		LogTask logTask = new LogTask(context, this.config, id);
		if (param != null) {
			Iterator<String> keys = param.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				// addParam drops pairs whose value is null and logs a warning for each.
				if (param.containsKey(key))
					logTask.addParam(key, param.get(key));
			}
		}
		execute(logTask);
	}

	@Override
	public final Context getContext() {
		return context;
	}

	@Override
	public final boolean canSync() {
		SharedPreferences mPrefs = context.getSharedPreferences(
				"_TB_" + this.config.getAppId(),
				Context.MODE_PRIVATE);
		int length = mPrefs.getInt("_TB_Length", 0);
		return length > 0;
	}

	@Override
	public final void syncOfflineData() {
		if (NetworkUtil.isNetworkAvailable(this.context)) {
			List<LogTask> offlineEvents = loadEvents(this.context,
					this.config.getAppId());
			for (LogTask event : offlineEvents) {
				Log.d(DefaultLogger.TAG, "Start to sync " + event.getEvent());
				this.execute(event);
			}
		} else {
			Log.d(DefaultLogger.TAG,
					"No need to sync offline data in none network enviroment.");
		}
	}

	@Override
	public final void stop() {
		SharedPreferences sp = context.getSharedPreferences(
				"_TB_RUNTIMES", Context.MODE_PRIVATE);
		long start = sp.getLong(this.config.getAppId(), 0);
		if (start == 0) {
			Log.w(DefaultLogger.TAG, "Invalid start time 0. May init not called");
		} else {
			long runtime = NetworkUtil.getCurrentTimeMillis() - start;
			LogTask task = new LogTask(this.context, this.config,
					"_TB_runtime");
			task.addParam("RUNTIME",
					String.valueOf(runtime));
			task.saveEvent(this.context);
		}
	}
}
