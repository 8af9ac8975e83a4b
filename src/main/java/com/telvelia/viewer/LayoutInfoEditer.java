/*
 * Every call opens the preferences and reads or writes one key. Writes use commit, so the value is
 * stored when the call returns. Cells are addressed by index 0 to pageCount × 4 − 1 (0 to 15 with
 * four pages), and titles by page.
 */
package com.telvelia.viewer;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved cells, page titles and view settings, kept in the "Layout" preferences. A cell is
 * stored as the JSON object of its LayoutInfo fields under "Layout" + index.
 */
public class LayoutInfoEditer {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("Layout", Context.MODE_PRIVATE);
	}

	/**
	 * Fields are matched by name. Keys with no matching field are ignored, and absent keys keep
	 * LayoutInfo's defaults. A value of the wrong type makes the whole cell load as null, the same
	 * as a cell never saved.
	 */
	public static LayoutInfo getLayoutInfo(Context context, int index) {
		String saved = prefs(context).getString("Layout" + index, null);
		if (saved == null)
			return null;
		LayoutInfo info = new LayoutInfo();
		try {
			JSONObject object = new JSONObject(saved);
			for (Field field : LayoutInfo.class.getFields()) {
				if (object.has(field.getName()))
					field.set(info, object.get(field.getName()));
			}
		} catch (Exception e) {
			return null;
		}
		return info;
	}

	public static void setLayoutInfo(Context context, int index, LayoutInfo info) {
		JSONObject object = new JSONObject();
		try {
			// A null field, such as SupportPlayBack before the camera was asked, is left out,
			// since JSONObject drops a key put with null; loading then keeps its default null.
			for (Field field : LayoutInfo.class.getFields())
				object.put(field.getName(), field.get(info));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs(context).edit().putString("Layout" + index, object.toString()).commit();
	}

	public static void deleteAllLayoutInfo(Context context) {
		SharedPreferences.Editor editor = prefs(context).edit();
		// Only the cell keys 0 to 15 are removed; page titles and the FullScreen and MenuTip flags
		// stay.
		for (int i = 0; i < Config.pageCount * 4; i++)
			editor.remove("Layout" + i);
		editor.commit();
	}

	public static boolean isEmptyLayout(Context context) {
		for (int i = 0; i < Config.pageCount * 4; i++) {
			if (prefs(context).contains("Layout" + i))
				return false;
		}
		return true;
	}

	public static String getLayoutTitle(Context context, int page) {
		// A page never titled reads as its 1-based number: page 0 gives "Page 1".
		return prefs(context).getString("Title" + page, "Page " + (page + 1));
	}

	public static void saveLayoutTitle(Context context, int page, String title) {
		prefs(context).edit().putString("Title" + page, title).commit();
	}

	public static boolean getFullScreen(Context context) {
		return prefs(context).getBoolean("FullScreen", false);
	}

	public static void setFullScreen(Context context, boolean fullscreen) {
		prefs(context).edit().putBoolean("FullScreen", fullscreen).commit();
	}

	public static boolean getMenuTip(Context context) {
		return prefs(context).getBoolean("MenuTip", true);
	}

	public static void setMenuTip(Context context, boolean menuTip) {
		prefs(context).edit().putBoolean("MenuTip", menuTip).commit();
	}
}
