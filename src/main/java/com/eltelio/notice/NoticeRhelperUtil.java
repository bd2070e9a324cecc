/*
 * Finds resource ids at run time from a resource name and type, looked up in the running app's own
 * package. getIdentifier returns 0 when nothing matches, so callers must check for 0 before using
 * an id.
 */
package com.eltelio.notice;

import android.content.Context;

/**
 * 按名称取应用包内的资源 id
 */
public class NoticeRhelperUtil {
	public static int getLayoutResIDByName(Context context, String name) {
		return getResIDByName(context, name, "layout");
	}
	public static int getIdResIDByName(Context context, String name) {
		return getResIDByName(context, name, "id");
	}
	public static int getStyleResIDByName(Context context, String name) {
		return getResIDByName(context, name, "style");
	}
	public static int getDrawableResIDByName(Context context, String name) {
		return getResIDByName(context, name, "drawable");
	}
	/**
	 * The package is read from the context, so names resolve against the app that hosts this code.
	 */
	private static int getResIDByName(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
