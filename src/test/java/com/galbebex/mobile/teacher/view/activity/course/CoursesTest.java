/*
 * Robolectric tests of the course screens: CourseActivity's detail and evaluation,
 * CourseListAdapter's rows, CourseAppealActivity's feedback, TimeChooserActivity with its
 * TimeChooser day panels, and CourseArrangementActivity's weekly booking. Each test starts a
 * StandIn server, signs in, and reads the server's records and served counts to see what was sent.
 * course() and arrangement() open screens with the extras their callers use. panel() draws the
 * current day panel so its cells have places, and tap() must come after it, since it computes a
 * cell's centre from that layout. Chooser results reach the caller only through receiveResult.
 */
package com.galbebex.mobile.teacher.view.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.adapter.CourseListAdapter;
import com.galbebex.mobile.teacher.model.business.Course;
import com.galbebex.mobile.teacher.server.StandInServer;
import com.galbebex.mobile.teacher.view.activity.learningcard.LearningCardActivity;
import com.quarera.netacalendar.TimeChooser;
import com.quarera.netacalendar.adapter.PanelAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    /**
     * Started per test; its records and served counts are read back by the assertions.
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

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opened as OrderDetailActivity opens a course of the order. */
    private static CourseActivity course(String courseId) throws Exception {
        // isNeedReturn is set true; showsOneCourseWithItsEvaluation checks that back then finishes
        // with RESULT_OK.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)
                .putExtra("courseId", courseId).putExtra("isNeedReturn", true);
        CourseActivity activity = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
        // A non-empty name marks that the course has loaded.
        StandIn.idleUntil(() -> text(activity, R.id.tvName).length() > 0);
        return activity;
    }

    @Test
    public void showsOneCourseWithItsEvaluation() throws Exception {
        CourseActivity activity = course("c4001");
        assertEquals("张小明", text(activity, R.id.tvName));
        assertEquals("已完成", text(activity, R.id.tvCourseState));
        assertEquals("KC4001", text(activity, R.id.tvCourseNumber));
        assertEquals("￥120.00/小时", text(activity, R.id.tvMoney));
        assertEquals("2.0小时", text(activity, R.id.tvTimeLong));
        assertEquals("2016.05.20 09:00-11:00", text(activity, R.id.tvTime));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llEvaluate).getVisibility());
        assertEquals("孩子很喜欢", text(activity, R.id.tvComment));
        // A delta of 0 demands exactly four stars.
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.ratingBar2)).getRating(), 0);
        assertEquals("准时", text(activity, R.id.tvCommentLable2));
        // The label's parent row is what is shown or hidden: the second label's row is visible and
        // the third's is gone.
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.tvCommentLable2).getParent()).getVisibility());
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.tvCommentLable3).getParent()).getVisibility());

        // 已交过学情卡：查看
        activity.findViewById(R.id.rlViewCard).performClick();
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearningCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("c4001", card.getStringExtra("courseId"));
        activity.findViewById(R.id.btnBack).performClick();
        // Back ends with RESULT_OK and finishes the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCourseListRemovesACourseAndOpensItsFeedback() throws Exception {
        // A plain Activity hosts the adapter, so the Intents its rows start are read from
        // shadowOf(host).
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The two courses differ in id, number, the int argument (2 and 6) and times. The first
        // lies in the past and the second in the future, and the rows below show different buttons
        // for each.
        List<Course> courses = Arrays.asList(
                new Course("c4002", "KC4002", "t1001", "王老师", "s2001", "张小明", 2, "初二物理", "120.00", null, null,
                        null, null, null, null, "", null, null, "13900000001", "", null, "2016-05-27 09:00", "2016-05-27 11:00"),
                new Course("c4003", "KC4003", "t1001", "王老师", "s2001", "张小明", 6, "初二物理", "120.00", null, null,
                        null, null, null, null, "", null, null, "13900000001", "", null, "2030-06-03 09:00", "2030-06-03 11:00"));
        CourseListAdapter adapter = new CourseListAdapter(host, courses, R.layout.item_course, null);
        ListView parent = new ListView(host);
        // With no view to reuse, getView builds each row anew; both rows stay alive for the clicks
        // below.
        View done = adapter.getView(0, null, parent);
        View moved = adapter.getView(1, null, parent);
        assertEquals("已下课", ((TextView) done.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("09:00-11:00", ((TextView) done.findViewById(R.id.tvTime)).getText().toString());
        assertEquals(View.VISIBLE, done.findViewById(R.id.btFeedback).getVisibility());
        assertEquals(View.VISIBLE, moved.findViewById(R.id.btModify2).getVisibility());

        moved.findViewById(R.id.btModify2).performClick();
        // The wait ends when no record of c4003 remains.
        StandIn.idleUntil(() -> server.records("courses").stream().noneMatch(c -> c.get("courseId").equals("c4003")));
        // One record fewer than before the removal leaves 4.
        assertEquals(4, server.records("courses").size());

        moved.findViewById(R.id.btContact).performClick();
        // Confirming the dialog dials the course's phone number.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("tel:13900000001", shadowOf(host).getNextStartedActivity().getDataString());

        done.findViewById(R.id.btFeedback).performClick();
        Intent feedback = shadowOf(host).getNextStartedActivity();
        assertEquals(CourseAppealActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback Intent carries the first course, c4002, into the appeal screen.
        appealsWith(feedback);
    }

    /** The feedback screen refuses an empty text, then posts the typed one for its course. */
    private void appealsWith(Intent intent) throws Exception {
        CourseAppealActivity activity = Robolectric.buildActivity(CourseAppealActivity.class, intent).setup().get();
        // With the text empty, the click only shows the prompt toast.
        activity.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入反馈", ShadowToast.getTextOfLatestToast());
        // served counts requests to the feedback endpoint; 0 shows that the empty text sent
        // nothing.
        assertEquals(0, server.served("feedback"));

        ((EditText) activity.findViewById(R.id.etWords)).setText("学生这节课有些走神");
        activity.findViewById(R.id.btnOk).performClick();
        // The screen finishes once the post succeeds.
        StandIn.idleUntil(activity::isFinishing);
        Map<String, String> feedback = server.records("feedbacks").get(0);
        assertEquals("c4002", feedback.get("courseId"));
        assertEquals("学生这节课有些走神", feedback.get("feedback"));
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // The server also writes the feedback onto the course's record.
        assertTrue(server.records("courses").stream().anyMatch(c -> "学生这节课有些走神".equals(c.get("feedback"))));
    }

    /** The day's panel of the time chooser, drawn once so that its cells have their places. */
    private static TimeChooser panel(TimeChooserActivity activity) {
        ViewPager pager = activity.findViewById(R.id.vp_panel);
        // The adapter reuses a fixed array of VIEW_LENGTH panels, so the current page's index
        // modulo that length picks the panel on show.
        TimeChooser chooser = ((PanelAdapter) pager.getAdapter()).mPanelViews[pager.getCurrentItem() % PanelAdapter.VIEW_LENGTH];
        // Drawing lays out the cells. Bitmap.createBitmap throws if the panel has zero width or
        // height, so the panel must already be measured.
        chooser.draw(new Canvas(Bitmap.createBitmap(chooser.getWidth(), chooser.getHeight(), Bitmap.Config.ARGB_8888)));
        return chooser;
    }

    /** Taps the half-hour cell that starts at the hour (the panel runs from 7:00, six cells a row). */
    private static void tap(TimeChooser chooser, float hour) {
        // Cells are half hours from 07:00: hour 18 gives index 22, which is row 3, column 4.
        int index = (int) ((hour - 7) / 0.5f);
        float space = chooser.dip2px(chooser.getContext(), 8);
        float height = chooser.dip2px(chooser.getContext(), 40);
        // Six cells share the width left after seven 8dp gaps, one before each cell and one after
        // the last.
        float width = (chooser.getWidth() - space * 7) / 6;
        // The centre of the cell is the gaps before it, plus the cells before it, plus half a
        // cell. Example at density 1 with a 1080px panel: the cell width is (1080 - 56) / 6 ≈
        // 170.7, so index 22 gives x = 40 + 682.7 + 85.3 = 808 and y = 32 + 120 + 20 = 172.
        float x = space * (index % 6 + 1) + (index % 6) * width + width / 2;
        float y = space * (index / 6 + 1) + (index / 6) * height + height / 2;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, form a tap.
        chooser.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chooser.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aCourseIsMovedInTheTimeChooser() throws Exception {
        CourseActivity activity = course("c4003");
        assertEquals("待上课", text(activity, R.id.tvCourseState));
        // The modify button asks for a new time through a result.
        activity.findViewById(R.id.btnModifyTime).performClick();
        ShadowActivity.IntentForResult modify = shadowOf(activity).getNextStartedActivityForResult();
        TimeChooserActivity chooser = Robolectric.buildActivity(TimeChooserActivity.class, modify.intent).setup().get();
        // One section means the panel has loaded the course's own busy time.
        StandIn.idleUntil(() -> panel(chooser).getsTimeSectionList().size() == 1);
        assertEquals("2030年6月3日", text(chooser, R.id.tv_date));
        assertEquals("2030年6月3日 09:00-11:00", text(chooser, R.id.tvDateResult));

        // A tap at 18:00 keeps the course's two hours, giving 18:00-20:00.
        tap(panel(chooser), 18);
        assertEquals("2030年6月3日 18:00-20:00", text(chooser, R.id.tvDateResult));
        assertEquals("2.0小时", text(chooser, R.id.tvHourCountResult));
        chooser.findViewById(R.id.btnOk).performClick();
        StandIn.idleUntil(chooser::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // The third record is c4003, which now holds the new times.
        Map<String, String> moved = server.records("courses").get(2);
        assertEquals("2030-06-03 18:00", moved.get("startTime"));
        assertEquals("2030-06-03 20:00", moved.get("endTime"));

        // The chooser's result is delivered by hand; the detail then shows the new time once it
        // reloads.
        shadowOf(activity).receiveResult(modify.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        StandIn.idleUntil(() -> text(activity, R.id.tvTime).equals("2030.06.03 18:00-20:00"));
    }

    @Test
    public void theDayPanelReportsNoRangeTappedOffAndDrawsWhatItsListsHold() throws Exception {
        CourseArrangementActivity activity = arrangement();
        activity.findViewById(R.id.tvTime).performClick();
        TimeChooserActivity chooser = Robolectric.buildActivity(TimeChooserActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // Each day page loads its busy times once, so the served count tells how many pages have
        // loaded.
        StandIn.idleUntil(() -> server.served("teachTime?busy") == 1);
        ViewPager days = chooser.findViewById(R.id.vp_panel);
        days.setCurrentItem(days.getCurrentItem() + 1);
        StandIn.idleUntil(() -> server.served("teachTime?busy") == 2);
        TimeChooser panel = panel(chooser);
        List<String> reported = new ArrayList<>();
        // The listener collects every range the panel reports.
        panel.setOnTouchListener(new TimeChooser.OnTouchListener() {
            @Override
            public <T> void onClick(String date, String from, String to) {
                reported.add(from + "-" + to);
            }
        });
        // a range tapped on, then off, is reported once
        tap(panel, 18);
        // The second tap on the same cell removes the range and reports nothing.
        tap(panel, 18);
        assertEquals(List.of("18:00-20:00"), reported);
        // a busy time from before the panel's first hour is drawn on the hours that it has
        panel.settTimeSectionList(new ArrayList<>(List.of(Map.of("startTime", "06:00", "endTime", "08:00"))));
        // No assertion follows this redraw: the test passes if drawing a section that starts
        // before 07:00 does not throw.
        panel(chooser);
        // a preselection that clean() drops before a draw is not drawn, and its time stays free
        panel.setSelSectionMap(new HashMap<>(Map.of("startTime", "09:00", "endTime", "11:00")));
        panel.clean();
        // 09:00 is taken as free and reported as a two-hour range.
        tap(panel(chooser), 9);
        assertEquals(List.of("18:00-20:00", "09:00-11:00"), reported);
    }

    /** Opened as OrderDetailActivity's arrange button opens it for order o3001 (10 hours, 2 an hour). */
    private static CourseArrangementActivity arrangement() {
        // showNumber 5 and timeLong 2 fill the shown count and the length of each course.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseArrangementActivity.class)
                .putExtra("oid", "o3001").putExtra("sid", "s2001").putExtra("studentMobile", "13900000001")
                .putExtra("courseName", "初二数学").putExtra("timeLong", "2").putExtra("showNumber", 5);
        return Robolectric.buildActivity(CourseArrangementActivity.class, intent).setup().get();
    }

    @Test
    public void anOrdersCoursesAreArrangedWeeklyThroughTheTimeChooser() throws Exception {
        CourseArrangementActivity activity = arrangement();
        assertEquals("5", text(activity, R.id.tvShowNumber));
        // Three minus taps leave 2 courses to arrange.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.btMinus).performClick();
        }
        assertEquals("2", text(activity, R.id.tvNumber));
        // Confirming without a time only shows the prompt.
        activity.findViewById(R.id.btOK).performClick();
        assertEquals("请选择您的时间！", ShadowToast.getTextOfLatestToast());

        // 固定时间：选一次，之后每周同一时间
        activity.findViewById(R.id.tvTime).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
        // Because the default is 0, the extra must have been put as -1.
        assertEquals(-1, choose.intent.getIntExtra("index", 0));
        TimeChooserActivity chooser = Robolectric.buildActivity(TimeChooserActivity.class, choose.intent).setup().get();
        // The first day page has loaded once one busy-times request has been served.
        StandIn.idleUntil(() -> server.served("teachTime?busy") == 1);
        ViewPager days = chooser.findViewById(R.id.vp_panel);
        // 没有预选时，一天选的时间不带到翻到的另一天
        days.setCurrentItem(days.getCurrentItem() + 6);
        StandIn.idleUntil(() -> server.served("teachTime?busy") == 2);
        tap(panel(chooser), 10);
        days.setCurrentItem(days.getCurrentItem() + 1);
        StandIn.idleUntil(() -> server.served("teachTime?busy") == 3);
        // With no preselection, the range tapped on the previous page is not carried to this one.
        assertEquals("", text(chooser, R.id.tvDateResult));
        tap(panel(chooser), 10);
        chooser.findViewById(R.id.btnOk).performClick();
        Intent chosen = shadowOf(chooser).getResultIntent();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 7);
        // The first page is today's, so the page tapped is seven days later, with the two hours
        // from 10:00.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(day.getTime()) + " 10:00-12:00", chosen.getStringExtra("time"));

        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_OK, chosen);
        ListView times = activity.findViewById(R.id.lvTimes);
        SimpleDateFormat slot = new SimpleDateFormat("yyyy年MM月dd日");
        String first = slot.format(day.getTime()) + " 10:00-12:00";
        // The list holds one row per course, each a week after the one before.
        assertEquals(first, times.getAdapter().getItem(0));
        day.add(Calendar.DATE, 7);
        assertEquals(slot.format(day.getTime()) + " 10:00-12:00", times.getAdapter().getItem(1));
        activity.findViewById(R.id.btOK).performClick();
        StandIn.idleUntil(activity::isFinishing);
        assertEquals("约课成功", ShadowToast.getTextOfLatestToast());
        // Two courses of two hours each give 4.0.
        assertEquals("4.0", shadowOf(activity).getResultIntent().getStringExtra("timeLong"));
        // The count grows by the two courses just booked, to 7.
        assertEquals(7, server.records("courses").size());
        Map<String, String> order = server.records("orders").get(0);
        // The order's 10 hours, less the 4 booked, leave 6.
        assertEquals("6课时", order.get("surplusTime"));
        assertEquals("5", order.get("orderState"));

        // 同一时间再排一次：老师已有课，被拒的时间标出
        CourseArrangementActivity again = arrangement();
        // The same chosen time is delivered straight to a new screen, without opening the chooser.
        shadowOf(again).receiveResult(choose.intent, Activity.RESULT_OK, chosen);
        again.findViewById(R.id.btOK).performClick();
        StandIn.idleUntil(() -> "选择时间异常，请检查后再试".equals(ShadowToast.getTextOfLatestToast()));
        ListView marked = again.findViewById(R.id.lvTimes);
        // The rejected time's row shows its mark.
        assertEquals(View.VISIBLE, marked.getAdapter().getView(0, null, marked).findViewById(R.id.ivSame).getVisibility());
        // The rejection books nothing, so the count stays at 7.
        assertEquals(7, server.records("courses").size());

        // 被拒的那行再打开：占了这个时间的课照样标出
        marked.performItemClick(null, 0, 0);
        TimeChooserActivity reopened = Robolectric.buildActivity(TimeChooserActivity.class,
                shadowOf(again).getNextStartedActivityForResult().intent).setup().get();
        // The panel holds one busy section, the course booked at 10:00.
        StandIn.idleUntil(() -> panel(reopened).gettTimeSectionList().size() == 1);
        assertEquals("10:00", panel(reopened).gettTimeSectionList().get(0).get("startTime"));

        // 学生这时在别的老师那里有课（c4901），也被拒
        CourseArrangementActivity student = arrangement();
        student.findViewById(R.id.tvTime).performClick();
        // The result is built by hand with the fields the chooser returns: index -1 and a time of
        // 14:00-16:00.
        shadowOf(student).receiveResult(shadowOf(student).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("index", -1).putExtra("time", "2030.06.03 14:00-16:00"));
        // Counting first lets the wait see a new toast even though the same text was shown before.
        int toasts = ShadowToast.shownToastCount();
        student.findViewById(R.id.btOK).performClick();
        StandIn.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("选择时间异常，请检查后再试", ShadowToast.getTextOfLatestToast());
        // Again nothing is booked.
        assertEquals(7, server.records("courses").size());
    }
}
