/*
 * A ListView for use inside a scrolling parent. It measures itself tall enough for every row, so
 * the parent does the scrolling.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在滚动面板里的列表：按全部行的高度展开，自身不滚动
 */
public class CustomListView extends ListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so Integer.MAX_VALUE >> 2 is the
		// largest size that fits. AT_MOST with that size lets the list report the total height of
		// all its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
