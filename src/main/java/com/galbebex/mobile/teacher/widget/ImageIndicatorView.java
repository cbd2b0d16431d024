/*
 * Builds an image carousel: a ViewPager fills the layout, and a row of dots sits along its bottom
 * edge. Pages are collected with addViewItem, and then show() creates one dot per page and
 * attaches an adapter that serves those same views. Each page selection redraws the dots and tells
 * the change listener the new position and the page count. A click on a page reports the index at
 * which that page was added.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galbebex.mobile.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：ViewPager 翻页，底部圆点指示当前是第几张
 */
public class ImageIndicatorView extends RelativeLayout {

	// 指示器位置：居中、居左、居右
	private static final int[] INDICATE_GRAVITY = { Gravity.CENTER_HORIZONTAL, Gravity.LEFT, Gravity.RIGHT };

	private final ViewPager viewPager;
	private final LinearLayout indicateLayout;
	/**
	 * Pages in display order; a page's index here is also its position in the pager and its dot
	 * index.
	 */
	private final List<View> viewList = new ArrayList<View>();
	private OnItemChangeListener onItemChangeListener;
	private OnItemClickListener onItemClickListener;

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicateLayout = new LinearLayout(context);
		// Raw pixel padding, not scaled by screen density.
		indicateLayout.setPadding(20, 10, 20, 10);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		addView(indicateLayout, params);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshIndicator();
				if (onItemChangeListener != null) {
					// position is 0-based and totalCount is the number of added pages, so the
					// third of five pages arrives as (2, 5).
					onItemChangeListener.onPosition(position, getTotalCount());
				}
			}
		});
	}

	/**
	 * 加一页
	 */
	protected void addViewItem(final View view) {
		// Read before the add, so the first page gets 0; a click always reports this fixed index.
		final int position = viewList.size();
		viewList.add(view);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.OnItemClick(v, position);
				}
			}
		});
	}

	public void setIndicateStyle(int style) {
		// style must be 0 (centre), 1 (left) or 2 (right); any other value falls outside the
		// array.
		indicateLayout.setGravity(INDICATE_GRAVITY[style]);
	}

	/**
	 * 加完图片后显示
	 */
	public void show() {
		// Clearing first means a second call to show after adding more pages rebuilds the dots
		// instead of doubling them.
		indicateLayout.removeAllViews();
		for (int i = 0; i < viewList.size(); i++) {
			// Dots get no image here; refreshIndicator sets each one.
			ImageView dot = new ImageView(getContext());
			dot.setPadding(6, 0, 6, 0);
			indicateLayout.addView(dot);
		}
		viewPager.setAdapter(new android.support.v4.view.PagerAdapter() {
			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view itself is the key object, which matches the identity check in
				// isViewFromObject and lets destroyItem remove it.
				container.addView(viewList.get(position));
				return viewList.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Marks the current page's dot straight away instead of waiting for a page change.
		refreshIndicator();
	}

	private void refreshIndicator() {
		// After show, the number of dots equals the number of pages, and only the dot at the
		// current item gets the focused image.
		for (int i = 0; i < indicateLayout.getChildCount(); i++) {
			((ImageView) indicateLayout.getChildAt(i)).setImageResource(
					i == getCurrentIndex() ? R.drawable.dot_focused : R.drawable.dot_normal);
		}
	}

	public int getCurrentIndex() {
		return viewPager.getCurrentItem();
	}

	public int getTotalCount() {
		return viewList.size();
	}

	public void setCurrentItem(int index) {
		viewPager.setCurrentItem(index);
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		this.onItemChangeListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	// 翻页的回调
	public interface OnItemChangeListener {
		public void onPosition(int position, int totalCount);
	}

	// 点击图片的回调
	public interface OnItemClickListener {
		public void OnItemClick(View view, int position);
	}
}
