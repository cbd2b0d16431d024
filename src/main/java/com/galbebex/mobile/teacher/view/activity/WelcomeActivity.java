/*
 * Shows a splash image and, when the device is online, asks the server whether a newer app version
 * exists; after a fixed delay it opens the guidance, login or main screen. onCreate injects the
 * views, init registers the update callbacks and loads the background bitmap, and operation sends
 * a silent POST whose parsed result is posted as a message to the VersionUtil handler. Most update
 * callbacks, parse or request exceptions, and the offline case call gotoNextPage. That method
 * compares the stored version code with the installed one to pick a page, and WelcomeHandler
 * performs the delayed navigation and finishes the activity.
 */
package com.galbebex.mobile.teacher.view.activity;

import android.content.Intent;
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
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.update.UpdateInfoParser;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.JpushUtil;
import com.galbebex.mobile.teacher.tools.VersionUtil;
import com.galbebex.mobile.teacher.tools.XUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class WelcomeActivity extends InstrumentedActivity {

	public static boolean isForeground = false;
	private final String pageName="WelcomeActivity";//当前所在页面
	@ViewInject(R.id.activity_welcome_welcomeImage)
	private ImageView welcomeImage;
	private Bitmap bitmap;
	private BaseUtil baseUtil = new BaseUtil();
	private VersionUtil versionUtil = new VersionUtil(this);
	private XUtil xUtil = new XUtil();
	/**
	 * These values must equal the literal case labels 1 and 2 in WelcomeHandler.handleMessage,
	 * which switches on numbers rather than on these fields.
	 */
	private int GUIDANCE_PAGE = 1;// 每次更新后第一次进入欢迎页进入的是引导页
	private int MAIN_PAGE = 2;// 不是第一次登录则进入主页面
	private int DELAY_TIME = 2000;
	/**
	 * Sent as message codes to versionUtil.appUpdHandler after the version check.
	 */
	private int UPDATE_NONEED = 0;// 不需要更新
	private int UPDATE_CLIENT = 1;// 更新版本
	private String UPD_TAG = "AppUpd";// 应用版本更新
	private WelcomeHandler welcomeHandler = new  WelcomeHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// 注册注解工具
		ViewUtils.inject(this);
		// 初始化版复用的相关信息
		init();
		// 进入版本更新核对并根据情况进相关页面
		operation();
	}

	/**
	 * 初始化版复用的相关信息
	 */
	public void init() {
		if (versionUtil == null) {
			versionUtil = new VersionUtil(WelcomeActivity.this);
		}
		// Only dialogOk starts a download without navigating. Every other callback advances to the
		// next page, so the splash moves on whether the user declines, no update is needed, or an
		// error occurs.
		versionUtil.setCallback(new VersionUtil.AppUpdCallback() {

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

		// The decoded bitmap is kept in a field so onDestroy can recycle it.
		baseUtil.setImageView(this, welcomeImage, R.drawable.welcome_bg,
				Bitmap.Config.RGB_565, new BaseUtil.OnGlobalLayoutCallback() {
					@Override
					public void getBitmap(Bitmap bitmap) {
						WelcomeActivity.this.bitmap = bitmap;
					}
				});
	}

	public void operation() {
		if (versionUtil == null) {
			versionUtil = new VersionUtil(WelcomeActivity.this);
		}

		// Without a connection the version check is skipped entirely.
		if (JpushUtil.isConnected(WelcomeActivity.this)) {
			try {
				// 有网络的情况下进入
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				// The server receives the activity class name as viewName.
				paramsMap.put("viewName", this.getClass().getName());
				xUtil.sendRequestByPostSilence(WelcomeActivity.this,
						XUtil.setMethod("/version.action"), paramsMap,
						new XUtil.PostCallbackIA() {
							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								String jsonData = (String) responseInfo.result;
								try {
									if (versionUtil == null) {
										versionUtil = new VersionUtil(
												WelcomeActivity.this);
									}
									// A parse failure throws into the catch below, which goes
									// straight to the next page.
									versionUtil.info = UpdateInfoParser
											.getUpdateInfo(jsonData);
									if (versionUtil.info == null) {
										// 无更新信息
										Message message = new Message();
										message.what = UPDATE_NONEED;
										if (versionUtil.appUpdHandler != null) {
											versionUtil.appUpdHandler
													.sendMessage(message);
											// After sending, the handler reference is set to null,
											// so any later result in this instance sends nothing.
											// The update branch below keeps the reference.
											versionUtil.appUpdHandler = null;
										}
									
									} else if (versionUtil.info.getVersionCode() > versionUtil
											.getVersionCode(WelcomeActivity.this)) {// 版本号大于当前版本
										// Example: server versionCode 12 against installed 10
										// stores the new versionName and hasNewVersion=true under
										// SYSTEM_INFORMATION_TEACHER, then posts UPDATE_CLIENT.
										baseUtil.setStringSharedPreferences(
												WelcomeActivity.this,
												"SYSTEM_INFORMATION_TEACHER",
												"versionName",
												versionUtil.info.getVersionName());
										baseUtil.setBooleanSharedPreferences(
												WelcomeActivity.this,
												"SYSTEM_INFORMATION_TEACHER",
												"hasNewVersion",true);
										
										// 需要更新版本
										Message message = new Message();
										message.what = UPDATE_CLIENT;
										if (versionUtil.appUpdHandler != null) {
											versionUtil.appUpdHandler
													.sendMessage(message);
										}
									} else {
										// Reached when the server code is equal or lower, for
										// example 10 against 10. The name is still stored, but
										// hasNewVersion is set to false.
										baseUtil.setStringSharedPreferences(
												WelcomeActivity.this,
												"SYSTEM_INFORMATION_TEACHER",
												"versionName",
												versionUtil.info
														.getVersionName());
										// 无新版本更新可用
										baseUtil.setBooleanSharedPreferences(
												WelcomeActivity.this,
												"SYSTEM_INFORMATION_TEACHER",
												"hasNewVersion",false);
										Log.i(UPD_TAG, "无新版本无需升级");
										Message message = new Message();
										message.what = UPDATE_NONEED;
										if (versionUtil.appUpdHandler != null) {
											versionUtil.appUpdHandler
													.sendMessage(message);
											versionUtil.appUpdHandler = null;
										}
									}
								} catch (Exception e) {
									gotoNextPage();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// 请求更新版本信息失败
								Message message = new Message();
								// A failed request is reported to the update handler the same way
								// as no update.
								message.what = UPDATE_NONEED;
								if (versionUtil == null) {
									versionUtil = new VersionUtil(
											WelcomeActivity.this);
								}
								if (versionUtil.appUpdHandler != null) {
									versionUtil.appUpdHandler
											.sendMessage(message);
									versionUtil.appUpdHandler = null;
								}
							}
						});
			} catch (Exception e) {
				gotoNextPage();
			}

		} else {
			gotoNextPage();
		}
	}

	private void gotoNextPage() {
		if (baseUtil == null) {
			baseUtil = new BaseUtil();
		}
		if (versionUtil == null) {
			versionUtil = new VersionUtil(WelcomeActivity.this);
		}
		if (welcomeHandler == null) {
			welcomeHandler = new  WelcomeHandler(this);
		}
		// 每次更新后第一次进入引导页
		int prevVersionCode = baseUtil.getIntegerSharedPreferences(
				WelcomeActivity.this, "SYSTEM_INFORMATION_TEACHER",
				"versionCode", 0);
		int currentVersionCode = versionUtil
				.getVersionCode(WelcomeActivity.this);
		// Example: on first install the stored code defaults to 0 and the installed code is 5, so
		// the guidance page is scheduled and 5 is saved. The next launch finds 5 equal to 5 and
		// goes to the main page. The code is saved before the delayed message fires, and onDestroy
		// removes pending messages. So if the activity is destroyed within the delay, guidance is
		// not shown for this version.
		if (currentVersionCode != prevVersionCode) {
			// DELAY_TIME of 2000 ms keeps the splash visible for two seconds before navigating.
			welcomeHandler.sendEmptyMessageDelayed(GUIDANCE_PAGE, DELAY_TIME);
			baseUtil.setIntegerSharedPreferences(WelcomeActivity.this,
					"SYSTEM_INFORMATION_TEACHER", "versionCode",
					currentVersionCode);
		} else {
			// 否则进入主页面
			welcomeHandler.sendEmptyMessageDelayed(MAIN_PAGE, DELAY_TIME);
		}
	}

	/**
	 * 欢迎页面的核心Handler用于控制跳转到引导页或主页面
	 */
	class WelcomeHandler extends Handler {
		// WeakReference to the outer class's instance.
		private final WeakReference<WelcomeActivity> mOuter;

		public WelcomeHandler(WelcomeActivity view) {
			mOuter = new  WeakReference<WelcomeActivity>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			WelcomeActivity outer = mOuter.get();
			// If the activity has already been collected, the message is ignored and nothing is
			// launched.
			if(outer != null){
				super.handleMessage(msg);
				Intent intent = new Intent();
				switch (msg.what) {
				case 1:
					intent.setClass(outer, GuidanceActivity.class);
					break;
				case 2:
					if(baseUtil==null){
						baseUtil = new BaseUtil();
					}
					if(outer.baseUtil==null){
						outer.baseUtil = new BaseUtil();
					}
					// A user who is not logged in is sent to SMS login; the JPush alias and tags
					// are cleared and push is stopped. A logged-in user goes to MainActivity.
					if (!outer.baseUtil.isLogin(outer)) {
						intent.setClass(outer,
								LoginBySmsCodeActivity.class);
						JPushInterface.setAliasAndTags(getApplicationContext(),
								"", new HashSet());
						JPushInterface.stopPush(outer.getApplicationContext());
					} else {
						intent.setClass(outer, MainActivity.class);
					}
					break;
				}
				// Finishing right after starting the next screen removes the splash from the back
				// stack.
				outer.startActivity(intent);
				outer.finish();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(pageName); //统计页面
		MobclickAgent.onResume(this);          //统计时长
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(pageName); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Teardown dismisses any loading dialog, recycles the splash bitmap and drops references
		// held by this activity.
		xUtil.dimissLoadingDialog();
		if(baseUtil!=null){
			baseUtil.recycleBitmap(bitmap);
			baseUtil=null;
		}
		if(welcomeHandler!=null){
			// A null token removes every pending message, so a delayed navigation cannot launch a
			// screen after destruction.
			welcomeHandler.removeCallbacksAndMessages(null);
			welcomeHandler = null;
		}
		this.UPD_TAG = null;
		this.welcomeImage = null;
		this.versionUtil=null;
		this.xUtil=null;
		this.welcomeHandler=null;
		System.gc();
		super.onDestroy();
	}
}
