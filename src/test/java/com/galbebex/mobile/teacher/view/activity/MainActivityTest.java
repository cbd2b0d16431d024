/*
 * Drives MainActivity and the screens it opens through Robolectric, against the StandIn.Server
 * rule, whose records the tests read back. setUp signs in, builds the activity through resume, and
 * blocks until the home tab's figures, its most-popular list and two preference entries have
 * arrived, so each test starts from a loaded home tab. Each test then taps views and checks the
 * texts, toasts, dialogs and started Intents. started() pops Intents one at a time, so its checks
 * must follow the order in which the taps started them. The class-tab test chains screens by
 * building each next activity from the Intent the previous one started. onASunday moves the
 * default time zone, and tearDown puts it back.
 */
package com.galbebex.mobile.teacher.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbebex.mobile.teacher.GalbeBexApplication;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.canvas.MyPaint;
import com.galbebex.mobile.teacher.model.business.CalendarCourse;
import com.galbebex.mobile.teacher.model.business.Course;
import com.galbebex.mobile.teacher.model.business.TeacherTime;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.DbUtil;
import com.galbebex.mobile.teacher.view.activity.course.CourseChoiceTest;
import com.galbebex.mobile.teacher.view.activity.course.CourseDetailActivity;
import com.galbebex.mobile.teacher.view.activity.course.GetCourseTimeActivity;
import com.galbebex.mobile.teacher.view.activity.home.TeacherDetailActivity;
import com.galbebex.mobile.teacher.view.activity.me.PersonSettingActivity;
import com.galbebex.mobile.teacher.widget.MyViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit builds a new test instance, and so a new rule, for each test; the tests reach its
     * server through stand.server to read records and, in one test, to stop it.
     */
    @Rule
    public StandIn.Server stand = new StandIn.Server();

    /**
     * Set by setUp before each test and read by text(), started() and the assertions.
     */
    private MainActivity main;
    /**
     * Captured when JUnit creates the instance, before any test body can call onASunday, so
     * tearDown can restore the zone the test started with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so whatever sign-in stores is already present when
        // setup() runs the create, start and resume callbacks.
        StandIn.signIn();
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The tests read these views and preferences without waiting themselves, so all four
        // conditions must hold here: a browse count, at least one popular-teacher row, and both
        // preference keys no longer null.
        StandIn.idleUntil(() -> text(R.id.tvBrowserQuantity).length() > 0
                && ((ViewGroup) main.findViewById(R.id.llTeacherMostPopular)).getChildCount() > 0
                && prefs("teacherInfo") != null && prefs("grade") != null);
    }

    @After
    public void tearDown() {
        // onASunday replaces the JVM-wide default zone; without this, later tests in the same JVM
        // would read shifted calendars.
        TimeZone.setDefault(zone);
    }

    /** Puts the calendars' "now" on a Sunday noon: the default zone moved that far from UTC (1970-01-01 was a Thursday). */
    private static void onASunday() {
        long now = System.currentTimeMillis();
        long day = 86400000L;
        // now / day counts whole UTC days since the epoch. Adding 4 and taking mod 7 gives the
        // days since the last Sunday, 0 on a Sunday because day 3 was one. Subtracting it and
        // adding half a day lands on that Sunday's UTC noon. Example: day 5, a Tuesday, gives (5 +
        // 4) % 7 = 2, which leads back to Sunday, day 3.
        long sundayNoon = (now / day - (now / day + 4) % 7) * day + day / 2;
        // The offset lies between about minus six and a half days and plus twelve hours, which
        // fits an int. Local time in this zone reads now plus the offset, which is the Sunday
        // noon.
        TimeZone.setDefault(new SimpleTimeZone((int) (sundayNoon - now), "UTC"));
    }

    private String text(int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String row(ViewGroup list, int index, int id) {
        // index counts the list's direct children; the id is then searched inside that child.
        return ((TextView) list.getChildAt(index).findViewById(id)).getText().toString();
    }

    private static String prefs(String key) {
        // Passing null as the default lets setUp's wait tell an entry that is not yet stored from
        // a stored one.
        return new BaseUtil().getStringSharedPreferences(RuntimeEnvironment.getApplication(),
                "SYSTEM_INFORMATION_TEACHER", key, null);
    }

    private Intent started() {
        // getNextStartedActivity removes the Intent it returns, so each call yields the next one
        // started, and null once none are left.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theHomeTabShowsTheTeachersFiguresAndRankings() throws Exception {
        // The four figures come from the home response that setUp waited for.
        assertEquals("1280", text(R.id.tvBrowserQuantity));
        assertEquals("320", text(R.id.tvClassHours));
        assertEquals("24", text(R.id.tvMonthClassHours));
        assertEquals("5200.50", text(R.id.tvMonthIncome));
        // the three sorts, three teachers each: most students, highest month income, most good evaluations
        LinearLayout popular = main.findViewById(R.id.llTeacherMostPopular);
        assertEquals(3, popular.getChildCount());
        assertEquals("陈老师", row(popular, 0, R.id.tvName));
        assertEquals("学生51名", row(popular, 0, R.id.tvInfo));
        assertEquals("李老师", row(popular, 1, R.id.tvName));
        assertEquals("月收入￥8800.0", row(main.findViewById(R.id.llTeacherHighestMonthIncome), 0, R.id.tvInfo));
        assertTrue(row(main.findViewById(R.id.llTeacherRaveReviews), 0, R.id.tvInfo).endsWith("次好评"));
        // The home load also stores the subject list and the teacher's info in the
        // SYSTEM_INFORMATION_TEACHER preferences.
        assertTrue(prefs("subject").contains("数学"));
        assertTrue(prefs("teacherInfo").contains("王建国"));

        popular.getChildAt(0).performClick();
        Intent detail = started();
        assertEquals(TeacherDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping the first popular row opens that teacher's detail, carrying the teacher's id.
        assertEquals("t1006", detail.getStringExtra("tutorId"));
        // Because the default is true, this passes only if the extra was put, and put as false.
        assertFalse(detail.getBooleanExtra("isSelf", true));

        // the ads: a tap opens the ad's page
        ViewGroup ads = (ViewGroup) ((ViewGroup) main.findViewById(R.id.imageIndicatorView)).getChildAt(0);
        // The indicator's first child holds the ad pages. They are not among setUp's conditions,
        // so the test waits for at least one before tapping it.
        StandIn.idleUntil(() -> ads.getChildCount() > 0);
        ads.getChildAt(0).performClick();
        Intent ad = started();
        assertEquals(WebActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("暑期教师招募", ad.getStringExtra("title"));
        assertEquals("http://127.0.0.1/ad/summer.html", ad.getStringExtra("url"));
        // The detail and ad Intents were already popped, so the next started() returns the one
        // this tap starts.
        main.findViewById(R.id.rlMyData).performClick();
        assertEquals(PersonSettingActivity.class.getName(), started().getComponent().getClassName());

        // the customer service: asked first, then the dialer with the number
        main.findViewById(R.id.btnCustomService).performClick();
        // The service button opens a confirm dialog before any dial; getLatestDialog returns the
        // one just shown.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否拨打客服电话？", ((TextView) ask.findViewById(R.id.content)).getText().toString());
        ((TextView) ask.findViewById(R.id.confirm)).performClick();
        // Confirming closes the dialog and starts the dial Intent, whose data is the tel: URI.
        assertFalse(ask.isShowing());
        assertEquals("tel:4000000000", started().getData().toString());
    }

    @Test
    public void theClassTabListsTheCoursesWhoseTimeAndStateChange() throws Exception {
        // the notice of a booked course (type 2) is kept as a new course of its type: the course tab's mark shows
        StandIn.idleUntil(() -> ((GalbeBexApplication) main.getApplication()).getNoticeUpdateTime() > 0);
        DbUtils db = DbUtil.create(main);
        // The count must be exactly 1, so a notice stored twice fails the test.
        assertEquals(1, db.count(Selector.from(CalendarCourse.class).where("courseId", "=", "c4003").and("msgType", "=", "2")));
        db.close();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlMsgCount).getVisibility());
        // Switching to the class tab starts the course list's load.
        main.findViewById(R.id.rlMenu2).performClick();
        ListView courses = ((PullToRefreshListView) main.findViewById(R.id.lvClass)).getRefreshableView();
        // The adapter count includes the list's pull header row.
        StandIn.idleUntil(() -> courses.getAdapter() != null && courses.getAdapter().getCount() > 4);
        // newest first; the list's first row is the pull header
        CourseDetailActivity detail = course(courses);
        assertEquals("开课前", ((TextView) detail.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("地点:和平区三好街8号|教室:102教室", ((TextView) detail.findViewById(R.id.tvSalary9)).getText() + "|"
                + ((TextView) detail.findViewById(R.id.tvSalary10)).getText());
        // The first action button starts the time chooser; strTime carries the course's start and
        // end joined by a tilde.
        detail.findViewById(R.id.btCourse1).performClick();
        Intent timeIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals("2030-06-03 09:00~2030-06-03 11:00", timeIntent.getStringExtra("strTime"));

        // the week of teaching times: Monday 08:00-12:00 is free, a tap on 08:00 offers the course's two hours;
        // on a Sunday the week shown is the one that ends that day
        onASunday();
        Calendar monday = Calendar.getInstance();
        // Six days back from that Sunday is the week's Monday, the day whose 08:00 the free time
        // and the moved course use.
        monday.add(Calendar.DATE, -6);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(monday.getTime());
        // Built from the Intent the detail started, so it receives strTime and the course's other
        // extras.
        GetCourseTimeActivity time = Robolectric.buildActivity(GetCourseTimeActivity.class, timeIntent).setup().get();
        // myBitmap is static and is set once the week is drawn; waiting on it means the teaching
        // times are loaded.
        StandIn.idleUntil(() -> GetCourseTimeActivity.myBitmap != null);
        // listTeacherTime is static in MyPaint; findFirst().get() throws if no entry with state 3
        // and week 1 exists.
        TeacherTime mondays = MyPaint.listTeacherTime.stream().filter(t -> t.getState() == 3 && t.getWeek() == 1).findFirst().get();
        assertEquals(day + " 08:00", mondays.getPartTimeList().get(0).getStartTime());
        // Tuesday is free 20:30-23:00: the two hours from 20:30 can start half an hour later and end the day
        CourseChoiceTest.tap(time, 2, 27);
        // Moving the start on by half an hour gives 21:00; with two hours, the end becomes 23:00.
        time.findViewById(R.id.btAddStart).performClick();
        assertEquals("21:00", ((TextView) time.findViewById(R.id.tvStart)).getText().toString());
        time.findViewById(R.id.tvOver).performClick();
        // Slot 2 of Monday is 08:00. The length offered stays the course's two hours, taken from
        // 09:00~11:00.
        CourseChoiceTest.tapMondayAtEight(time);
        assertEquals("08:00", ((TextView) time.findViewById(R.id.tvStart)).getText().toString());
        assertEquals("2:00", ((TextView) time.findViewById(R.id.tvTime)).getText().toString());
        // Counting toasts first lets the wait see a new toast even if an earlier one had the same
        // text.
        int toasts = ShadowToast.shownToastCount();
        time.findViewById(R.id.btOk).performClick();
        StandIn.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("修改约课成功", ShadowToast.getTextOfLatestToast());
        // The third course record is c4003, as the next assertion confirms; it holds the times and
        // state the server stored.
        Map<String, String> moved = stand.server.records("courses").get(2);
        assertEquals("c4003", moved.get("courseId"));
        assertEquals(day + " 08:00", moved.get("startTime"));
        assertEquals(day + " 10:00", moved.get("endTime"));
        // The state is recorded as the string 6; the list check below reads it back as an int.
        assertEquals("6", moved.get("courseState"));

        // the list again: the moved course waits for the parent and can be removed
        main.findViewById(R.id.llbtn1).performClick();
        StandIn.idleUntil(() -> ((Course) courses.getAdapter().getItem(1)).getCourseState() == 6);
        detail = course(courses);
        assertEquals("老师更改时间", ((TextView) detail.findViewById(R.id.tvStatus)).getText().toString());
        // The fourth action button removes the course; the wait needs both the record count down
        // to 4 and the success toast.
        detail.findViewById(R.id.btCourse4).performClick();
        StandIn.idleUntil(() -> stand.server.records("courses").size() == 4
                && "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        // with the server out of reach the week never comes, as on a first opening: a sideways drag is let go
        stand.server.stop();
        // The bitmap is static, so it is cleared to give the new activity no drawn week, as on its
        // first opening.
        GetCourseTimeActivity.myBitmap = null;
        GetCourseTimeActivity unreached = Robolectric.buildActivity(GetCourseTimeActivity.class, timeIntent).setup().get();
        StandIn.idleUntil(() -> Constant.NETWORK_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // Down at x 400, then move and up at x 100, all at y 300: a 300-pixel leftward drag. No
        // assertion follows, so the test passes if the scroll view handles the drag without
        // throwing.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            unreached.findViewById(R.id.scrollView).dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], step[1], 300, 0));
        }
    }

    /** Taps the first course of the list; the detail opened with the course that the list hands on. */
    private CourseDetailActivity course(ListView courses) {
        // Position 1 skips the pull header at 0; the view passed is the on-screen child at that
        // position.
        courses.performItemClick(courses.getChildAt(1), 1, 0);
        // The Intent popped is the one the list started, so the detail gets the extras the list
        // hands on.
        return Robolectric.buildActivity(CourseDetailActivity.class, started()).setup().get();
    }

    @Test
    public void theTabsSwitchByTapAndSwipe() {
        MyViewPager pager = main.findViewById(R.id.pager);
        // rlMyAppoint leads to the same tab as rlMenu2, index 1.
        main.findViewById(R.id.rlMyAppoint).performClick();
        assertTab(pager, 1, R.id.tvMenu2);
        main.findViewById(R.id.rlMenu1).performClick();
        assertTab(pager, 0, R.id.tvMenu1);
        // a finger drawn from right to left brings the next tab
        long time = SystemClock.uptimeMillis();
        // getHeight() / 2 is integer division, done before the result widens to float.
        float y = pager.getHeight() / 2;
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
        // Ten moves of width/20 each carry the finger half the width to the left over 100 ms.
        // Example: at width 480 the finger goes from 470 down to 230, and the up lands at 240.
        for (int step = 1; step <= 10; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
                    pager.getWidth() - 10 - step * pager.getWidth() / 20, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, pager.getWidth() / 2, y, 0));
        assertTab(pager, 1, R.id.tvMenu2);
        main.findViewById(R.id.rlMenu3).performClick();
        assertTab(pager, 2, R.id.tvMenu3);
    }

    private void assertTab(MyViewPager pager, int index, int label) {
        // the frames that the page's scroll draws
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A final computeScroll lets the pager finish any scroll still pending after the idle.
        pager.computeScroll();
        assertEquals(index, pager.getCurrentItem());
        // MainActivity also keeps the page index in a static field, and it must agree with the
        // pager.
        assertEquals(index, MainActivity.pageIndex);
        // Only the selected tab's label may be lightbluegreen; the other two must be grayblack.
        for (int tab : new int[] {R.id.tvMenu1, R.id.tvMenu2, R.id.tvMenu3}) {
            assertEquals(main.getResources().getColor(tab == label ? R.color.lightbluegreen : R.color.grayblack),
                    ((TextView) main.findViewById(tab)).getCurrentTextColor());
        }
    }

    @Test
    public void twoBacksWithinTwoSecondsExit() throws Exception {
        // The first back only shows the toast and leaves the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs what the second back posted on the main looper before the check that the activity
        // is finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        // the start before the broadcast reaches this running screen (its launch mode), not a new one that stays
        Intent again = started();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // The launch mode is read from the manifest through PackageManager.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode);
    }
}
