/*
 * Turns resource names into values through Resources.getIdentifier for a given type in the calling
 * app's package; the ID getters return that identifier, while getText and getColorByColorId go on
 * to load the value.
 */
package com.galbebex.mobile.teacher.tools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;

public class ResourceUtil {

	/**
	 * 获取字符串
	 */
	public static String getText(Context c, String name) {
		Resources rs = c.getResources();
		// 获取字符串
		String text = rs.getString(rs.getIdentifier(name, "string",
				c.getPackageName()));
		return text;
	}

	/**
	 * 获取ViewID
	 */
	public static int getViewIDByName(Context c, String name) {
		Resources rs = c.getResources();
		return rs.getIdentifier(name, "id", c.getPackageName());
	}

	/**
	 * 获取layID
	 */
	public static int getLayoutIDByName(Context c, String name) {
		Resources rs = c.getResources();
		return rs.getIdentifier(name, "layout", c.getPackageName());
	}

	/**
	 * 获取DrawableID
	 */
	public static int getDrawableIDByName(Context c, String name) {
		Resources rs = c.getResources();
		return rs.getIdentifier(name, "drawable", c.getPackageName());
	}

	/**
	 * 获取StringID
	 */
	public static int getStringIDByName(Context c, String name) {
		Resources rs = c.getResources();
		return rs.getIdentifier(name, "string", c.getPackageName());
	}

	/**
	 * 获取字符串
	 */
	public static String getStringByID(Context c, int id) {
		Resources rs = c.getResources();
		// 获取字符串
		String text = rs.getString(id);
		return text;
	}

	/**
	 * 获取StyleID
	 */
	public static int getStyleIDByName(Context c, String name) {
		Resources rs = c.getResources();
		return rs.getIdentifier(name, "style", c.getPackageName());
	}

	/**
	 * 获取ColorID
	 */
	public static int getColorIDByName(Context c, String name) {
		Resources rs = c.getResources();
		return rs.getIdentifier(name, "color", c.getPackageName());
	}

	/**
	 * 获取颜色
	 */
	public static ColorStateList getColorByColorId(Context c, String name) {
		Resources rs = c.getResources();
		int id = rs.getIdentifier(name, "color", c.getPackageName());
		// As in getText, an unknown name yields id 0 and this lookup throws
		// Resources.NotFoundException.
		return rs.getColorStateList(id);
	}

	/**
	 * 获取尺寸
	 */
	public static int getDimenByName(Context c, String name) {
		Resources rs = c.getResources();
		// Returns the dimen resource's identifier, not its size in pixels.
		return rs.getIdentifier(name, "dimen", c.getPackageName());
	}
}
