package com.galbebex.mobile.teacher.tools;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

/**
 * 常用工具：提示、日志、错误上报、SharedPreferences 读写
 */
public class BaseUtil {

	private static final String TAG = "galbebex";

	/**
	 * 弹出提示
	 */
	public void makeText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 打印日志
	 */
	public void infoLog(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	/**
	 * 上报错误
	 */
	public static void reportError(Context context, String msg) {
		Log.e(TAG, String.valueOf(msg));
		MobclickAgent.reportError(context, String.valueOf(msg));
	}

	/**
	 * 读取字符串
	 */
	public String getStringSharedPreferences(Context context, String name, String key,
			String defValue) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
	}

	/**
	 * 保存字符串
	 */
	public void setStringSharedPreferences(Context context, String name, String key,
			String value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value)
				.commit();
	}
}
