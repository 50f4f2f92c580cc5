/*
 * Gathers device and network facts for the analytics logger and builds its server URLs. Every
 * string getter returns an empty string in place of null, and the telephony and Wi-Fi lookups also
 * return empty when the platform throws SecurityException, so callers can join results without
 * checks. Connectivity answers come from activeNetwork, which yields null when there is no
 * connectivity service or no active network.
 */
package me.gall.tinybee;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

final class NetworkUtil {

	/** The analytics server: the stub server (stubs/AnalyticsServer.java) on this machine. */
	static final String SERVER = "http://127.0.0.1:18080";

	private NetworkUtil() {
	}

	static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * With sandbox true this is the server base plus /sandbox/analysis/, otherwise plus
	 * /analysis/.
	 */
	static String getAnalysisUrl(boolean sandbox) {
		return base(sandbox) + "/analysis/";
	}

	static String getUpdateInfoUrl(boolean sandbox) {
		return base(sandbox) + "/update";
	}

	static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	static String getModel() {
		return orEmpty(Build.MODEL);
	}

	static String getManufacturer() {
		return orEmpty(Build.MANUFACTURER);
	}

	static String getOsName() {
		return "Android " + orEmpty(Build.VERSION.RELEASE);
	}

	static String getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		// No active network gives an empty type rather than an exception.
		return info == null ? "" : orEmpty(info.getTypeName());
	}

	static String getDeviceId(Context context) {
		try {
			return orEmpty(telephony(context).getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	static String getMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			// Read through the application context's Wi-Fi service; when that service is absent
			// the result is empty.
			return wm == null ? "" : orEmpty(wm.getConnectionInfo().getMacAddress());
		} catch (SecurityException e) {
			return "";
		}
	}

	static String getAndroidId(Context context) {
		return orEmpty(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}

	static String getSubscriberId(Context context) {
		try {
			return orEmpty(telephony(context).getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	static String getPhoneNumber(Context context) {
		try {
			return orEmpty(telephony(context).getLine1Number());
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Both URL builders share this prefix, so the sandbox segment sits between the server and the
	 * endpoint, e.g. /sandbox/update.
	 */
	private static String base(boolean sandbox) {
		return sandbox ? SERVER + "/sandbox" : SERVER;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null here reaches both callers, which treat it as no network: false from
		// isNetworkAvailable, empty from getNetworkType.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
