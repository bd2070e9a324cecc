/*
 * Stores strings and longs in the app's default SharedPreferences. Writes use apply(), which
 * updates memory at once and saves to disk in the background. Reads of a missing key give null for
 * strings and 0 for longs.
 */
package com.eltelio.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用 SharedPreferences 的读写
 */
public class UtiUtils {
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}
	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}
	public static long getLong(Context context, String key) {
		// A stored 0 and a missing key read the same.
		return prefs(context).getLong(key, 0);
	}
	// 删除该键，不论其值的类型
	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).apply();
	}
}
