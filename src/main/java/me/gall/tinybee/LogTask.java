/*
 * One analytics event as a Runnable: run posts its params as JSON to the analysis URL followed by
 * the event name, first registering a device UUID for the appId when none is stored. When there is
 * no network, when DefaultLogger.disabled is set, or when retries run out, saveEvent appends the
 * event to the per-app store that DefaultLogger.loadEvents replays. Subclasses override onResponse
 * and saveEvent, as UpdateInfoTask does. retry uses the counter and flag shared statically in
 * DefaultLogger.
 */
package me.gall.tinybee;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

class LogTask implements Runnable {

	protected Context context;
	private LoggerConfig config;
	private String event;
	/**
	 * 0 for a live event; it is set from storage when an event is replayed.
	 */
	long timestamp;
	/**
	 * Sent as the request body; APPID is added just before sending.
	 */
	JSONObject params;

	/**
	 * event may be null, as it is for UpdateInfoTask, which builds its own URL.
	 */
	public LogTask(Context ctx, LoggerConfig config, String event) {
		if (ctx == null || config == null) {
			throw new IllegalArgumentException(
					"Context or appId could not be null.");
		}
		this.context = ctx;
		this.config = config;
		this.event = event;
		params = new JSONObject();
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns -1, then decodes all of the bytes at
	 * once with charset.
	 */
	public static String readStream(InputStream is, String charset)
			throws IOException {
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
		int l = -1;
		while ((l = is.read(buffer)) != -1) {
			bytes.write(buffer, 0, l);
		}
		bytes.flush();
		bytes.close();
		String data = new String(bytes.toByteArray(), charset);
		Log.d(DefaultLogger.TAG, "Data:" + data);
		return data;
	}

	public final LoggerConfig getConfig() {
		return config;
	}

	/**
	 * Appends at index length and then bumps the count; with length 3 it writes the _TB_KEY_3 keys
	 * and sets the count to 4. The stored time is the save time, not the time the event first
	 * happened.
	 */
	public synchronized void saveEvent(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(
				"_TB_" + config.getAppId(),
				Context.MODE_PRIVATE);
		int length = sp.getInt("_TB_Length", 0);
		Log.d(DefaultLogger.TAG, "save length:" + length);
		SharedPreferences.Editor editor = sp.edit();
		String value = null;
		if (params.length() > 0) {
			value = params.toString();
		}
		long timeStamp = NetworkUtil.getCurrentTimeMillis();

		Log.d(DefaultLogger.TAG, "save()  event:" + this.event + "   value:"
				+ value + "   timestamp:" + timeStamp);

		editor.putString("_TB_KEY_" + length + "event",
				this.event);
		// With no params the value is null, and loadEvents then leaves params empty.
		editor.putString("_TB_KEY_" + length + "value", value);
		editor.putString("_TB_KEY_" + length + "timeStamp",
				String.valueOf(timeStamp));
		editor.putInt("_TB_Length", length + 1);
		editor.commit();
	}

	/**
	 * Receives the body of a 200 or 201 response; it does nothing here.
	 */
	public void onResponse(String data) {

	}

	public final void addParam(String key, String value) {
		// A null key or value is skipped with a warning; an existing key is overwritten.
		if (key != null && value != null) {
			try {
				params.put(key, value);
			} catch (JSONException e) {
				Log.e(DefaultLogger.TAG, e.getMessage());
				e.printStackTrace();
			}
		} else {
			Log.w(DefaultLogger.TAG, key + " must not be null.");
		}
	}

	/**
	 * retry reruns run on the same thread while the shared count is at most 3. For example, counts
	 * 1 to 3 rerun the task; the fourth failure sets disabled and saves the event if saveOnError
	 * is true. Failures of different tasks add up in the same count.
	 */
	public final void retry(boolean saveOnError) {
		++DefaultLogger.retryCount;
		Log.d(DefaultLogger.TAG, "Retry count:" + DefaultLogger.retryCount);
		if (DefaultLogger.retryCount <= DefaultLogger.MAX_RETRY_TIMES
				&& !DefaultLogger.disabled) {
			run();
		} else {
			DefaultLogger.disabled = true;
			if (saveOnError) {
				Log.w(DefaultLogger.TAG,
						"Network fatal error. Save right now.");
				saveEvent(context);
			}
		}
	}

	@Override
	public void run() {

		if (!NetworkUtil.isNetworkAvailable(context)
				|| DefaultLogger.disabled) {// no network
			Log.d(DefaultLogger.TAG, "Network disabled. Save event[" + event
					+ "].");
			saveEvent(context);
			return;
		}

		{
			// The UUID is stored once per appId and reused as a header on every later post.
			SharedPreferences sp = context.getSharedPreferences(
					"_TB_UUIDS", Context.MODE_PRIVATE);
			if (null == sp.getString(config.getAppId(), null)) {
				Log.d(DefaultLogger.TAG,
						"Null uuid. Register for uuid at first.");
				HttpURLConnection conn = null;
				try {
					URL register = new URL(NetworkUtil.getAnalysisUrl(config
							.isSandboxMode()) + "_TB_register");
					Log.d(DefaultLogger.TAG, "Register:" + register);
					conn = (HttpURLConnection) register.openConnection();
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setConnectTimeout(DefaultLogger.HTTP_TIMEOUT);
					JSONObject p = new JSONObject();
					p.put("APPID", config.getAppId());
					p.put("MODEL", NetworkUtil.getModel());
					p.put("MANUFACTURER", NetworkUtil.getManufacturer());
					p.put("OS", NetworkUtil.getOsName());
					p.put("RESOLUTION",
							NetworkUtil.getScreenResolution(context));
					p.put("NETWORK", NetworkUtil.getNetworkType(context));
					p.put("IMEI", NetworkUtil.getDeviceId(context));
					p.put("MAC", NetworkUtil.getMacAddress(context));
					p.put("CHANNELID", config.getChannelId());
					p.put("CHANNELNAME", config.getChannelName());
					p.put("ANDROID_ID", NetworkUtil.getAndroidId(context));
					p.put("IMSI", NetworkUtil.getSubscriberId(context));
					p.put("PHONENUM", NetworkUtil.getPhoneNumber(context));
					Log.d(DefaultLogger.TAG, "CONTENT:" + p.toString());
					OutputStream out = conn.getOutputStream();
					out.write(p.toString().getBytes("UTF-8"));
					out.flush();
					out.close();
					int rc = conn.getResponseCode();
					Log.d(DefaultLogger.TAG, "ResponseCode:" + rc);
					// Even a 304 has to carry a body that parses and has a UUID; a missing UUID
					// makes getString throw, which leads into retry.
					if (rc == HttpStatus.SC_OK || rc == HttpStatus.SC_CREATED
							|| rc == HttpStatus.SC_NOT_MODIFIED) {
						String data = readStream(conn.getInputStream(), "UTF-8");
						JSONObject jo = new JSONObject(data);
						String uuid = jo
							.getString("UUID");
						if (uuid != null && uuid.length() > 0) {
							context.getSharedPreferences(
									"_TB_UUIDS",
									Context.MODE_PRIVATE).edit()
									.putString(config.getAppId(), uuid).commit();
							Log.d(DefaultLogger.TAG, "Get uuid:" + uuid);
						} else {
							throw new Exception("Failed to get uuid.");
						}
					} else {
						throw new Exception("Invalid response:" + rc);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The retried run posts or saves the event, and saves it once retries run out.
					retry(true);
					// retry has already posted or stored this event, so falling through would
					// handle it a second time.
					return;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}

		HttpURLConnection conn = null;
		try {
			URL post = new URL(
					NetworkUtil.getAnalysisUrl(config.isSandboxMode()) + event);
			Log.d(DefaultLogger.TAG, "POST:" + post);
			conn = (HttpURLConnection) post.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/json");

			SharedPreferences sp = context.getSharedPreferences(
					"_TB_UUIDS", Context.MODE_PRIVATE);
			conn.setRequestProperty("UUID", sp
					.getString(config.getAppId(), null));
			// offline data has timestamp
			if (timestamp != 0) {
				conn.setRequestProperty("TIMESTAMP",
						String.valueOf(timestamp));
			}

			conn.setConnectTimeout(DefaultLogger.HTTP_TIMEOUT);
			// Adding APPID makes params non-empty, so the check below passes and a body is
			// written; the event saved on failure also carries APPID.
			params.put("APPID", config.getAppId());
			if (params.length() > 0) {
				Log.d(DefaultLogger.TAG, "CONTENT:" + params.toString());
				OutputStream out = conn.getOutputStream();
				out.write(params.toString().getBytes("UTF-8"));
				out.flush();
				out.close();
			}
			int rc = conn.getResponseCode();
			Log.d(DefaultLogger.TAG, "ResponseCode:" + rc);
			// 200 and 201 pass the body to onResponse, 304 is accepted with no body read, and any
			// other code throws into retry.
			if (rc == HttpStatus.SC_OK || rc == HttpStatus.SC_CREATED) {
				String data = readStream(conn.getInputStream(), "UTF-8");
				onResponse(data);
			} else if (rc == HttpStatus.SC_NOT_MODIFIED) {
				Log.d(DefaultLogger.TAG, "Resource not modified.");
			} else {
				throw new Exception("Invalid response:" + rc);
			}
		} catch (Exception e) {
			e.printStackTrace();
			retry(true);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public final String getEvent() {
		return event;
	}
}
