/*
 * Robolectric tests for TeacherListActivity, which loads pages of teachers from the server and
 * sorts them by the "type" extra. setUp stores a user id and teacher id in shared preferences, so
 * t1001 is the signed-in teacher and a tap on that row opens the detail as one's own. The static
 * helpers open and rows are shared with the ranking test, which opens a different screen with a
 * different extra name. One test stops the server before the screen opens and checks the error
 * state.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeacherListActivityTest {

    /**
     * The StandIn.Server rule serves the list pages; the failure test stops it through its server
     * field.
     */
    @Rule
    public StandIn.Server standIn = new StandIn.Server();

    @Before
    public void setUp() throws Exception {
        BaseUtil baseUtil = new BaseUtil();
        // The preferences file name and keys here must match what the screens read to know who is
        // signed in.
        baseUtil.setStringSharedPreferences(RuntimeEnvironment.getApplication(), "SYSTEM_INFORMATION_TEACHER", "userid", "u1001");
        baseUtil.setStringSharedPreferences(RuntimeEnvironment.getApplication(), "SYSTEM_INFORMATION_TEACHER", "tid", "t1001");
    }

    /** Opens the list as the home tab does, and waits for the first page. */
    static Activity open(Class<? extends Activity> screen, String extra, int sort) throws Exception {
        // The extra's name is a parameter because TeacherListActivity reads "type" and
        // TeacherRankingByClassActivity reads "sort".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, sort);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ListView list = activity.findViewById(R.id.lvTeachers);
        // Opening only starts the request, so the caller gets the activity once the adapter has at
        // least one row.
        StandIn.idleUntil(() -> list.getAdapter().getCount() > 0);
        return activity;
    }

    /** The texts of a row's views with the given ids, as the adapter binds them. */
    static List<String> rows(Activity activity, int... ids) {
        ListView list = activity.findViewById(R.id.lvTeachers);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate and bind a fresh row for each position,
            // whether or not that row is on screen.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : ids) {
                // Texts of one row are joined with "|" in the order of the ids given; no separator
                // goes before the first.
                text.append(text.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    @Test
    public void showsTheFirstPageOfTheMostPopularAndOpensTheTappedTeacher() throws Exception {
        Activity activity = open(TeacherListActivity.class, "type", Constant.SORT_BY_MOST_POPULAR);

        // The title is chosen from the sort passed in.
        assertEquals("最受欢迎", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // five of the six teachers, most students first
        assertEquals(List.of("陈老师|学生 51人", "李老师|学生 40人", "赵老师|学生 33人", "王老师|学生 26人", "张老师|学生 18人"),
                rows(activity, R.id.tvName, R.id.tvStudentCount));
        // Row 3 is teacher t1001; its total time is shown with one decimal place.
        assertEquals("￥120起|初中数学/物理|8|累计课时 320.0小时",
                rows(activity, R.id.tvSalary, R.id.tvSubject, R.id.tvTeachingAge, R.id.tvTotalTime).get(3));

        ListView list = activity.findViewById(R.id.lvTeachers);
        // Row 3 is t1001, the signed-in teacher, so the detail is opened as one's own and with
        // photos shown.
        list.performItemClick(null, 3, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("t1001", detail.getStringExtra("tutorId"));
        assertTrue(detail.getBooleanExtra("isSelf", false));
        assertFalse(detail.getBooleanExtra("isHidePhoto", true));
        // Row 4 is t1003, another teacher: the detail is not one's own and photos are hidden.
        list.performItemClick(null, 4, 0);
        detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("t1003", detail.getStringExtra("tutorId"));
        assertFalse(detail.getBooleanExtra("isSelf", true));
        assertTrue(detail.getBooleanExtra("isHidePhoto", false));
    }

    @Test
    public void sortsByMonthIncomeAndByGoodEvaluations() throws Exception {
        // The same five-row first page, now ordered by monthly income, which is shown with two
        // decimals in the student count view.
        Activity income = open(TeacherListActivity.class, "type", Constant.SORT_BY_HIGHEST_MONTH_INCOME);
        assertEquals(List.of("张老师|月收入8800.00元", "陈老师|月收入6900.00元", "王老师|月收入5200.50元",
                "刘老师|月收入4100.00元", "李老师|月收入3100.00元"), rows(income, R.id.tvName, R.id.tvStudentCount));

        // good: the three scores of an evaluation average 4 of 5 or more
        Activity reviews = open(TeacherListActivity.class, "type", Constant.SORT_BY_RAVE_REVIEWS);
        // The reviews text keeps a trailing space, and only the first three rows are compared.
        assertEquals(List.of("王老师|10次好评 ", "李老师|3次好评 ", "陈老师|1次好评 "),
                rows(reviews, R.id.tvName, R.id.tvStudentCount).subList(0, 3));
    }

    @Test
    public void aFailedRequestShowsTheErrorWithARetry() throws Exception {
        // The server is stopped before the activity is built, so the first request already fails.
        standIn.server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherListActivity.class);
        Activity activity = Robolectric.buildActivity(TeacherListActivity.class, intent).setup().get();
        TextView hint = activity.findViewById(R.id.tvHint);
        // The hint is empty until the request fails, so the wait ends when the error text appears.
        StandIn.idleUntil(() -> hint.getText().length() > 0);

        assertEquals(Constant.NETWORK_ERROR, hint.getText().toString());
        // The retry button becomes visible while the list is made invisible, keeping its space.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSearch).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lvTeachers).getVisibility());
    }
}
