/*
 * Robolectric tests of the course-booking flow: FilterCourseActivity's order list, and
 * CourseChoiceActivity choosing an order, a place and a time before booking. Each test starts a
 * StandIn server in setUp, signs in, and stops the server in tearDown; the records the server
 * holds are read back to check what was sent. Each chooser is built on its own from the Intent the
 * caller started for a result, and choose() hands its result back through receiveResult. The
 * public static helpers choose, tap and tapMondayAtEight are also called from MainActivityTest.
 */
package com.galbebex.mobile.teacher.view.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.model.business.Order;
import com.galbebex.mobile.teacher.server.StandInServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CourseChoiceTest {

    /**
     * Set per test in setUp; tearDown stops it, and the tests read its records.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The order list of a filter screen, once its first page is shown (the pull header is row 0). */
    private static ListView orders(Activity filter) throws InterruptedException {
        ListView list = ((PullToRefreshListView) filter.findViewById(R.id.lvOrders)).getRefreshableView();
        // More rows than header plus footer means at least one order has arrived.
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    private static String shown(ListView list, int position, int id) {
        // Builds a fresh row through the adapter with no view to reuse, so any position can be
        // read whether visible or not. Positions count the header.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Picks the row, and hands the screen's result to the one that asked for it. */
    public static void choose(Activity from, ShadowActivity.IntentForResult asked, Activity chooser, ListView list, int position) {
        // A null view is passed; the chooser must finish itself on the click, as the next line
        // checks.
        list.performItemClick(null, position, 0);
        assertTrue(chooser.isFinishing());
        // asked must be the request that from started, so that receiveResult matches its request
        // code. The chooser's code and Intent are delivered as if it had returned.
        shadowOf(from).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** Taps the time chooser's cell of Monday 08:00. */
    public static void tapMondayAtEight(GetCourseTimeActivity time) {
        // Slot 2 is 07:00 plus two half hours.
        tap(time, 1, 2);
    }

    /** Taps the time chooser's cell of the weekday (1 is Monday) and the half hour (0 is 07:00). */
    public static void tap(GetCourseTimeActivity time, int day, int slot) {
        View grid = time.findViewById(R.id.viewTest);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The grid is split into 8 columns and 33 rows. Adding 0.5 and 1.5 puts the touch at
            // the centre of column day and row slot + 1, so column 0 and row 0 are never tapped.
            // Example: an 800 by 660 grid, day 1 and slot 2 give x 150 and y 70. Down and up at
            // one point make a tap on the scroll view.
            time.findViewById(R.id.scrollView).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, grid.getWidth() / 8 * (day + 0.5f), grid.getHeight() / 33 * (slot + 1.5f), 0));
        }
    }

    @Test
    public void filtersTheOrdersPaidOrUnderWay() throws Exception {
        FilterCourseActivity filter = Robolectric.buildActivity(FilterCourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FilterCourseActivity.class)).setup().get();
        ListView list = orders(filter);
        // The filter stays open after its first page loads.
        assertFalse(filter.isFinishing());
        // o3001 and o3010 paid, o3002 and o3004 under way; newest first
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("初二数学", shown(list, 1, R.id.tvOrderSubject));
        assertEquals("剩余：4", shown(list, 2, R.id.tv1));
        assertEquals("高一语文", shown(list, 4, R.id.tvOrderSubject));
        // Position 3 is the third order after the header; the click finishes the screen with that
        // order as a Serializable extra.
        list.performItemClick(null, 3, 0);
        assertTrue(filter.isFinishing());
        assertEquals("o3004", ((Order) shadowOf(filter).getResultIntent().getSerializableExtra("order")).getOrderID());
    }

    @Test
    public void choosesAnOrderAPlaceAndATimeAndBooksTheCourse() throws Exception {
        // opened as the old order row's timetable button opens it: no order yet
        CourseChoiceActivity choice = Robolectric.buildActivity(CourseChoiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseChoiceActivity.class)).setup().get();
        // The order button asks for an order through a result.
        choice.findViewById(R.id.rlRecharge).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(choice).getNextStartedActivityForResult();
        FilterCourseActivity5 orderChooser = Robolectric.buildActivity(FilterCourseActivity5.class, asked.intent).setup().get();
        // Position 2 picks the second order after the header; its subject then fills tv1.
        choose(choice, asked, orderChooser, orders(orderChooser), 2);
        assertEquals("初二物理", ((TextView) choice.findViewById(R.id.tv1)).getText().toString());

        choice.findViewById(R.id.rlToCash).performClick();
        asked = shadowOf(choice).getNextStartedActivityForResult();
        // The place chooser is asked with the chosen order's teacher.
        assertEquals("t1001", asked.intent.getStringExtra("tutorId"));
        FilterCourseActivity4 placeChooser = Robolectric.buildActivity(FilterCourseActivity4.class, asked.intent).setup().get();
        // This list has no header: its two rows are positions 0 and 1, and 1 is the second place.
        ListView places = placeChooser.findViewById(R.id.lvFilterItem);
        StandIn.idleUntil(() -> places.getAdapter() != null);
        assertEquals(2, places.getAdapter().getCount());
        assertEquals("沈河学点----沈河区青年大街20号", shown(places, 1, R.id.tvName));
        choose(choice, asked, placeChooser, places, 1);
        assertEquals("沈河学点", ((TextView) choice.findViewById(R.id.tv2)).getText().toString());
        // an order chosen again asks for its place again
        choice.findViewById(R.id.rlRecharge).performClick();
        asked = shadowOf(choice).getNextStartedActivityForResult();
        orderChooser = Robolectric.buildActivity(FilterCourseActivity5.class, asked.intent).setup().get();
        choose(choice, asked, orderChooser, orders(orderChooser), 2);
        // Choosing an order clears the place back to the prompt text.
        assertEquals("请选择", ((TextView) choice.findViewById(R.id.tv2)).getText().toString());
        choice.findViewById(R.id.rlToCash).performClick();
        asked = shadowOf(choice).getNextStartedActivityForResult();
        placeChooser = Robolectric.buildActivity(FilterCourseActivity4.class, asked.intent).setup().get();
        ListView placesAgain = placeChooser.findViewById(R.id.lvFilterItem);
        StandIn.idleUntil(() -> placesAgain.getAdapter() != null);
        choose(choice, asked, placeChooser, placesAgain, 1);

        // the time chooser, asked with the order's teacher, hours left and place, offers the order's 4 hours from a free
        // cell (Monday 08:00-12:00 is a teaching time of every week) and hands them back
        choice.findViewById(R.id.rlTradeDetail).performClick();
        asked = shadowOf(choice).getNextStartedActivityForResult();
        assertEquals("t1001", asked.intent.getStringExtra("tutorId"));
        // schoolId is the place chosen just before.
        assertEquals("x2", asked.intent.getStringExtra("schoolId"));
        GetCourseTimeActivity time = Robolectric.buildActivity(GetCourseTimeActivity.class, asked.intent).setup().get();
        // myBitmap is static; the wait passes once a week has been drawn.
        StandIn.idleUntil(() -> GetCourseTimeActivity.myBitmap != null);
        tapMondayAtEight(time);
        // The offered length is the order's remaining four hours.
        assertEquals("4:00", ((TextView) time.findViewById(R.id.tvTime)).getText().toString());
        time.findViewById(R.id.btOk).performClick();
        assertTrue(time.isFinishing());
        shadowOf(choice).receiveResult(asked.intent, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        // with(MONDAY) gives the Monday of the current ISO week, so on a Sunday it lies six days
        // back.
        String monday = LocalDate.now().with(DayOfWeek.MONDAY).toString();
        assertEquals("日期: " + monday + " 08:00 4:00", ((TextView) choice.findViewById(R.id.tv3)).getText().toString());

        choice.findViewById(R.id.btCreate).performClick();
        StandIn.idleUntil(choice::isFinishing);
        assertEquals("约课成功", ShadowToast.getTextOfLatestToast());
        // The newest course record is the last one in the list.
        Map<String, String> booked = server.records("courses").get(server.records("courses").size() - 1);
        assertEquals("o3002", booked.get("oid"));
        assertEquals("x2", booked.get("schoolId"));
        assertEquals(monday + " 08:00", booked.get("startTime"));
        // 08:00 plus the four hours gives 12:00.
        assertEquals(monday + " 12:00", booked.get("endTime"));
        // Only the o3002 record is checked; its remaining hours drop to zero once all four are
        // booked.
        for (Map<String, String> order : server.records("orders")) {
            if ("o3002".equals(order.get("orderID"))) {
                assertEquals("0课时", order.get("surplusTime"));
            }
        }
    }
}
