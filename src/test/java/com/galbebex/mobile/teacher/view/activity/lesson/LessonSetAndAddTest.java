/*
 * Robolectric tests drive the lesson list and the add-lesson screen against the StandInServer that
 * startLoggedIn returns, then check both the widgets and the records that server kept. setUp
 * writes the server's subject and year records into the SYSTEM_INFORMATION_TEACHER preferences
 * before any activity is built, because chooseSubject picks rows of those stored lists by index.
 * The helpers are used in order: lessonList waits for the list, addFrom clicks its add row and
 * builds LessonAddActivity from the requested intent, and save chooses subject and year, types a
 * price, saves and waits for the server to answer one more add.
 */
package com.galbebex.mobile.teacher.view.activity.lesson;

import static com.galbebex.mobile.teacher.view.activity.lesson.LessonListActivityTest.shown;
import static com.galbebex.mobile.teacher.view.activity.lesson.LessonListActivityTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.server.StandInServer;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LessonSetAndAddTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The returned server is kept in a field so that tearDown can stop it after each test.
        server = startLoggedIn();
        // what the app keeps from the server: the subjects and years, as the main screen stores them
        Gson gson = new Gson();
        BaseUtil baseUtil = new BaseUtil();
        // Rows are stored in the server's record order, so index 1 of "subject" and index 2 of
        // "grade" give 数学 and 初三 in the second test.
        baseUtil.setStringSharedPreferences(RuntimeEnvironment.getApplication(), "SYSTEM_INFORMATION_TEACHER", "subject", gson.toJson(server.records("subjects")));
        baseUtil.setStringSharedPreferences(RuntimeEnvironment.getApplication(), "SYSTEM_INFORMATION_TEACHER", "grade", gson.toJson(server.records("years")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks the subject and the year (rows of the stored lists) in the subject bar's popup. */
    private static void chooseSubject(Activity lesson, int subject, int year) {
        // The popup is found as the application's latest one, so it must be read right after this
        // click, before any other popup opens; the root row is clicked before the child row.
        lesson.findViewById(R.id.llSubject).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) popup.findViewById(R.id.lvRoot)).performItemClick(null, subject, 0);
        ((ListView) popup.findViewById(R.id.lvChild)).performItemClick(null, year, 0);
    }

    /** Chooses the subject and year, types the price and saves. */
    private void save(LessonAddActivity lesson, int subject, int year, String price) throws InterruptedException {
        // The count is taken before the click, so the wait below ends after exactly one new add
        // answer; for example, if answered is 1, it waits for 2.
        int answered = server.served("teacherTimeSum?add");
        chooseSubject(lesson, subject, year);
        ((EditText) lesson.findViewById(R.id.et_price)).setText(price);
        lesson.findViewById(R.id.btnOther).performClick();
        // served counts answers, including a refused one such as the duplicate subject in the
        // second test, so this does not wait for the screen to react; callers wait for that
        // separately.
        StandIn.idleUntil(() -> server.served("teacherTimeSum?add") == answered + 1);
    }

    private static LessonSetActivity lessonList() throws InterruptedException {
        LessonSetActivity set = Robolectric.buildActivity(LessonSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LessonSetActivity.class)).setup().get();
        // The adapter stays null until the lessons have been loaded, so waiting for it means the
        // list rows can be read.
        StandIn.idleUntil(() -> ((ListView) set.findViewById(R.id.lv_lesson_list)).getAdapter() != null);
        return set;
    }

    /** The lesson screen that the list's add row asks for. */
    private static LessonAddActivity addFrom(LessonSetActivity set) {
        set.findViewById(R.id.rl_add_package).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(set).getNextStartedActivityForResult();
        // The "state" extra marks the lesson screen as opened for adding.
        assertEquals("add", asked.intent.getStringExtra("state"));
        return Robolectric.buildActivity(LessonAddActivity.class, asked.intent).setup().get();
    }

    @Test
    public void listsTheLessonsAndShowsOneAddedFromThem() throws Exception {
        LessonSetActivity set = lessonList();
        ListView lessons = set.findViewById(R.id.lv_lesson_list);
        // The server starts with two lessons for this teacher, and row 1 is 物理.
        assertEquals(2, lessons.getAdapter().getCount());
        assertEquals("物理", shown(lessons, 1, R.id.tvSubject));

        LessonAddActivity lesson = addFrom(set);
        save(lesson, 0, 0, "100");
        lesson.finish();
        // The test expects the list to reload even on RESULT_CANCELED, growing from 2 to 3 rows.
        shadowOf(set).receiveResult(lesson.getIntent(), Activity.RESULT_CANCELED, null);
        StandIn.idleUntil(() -> lessons.getAdapter().getCount() == 3);
        assertEquals("语文", shown(lessons, 2, R.id.tvSubject));
        assertEquals("初一", shown(lessons, 2, R.id.tvYear));
        // The typed "100" is shown with two decimals and the unit.
        assertEquals("100.00元/小时", shown(lessons, 2, R.id.tvPrice));
    }

    @Test
    public void addsALessonThenAPackageOfItAndRemovesThePackage() throws Exception {
        // the teacher's band (80 to 300) comes with the list; outside it: not sent
        LessonAddActivity lesson = addFrom(lessonList());
        chooseSubject(lesson, 1, 2);
        // a price begun with its point is no number yet
        ((EditText) lesson.findViewById(R.id.et_price)).setText(".");
        ((EditText) lesson.findViewById(R.id.et_price)).setText("301");
        // 301 is above the 300 end of the band, so only a toast follows and the add count stays 0.
        lesson.findViewById(R.id.btnOther).performClick();
        assertEquals("价格请设置在80.0元--300.0元之间", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.served("teacherTimeSum?add"));
        // 数学初二 is the teacher's already
        save(lesson, 1, 1, "150");
        StandIn.idleUntil(() -> "该科目已设置".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused duplicate the package button stays hidden; it becomes visible only
        // after the successful save below.
        assertEquals(View.INVISIBLE, lesson.findViewById(R.id.btn_add).getVisibility());

        save(lesson, 1, 2, "150");
        List<Map<String, String>> lessons = server.records("teacherTimeSums");
        Map<String, String> added = lessons.get(lessons.size() - 1);
        assertEquals("数学", added.get("subject"));
        assertEquals("初三", added.get("year"));
        // The price reaches the server as "150.0", not as typed.
        assertEquals("150.0", added.get("price"));
        StandIn.idleUntil(() -> lesson.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE);

        lesson.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(lesson).getNextStartedActivityForResult();
        // The package screen receives the id of the lesson record just added as "sumId".
        assertEquals(added.get("id"), asked.intent.getStringExtra("sumId"));
        LessonAddPackageActivity pack = Robolectric.buildActivity(LessonAddPackageActivity.class, asked.intent).setup().get();
        // Two clicks before saving; the row checked below shows 1.5小时.
        pack.findViewById(R.id.btn_add).performClick();
        pack.findViewById(R.id.btn_add).performClick();
        ((EditText) pack.findViewById(R.id.et_pack_price)).setText(".");
        ((EditText) pack.findViewById(R.id.et_pack_price)).setText("120");
        pack.findViewById(R.id.btnOther).performClick();
        // The package screen finishes only after its save has been answered.
        StandIn.idleUntil(pack::isFinishing);
        // The result is delivered by hand so that the lesson screen reloads lv_pack.
        shadowOf(lesson).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        ListView packages = lesson.findViewById(R.id.lv_pack);
        StandIn.idleUntil(() -> packages.getAdapter() != null && packages.getAdapter().getCount() == 1);
        assertEquals("1.5小时", shown(packages, 0, R.id.tvPackageHours));
        assertEquals("120.00元/小时", shown(packages, 0, R.id.tvPackagePrice));

        // The row is built fresh from the adapter, and its delete view is clicked.
        packages.getAdapter().getView(0, null, packages).findViewById(R.id.tvDelete).performClick();
        StandIn.idleUntil(() -> packages.getAdapter().getCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // No preferential record may still refer to the new lesson once the package is gone.
        for (Map<String, String> record : server.records("preferentials")) {
            assertNotEquals(added.get("id"), record.get("sumId"));
        }
    }
}
