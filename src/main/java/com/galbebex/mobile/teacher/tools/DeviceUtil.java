/*
 * Reads device and app identity into static fields that other code sends along with requests. The
 * fields stay null until getDeviceInfo has run once with a Context.
 */
package com.galbebex.mobile.teacher.tools;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息，随请求头 log 上报
 */
public class DeviceUtil {

	public static String UDID;
	public static String TEL;
	public static String APPID;
	public static String PHONE_MODEL;
	public static String OS;
	public static String APP_VERSION;

	/**
	 * 读取设备信息
	 */
	public static void getDeviceInfo(Context context) {
		UDID = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Only a missing permission is caught, which leaves TEL empty. The call can also
			// return null or an empty string when the SIM does not report a number.
			TEL = tm.getLine1Number();
		} catch (SecurityException e) {
			// 未授权读取手机号
			TEL = "";
		}
		APPID = context.getPackageName();
		PHONE_MODEL = Build.MODEL;
		// Produces for example "Android 5.1" from the OS release string.
		OS = "Android " + Build.VERSION.RELEASE;
		APP_VERSION = VersionUtil.getAppVersionName(context);
	}
}
