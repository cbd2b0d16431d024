/*
 * Opens the evaluation list for tutor t1001 and checks the average-score header and the first page
 * of rows. It then checks that stopping on the last row loads the next page and that a pull
 * refresh starts again from the first page. Texts are read through TeacherDetailActivityTest.text,
 * and the pull is done through TeacherRankingByClassActivityTest.pull.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import static org.junit.Assert.assertEquals;
import static com.galbebex.mobile.teacher.view.activity.home.TeacherDetailActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.base.RefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EvaluateListActivityTest {

    @Rule
    public StandIn.Server standIn = new StandIn.Server();

    @Test
    public void showsTheAverageAndPagesThroughTheEvaluations() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateListActivity.class)
                .putExtra("tutorId", "t1001");
        Activity activity = Robolectric.buildActivity(EvaluateListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lvEvaluates);
        // Waits for both the rows and the header's score text, since the list and the average can
        // arrive separately.
        StandIn.idleUntil(() -> list.getAdapter().getCount() > 1 && text(activity, R.id.tvScore1).length() > 0);

        assertEquals("4.3 高 讲解清楚 5 耐心 4", String.join(" ", text(activity, R.id.tvScore1),
                text(activity, R.id.tvDesc1), text(activity, R.id.tvCommentLable1),
                text(activity, R.id.tvCommentLableCount1), text(activity, R.id.tvCommentLable2),
                text(activity, R.id.tvCommentLableCount2)));
        // the header, then the first ten evaluations, newest first
        assertEquals(11, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("小明妈妈 讲得很清楚，孩子愿意听 2026-11-30 评分4.8", String.join(" ",
                text(newest, R.id.tvName), text(newest, R.id.tvEvaluate), text(newest, R.id.tvTime),
                text(newest, R.id.tvResult)));
        // A row with no name shows 未填写 in its place.
        assertEquals("未填写", text(list.getAdapter().getView(2, null, list), R.id.tvName));

        // stopping on the last row loads the rest; the last page asks no more
        RefreshLayout swipeLayout = activity.findViewById(R.id.swipeLayout);
        // Selecting position 10 brings the last loaded row on screen; the idle scroll-state call
        // then counts as stopping there and asks for the next page.
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        swipeLayout.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // At least 13 means the header plus twelve rows, the two extra rows coming from the second
        // page.
        StandIn.idleUntil(() -> list.getAdapter().getCount() >= 13);
        assertEquals("期末考得很好", text(list.getAdapter().getView(12, null, list), R.id.tvEvaluate));
        // A second stop at the end, now on the last page, must leave the count unchanged.
        swipeLayout.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, list.getAdapter().getCount());

        // a pull starts again from the first page
        TeacherRankingByClassActivityTest.pull(swipeLayout);
        // After the pull the list again holds only the header and the first page.
        assertEquals(11, list.getAdapter().getCount());
    }
}
