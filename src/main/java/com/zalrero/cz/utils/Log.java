/*
 * Static pass-throughs to android.util.Log with the same tags and levels, so every message reaches
 * the platform log unchanged and unfiltered.
 */
package com.zalrero.cz.utils;

/** The app's log, written to the platform log. */
public class Log {

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
