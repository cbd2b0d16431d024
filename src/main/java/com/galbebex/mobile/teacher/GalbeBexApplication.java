/*
 * Application that maps screen class names to display labels for request logging, keeps the last
 * notice time in the "SYSTEM_INFORMATION_TEACHER" preferences, and exposes itself as a
 * process-wide singleton. In onCreate it registers a receiver for the LOGOUT_RECEIVER action. That
 * receiver clears the saved teacher keys in those same preferences, clears the push alias, stops
 * push, logs out of chat, removes notifications and restarts at SMS-code login. The static
 * isConflict flag is written by the chat connection listener in BaseActivity and can be read from
 * anywhere.
 */
package com.galbebex.mobile.teacher;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.view.activity.LoginBySmsCodeActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 应用入口，保存各页面类名对应的统计名称
 */
public class GalbeBexApplication extends Application {

	/**
	 * 页面类名（不含包名）对应的页面名称，随请求头 log 上报
	 */
	public static final Map<String, String> VIEW_NAME_LIST = new HashMap<String, String>();

	static {
		// Keys are simple class names without a package, so a renamed screen class loses its
		// label. Two keys can share one label: the contact activity and the contact fragment both
		// map to "联系人".
		VIEW_NAME_LIST.put("FeedbackActivity", "意见反馈");
		VIEW_NAME_LIST.put("LessonListActivity", "课程设置");
		VIEW_NAME_LIST.put("LessonListMineActivity", "我的课程");
		VIEW_NAME_LIST.put("LessonModifyPriceActivity", "修改课时费");
		VIEW_NAME_LIST.put("PreferentialPackageAddActivity", "添加优惠包");
		VIEW_NAME_LIST.put("PreferentialPackageUpdateActivity", "修改优惠包");
		VIEW_NAME_LIST.put("ExceptionSetActivity", "例外时间设置");
		VIEW_NAME_LIST.put("ExceptionAddActivity", "添加例外时间");
		VIEW_NAME_LIST.put("TeacherListActivity", "教师列表");
		VIEW_NAME_LIST.put("TeacherRankingByClassActivity", "教师排行");
		VIEW_NAME_LIST.put("TeacherDetailActivity", "教师详情");
		VIEW_NAME_LIST.put("EvaluateListActivity", "课程评价列表");
		VIEW_NAME_LIST.put("StudentListActivity", "我的学生");
		VIEW_NAME_LIST.put("StudentDetailActivity", "学生详情");
		VIEW_NAME_LIST.put("ContactListActivity", "联系人");
		VIEW_NAME_LIST.put("FragmentContactList", "联系人");
		VIEW_NAME_LIST.put("MessageListActivity", "系统消息");
		VIEW_NAME_LIST.put("MeActivity", "我的");
		VIEW_NAME_LIST.put("SystemSettingActivity", "系统设置");
		VIEW_NAME_LIST.put("MyWalletActivity", "我的钱包");
		VIEW_NAME_LIST.put("MyWalletToCashActivity", "提现");
		VIEW_NAME_LIST.put("MyWalletBindBankCardActivity", "绑定银行卡");
		VIEW_NAME_LIST.put("MyWalletBankCardListActivity", "银行卡");
		VIEW_NAME_LIST.put("ChooseBankActivity", "选择开户行");
		VIEW_NAME_LIST.put("WelcomeActivity", "欢迎页");
		VIEW_NAME_LIST.put("LoginBySmsCodeActivity", "验证码登录");
		VIEW_NAME_LIST.put("LoginByPasswordActivity", "密码登录");
		VIEW_NAME_LIST.put("LoginRegisterActivity", "新用户注册");
		VIEW_NAME_LIST.put("LoginFindPasswordActivity", "找回密码");
		VIEW_NAME_LIST.put("SmsCodeView", "获取验证码");
		VIEW_NAME_LIST.put("MainActivity", "首页");
		VIEW_NAME_LIST.put("BindPhoneNumberActivity", "绑定手机号");
		VIEW_NAME_LIST.put("ModifyPasswordActivity", "修改密码");
		VIEW_NAME_LIST.put("TeacherInfoActivity", "个人资料");
		VIEW_NAME_LIST.put("InputSingleTextActivity", "编辑个人资料");
		VIEW_NAME_LIST.put("InputMultiTextActivity", "编辑个人资料");
		VIEW_NAME_LIST.put("TeacherInfoAuditActivity", "审核进度");
		VIEW_NAME_LIST.put("CourseSettingActivity", "教学设置");
		VIEW_NAME_LIST.put("TeachingAreaAdapter", "教学区域");
		VIEW_NAME_LIST.put("TeachingTimeActivity", "教学时间设置");
		VIEW_NAME_LIST.put("GalleryManageActivity", "相册管理");
		VIEW_NAME_LIST.put("SuccessCaseListActivity", "成功案例");
		VIEW_NAME_LIST.put("CouponListActivity", "优惠券");
		VIEW_NAME_LIST.put("CouponDetailActivity", "优惠券详情");
		VIEW_NAME_LIST.put("MyRecommendActivity", "我推荐的");
		VIEW_NAME_LIST.put("MyWalletIncomeListActivity", "收入明细");
		VIEW_NAME_LIST.put("MyWalletPreIncomeListActivity", "预收入明细");
		VIEW_NAME_LIST.put("MyWalletTradeDetailActivity", "提现明细");
	}

