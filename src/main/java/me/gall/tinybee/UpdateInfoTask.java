/*
 * Fetches this app's update info with a GET and caches it in the "_TB_UPDATEINFO_" store that
 * DefaultLogger.checkUpdate and showUpdateDialog read. A 200 replaces the cache and rechecks at
 * once, a 304 keeps it and a 404 clears it; each of these records the time, which is sent with the
 * next request. Because saveEvent does nothing, a request that fails is never stored offline.
 */
package me.gall.tinybee;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

final class UpdateInfoTask extends LogTask {

	public UpdateInfoTask(Context ctx, LoggerConfig config) {
		super(ctx, config, null);
	}

	/**
	 * Kept in the "_TB_" store, which DefaultLogger.loadEvents clears when it replays events.
	 */
	private void saveLastUpdate(String timeStamp) {
		SharedPreferences sp = context.getSharedPreferences(
				"_TB_" + getConfig().getAppId(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString("_TB_LAST_UPDATE_TIMESTAMP", timeStamp);
		e.commit();
	}

	@Override
	public final void saveEvent(Context context) {
		Log.d(DefaultLogger.TAG, "Update info task need not save.");
	}

	@Override
	public final void onResponse(String data) {
		try {
			JSONObject json = new JSONObject(data);
			String appId = getConfig().getAppId();
			// Each field except DELAY is required; a missing one throws JSONException, which is
			// logged and leaves the cache as it was. DELAY defaults to 0 seconds, which means the
			// prompt is shown at once.
			String title = json.getString("TITLE");
			int view = json.getInt("VIEW");
			String content = json.getString("CONTENT");
			int urlType = json.getInt("URL_TYPE");
			String url = json.getString("URL");
			int version = json.getInt("VERSION");
			boolean force = json.getBoolean("FORCE");
			int delay = 0;
			if (json.has("DELAY")) {
				delay = json.getInt("DELAY");
			}
			SharedPreferences sp = context.getSharedPreferences(
					"_TB_UPDATEINFO_" + appId,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor e = sp.edit();
			// Clearing first drops keys left from earlier info before the new values are written.
			e.clear();
			e.commit();
			e.putString("Title", title);
			e.putInt("View", view);
			e.putString("Content", content);
			e.putInt("URL_Type", urlType);
			e.putString("URL", url);
			e.putInt("Version", version);
			e.putBoolean("Force", force);
			e.putInt("Delay", delay);
			e.commit();
			// Rechecks with the new Version, so a prompt can appear without waiting for the next
			// start.
			DefaultLogger.checkUpdate(context, getConfig());
		} catch (JSONException ex) {
			Log.w(DefaultLogger.TAG, "Invalid update info:" + ex);
		}
	}

	@Override
	public final void run() {
		if (!NetworkUtil.isNetworkAvailable(context)
				|| DefaultLogger.disabled) {// no network
			Log.d(DefaultLogger.TAG, "Network disabled.");
			return;
		}
		HttpURLConnection conn = null;
		try {
			String versionCode = null;
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				versionCode = String.valueOf(pi.versionCode);
			} catch (Exception ex) {
				ex.printStackTrace();
				// If the package lookup fails, the request reports versioncode 1.
				versionCode = "1";
			}
			// The timestamp is the time of the last 200, 304 or 404, or "0" when none is stored.
			URL cfg = new URL(NetworkUtil.getUpdateInfoUrl(getConfig()
					.isSandboxMode())
					+ "?appid="
					+ getConfig().getAppId()
					+ "&timestamp="
					+ context.getSharedPreferences(
							"_TB_"
									+ getConfig().getAppId(),
							Context.MODE_PRIVATE).getString(
							"_TB_LAST_UPDATE_TIMESTAMP", "0")
					+ "&packagename=" + context.getPackageName()
					+ "&versioncode=" + versionCode);
			Log.d(DefaultLogger.TAG, "GET:" + cfg);
			conn = (HttpURLConnection) cfg.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setConnectTimeout(DefaultLogger.HTTP_TIMEOUT);

			int rc = conn.getResponseCode();
			Log.d(DefaultLogger.TAG, "ResponseCode:" + rc);
			if (rc == HttpStatus.SC_OK) {
				saveLastUpdate(String.valueOf(NetworkUtil.getCurrentTimeMillis()));
				String data = readStream(conn.getInputStream(), "UTF-8");
				onResponse(data);
			} else if (rc == HttpStatus.SC_NOT_MODIFIED) {
				saveLastUpdate(String.valueOf(NetworkUtil.getCurrentTimeMillis()));
				Log.d(DefaultLogger.TAG, "Resource not modified.");
			} else if (rc == HttpStatus.SC_NOT_FOUND) {
				saveLastUpdate(String.valueOf(NetworkUtil.getCurrentTimeMillis()));
				Log.d(DefaultLogger.TAG, "Update info not exist or disabled.");
				// With the cache empty, checkUpdate falls back to Version 1 and only logs whenever
				// the installed versionCode is at least 1.
				SharedPreferences sp = context.getSharedPreferences(
						"_TB_UPDATEINFO_"
								+ getConfig().getAppId(), Context.MODE_PRIVATE);
				SharedPreferences.Editor e = sp.edit();
				e.clear();
				e.commit();
			} else {
				throw new Exception("Invalid response:" + rc);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure that runs past the retries is dropped, because saveEvent stores nothing.
			retry(true);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
