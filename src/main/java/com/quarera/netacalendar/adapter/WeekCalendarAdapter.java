/*
 * Pages a week calendar across the years CalendarAdapterHelper.STARTYEAR to ENDYEAR. A fixed pool
 * of week views, sized by DateManager.getPageCount, is built up front with seven day cells each.
 * instantiateItem takes the pooled view for a position, fills its cells from the helper's year,
 * month and week and DateManager.getWeekDays, and tags each cell with its year, month and day.
 * Those tags drive both the click callback and highlighting against the static SEL_DATE, which
 * setSelectView replaces. setPrimaryItem records the current page and notifies the change
 * listener.
 */
package com.quarera.netacalendar.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarera.netacalendar.R;
import com.quarera.netacalendar.adapter.helper.CalendarAdapterHelper;
import com.quarera.netacalendar.adapter.helper.WeekCalendarAdapterHelper;
import com.quarera.netacalendar.listener.OnCalendarClickListener;
import com.quarera.netacalendar.listener.OnChangeCalendarListener;
import com.quarera.netacalendar.util.DateManager;
import com.quarera.netacalendar.util.DateUtil;
import com.quarera.netacalendar.util.ViewPagerModel;

/**
 * 周日历：每页一周七天（周一至周日），点击某天回调 OnCalendarClickListener（月份从 0 起），
 * 选中的日期（CalendarAdapterHelper.SEL_DATE）高亮
 */
public class WeekCalendarAdapter extends PagerAdapter {

	private Context mContext;
	private DateManager mDateManager;
	private WeekCalendarAdapterHelper mHelper;
	// 循环使用的周页面，第 position 周用 position % 页面数
	private ViewGroup[] mWeekViews;
	private ViewPagerModel mPrimaryItem;
	private OnCalendarClickListener onCalendarClickListener;
	private OnChangeCalendarListener onChangeCalendarListener;

	public WeekCalendarAdapter(Context context, DateManager dateManager) {
		mContext = context;
		mDateManager = dateManager;
		mHelper = new WeekCalendarAdapterHelper();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Positions share a view when they are equal modulo the pool size, so the pool must be
		// larger than the number of pages the pager keeps at once.
		mWeekViews = new ViewGroup[dateManager.getPageCount()];
		for (int i = 0; i < mWeekViews.length; i++) {
			mWeekViews[i] = (ViewGroup) inflater.inflate(R.layout.item_week, null);
			for (int j = 0; j < 7; j++) {
				// Cells take the week container's layout params but are added explicitly, so child
				// index 0 to 6 is Monday to Sunday.
				View day = inflater.inflate(R.layout.item_day, mWeekViews[i], false);
				// One listener for every cell; the date comes from the cell's tag.
				day.setOnClickListener(dayClick);
				mWeekViews[i].addView(day);
			}
		}
	}

	public WeekCalendarAdapterHelper getHelper() {
		return mHelper;
	}

	public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public void setOnChangeCalendarListener(OnChangeCalendarListener onChangeCalendarListener) {
		this.onChangeCalendarListener = onChangeCalendarListener;
	}

	public ViewPagerModel getPrimaryItem() {
		return mPrimaryItem;
	}

	@Override
	public int getCount() {
		// Recomputed on each call from the helper's year range.
		return DateUtil.getWeekOfYears(CalendarAdapterHelper.STARTYEAR, CalendarAdapterHelper.ENDYEAR);
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// Pages are the pooled week views themselves.
		return view == o;
	}

	/**
	 * 页面循环使用，在 instantiateItem 中移除
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The pooled view may still be attached at an older position, since destroyItem leaves it.
		// It is detached first because adding a view that has a parent throws.
		ViewGroup week = mWeekViews[position % mWeekViews.length];
		if (week.getParent() != null) {
			((ViewPager) container).removeView(week);
		}
		// 本周的月份与周次取自周日，周日之前大于它的日子属于上月
		int[] date = mHelper.getDateByPosition(position);
		int[] days = mDateManager.getWeekDays(date[0], date[1], date[2]);
		for (int i = 0; i < 7; i++) {
			View day = week.getChildAt(i);
			// With days {28,29,30,31,1,2,3} and date {Y,0,w}, the four cells above Sunday's 3
			// become {Y-1,11,...}, the rest {Y,0,...}.
			int[] dayDate = days[i] > days[6] ? new int[]{date[1] == 0 ? date[0] - 1 : date[0], (date[1] + 11) % 12, days[i]}
					: new int[]{date[0], date[1], days[i]};
			// The tag is the date read by markSelected and dayClick.
			day.setTag(dayDate);
			((TextView) day.findViewById(R.id.tv_day)).setText(String.valueOf(days[i]));
		}
		// Marked before adding, so a reused view never shows its previous selection.
		markSelected(week);
		container.addView(week);
		return week;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// ViewPager can call this more than once for the same page, and each call notifies the
		// listener.
		mPrimaryItem = new ViewPagerModel(position, (ViewGroup) object);
		if (onChangeCalendarListener != null) {
			onChangeCalendarListener.changed();
		}
	}

	/**
	 * 选中某天（月份从 0 起）
	 */
	public void setSelectView(int year, int month, int day) {
		// Static, so every adapter instance and DateManager.initDate share this one selection.
		CalendarAdapterHelper.SEL_DATE = new int[]{year, month, day};
		for (ViewGroup week : mWeekViews) {
			// Every pooled view is repainted, including off-screen ones, because their tags stay
			// valid.
			markSelected(week);
		}
	}

	/**
	 * 翻到第 position 周时标出其中选中的日期
	 */
	public void selectMarkView(int position) {
		// The same pool index as instantiateItem uses for this position.
		markSelected(mWeekViews[position % mWeekViews.length]);
	}

	private void markSelected(ViewGroup week) {
		for (int i = 0; i < week.getChildCount(); i++) {
			View day = week.getChildAt(i);
			int[] dayDate = (int[]) day.getTag();
			// A cell never filled has a null tag and stays unselected; SEL_DATE must already be
			// set once any cell is tagged.
			boolean selected = dayDate != null && dayDate[0] == CalendarAdapterHelper.SEL_DATE[0]
					&& dayDate[1] == CalendarAdapterHelper.SEL_DATE[1] && dayDate[2] == CalendarAdapterHelper.SEL_DATE[2];
			TextView tvDay = (TextView) day.findViewById(R.id.tv_day);
			// Background 0 clears the highlight to transparent.
			tvDay.setBackgroundColor(selected ? mContext.getResources().getColor(R.color.lightbluegreen) : 0);
			tvDay.setTextColor(mContext.getResources().getColor(selected ? R.color.white : R.color.black2));
		}
	}

	private View.OnClickListener dayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// instantiateItem tags a cell before it is attached, so a cell that can be clicked has
			// a date.
			int[] dayDate = (int[]) v.getTag();
			if (onCalendarClickListener != null) {
				onCalendarClickListener.click(v, dayDate[0], dayDate[1], dayDate[2]);
			}
		}
	};
}
