/*
 * Plain JUnit checks of the calendar's position arithmetic: PanelAdapterHelper maps dates to day
 * positions, WeekCalendarAdapterHelper to week page positions, and DateManager lists a week's
 * days. Months are zero-based, and both helpers put 1970-01-01, a Thursday, at position 0, so day
 * position plus 3, divided by 7, gives the week page.
 */
package com.quarera.netacalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarera.netacalendar.adapter.helper.CalendarAdapterHelper;
import com.quarera.netacalendar.adapter.helper.PanelAdapterHelper;
import com.quarera.netacalendar.adapter.helper.WeekCalendarAdapterHelper;
import com.quarera.netacalendar.util.DateManager;
import com.quarera.netacalendar.util.DateUtil;

import org.junit.Test;

public class CalendarDateRulesTest {

    private final PanelAdapterHelper panel = new PanelAdapterHelper();
    private final WeekCalendarAdapterHelper week = new WeekCalendarAdapterHelper();
    private final DateManager dates = new DateManager(5);

    /** The days of the week page at a position, Monday to Sunday. */
    private int[] weekDays(int position) {
        // getDateByPosition gives year, zero-based month and day; getWeekDays returns the seven
        // day-of-month numbers from Monday.
        int[] date = week.getDateByPosition(position);
        return dates.getWeekDays(date[0], date[1], date[2]);
    }

    @Test
    public void weeksRunMondayToSundayAcrossMonthAndYearEnds() {
        // 2015-12-28 is a Monday, 2016-01-03 a Sunday; 2016-02-29 is a leap Monday
        int newYearWeek = week.getWeekPosition(2016, 0, 1);
        assertEquals(newYearWeek, week.getWeekPosition(2015, 11, 28));
        assertEquals(newYearWeek, week.getWeekPosition(2016, 0, 3));
        assertEquals(newYearWeek + 1, week.getWeekPosition(2016, 0, 4));
        assertArrayEquals(new int[]{28, 29, 30, 31, 1, 2, 3}, weekDays(newYearWeek));
        // The week starting on the leap day 29 runs into March, so the numbers restart at 1; the
        // week before ends on the 28th.
        assertArrayEquals(new int[]{29, 1, 2, 3, 4, 5, 6}, weekDays(week.getWeekPosition(2016, 1, 29)));
        assertArrayEquals(new int[]{22, 23, 24, 25, 26, 27, 28}, weekDays(week.getWeekPosition(2016, 1, 28)));
        assertEquals(0, week.getWeekPosition(1970, 0, 1));
    }

    @Test
    public void everyDayPanelFallsInTheWeekPageThatShowsIt() {
        // 1970-01-01, day panel 0, is the Thursday of week page 0
        assertEquals(0, panel.getDayPosition(1970, 0, 1));
        int from = panel.getDayPosition(2015, 11, 1), to = panel.getDayPosition(2017, 2, 31);
        for (int position = from; position <= to; position++) {
            int[] day = panel.getDateByPosition(position);
            assertEquals(position, panel.getDayPosition(day[0], day[1], day[2]));
            int weekPosition = week.getWeekPosition(day[0], day[1], day[2]);
            // Worked: position 4 is 1970-01-05, a Monday; (4+3)/7 = 1 is its week page and (4+3)%7
            // = 0 its Monday slot.
            assertEquals((position + 3) / 7, weekPosition);
            assertEquals(day[2], weekDays(weekPosition)[(position + 3) % 7]);
        }
        // the pagers reach the last day of the range, whose week is the last page
        int weeks = DateUtil.getWeekOfYears(CalendarAdapterHelper.STARTYEAR, CalendarAdapterHelper.ENDYEAR);
        assertEquals(weeks - 1, week.getWeekPosition(2050, 11, 31));
        // The day pager holds weeks * 7 positions, so this must exceed the last day's position.
        assertTrue(weeks * 7 > panel.getDayPosition(2050, 11, 31));
    }
}
