/*
 * Shows a splash screen, checks the server for a newer app version and then, after a fixed delay,
 * opens the guide, main or login screen. onCreate registers a push-message receiver, init wires
 * VersionUtil's update callbacks and loads the background image, and operation posts the version
 * request. The outcome either goes to VersionUtil's update handler or calls gotoNextPage directly,
 * and every path that does not start a download ends in gotoNextPage. gotoNextPage schedules a
 * delayed message on WelcomeHandler, which holds the activity only weakly and picks the next
 * screen; onDestroy removes pending messages and the receiver.
 */
package com.galbebex.mobile.teacher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.UpdateInfoParser;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.JpushUtil;
import com.galbebex.mobile.teacher.tools.VersionUtil;
import com.galbebex.mobile.teacher.tools.XUtil;

import java.lang.ref.WeakReference;

/**
 * @描述 开机画面的画面
 */
public class WelcomeActivity extends InstrumentedActivity {

	@ViewInject(R.id.activity_welcome_welcomeImage)
	private ImageView welcomeImage;// 开机背景图

	/**
	 * Public and static, set true in onResume and false in onPause, so it tells whether this
	 * screen is currently in front.
	 */
	public static boolean isForeground = false;// 是否在前端接受推送消息
	private MessageReceiver mMessageReceiver;// 极光推动

	private final String pageName = "WelcomeActivity";// 统计类
	private Bitmap bitmap;

	/**
	 * The "what" codes handled by WelcomeHandler: 1 opens the guide and 2 the main or login
	 * screen; they must stay equal to the case labels there.
	 */
	private int GUIDANCE_PAGE = 1;// 引导页标记常量
	private int MAIN_PAGE = 2;// 主页标记常量
	/**
	 * Milliseconds the splash stays before navigating; 2000 ms is 2 seconds.
	 */
	private int DELAY_TIME = 2000;// 延迟时间
	/**
	 * The "what" codes sent to VersionUtil's update handler: 0 when no update is needed, 1 when a
	 * newer version exists.
	 */
	private int UPDATE_NONEED = 0;// 免更新常量
	private int UPDATE_CLIENT = 1;// 更新常量
	private String UPD_TAG = "AppUpd";// UPD_TAG
	private BaseUtil baseUtil = new BaseUtil();// 基础运算工具类
	private VersionUtil versionUtil = new VersionUtil(this);// 版本工具类
	private XUtil xUtil = new XUtil();// 网络工具类
	/**
	 * Its delayed messages perform the navigation; onDestroy clears its queue and nulls it.
	 */
	private WelcomeHandler welcomeHandler = new WelcomeHandler(this);// Handler

