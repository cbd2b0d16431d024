/*
 * Holds the fixed prompt texts shown to the teacher (network errors, empty-list hints, login,
 * registration and withdrawal messages) together with the codes that other code compares against:
 * teacher-ranking sort types, photo types, a registration return code and message types. Every
 * member is public static final, so callers read the values through the class name and need no
 * instance.
 */
package com.galbebex.mobile.teacher.tools;

/**
 * 提示文字
 */
public class Constant {

	/**
	 * FragmentContactList shows this text together with a retry button when its request fails.
	 */
	public static final String NETWORK_ERROR = "网络连接失败，请稍后重试";

	public static final String SAVE_SUCCESS = "保存成功";

	public static final String CONFIRM_DELETE_TITLE = "提示";

	public static final String CONFIRM_DELETE_CONTENT = "确定要删除吗？";

	public static final String BUTTON_DELETE = "删除";

	public static final String BUTTON_CANCEL = "取消";

	public static final String NO_COUPON = "暂无优惠券";

	public static final String NO_INCOME = "暂无收入记录";

	public static final String NO_PREINCOME = "暂无预收入";

	public static final String NO_SUCCESS_CASE = "暂无成功案例";

	public static final String NO_TRADE = "暂无提现记录";
	public static final String RESOVE_DATA_ERROR = "数据解析失败";

	public static final String NO_TEACHER = "暂无教师";

	// 教师排行的排序类型
	public static final int SORT_BY_MOST_POPULAR = 1;
	/**
	 * Sort types are plain ints from 1 to 3; any other value matches none of them.
	 */
	public static final int SORT_BY_HIGHEST_MONTH_INCOME = 2;
	public static final int SORT_BY_RAVE_REVIEWS = 3;

	// 教师照片类型：头像、生活照
	public static final String PICTURE_TYPE_HEAD = "1";
	/**
	 * Photo types are strings rather than ints, so compare them with equals, not ==.
	 */
	public static final String PICTURE_TYPE_SELFIE = "2";

	// 登录、注册
	public static final String LOGIN_SUCCESS = "登录成功";
	public static final String REGISTER_SUCCESS = "注册成功";
	public static final String PLEASE_INPUT_MOBILE = "请输入手机号码";
	public static final String PLEASE_INPUT_SMSCODE = "请输入验证码";
	public static final String PLEASE_INPUT_PASSWORD = "请输入密码";
	/**
	 * These texts spell out the limits (11 digits, 6 to 20 characters); keep them in step with
	 * whatever check shows them.
	 */
	public static final String MOBILE_SIZE_ERROR = "手机号码应为11位";
	public static final String PASSWORD_RULE = "密码应为6-20位";
	public static final String PASSWORD_DIFFERENT = "两次输入的密码不一致";
	public static final String FIELD_BLANK = "请填写完整信息";
	// 注册时推荐码错误的返回码
	public static final String RECOMMEND_CODE_WRONG = "103";

	public static final String NO_CLASS = "暂无课程";

	public static final String NO_ORDER = "暂无订单";

	public static final String NO_MSG = "暂无消息";

	public static final String OPERATE_FAIL = "操作失败，请稍后重试";

	/**
	 * FragmentContactList uses this as its empty-list hint, because its contacts are the teacher's
	 * students.
	 */
	public static final String NO_CONTACTS = "暂无学生";

	// 公告类型（msgType）
	public static final String MSG_SYSTEM = "0";
	/**
	 * Message types are decimal strings compared against msgType. There is no constant for 8's
	 * neighbour 7, so a message with type 7 matches none of them.
	 */
	public static final String MSG_ORDER = "1";
	public static final String MSG_APPOINT = "2";
	public static final String MSG_CONFIRM = "3";
	public static final String MSG_CANCEL_APPOINT = "4";
	public static final String MSG_ATTEND_CLASS = "5";
	public static final String MSG_FINISH_CLASS = "6";
	public static final String MSG_TEACHER_MODIFY_TIME = "8";
	public static final String MSG_APPEAL = "9";
	public static final String MSG_COUPON = "10";

	// 提现
	public static final String PLEASE_INPUT_MONEY = "请输入提现金额";
	/**
	 * Shown after a withdrawal request is sent; the text tells the teacher the money arrives only
	 * after review.
	 */
	public static final String MSG_APPLY_TO_CASH = "提现申请已提交，审核通过后转入您绑定的银行卡";
}
