package com.galbebex.mobile.teacher.tools;

/**
 * 提示文字
 */
public class Constant {

	public static final String NETWORK_ERROR = "网络连接失败，请稍后重试";

	public static final String SAVE_SUCCESS = "保存成功";

	public static final String CONFIRM_DELETE_TITLE = "提示";

	public static final String CONFIRM_DELETE_CONTENT = "确定要删除吗？";

	public static final String BUTTON_DELETE = "删除";

	public static final String BUTTON_CANCEL = "取消";
}