	// 返回数据标签
	private final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";// JPush自定义标记常量
	private final String KEY_TITLE = "title";// JPush自定义标题常量
	private final String KEY_MESSAGE = "message";// JPush自定义信息常量
	private final String KEY_EXTRAS = "extras";// JPush自定义额外信息常量

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ViewUtils.inject(this);
		// 注册自定义推送消息
		registerMessageReceiver();
		// 初始化
		init();
		// 标准业务处理
		operation();
	}

	/**
	 * @说明 初始化
	 */
	public void init() {
		// onDestroy nulls versionUtil, so it is rebuilt here before use.
		if (versionUtil == null) {
			versionUtil = new VersionUtil(WelcomeActivity.this);
		}
		// 获取系统版本号后的回调函数
		versionUtil.setCallback(new VersionUtil.AppUpdCallback() {

			// Only confirming the update dialog starts a download; every other outcome (cancel, no
			// update, no app info, no SD card, download error) continues to the next screen.
			@Override
			public void dialogOk() {
				versionUtil.downLoadApk();
			}

			@Override
			public void dialogCancel() {
				gotoNextPage();
			}

			@Override
			public void noNeedUpdate() {
				gotoNextPage();
			}

			@Override
			public void canNotGetAppInfo() {
				gotoNextPage();
			}

			@Override
			public void noMountedSdcard() {
				gotoNextPage();
			}

			@Override
			public void downLoadError() {
				gotoNextPage();
			}

		});
		// 设置背景图
		baseUtil.setImageView(this, welcomeImage, R.drawable.welcome_bg, Bitmap.Config.RGB_565, new BaseUtil.OnGlobalLayoutCallback() {

			// The loaded bitmap is kept so onDestroy can recycle it; RGB_565 stores 2 bytes per
			// pixel instead of the 4 used by ARGB_8888.
			@Override
			public void getBitmap(Bitmap bitmap) {
				WelcomeActivity.this.bitmap = bitmap;
			}

		});
	}

	/**
	 * @说明 标准业务处理
	 */
	public void operation() {
		if (versionUtil == null) {
			versionUtil = new VersionUtil(WelcomeActivity.this);
		}
		// 若有网络，进行检查新版本
		if (JpushUtil.isConnected(this)) {
			// If sending the request throws, the splash still moves on to the next screen.
			try {
				// Posts silently to the version endpoint with no parameters; the reply arrives in
				// onSuccess or onFailure.
				xUtil.sendRequestByPostSilence(this, XUtil.setMethod("/version.action"), null, new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						// The result is cast to String and parsed as update info; any parse error
						// drops into the catch below.
						String jsonData = (String) responseInfo.result;
						try {
							versionUtil.info = UpdateInfoParser.getUpdateInfo(jsonData);
							// A null parse result is treated the same as no update.
							if (versionUtil.info == null) {
								Message msg = new Message();
								msg.what = UPDATE_NONEED;
								if (versionUtil.appUpdHandler != null) {
									versionUtil.appUpdHandler.sendMessage(msg);
									// The handler reference is cleared after sending, so each
									// check reports through it at most once.
									versionUtil.appUpdHandler = null;
								}
							} else {
								// 保存获取的新的版本名称
								baseUtil.setStringSharedPreferences(WelcomeActivity.this, "SYSTEM_INFORMATION_TEACHER", "versionName", versionUtil.info.getVersionName());
								// 根据获得的版本信息，进行版本升级
								if (versionUtil.info.getVersionCode() > versionUtil.getVersionCode(WelcomeActivity.this)) {
									// Reached when the server version code exceeds the installed
									// one, e.g. 12 against 11; the flag is saved before the update
									// message is sent.
									baseUtil.setBooleanSharedPreferences(WelcomeActivity.this, "SYSTEM_INFORMATION_TEACHER", "hasNewVersion", true);
									Message msg = new Message();
									msg.what = UPDATE_CLIENT;
									if (versionUtil.appUpdHandler != null) {
										versionUtil.appUpdHandler.sendMessage(msg);
										versionUtil.appUpdHandler = null;
									}
								} else {
									// An equal or lower server code, e.g. 11 against 11, clears
									// the flag and reports no update.
									baseUtil.setBooleanSharedPreferences(WelcomeActivity.this, "SYSTEM_INFORMATION_TEACHER", "hasNewVersion", false);
									Log.i(UPD_TAG, "无新版本无需升级");
									Message msg = new Message();
									msg.what = UPDATE_NONEED;
									if (versionUtil.appUpdHandler != null) {
										versionUtil.appUpdHandler.sendMessage(msg);
										versionUtil.appUpdHandler = null;
									}
								}
							}
						} catch (Exception e) {
							// Any error while parsing or storing skips the update flow and goes
							// straight to the next screen.
							gotoNextPage();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request counts as no update, so the splash still proceeds.
						Message message = new Message();
						message.what = UPDATE_NONEED;
						if (versionUtil.appUpdHandler != null) {
							versionUtil.appUpdHandler.sendMessage(message);
							versionUtil.appUpdHandler = null;
						}
					}

				});
			} catch (Exception e) {
				gotoNextPage();
			}
		}
		// 没有网络,直接进入主页面
		else {
			gotoNextPage();
		}
	}

	/**
	 * @说明 跳转到下一页面
	 */
	private void gotoNextPage() {
		// onDestroy may have nulled these helpers, so each is recreated if missing.
		if (baseUtil == null) {
			baseUtil = new BaseUtil();
		}
		if (versionUtil == null) {
			versionUtil = new VersionUtil(WelcomeActivity.this);
		}
		if (welcomeHandler == null) {
			welcomeHandler = new WelcomeHandler(this);
		}
		// The stored code defaults to 0, so a first launch with a nonzero installed code takes the
		// guide branch.
		int prevVersionCode = baseUtil.getIntegerSharedPreferences(WelcomeActivity.this, "SYSTEM_INFORMATION_TEACHER", "versionCode", 0);
		int currentVersionCode = versionUtil.getVersionCode(WelcomeActivity.this);
		// 版本号变化时延迟跳转到引导页，否则延迟跳转到主界面
		if (currentVersionCode != prevVersionCode) {
			// Example: stored 0 and installed 5 sends GUIDANCE_PAGE after 2 s and stores 5, so the
			// next launch with 5 takes the main-page branch; the guide shows once per version
			// change.
			welcomeHandler.sendEmptyMessageDelayed(GUIDANCE_PAGE, DELAY_TIME);
			baseUtil.setIntegerSharedPreferences(WelcomeActivity.this, "SYSTEM_INFORMATION_TEACHER", "versionCode", currentVersionCode);
		} else {
			welcomeHandler.sendEmptyMessageDelayed(MAIN_PAGE, DELAY_TIME);
		}
	}

	/**
	 * @说明 注册自定义推送消息
	 */
	public void registerMessageReceiver() {
		// Paired with unregisterReceiver in onDestroy; the high priority places it early among
		// ordered-broadcast receivers for this action.
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * @说明 接收自定义消息
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds toast text of the form "message : <m>" plus a newline, and appends an extras
			// line only when extras is non-empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!StringUtils.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}

	/**
	 * @说明 显示消息Toast
	 * @param msg
	 *            要显示的消息
	 */
	private void setCostomMsg(String msg) {
		JpushUtil.showToast(msg, this.getApplicationContext());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		// The page name given to onPageStart here must match the one given to onPageEnd in
		// onPause.
		isForeground = true;
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the loading dialog, recycles the splash bitmap and unregisters the receiver
		// from onCreate before dropping references.
		xUtil.dimissLoadingDialog();
		if (baseUtil != null) {
			baseUtil.recycleBitmap(bitmap);
			baseUtil = null;
		}
		unregisterReceiver(mMessageReceiver);
		if (welcomeHandler != null) {
			// Removing every pending message stops a delayed jump scheduled by gotoNextPage from
			// starting a screen after this activity is destroyed.
			welcomeHandler.removeCallbacksAndMessages(null);
			welcomeHandler = null;
		}
		UPD_TAG = null;
		welcomeImage = null;
		versionUtil = null;
		xUtil = null;
		welcomeHandler = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * @描述 页面跳转Handler
	 */
	class WelcomeHandler extends Handler {
		/**
		 * Weak, so a delayed message does not keep a finished activity alive; once it is
		 * collected, messages are ignored.
		 */
		private final WeakReference<WelcomeActivity> mOuter;

		public WelcomeHandler(WelcomeActivity view) {
			mOuter = new WeakReference<WelcomeActivity>(view);
		}

		@Override
		public void handleMessage(Message message) {
			WelcomeActivity outer = mOuter.get();
			if (outer != null) {
				super.handleMessage(message);
				Intent intent = new Intent();
				// The case values match GUIDANCE_PAGE (1) and MAIN_PAGE (2).
				switch (message.what) {
				case 1:
					// 跳转到引导页面
					intent.setClass(outer, GuidanceActivity.class);
					break;
				case 2:
					if (baseUtil == null) {
						baseUtil = new BaseUtil();
					}
					if (outer.baseUtil == null) {
						outer.baseUtil = new BaseUtil();
					}
					// 进入主页面
					// 判断是否登录,进入登录或者主页面
					if (outer.baseUtil.isLogin(outer)) {
						intent.setClass(outer, MainActivity.class);
					} else {
						// Users who are not logged in go to SMS-code login, and JPush is stopped
						// for the application.
						intent.setClass(outer, LoginBySmsCodeActivity.class);
						JPushInterface.stopPush(outer.getApplicationContext());
					}
					break;
				}
				// The splash finishes after starting the next screen, so going back does not
				// return to it.
				outer.startActivity(intent);
				outer.finish();
			}
		}
	}

}
