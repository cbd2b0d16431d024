package com.galbebex.mobile.teacher.tools;

/**
 * 提示文字
 */
public class Constant {

	public static final String NETWORK_ERROR = "网络连接失败，请稍后重试";

	public static final String SAVE_SUCCESS = "保存成功";
}
