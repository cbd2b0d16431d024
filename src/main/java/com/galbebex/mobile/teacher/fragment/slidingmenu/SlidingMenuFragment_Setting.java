/*
 * Shows the sliding menu's settings panel by inflating fragment_slidingmenu_setting and letting
 * xUtils ViewUtils inject annotated fields from that view; init and operation do nothing.
 */
package com.galbebex.mobile.teacher.fragment.slidingmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseFragment;

public class SlidingMenuFragment_Setting extends BaseFragment {

	
	@Override
	public void init() {
		
	}
	@Override
	public void operation() {
		
	}
	
	@Override
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_slidingmenu_setting, container, false);
		ViewUtils.inject(this, view);
		return view;
	}
}