	/**
	 * 最近一条公告的发布时间（毫秒），下次只取这之后的公告；保存在本地，重启后仍有效
	 */
	public long getNoticeUpdateTime() {
		// Returns 0 when no time has been saved yet, for example on first install or after the app
		// data is cleared.
		return getSharedPreferences("SYSTEM_INFORMATION_TEACHER", MODE_PRIVATE).getLong("noticeUpdateTime", 0);
	}

	public void setNoticeUpdateTime(long noticeUpdateTime) {
		// commit writes synchronously on the calling thread, so the value is on disk before this
		// returns; its boolean result is ignored.
		getSharedPreferences("SYSTEM_INFORMATION_TEACHER", MODE_PRIVATE).edit().putLong("noticeUpdateTime", noticeUpdateTime).commit();
	}

	private static GalbeBexApplication instance;

	/**
	 * 聊天账号在别处登录时为 true
	 */
	public static boolean isConflict = false;

	// 聊天登录的账号
	private String userName;

	public GalbeBexApplication() {
		// Set in the constructor, which runs before onCreate and before any activity is created,
		// so getInstance is non-null once app components run.
		instance = this;
	}

	public static GalbeBexApplication getInstance() {
		return instance;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * 系统设置的退出登录只发出 LOGOUT_RECEIVER 广播，这里接收：清除保存的老师、极光推送的别名，登出聊天，回到登录页
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver is registered on the application for the whole process and is never
		// unregistered, so the logout broadcast is handled from any screen.
		BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				BaseUtil baseUtil = new BaseUtil();
				for (String key : new String[] { "account", "userid", "tid", "teacherInfo" }) {
					// Writing null through BaseUtil for each key forgets the logged-in teacher.
					baseUtil.setStringSharedPreferences(context, "SYSTEM_INFORMATION_TEACHER", key, null);
				}
				// An empty alias and an empty tag set detach this device from the teacher before
				// push is stopped.
				JPushInterface.setAliasAndTags(context, "", new HashSet<String>());
				JPushInterface.stopPush(context);
				EMChatManager.getInstance().logout();
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
				// NEW_TASK is required to start an activity from a non-activity context.
				// CLEAR_TASK drops the old back stack, so Back cannot return to logged-in screens.
				startActivity(new Intent(context, LoginBySmsCodeActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			}
		};
		IntentFilter filter = new IntentFilter("com.galbebex.mobile.teacher.LOGOUT_RECEIVER");
		// From API 33 the receiver is registered as not exported, so only broadcasts sent within
		// the app reach it; older versions take no such flag.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(logoutReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(logoutReceiver, filter);
		}
	}
}
