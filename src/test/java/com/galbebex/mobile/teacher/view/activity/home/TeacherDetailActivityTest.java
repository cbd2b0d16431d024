/*
 * Robolectric tests for the teacher detail screen, which is filled from a server reply for the
 * tutorId extra. One teacher, t1001, is opened with photos shown and is checked field by field:
 * profile, features, address, prices, photos, folding of a long experience, evaluation scores and
 * labels, and the link to the evaluation list. Another, t1003, is opened with photos hidden and
 * checks the placeholders shown for missing data. Each test goes through open, which waits until
 * the evaluation count has text before any assertion runs.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.widget.network.NetworkImageIndicatorView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeacherDetailActivityTest {

    /**
     * The StandIn.Server rule serves the replies that the detail screen asks for during each test.
     */
    @Rule
    public StandIn.Server standIn = new StandIn.Server();

    /** Opens the detail with the extras that the teacher lists put, and waits for the answer. */
    private Activity open(String tutorId, boolean isHidePhoto, boolean isSelf) throws Exception {
        // The same three keys that the teacher list puts in its intent, so this opens the screen
        // as that list would.
        Bundle bundle = new Bundle();
        bundle.putString("tutorId", tutorId);
        bundle.putBoolean("isHidePhoto", isHidePhoto);
        bundle.putBoolean("isSelf", isSelf);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity.class).putExtras(bundle);
        Activity activity = Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup().get();
        // Assertions read views that are filled from the reply, so they only run once the
        // evaluation count is non-empty.
        StandIn.idleUntil(() -> text(activity, R.id.tvEvaluateCount).length() > 0);
        return activity;
    }

    static String text(Activity activity, int id) {
        // Searches the whole window through its decor view, so the same lookup serves both
        // activities and single rows.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTeachersProfilePricesPhotosAndEvaluationSummary() throws Exception {
        Activity activity = open("t1001", false, true);

        // Joins six fields with single spaces so one comparison checks name, sex, teaching age,
        // level, student count and subjects together.
        assertEquals("王老师 男 教龄8年 学咖4星 学生26人 数学/物理", String.join(" ", text(activity, R.id.tvName),
                text(activity, R.id.tvSex), text(activity, R.id.tvAge), text(activity, R.id.tvLevel),
                text(activity, R.id.tvStudentNum), text(activity, R.id.tvSubject)));
        // Each feature ends with a newline, the last one too.
        assertEquals("讲解细致\n善于总结题型\n", text(activity, R.id.teachingFeatures));
        assertEquals("和平区:南京北街12号\n", text(activity, R.id.tvAddress));
        LinearLayout prices = activity.findViewById(R.id.llCoursePrice);
        // Two price rows are expected; child 1, the second, is the one compared next.
        assertEquals(2, prices.getChildCount());
        assertEquals("初三物理 150元/小时", ((TextView) prices.getChildAt(1).findViewById(R.id.tvName)).getText()
                + " " + ((TextView) prices.getChildAt(1).findViewById(R.id.tvPrice)).getText());
        // the selfies page in the photo panel
        assertEquals(View.VISIBLE, activity.findViewById(R.id.teacherPhotos).getVisibility());
        // The selfies page holds two pictures for this teacher.
        assertEquals(2, ((NetworkImageIndicatorView) activity.findViewById(R.id.imageIndicatorView)).getTotalCount());

        // a long experience is folded at 100 characters until its row is tapped
        View longExperience = ((LinearLayout) activity.findViewById(R.id.llExperience)).getChildAt(1);
        TextView description = longExperience.findViewById(R.id.tvDescription);
        // Folded, the description has 103 characters; after the row is tapped it shows all 118.
        assertEquals(103, description.getText().length());
        longExperience.findViewById(R.id.llDetail).performClick();
        // Once unfolded, the row's toggle reads "收起", the text for folding it back.
        assertEquals("收起", ((TextView) longExperience.findViewById(R.id.tvExpand)).getText().toString());
        assertEquals(118, description.getText().length());

        // The count line has two spaces between the number of parents and the number of
        // evaluations.
        assertEquals("9位家长  12次评价", text(activity, R.id.tvEvaluateCount));
        // All three scores are 4.3, and each is paired with the same rating word; the third score
        // view's id is spelled tvScroe3.
        assertEquals("4.3 高 4.3 高 4.3 高", String.join(" ", text(activity, R.id.tvScore1), text(activity, R.id.tvDesc1),
                text(activity, R.id.tvScore2), text(activity, R.id.tvDesc2), text(activity, R.id.tvScroe3),
                text(activity, R.id.tvDesc3)));
        // Only labels 1 and 4 and their counts are compared: 5 and 3.
        assertEquals("讲解清楚 5 提分快 3", String.join(" ", text(activity, R.id.tvCommentLable1),
                text(activity, R.id.tvCommentLableCount1), text(activity, R.id.tvCommentLable4),
                text(activity, R.id.tvCommentLableCount4)));
        // Label 5's parent row is hidden, so a label slot without data does not show its frame.
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.tvCommentLable5).getParent()).getVisibility());

        // The evaluation summary row starts EvaluateListActivity with the same tutorId that opened
        // this screen.
        activity.findViewById(R.id.rlGotoEvaluateList).performClick();
        Intent evaluations = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvaluateListActivity.class.getName(), evaluations.getComponent().getClassName());
        assertEquals("t1001", evaluations.getStringExtra("tutorId"));
    }

    @Test
    public void hidesThePhotosWhenAskedAndMarksWhatIsMissing() throws Exception {
        // t1003 with photos hidden and not the signed-in teacher, as the list opens a teacher
        // other than oneself.
        Activity activity = open("t1003", true, false);

        // Hidden photos keep their space: INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.teacherPhotos).getVisibility());
        // "暂无" is the placeholder put in each of the three empty text fields.
        assertEquals("暂无 暂无 暂无", String.join(" ", text(activity, R.id.teachingFeatures),
                text(activity, R.id.tvExperience), text(activity, R.id.tvSelfDescription)));
        // scores 3.0, 2.0 and 3.0 of 5 are middling; no labels hide their divider
        assertEquals("中 中 中", String.join(" ", text(activity, R.id.tvDesc1), text(activity, R.id.tvDesc2),
                text(activity, R.id.tvDesc3)));
        assertEquals(View.GONE, activity.findViewById(R.id.line1).getVisibility());
    }
}
