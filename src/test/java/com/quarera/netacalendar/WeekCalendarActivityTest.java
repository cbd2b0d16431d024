/*
 * Robolectric test that the week row pager and the day panel pager of WeekCalendarActivity stay on
 * one date. It opens on today, taps the Monday cell of the current week page, then moves the panel
 * back one day and checks that the week pager follows to the previous page and marks that Sunday.
 */
package com.quarera.netacalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.quarera.netacalendar.adapter.WeekCalendarAdapter;
import com.quarera.netacalendar.adapter.helper.PanelAdapterHelper;
import com.quarera.netacalendar.adapter.helper.WeekCalendarAdapterHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WeekCalendarActivityTest {

    private static int dayPosition(Calendar day) {
        // Calendar.MONTH is already zero-based, as the helpers expect.
        return new PanelAdapterHelper().getDayPosition(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aDayTappedInTheWeekRowOrAMovedPanelKeepsBothPagersOnOneDate() {
        Activity activity = Robolectric.buildActivity(WeekCalendarActivity.class).setup().get();
        // Idling lets both pagers settle on their first items before getCurrentItem is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager weeks = (ViewPager) activity.findViewById(R.id.vp_week);
        ViewPager panels = (ViewPager) activity.findViewById(R.id.vp_panel);
        WeekCalendarAdapter weekAdapter = (WeekCalendarAdapter) weeks.getAdapter();
        Calendar day = Calendar.getInstance();
        int week = new WeekCalendarAdapterHelper().getWeekPosition(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertEquals(week, weeks.getCurrentItem());
        assertEquals(dayPosition(day), panels.getCurrentItem());

        // this week's Monday, tapped in the week row, becomes the panel's day
        weekAdapter.getPrimaryItem().getViewGroup().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so (dow + 5) % 7 is days since Monday:
        // Monday 2 gives 0, Sunday 1 gives 6.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        assertEquals(dayPosition(day), panels.getCurrentItem());

        // the panel moved back a day shows the Sunday before: the week row goes back and marks it
        panels.setCurrentItem(panels.getCurrentItem() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(week - 1, weeks.getCurrentItem());
        assertEquals(week - 1, weekAdapter.getPrimaryItem().getPosition());
        // Child 6 is the last cell of the Monday-first row, the Sunday; its tv_day shows the date
        // and its background the lightbluegreen mark.
        TextView sunday = (TextView) weekAdapter.getPrimaryItem().getViewGroup().getChildAt(6).findViewById(R.id.tv_day);
        assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), sunday.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.lightbluegreen), ((ColorDrawable) sunday.getBackground()).getColor());
    }
}
