package com.talrator.common;

/**
 * MySDK log: passes messages to android.util.Log while LOG is on
 * (Settings sets it from the manifest's show_logs).
 */
public class Log {

	/**
	 * Off by default, so every message logged before Settings switches it on is dropped.
	 */
	public static boolean LOG = false;

	public static void d(String tag, String message) {
		if (LOG) android.util.Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		if (LOG) android.util.Log.i(tag, message);
	}

	public static void w(String tag, String message) {
		if (LOG) android.util.Log.w(tag, message);
	}

	public static void e(String tag, String message) {
		if (LOG) android.util.Log.e(tag, message);
	}
}
