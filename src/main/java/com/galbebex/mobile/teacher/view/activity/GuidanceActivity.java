/*
 * Shows a swipeable row of full-screen guide images in a ViewPager, one ImageView per drawable in
 * PAGES. The start button appears only while the last page is shown. Tapping it opens the main
 * screen if baseUtil reports a login, or the SMS-code login screen otherwise, and then closes this
 * screen.
 */
package com.galbebex.mobile.teacher.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;

/**
 * 引导页：安装或更新后第一次进入时显示，翻到最后一页点"立即体验"进入登录页（未登录）或主页面
 */
public class GuidanceActivity extends BaseActivity {

	/**
	 * The array length drives both the page count and the last-page test, so adding or removing an
	 * image needs no other change.
	 */
	private static final int[] PAGES = { R.drawable.guidance_1, R.drawable.guidance_2,
			R.drawable.guidance_3, R.drawable.guidance_4 };

	@ViewInject(R.id.guidancePager)
	private ViewPager guidancePager;
	@ViewInject(R.id.btnStart)
	private Button btnStart;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guidance);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		guidancePager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself, so matching is by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(GuidanceActivity.this);
				page.setScaleType(ImageView.ScaleType.CENTER_CROP);
				page.setImageResource(PAGES[position]);
				// The view must be added to the container before it is returned, otherwise the
				// pager has nothing to display.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		guidancePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// This listener fires only when the page changes, so the button's state on first
				// display comes from the layout. With 4 images, the button shows only at position
				// 3.
				btnStart.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void operation() {
	}

	@OnClick(R.id.btnStart)
	public void click(View v) {
		// The login state is read at the moment of the tap, not when the screen opened.
		Intent intent = new Intent(this, baseUtil.isLogin(this) ? MainActivity.class
				: LoginBySmsCodeActivity.class);
		startActivity(intent);
		// Finishing removes the guide from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
}
