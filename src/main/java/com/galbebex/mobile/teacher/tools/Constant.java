package com.galbebex.mobile.teacher.tools;

/**
 * 提示文字
 */
public class Constant {

	public static final String NETWORK_ERROR = "网络连接失败，请稍后重试";

	public static final String SAVE_SUCCESS = "保存成功";

	public static final String NO_ORDER = "暂无订单";

	public static final String OPERATE_FAIL = "操作失败，请稍后重试";
}
