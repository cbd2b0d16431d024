/*
 * Passes the new vertical scroll offset to an optional ScrollEvent listener on every scroll
 * change; with no listener set, it scrolls like a plain ScrollView.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时把纵向滚动距离告诉 ScrollEvent
 */
public class EventScrollView extends ScrollView {

	private ScrollEvent scrollEvent;

	public EventScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollEvent(ScrollEvent scrollEvent) {
		this.scrollEvent = scrollEvent;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollEvent != null) {
			// t is the absolute top offset after the scroll, not the step since the last change.
			scrollEvent.getVerticalDistance(t);
		}
	}

	// 滚动的回调
	public interface ScrollEvent {
		public void getVerticalDistance(int distance);
	}
}
