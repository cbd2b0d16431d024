/*
 * Shows a seven-day calendar grid and fills it with sample data. Whenever the grid asks for a
 * month through onMonthChange, one one-hour event at 03:00 on today's day number in that month is
 * returned. Tapping or long-pressing an event shows a toast with its name. Tapping an empty slot
 * caches a zero-length event at that time and toasts its date, hour and weekday. Analytics session
 * tracking is paired with onResume and onPause.
 */
package com.galbebex.mobile.teacher.activity.course;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.view.weekview.WeekView;
import com.galbebex.mobile.teacher.view.weekview.WeekViewEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekViewActivity extends Activity implements WeekView.MonthChangeListener {

	private WeekView mWeekView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);

        mWeekView = (WeekView) findViewById(R.id.weekView);
        mWeekView.setMonthChangeListener(this);

        mWeekView.setOnEventClickListener(new WeekView.EventClickListener() {
			
			@Override
			public void onEventClick(WeekViewEvent event, RectF eventRect) {
				Toast.makeText(WeekViewActivity.this, "Clicked " + event.getName(), Toast.LENGTH_SHORT).show();
			}
		});
        
        mWeekView.setEventLongPressListener(new WeekView.EventLongPressListener() {
			
			@Override
			public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
				Toast.makeText(WeekViewActivity.this, "Long pressed event: " + event.getName(), Toast.LENGTH_SHORT).show();
			}
		});
        
        mWeekView.setEmptyViewClickListener(new WeekView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClicked(Calendar time) {
                // The end is a clone of the tapped time with nothing added, so the cached event
                // starts and ends at the same instant; cloning keeps the two Calendar objects
                // independent.
                Calendar endTime = (Calendar) time.clone();
                WeekViewEvent event = new WeekViewEvent(1, getEventTitle(time), time, endTime);
                event.setColor(getResources().getColor(R.color.event_color_01));

                mWeekView.cacheEvent(event);

                // The weekday is DAY_OF_WEEK minus one, so Monday (2) shows as 1 and Saturday (7)
                // as 6, while Sunday (1) shows as 0; the month is shifted by one because Calendar
                // months start at 0.
                String strTime = ""+time.get(Calendar.YEAR)+"/"+(time.get(Calendar.MONTH)+1)+"/"+time.get(Calendar.DAY_OF_MONTH)+" "+time.get(Calendar.HOUR_OF_DAY)+"点 "+ "周" + (time.get(Calendar.DAY_OF_WEEK)-1);
                Toast.makeText(WeekViewActivity.this, strTime, Toast.LENGTH_SHORT).show();
            }
        });
        
        mWeekView.setNumberOfVisibleDays(7);
        // dp and sp values become pixels through the display metrics and are truncated to int; for
        // example 2dp at density 3.0 gives 6 px.
        mWeekView.setColumnGap((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        mWeekView.setTextSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        mWeekView.setEventTextSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        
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
	
    /**
     * newMonth is treated as 1-based, as the minus one below shows; each call builds a fresh list
     * holding exactly one event.
     */
    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {

        // Populate the week view with some events.
        List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();

        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, 3);
        startTime.set(Calendar.MINUTE, 0);
        // The current day number is read before the month and year change, so it can be reapplied
        // to the requested month.
        int day = startTime.get(Calendar.DAY_OF_MONTH);
        // Setting the day to 1 first keeps the month change from rolling over; today the 31st
        // moved to a 30-day month would otherwise land in the next month.
        startTime.set(Calendar.DAY_OF_MONTH, 1);
        startTime.set(Calendar.MONTH, newMonth-1);
        startTime.set(Calendar.YEAR, newYear);
        // The saved day is clamped to the new month's length, so day 31 requested for a 28-day
        // February becomes 28.
        startTime.set(Calendar.DAY_OF_MONTH, Math.min(day, startTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
        Calendar endTime = (Calendar) startTime.clone();
        // The start is 03:00, so adding one hour stays on the same day and the month set on the
        // next line is unchanged.
        endTime.add(Calendar.HOUR, 1);
        endTime.set(Calendar.MONTH, newMonth-1);
        WeekViewEvent event = new WeekViewEvent(1, getEventTitle(startTime), startTime, endTime);
        event.setColor(getResources().getColor(R.color.event_color_01));
        events.add(event);
        
        return events;
    }

    private String getEventTitle(Calendar time) {
        // Produces titles such as "Event of 03:00 6/15": hour and minute are zero-padded, and the
        // month gets one added because Calendar months start at 0.
        return String.format("Event of %02d:%02d %s/%d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.MONTH)+1, time.get(Calendar.DAY_OF_MONTH));
    }
}
