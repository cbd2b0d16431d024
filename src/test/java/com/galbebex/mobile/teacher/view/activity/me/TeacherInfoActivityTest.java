/*
 * Tests the teacher profile with its single- and multi-line text editors, the audit screen and the
 * grade chooser against the LoggedIn server. setUp keeps TEACHER_INFO in the preferences, which
 * the profile displays. editor follows a row click to the intent started for result and builds the
 * matching editor from it. Each saved edit is checked on the server's teacherInfos record, on the
 * kept JSON and nickname and on the chat nick; the editor's result is then handed back to the
 * profile.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import static com.galbebex.mobile.teacher.view.activity.lesson.LessonListActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.widget.CircleProgress;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeacherInfoActivityTest {

    /** The teacher's record as MainActivity keeps it from /info.action?action=info (numbers parsed as doubles). */
    static final String TEACHER_INFO = "{\"tid\":\"t1001\",\"realName\":\"王建国\",\"nameHide\":0.0,\"nickName\":\"王老师\",\"sex\":0.0,"
            + "\"teachAge\":\"8\",\"mobile\":\"13800000001\",\"summary\":\"耐心细致，注重方法\",\"trait\":\"讲解细致\",\"pic\":\"\"}";

    private final BaseUtil baseUtil = new BaseUtil();
    @Rule
    public final LoggedIn stand = new LoggedIn();

    @Before
    public void setUp() {
        baseUtil.setStringSharedPreferences(RuntimeEnvironment.getApplication(), "SYSTEM_INFORMATION_TEACHER", "teacherInfo", TEACHER_INFO);
    }

    private String kept(String key) {
        // The null default makes a missing key come back as null.
        return baseUtil.getStringSharedPreferences(RuntimeEnvironment.getApplication(), "SYSTEM_INFORMATION_TEACHER", key, null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The editor that the row opens for a result, built from the intent that the profile puts. */
    static Activity editor(Activity caller, int row) {
        caller.findViewById(row).performClick();
        // peek leaves the intent in the queue, so a test can later take it with
        // getNextStartedActivityForResult to deliver the editor's result.
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        // Only a class name ending in InputSingleTextActivity gets the single-line editor; every
        // other one is built as InputMultiTextActivity.
        Class<? extends Activity> screen = intent.getComponent().getClassName().endsWith("InputSingleTextActivity")
                ? InputSingleTextActivity.class : InputMultiTextActivity.class;
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void savesANewNicknameThatTheProfileThenShows() throws Exception {
        TeacherInfoActivity profile = Robolectric.buildActivity(TeacherInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherInfoActivity.class)).setup().get();
        // Sex 0.0 in the kept record is shown as "男", and the teaching age "8" is shown as it is.
        assertEquals("王建国|王老师|男|8|13800000001", text(profile, R.id.tvRealName) + "|" + text(profile, R.id.tvNickName) + "|"
                + text(profile, R.id.tvSex) + "|" + text(profile, R.id.tvTeachingAge) + "|" + text(profile, R.id.tvMobile));

        Activity edit = editor(profile, R.id.rlNickName);
        EditText content = edit.findViewById(R.id.etContent);
        // The editor gets the current nickname through the intent's extras.
        assertEquals("王老师", content.getText().toString());
        // The surrounding spaces are dropped before saving, as the server's nickName below shows.
        content.setText(" 王小二 ");
        edit.findViewById(R.id.btnOther).performClick();
        StandIn.idleUntil(edit::isFinishing);

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("王小二", stand.server.records("teacherInfos").get(0).get("nickName"));
        // The rest of the record is sent along unchanged, so the summary survives a nickname edit.
        assertEquals("耐心细致，注重方法", stand.server.records("teacherInfos").get(0).get("summary"));
        assertTrue(kept("teacherInfo").contains("\"nickName\":\"王小二\""));
        assertEquals("王小二", kept("nickname"));
        // The save also updates the chat nick and the separately kept nickname.
        assertEquals("王小二", EMChatManager.getInstance().getCurrentUserNick());
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertEquals("王小二", text(profile, R.id.tvNickName));
        // Once it has the editor's result, the profile sets RESULT_OK itself, so whatever opened
        // it learns of the change.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

        // 个人简介在多行编辑页里改，带着刚改的昵称一起提交
        edit = editor(profile, R.id.rlSelfDescription);
        ((EditText) edit.findViewById(R.id.etContent)).setText("十年初中数学教学经验");
        edit.findViewById(R.id.btnOther).performClick();
        StandIn.idleUntil(edit::isFinishing);
        // The summary edit is sent together with the nickname saved just before, so the record
        // holds both.
        assertEquals("十年初中数学教学经验|王小二", stand.server.records("teacherInfos").get(0).get("summary") + "|"
                + stand.server.records("teacherInfos").get(0).get("nickName"));
        assertTrue(kept("teacherInfo").contains("\"summary\":\"十年初中数学教学经验\""));
    }

    @Test
    public void refusesAnEmptyText() throws Exception {
        TeacherInfoActivity profile = Robolectric.buildActivity(TeacherInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherInfoActivity.class)).setup().get();
        for (int row : new int[] {R.id.rlMobile, R.id.rlTeachingFeatures}) {
            // Resetting toasts on each pass keeps the first row's toast from passing the second
            // row's check.
            ShadowToast.reset();
            Activity edit = editor(profile, row);
            ((EditText) edit.findViewById(R.id.etContent)).setText("   ");
            edit.findViewById(R.id.btnOther).performClick();
            assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
            // A text of only spaces is refused and the editor stays open.
            assertFalse(edit.isFinishing());
        }
        assertEquals("13800000001", stand.server.records("teacherInfos").get(0).get("mobile"));
        assertEquals("讲解细致", stand.server.records("teacherInfos").get(0).get("trait"));
        // Neither the server nor the kept JSON changes after the two refused edits.
        assertEquals(TEACHER_INFO, kept("teacherInfo"));
    }

    @Test
    public void showsTheAuditStepAndPicksAGrade() throws Exception {
        Activity audit = Robolectric.buildActivity(TeacherInfoAuditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherInfoAuditActivity.class)).setup().get();
        StandIn.idleUntil(() -> text(audit, R.id.tvTeacherName).length() > 0);
        assertEquals("王建国|沈阳|数学|初二|李老师", text(audit, R.id.tvTeacherName) + "|" + text(audit, R.id.tvCity) + "|"
                + text(audit, R.id.tvSubject) + "|" + text(audit, R.id.tvGrade) + "|" + text(audit, R.id.tvRecommendPerson));
        // The audit screen shows the server's audit data, with the progress circle at step 2.
        assertEquals(2, ((CircleProgress) audit.findViewById(R.id.circleProgress)).getStep());

        // MainActivity keeps the grades of /subjectYear.action?action=year
        baseUtil.setStringSharedPreferences(RuntimeEnvironment.getApplication(), "SYSTEM_INFORMATION_TEACHER", "grade",
                "[{\"schoolYearId\":\"7\",\"year\":\"初一\"},{\"schoolYearId\":\"8\",\"year\":\"初二\"}]");
        Activity grades = Robolectric.buildActivity(ChooseGradeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseGradeActivity.class)).setup().get();
        ListView list = grades.findViewById(R.id.lvFilterItem);
        assertEquals("初二", shown(list, 1, R.id.tvName));
        // Position 1 is the second grade, whose schoolYearId "8" and name come back as the result
        // extras.
        list.performItemClick(null, 1, 0);
        assertEquals("8|初二", shadowOf(grades).getResultIntent().getStringExtra("gradeCode") + "|"
                + shadowOf(grades).getResultIntent().getStringExtra("gradeName"));
        assertTrue(grades.isFinishing());
    }
}
