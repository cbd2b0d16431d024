/*
 * A ViewPager that pages freely while the current TouchImageView is not zoomed. When the image is
 * zoomed, the pager takes a drag only if the image already touches the edge in the direction of
 * the drag.
 */
package com.galbebex.mobile.teacher.widget.gallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galbebex.mobile.teacher.widget.gallery.TouchView.TouchImageView;

/**
 * 大图的 ViewPager：当前图片未放大时翻页；放大后只有拖到边缘、再往外拖时才翻页
 */
public class GalleryViewPager extends ViewPager {

	// 当前页的图片，由 UrlPagerAdapter.setPrimaryItem 设置
	public TouchImageView mCurrentView;
	// 按下的位置
	private float downX;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return toPager(ev) && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false lets the drag reach the image so it can pan.
		return toPager(ev) && super.onInterceptTouchEvent(ev);
	}

	// 这次触摸是否交给 ViewPager 翻页
	private boolean toPager(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		if (mCurrentView == null || mCurrentView.pagerCanScroll()) {
			return true;
		}
		float dx = ev.getX() - downX;
		if (dx == 0) {
			return mCurrentView.onLeftSide || mCurrentView.onRightSide;
		}
		// dx is measured from the down point: moving left by 50 pixels gives -50, which pages only
		// once the right edge is reached.
		return dx < 0 ? mCurrentView.onRightSide : mCurrentView.onLeftSide;
	}
}
