/*
 * Tells whether the device currently has a connected network; having no active network at all
 * counts as not connected.
 */
package com.galbebex.mobile.teacher.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 推送相关工具
 */
public class JpushUtil {

	/**
	 * 是否联网
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, so the null check
		// comes first.
		return info != null && info.isConnected();
	}
}
