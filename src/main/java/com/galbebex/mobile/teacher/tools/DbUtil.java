/*
 * Opens the app's local xUtils database under one fixed file name, so every caller works on the
 * same database file.
 */
package com.galbebex.mobile.teacher.tools;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * 本地数据库：保存推送来的订单、课程、学情卡和公告消息
 */
public class DbUtil {

	private static final String DB_NAME = "galbebex_teacher.db";

	/**
	 * 打开数据库，用完需 close
	 */
	public static DbUtils create(Context context) {
		return DbUtils.create(context, DB_NAME);
	}
}
