/*
 * Fragment base whose isVisible field follows every setUserVisibleHint call, including calls that
 * arrive before the view exists, so a subclass can read it while building its view to decide on a
 * first load.
 */
package com.galbebex.mobile.teacher.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.XUtil;

/**
 * 碎片基类：创建视图时依次调用 onCreateViewImpl、init；视图建好后每次变为可见调用 operation（懒加载，
 * 视图建好前已可见的，由子类在 onCreateViewImpl 里按 isVisible 自行加载），不可见时调用 onInvisible，
 * 每次 onStart 调用 onStartImpl
 */
public abstract class BaseFragment extends Fragment {

	protected XUtil xUtil = new XUtil();
	protected BaseUtil baseUtil = new BaseUtil();

	// 是否对用户可见
	protected boolean isVisible = getUserVisibleHint();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateViewImpl(inflater, container, savedInstanceState);
		init();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		// The hint can arrive before onCreateView, when no views exist yet; then only the flag is
		// recorded and no callback runs.
		if (getView() == null) {
			return;
		}
		if (isVisibleToUser) {
			operation();
		} else {
			onInvisible();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		onStartImpl();
	}

	/**
	 * 加载布局、注入控件
	 */
	public abstract View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**
	 * 初始化控件
	 */
	public abstract void init();

	/**
	 * 加载数据（可见时）
	 */
	public abstract void operation();

	/**
	 * 每次 onStart 时
	 */
	public void onStartImpl() {
	}

	/**
	 * 不可见时
	 */
	protected void onInvisible() {
	}
}
