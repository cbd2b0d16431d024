package com.galbebex.mobile.teacher.view.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)
                .putExtra("courseId", courseId).putExtra("isNeedReturn", true);
        CourseActivity activity = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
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
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.ratingBar2)).getRating(), 0);
        assertEquals("准时", text(activity, R.id.tvCommentLable2));
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.tvCommentLable2).getParent()).getVisibility());
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.tvCommentLable3).getParent()).getVisibility());

        // 已交过学情卡：查看
        activity.findViewById(R.id.rlViewCard).performClick();
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearningCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("c4001", card.getStringExtra("courseId"));
        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCourseListRemovesACourseAndOpensItsFeedback() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Course> courses = Arrays.asList(
                new Course("c4002", "KC4002", "t1001", "王老师", "s2001", "张小明", 2, "初二物理", "120.00", null, null,
                        null, null, null, null, "", null, null, "13900000001", "", null, "2016-05-27 09:00", "2016-05-27 11:00"),
                new Course("c4003", "KC4003", "t1001", "王老师", "s2001", "张小明", 6, "初二物理", "120.00", null, null,
                        null, null, null, null, "", null, null, "13900000001", "", null, "2030-06-03 09:00", "2030-06-03 11:00"));
        CourseListAdapter adapter = new CourseListAdapter(host, courses, R.layout.item_course, null);
        ListView parent = new ListView(host);
        View done = adapter.getView(0, null, parent);
        View moved = adapter.getView(1, null, parent);
        assertEquals("已下课", ((TextView) done.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("09:00-11:00", ((TextView) done.findViewById(R.id.tvTime)).getText().toString());
        assertEquals(View.VISIBLE, done.findViewById(R.id.btFeedback).getVisibility());
        assertEquals(View.VISIBLE, moved.findViewById(R.id.btModify2).getVisibility());

        moved.findViewById(R.id.btModify2).performClick();
        StandIn.idleUntil(() -> server.records("courses").stream().noneMatch(c -> c.get("courseId").equals("c4003")));
        assertEquals(4, server.records("courses").size());

        moved.findViewById(R.id.btContact).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("tel:13900000001", shadowOf(host).getNextStartedActivity().getDataString());

        done.findViewById(R.id.btFeedback).performClick();
        Intent feedback = shadowOf(host).getNextStartedActivity();
        assertEquals(CourseAppealActivity.class.getName(), feedback.getComponent().getClassName());
        appealsWith(feedback);
    }

    /** The feedback screen refuses an empty text, then posts the typed one for its course. */
    private void appealsWith(Intent intent) throws Exception {
        CourseAppealActivity activity = Robolectric.buildActivity(CourseAppealActivity.class, intent).setup().get();
        activity.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.served("feedback"));

        ((EditText) activity.findViewById(R.id.etWords)).setText("学生这节课有些走神");
        activity.findViewById(R.id.btnOk).performClick();
        StandIn.idleUntil(activity::isFinishing);
        Map<String, String> feedback = server.records("feedbacks").get(0);
        assertEquals("c4002", feedback.get("courseId"));
        assertEquals("学生这节课有些走神", feedback.get("feedback"));
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.records("courses").stream().anyMatch(c -> "学生这节课有些走神".equals(c.get("feedback"))));
    }
}
