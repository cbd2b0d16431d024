/*
 * Tests the filter screens that hand a choice back to their caller: two range screens, a
 * single-choice sex list and two checkbox lists. Each screen finishes with RESULT_OK and an intent
 * that holds "filterName" and the value under a key specific to that screen; result() checks the
 * finish and the code and then returns that intent. An invalid range keeps the screen open and
 * shows a toast.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.galbebex.mobile.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterActivitiesTest {

    private static Activity open(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Fills both ends and presses OK without checking the outcome, so callers check either the
     * toast or the result.
     */
    private static Activity range(Class<? extends Activity> screen, String from, String to) {
        Activity activity = open(screen);
        ((EditText) activity.findViewById(R.id.etFrom)).setText(from);
        ((EditText) activity.findViewById(R.id.etTo)).setText(to);
        activity.findViewById(R.id.btnOk).performClick();
        return activity;
    }

    /**
     * The screen must be finishing with RESULT_OK before its result intent is returned.
     */
    private static Intent result(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void rangeFiltersCheckBothEndsAndHandBackTheRange() {
        // A blank second end is refused; a single space counts as empty here.
        Activity blank = range(FilterAgeActivity.class, "3", " ");
        assertEquals("请输入教师教龄区间范围！", ShadowToast.getTextOfLatestToast());
        assertFalse(blank.isFinishing());
        // A decimal start is refused as not a number, and the screen stays open.
        Activity notNumber = range(FilterSalaryActivity.class, "1.5", "200");
        assertEquals("只能输入数字！", ShadowToast.getTextOfLatestToast());
        assertFalse(notNumber.isFinishing());

        Intent age = result(range(FilterAgeActivity.class, "3", "10"));
        assertEquals("教师教龄", age.getStringExtra("filterName"));
        // The range comes back as a two-element String array, lower end first.
        assertArrayEquals(new String[] {"3", "10"}, age.getStringArrayExtra("range"));
        Intent salary = result(range(FilterSalaryActivity.class, "100", "200"));
        assertEquals("价格区间", salary.getStringExtra("filterName"));
        assertArrayEquals(new String[] {"100", "200"}, salary.getStringArrayExtra("range"));
    }

    @Test
    public void sexFilterHandsBackTheTappedChoice() {
        Activity activity = open(FilterSexActivity.class);
        ListView list = activity.findViewById(R.id.lvFilterItem);
        // Clicking position 2 hands back "女" as the "sex" extra.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        Intent sex = result(activity);
        assertEquals("教师性别", sex.getStringExtra("filterName"));
        assertEquals("女", sex.getStringExtra("sex"));
    }

    @Test
    public void checkboxFiltersHandBackTheTickedRowsInListOrder() {
        Activity area = open(FilterAreaActivity.class);
        ListView list = area.findViewById(R.id.lvFilterItem);
        // Ticking rows 4, 1 and 2 and then unticking 2 leaves 1 and 4, which come back in list
        // order (1 before 4), not in tap order.
        for (int position : new int[] {4, 1, 2}) {
            list.getAdapter().getView(position, null, list).findViewById(R.id.rlRow).performClick();
        }
        // a second tap clears the tick
        list.getAdapter().getView(2, null, list).findViewById(R.id.rlRow).performClick();
        area.findViewById(R.id.btnOk).performClick();
        Intent areas = result(area);
        assertEquals("授课区域", areas.getStringExtra("filterName"));
        assertEquals(List.of("沈河区", "大东区"), areas.getStringArrayListExtra("areas"));

        Activity time = open(FilterTimeActivity.class);
        // OK with nothing ticked still finishes with RESULT_OK and an empty "days" list.
        time.findViewById(R.id.btnOk).performClick();
        Intent days = result(time);
        assertEquals("授课时段", days.getStringExtra("filterName"));
        assertEquals(List.of(), days.getStringArrayListExtra("days"));
    }
}
