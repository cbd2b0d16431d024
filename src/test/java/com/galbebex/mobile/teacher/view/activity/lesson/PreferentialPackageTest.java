/*
 * Robolectric tests add, change and remove discounted packages, checked against the
 * "preferentials" records of the server that startLoggedIn returns. next follows whichever
 * activity the previous screen started, trying the started-for-result entry first and a plain
 * start second, asserts its class and builds it, so each test walks the screens in the app's own
 * order. record finds a package by pid, and pickToday opens a row's date popup and clicks its
 * second child. The three update tests all begin with openFirstPackage, which opens
 * LessonModifyPriceActivity with modifyPrice's intent and clicks the first of its two packages.
 */
package com.galbebex.mobile.teacher.view.activity.lesson;

import static com.galbebex.mobile.teacher.view.activity.lesson.LessonListActivityTest.modifyPrice;
import static com.galbebex.mobile.teacher.view.activity.lesson.LessonListActivityTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.server.StandInServer;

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

import java.time.LocalDate;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PreferentialPackageTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the activity that the given one started, with the Intent it put. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Taking the entry consumes it, so each started activity can be followed only once.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Intent intent = started != null ? started.intent : shadowOf(from).getNextStartedActivity();
        // Fails at once if a different screen was started than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Map<String, String> record(StandInServer server, String pid) {
        for (Map<String, String> record : server.records("preferentials")) {
            if (pid.equals(record.get("pid"))) {
                return record;
            }
        }
        // null means no record has that pid, which the removal test relies on.
        return null;
    }

    /** Picks today in the date popup that the row opens. */
    private static void pickToday(Activity activity, int row) {
        activity.findViewById(row).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
    }

    @Test
    public void addsAPackageForALessonChosenFromMine() throws Exception {
        LessonListActivity list = Robolectric.buildActivity(LessonListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LessonListActivity.class)).setup().get();
        // The lesson list is ready once both seeded lessons are shown.
        StandIn.idleUntil(() -> ((ListView) list.findViewById(R.id.lvLessons)).getAdapter().getCount() == 2);
        list.findViewById(R.id.btnOther).performClick();
        PreferentialPackageAddActivity add = next(list, PreferentialPackageAddActivity.class);
        EditText price = add.findViewById(R.id.etPackagePrice);
        // Before a course is chosen the price shows 80.00, the same floor the refusal test
        // expects.
        assertEquals("80.00", price.getText().toString());

        add.findViewById(R.id.rlCourse).performClick();
        // peek leaves the entry in place for next to consume, and the same intent is reused below
        // to deliver the result.
        Intent choose = shadowOf(add).peekNextStartedActivityForResult().intent;
        LessonListMineActivity mine = next(add, LessonListMineActivity.class);
        ListView lessons = mine.findViewById(R.id.lvLessons);
        StandIn.idleUntil(() -> lessons.getAdapter().getCount() == 2);
        // Row 1 is 物理高一, whose lesson id is s102.
        lessons.performItemClick(null, 1, 0);
        assertTrue(mine.isFinishing());
        // Passes back the result code and intent that the chooser set as it finished.
        shadowOf(add).receiveResult(choose, shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());
        assertEquals("物理高一", ((TextView) add.findViewById(R.id.tvCourseName)).getText().toString());
        assertTrue(price.isEnabled());

        // One plus-hour click and one plus-count click lead to duration 1.5 and preferentialSum 2
        // in the saved record.
        add.findViewById(R.id.tvPlusHour).performClick();
        add.findViewById(R.id.tvPlusCount).performClick();
        price.setText("140");
        pickToday(add, R.id.rlStartDate);
        pickToday(add, R.id.rlEndDate);
        add.findViewById(R.id.btnSave).performClick();
        StandIn.idleUntil(add::isFinishing);

        // Index 3 is the fourth record; the server starts with three, as the removal test's count
        // of 2 after one delete shows.
        Map<String, String> added = server.records("preferentials").get(3);
        assertEquals("s102", added.get("sumId"));
        assertEquals("1.5", added.get("duration"));
        assertEquals("2", added.get("preferentialSum"));
        assertEquals("140", added.get("price"));
        // Both dates come from pickToday, stored as ISO yyyy-MM-dd.
        assertEquals(LocalDate.now().toString(), added.get("startTime"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    /** The first package's editor, opened from the lesson's price screen. */
    private PreferentialPackageUpdateActivity openFirstPackage() throws Exception {
        Activity modify = Robolectric.buildActivity(LessonModifyPriceActivity.class, modifyPrice()).setup().get();
        ListView packages = modify.findViewById(R.id.lv_pack);
        StandIn.idleUntil(() -> packages.getAdapter().getCount() == 2);
        packages.performItemClick(null, 0, 0);
        return next(modify, PreferentialPackageUpdateActivity.class);
    }

    @Test
    public void changesAPackageThatSpansTheEndOfAMonth() throws Exception {
        PreferentialPackageUpdateActivity update = openFirstPackage();
        // The first package starts on the last day of January, so the end date checked below falls
        // in the next month.
        assertEquals("2025年01月31日", ((TextView) update.findViewById(R.id.tvStartDate)).getText().toString());
        update.findViewById(R.id.tvPlusHour).performClick();
        ((EditText) update.findViewById(R.id.etPackagePrice)).setText("110");
        update.findViewById(R.id.btnSave).performClick();
        StandIn.idleUntil(update::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        Map<String, String> changed = record(server, "p101");
        assertEquals("2.0", changed.get("duration"));
        assertEquals("110", changed.get("price"));
        assertEquals("2025-01-31", changed.get("startTime"));
        // The end date crosses into February; it is still stored as yyyy-MM-dd.
        assertEquals("2025-02-01", changed.get("endTime"));
    }

    @Test
    public void removesAPackageAfterTheConfirmDialog() throws Exception {
        PreferentialPackageUpdateActivity update = openFirstPackage();
        update.findViewById(R.id.btnDelete).performClick();
        // Nothing is removed until the dialog's confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        StandIn.idleUntil(update::isFinishing);

        assertEquals(null, record(server, "p101"));
        // Three seeded records minus the one removed.
        assertEquals(2, server.records("preferentials").size());
    }

    @Test
    public void refusesAnEmptyPriceOrOneOutsideTheBand() throws Exception {
        PreferentialPackageUpdateActivity update = openFirstPackage();
        EditText price = update.findViewById(R.id.etPackagePrice);
        // Each pair is a price and the toast it must cause: empty, below 80.00, and above the
        // lesson's own hourly price.
        String[][] cases = {{"", "请填写优惠后价格"}, {"79.5", "优惠后价格不能低于80.00元"}, {"120.5", "优惠后价格不能高于正课课时费"}};
        for (String[] c : cases) {
            price.setText(c[0]);
            update.findViewById(R.id.btnSave).performClick();
            // Each save overwrites the latest toast, so it is checked inside the loop before the
            // next case.
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // The stored price is still "100", so none of the refused saves reached the server.
        assertEquals("100", record(server, "p101").get("price"));
    }
}
