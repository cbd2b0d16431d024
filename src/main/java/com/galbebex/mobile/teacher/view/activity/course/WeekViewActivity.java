/*
 * Shows a seven-day week calendar and feeds it sample events. On each month request it returns one
 * one-hour event. Tapping an empty slot caches a zero-length event at that time and toasts its
 * date, hour and weekday. Clicks and long presses on an event only toast its name, and resume and
 * pause are reported to the analytics agent.
 */
package com.galbebex.mobile.teacher.view.activity.course;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;

import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.widget.weekview.WeekView;
import com.galbebex.mobile.teacher.widget.weekview.WeekViewEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekViewActivity extends Activity implements
		WeekView.MonthChangeListener {
	private WeekView mWeekView;
	private BaseUtil baseUtil = new BaseUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class);
		mWeekView = (WeekView) findViewById(R.id.weekView);
		mWeekView.setMonthChangeListener(this);
		mWeekView.setOnEventClickListener(new WeekView.EventClickListener() {

			@Override
			public void onEventClick(WeekViewEvent event, RectF eventRect) {
				baseUtil.makeText(WeekViewActivity.this,
						"Clicked " + event.getName());
			}
		});
		mWeekView
				.setEventLongPressListener(new WeekView.EventLongPressListener() {
					@Override
					public void onEventLongPress(WeekViewEvent event,
							RectF eventRect) {
						baseUtil.makeText(WeekViewActivity.this,
								"Long pressed event: " + event.getName());
					}
				});
		
		mWeekView.setEmptyViewClickListener(new WeekView.EmptyViewClickListener() {
			
			@Override
			public void onEmptyViewClicked(Calendar time) {
				// The clone makes start and end equal, so the cached event has zero length.
				Calendar endTime = (Calendar) time.clone();
                WeekViewEvent event = new WeekViewEvent(1, getEventTitle(time), time, endTime);
                event.setColor(getResources().getColor(R.color.event_color_01));
                mWeekView.cacheEvent(event);
                // Calendar months are zero-based, hence the +1. DAY_OF_WEEK runs from Sunday=1 to
                // Saturday=7, so subtracting one gives Sunday 0, Monday 1, up to Saturday 6.
                String strTime = time.get(Calendar.YEAR) + "/" + (time.get(Calendar.MONTH) + 1) + "/" + time.get(Calendar.DAY_OF_MONTH) + " " + time.get(Calendar.HOUR_OF_DAY) + "点 " + "周"+ (time.get(Calendar.DAY_OF_WEEK)-1);
				baseUtil.makeText(WeekViewActivity.this,
						strTime);
			}
		});
		mWeekView.setNumberOfVisibleDays(7);
		// Converts 2dp here, and 10sp below, to pixels for the current display density.
		mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,getResources().getDisplayMetrics()));
		mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
		mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
		List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();

		Calendar startTime = Calendar.getInstance();
		startTime.set(Calendar.HOUR_OF_DAY, 3);
		startTime.set(Calendar.MINUTE, 0);
		int day = startTime.get(Calendar.DAY_OF_MONTH);
		// The day is set to 1 before the month and year change, so a large current day cannot roll
		// the date into the next month. The real day is put back two lines below.
		startTime.set(Calendar.DAY_OF_MONTH, 1);
		startTime.set(Calendar.MONTH, newMonth - 1);
		startTime.set(Calendar.YEAR, newYear);
		// Clamps the day to the month's length: if today is the 31st and April is requested, the
		// event falls on the 30th.
		startTime.set(Calendar.DAY_OF_MONTH, Math.min(day, startTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
		Calendar endTime = (Calendar) startTime.clone();
		endTime.add(Calendar.HOUR, 1);
		endTime.set(Calendar.MONTH, newMonth - 1);
		WeekViewEvent event = new WeekViewEvent(1, getEventTitle(startTime),
				startTime, endTime);
		event.setColor(getResources().getColor(R.color.event_color_01));
		events.add(event);
		return events;
	}

	/**
	 * Hour and minute are zero-padded, then come the one-based month and the day. For example,
	 * 3:00 on the fifth of month index 1 gives "Event of 03:00 2/5".
	 */
	private String getEventTitle(Calendar time) {
		return String.format("Event of %02d:%02d %s/%d",
				time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
				time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
	}
}
