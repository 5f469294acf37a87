package com.zalrero.cz.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps objects as JSON text under a key of the app's one SharedPreferences. */
public class SharedPrefUtils {

	public static final String PREF_NAME = "washcar";

	/** The stored object, or null when nothing is stored under the key. */
	public static <T> T getObject(Context context, String key, Class<T> clazz) {
		String json = prefs(context).getString(key, null);
		return json == null ? null : JsonUtils.fromJson(json, clazz);
	}

	/** Stores the object; null removes the key. */
	public static void setObject(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, JsonUtils.toJsonString(value));
		}
		editor.commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
