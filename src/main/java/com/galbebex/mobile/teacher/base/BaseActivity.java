/*
 * Base activity that fixes the creation order onCreateImpl, init, operation and lets a page take
 * over the Back key. It registers per-page broadcast receivers and releases them in onDestroy. It
 * also holds the chat connection listener that writes the application-wide conflict flag.
 */
package com.galbebex.mobile.teacher.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.easemob.EMConnectionListener;
import com.galbebex.mobile.teacher.GalbeBexApplication;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.XUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面基类：创建时依次调用 onCreateImpl、init、operation
 */
public abstract class BaseActivity extends FragmentActivity {

	protected XUtil xUtil = new XUtil();
	protected BaseUtil baseUtil = new BaseUtil();

	// 返回键的监听
	private OnKeyListener keyDownListener;

	// 页面注册的广播，销毁时注销
	private List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the layout and injected views from onCreateImpl must exist before init
		// touches them, and operation loads data last.
		onCreateImpl(savedInstanceState);
		init();
		operation();
	}

	/**
	 * 设置布局、注入控件
	 */
	public abstract void onCreateImpl(Bundle savedInstanceState);

	/**
	 * 初始化控件
	 */
	public abstract void init();

	/**
	 * 加载数据
	 */
	public abstract void operation();

	/**
	 * 设置返回键的处理，代替默认的关闭页面
	 */
	public void setKeyDownListener(OnKeyListener keyDownListener) {
		this.keyDownListener = keyDownListener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && keyDownListener != null) {
			keyDownListener.onKeyDown(keyCode, event);
			// Returning true consumes Back, so the activity is not finished; other keys, and pages
			// without a listener, keep the default behaviour.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 接收 intent 的 action 广播，页面销毁时注销
	 */
	public void addCanReceiveAction(Intent intent, final OnActionResponse response) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				response.onResponse(intent);
			}
		};
		// Only the intent's action is used for matching. Calling this twice for one action
		// registers two receivers, and both respond.
		IntentFilter filter = new IntentFilter(intent.getAction());
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		receivers.add(receiver);
	}

	@Override
	protected void onDestroy() {
		// Each receiver is unregistered before super.onDestroy, so none outlives the page.
		for (BroadcastReceiver receiver : receivers) {
			unregisterReceiver(receiver);
		}
		receivers.clear();
		super.onDestroy();
	}

	// 返回键的回调
	public interface OnKeyListener {
		public void onKeyDown(int keyCode, KeyEvent event);
	}

	// 收到广播的回调
	public interface OnActionResponse {
		public void onResponse(Intent intent);
	}

	// 聊天连接的监听：账号在别的设备登录时记下冲突
	public static class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			GalbeBexApplication.isConflict = false;
		}

		@Override
		public void onDisconnected(int error) {
			// Only the conflict code sets the flag; other disconnects leave it as it is, and the
			// next successful connection clears it.
			if (error == EMConnectionListener.CONFLICT) {
				GalbeBexApplication.isConflict = true;
			}
		}
	}
}
