/*
 * Robolectric test for TeacherRankingByClassActivity, which reuses the open and rows helpers of
 * TeacherListActivityTest but passes the sort under the "sort" extra and reads the ranking text
 * from tvRankingWords. It checks the income ranking, the badge on the first row and that a pull to
 * refresh loads the same rows again. The pull helper synthesizes the touch gesture on the
 * RefreshLayout and then waits for the refresh to finish.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.base.RefreshLayout;
import com.galbebex.mobile.teacher.tools.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeacherRankingByClassActivityTest {

    /**
     * Serves the ranking pages for this test.
     */
    @Rule
    public StandIn.Server standIn = new StandIn.Server();

    @Test
    public void ranksByTheSortExtraAndRefreshesTheSamePage() throws Exception {
        Activity activity = TeacherListActivityTest.open(TeacherRankingByClassActivity.class, "sort",
                Constant.SORT_BY_HIGHEST_MONTH_INCOME);

        // Six rows, one more than TeacherListActivity shows on its first page for the same sort.
        List<String> ranking = List.of("张老师|月收入8800.00元", "陈老师|月收入6900.00元", "王老师|月收入5200.50元",
                "刘老师|月收入4100.00元", "李老师|月收入3100.00元", "赵老师|月收入2600.00元");
        assertEquals(ranking, TeacherListActivityTest.rows(activity, R.id.tvName, R.id.tvRankingWords));
        ListView list = activity.findViewById(R.id.lvTeachers);
        // The first row's badge must come from the ranking_1 drawable resource.
        ImageView badge = list.getAdapter().getView(0, null, list).findViewById(R.id.ivRanking);
        assertEquals(R.drawable.ranking_1, shadowOf(badge.getDrawable()).getCreatedFromResId());

        // a pull reloads the first page in place of the rows shown
        RefreshLayout swipeLayout = activity.findViewById(R.id.swipeLayout);
        // After the pull, the rows must equal the ranking before it, so the reload replaces the
        // rows and does not append a copy.
        pull(swipeLayout);
        assertEquals(ranking, TeacherListActivityTest.rows(activity, R.id.tvName, R.id.tvRankingWords));
    }

    /** Pulls the list down, as a finger does, and waits for the reload. */
    public static void pull(RefreshLayout swipeLayout) throws Exception {
        // Both events share one timestamp, so the gesture is a single 390-pixel drag downward from
        // y 10 to y 400 at x 100.
        long now = SystemClock.uptimeMillis();
        swipeLayout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipeLayout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
        // A refresh must start as soon as the finger lifts.
        assertTrue(swipeLayout.isRefreshing());
        // Runs the main looper's tasks due within the next second before waiting for the refresh
        // to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandIn.idleUntil(() -> !swipeLayout.isRefreshing());
    }
}
