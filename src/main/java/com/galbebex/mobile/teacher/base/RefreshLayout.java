/*
 * SwipeRefreshLayout that also drives load-more for a ListView child: it listens to the list's
 * scrolling, and on reaching the bottom it shows a footer and calls onLoad. The page must call
 * setLoading(false) after each page of data arrives, because isLoading blocks further loads until
 * then.
 */
package com.galbebex.mobile.teacher.base;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

/**
 * 下拉刷新、上拉加载：列表停在最后一条时调用 OnLoadListener.onLoad，加载中在列表底部显示提示
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	private ListView listView;
	private TextView footer;
	private OnLoadListener onLoadListener;
	private boolean isLoading = false;

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View target = getTarget();
		// Without a ListView target there is no footer and no scroll listener, so load-more never
		// fires.
		if (target instanceof ListView) {
			listView = (ListView) target;
			listView.setOnScrollListener(this);
			footer = new TextView(getContext());
			footer.setText(R.string.loading);
			footer.setPadding(0, 24, 0, 24);
			footer.setGravity(android.view.Gravity.CENTER);
		}
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		this.onLoadListener = loadListener;
	}

	/**
	 * 显示或收起底部的加载提示
	 */
	public void setLoading(boolean loading) {
		isLoading = loading;
		if (listView == null) {
			return;
		}
		if (loading) {
			// The footer is added only if the list has no footer, so repeated true calls do not
			// stack; it is added as non-selectable.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footer, null, false);
			}
		} else {
			listView.removeFooterView(footer);
		}
	}

	/**
	 * Example: with 20 rows, stopping with position 19 visible triggers one load. Nothing loads
	 * while refreshing, while already loading, or when the list is empty.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停在最后一条时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && onLoadListener != null && !isLoading
				&& !isRefreshing() && view.getCount() > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			setLoading(true);
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (onLoadListener != null) {
			// Forwarded on every scroll callback, not only at the bottom.
			onLoadListener.getFirstVisibleItem(firstVisibleItem);
		}
	}

	/**
	 * 上拉加载的监听
	 */
	public interface OnLoadListener {
		public void onLoad();

		public void getFirstVisibleItem(int firstVisibleItem);
	}
}
