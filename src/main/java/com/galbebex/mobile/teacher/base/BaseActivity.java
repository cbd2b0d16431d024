package com.galbebex.mobile.teacher.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.XUtil;

/**
 * 页面基类：创建时依次调用 onCreateImpl、init、operation
 */
public abstract class BaseActivity extends FragmentActivity {

	protected XUtil xUtil = new XUtil();
	protected BaseUtil baseUtil = new BaseUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
}
