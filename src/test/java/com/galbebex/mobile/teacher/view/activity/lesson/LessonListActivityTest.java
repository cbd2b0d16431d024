/*
 * Robolectric tests for a teacher's lessons and the screen that changes a lesson's hourly price.
 * startLoggedIn starts a StandInServer and writes the signed-in user and teacher ids, and shown
 * reads one bound row of a list; both are public static for use elsewhere. The save test goes from
 * the lesson list into LessonModifyPriceActivity and back, checking the stored price and the
 * refreshed list. The refusal test opens the price screen directly through modifyPrice and tries
 * values outside the allowed band.
 */
package com.galbebex.mobile.teacher.view.activity.lesson;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.model.business.LessonNeed;
import com.galbebex.mobile.teacher.server.StandInServer;
import com.galbebex.mobile.teacher.tools.BaseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LessonListActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test has its own.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The stand-in server, with teacher t1001 logged in. */
    public static StandInServer startLoggedIn() throws Exception {
        StandInServer server = StandIn.start();
        BaseUtil baseUtil = new BaseUtil();
        // The same preferences file and keys the screens read for the signed-in user and teacher.
        baseUtil.setStringSharedPreferences(RuntimeEnvironment.getApplication(), "SYSTEM_INFORMATION_TEACHER", "userid", "u1001");
        baseUtil.setStringSharedPreferences(RuntimeEnvironment.getApplication(), "SYSTEM_INFORMATION_TEACHER", "tid", "t1001");
        return server;
    }

    /** The text a list row shows in the view with the given id. */
    public static String shown(ListView list, int position, int id) {
        // Binds the row with a null convertView, so a fresh view is built for any position, shown
        // or not.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** LessonModifyPriceActivity opened as LessonListActivity opens it for the first lesson. */
    static Intent modifyPrice() {
        // The band from 80 to 300 is what the price screen checks against; the lesson starts at
        // 120.
        return new Intent(RuntimeEnvironment.getApplication(), LessonModifyPriceActivity.class)
                .putExtra("state", "query").putExtra("lessonNeed", new LessonNeed("s101", "数学初二", "120"))
                .putExtra("levelStartPrice", "80").putExtra("levelEndPrice", "300");
    }

    @Test
    public void savesANewPriceAndTheListShowsIt() throws Exception {
        LessonListActivity activity = Robolectric.buildActivity(LessonListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LessonListActivity.class)).setup().get();
        ListView lessons = activity.findViewById(R.id.lvLessons);
        // The list holds two lessons; row 0 is priced at 120 and shown with two decimals per hour.
        StandIn.idleUntil(() -> lessons.getAdapter().getCount() == 2);
        assertEquals("物理", shown(lessons, 1, R.id.tvSubject));
        assertEquals("120.00元/小时", shown(lessons, 0, R.id.tvPrice));

        // Row 0 opens the price screen for a result, and that intent is replayed into a new
        // LessonModifyPriceActivity.
        lessons.performItemClick(null, 0, 0);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity modify = Robolectric.buildActivity(LessonModifyPriceActivity.class, edit).setup().get();
        ListView packages = modify.findViewById(R.id.lv_pack);
        // 试听（ptype 1）不算优惠包
        StandIn.idleUntil(() -> packages.getAdapter().getCount() == 2);
        assertEquals("数学初二", ((TextView) modify.findViewById(R.id.tvSubject)).getText().toString());
        // The first package lasts 1.5 hours.
        assertEquals("1.5小时", shown(packages, 0, R.id.tvPackageHours));
        EditText price = modify.findViewById(R.id.et_price);
        // The price field starts from the lesson's price, formatted with two decimals.
        assertEquals("120.00", price.getText().toString());

        price.setText("135.5");
        modify.findViewById(R.id.btnOther).performClick();
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The server keeps the price as typed, "135.5", without padding.
        assertEquals("135.5", server.records("teacherTimeSums").get(0).get("price"));

        // Even a cancelled result with no data makes the list reload, and row 0 then shows 135.50.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_CANCELED, null);
        StandIn.idleUntil(() -> shown(lessons, 0, R.id.tvPrice).equals("135.50元/小时"));
    }

    @Test
    public void refusesAnEmptyPriceOrOneOutsideTheLevelsBand() throws Exception {
        Activity modify = Robolectric.buildActivity(LessonModifyPriceActivity.class, modifyPrice()).setup().get();
        // The packages must be loaded before checking, so the refusals are made on a fully opened
        // screen.
        StandIn.idleUntil(() -> ((ListView) modify.findViewById(R.id.lv_pack)).getAdapter().getCount() == 2);
        EditText price = modify.findViewById(R.id.et_price);
        // Empty text, 79.99 and 300.01 each get the same toast, which names the band with two
        // decimals.
        for (String text : new String[] {"", "79.99", "300.01"}) {
            // Clearing earlier toasts means each assertion reads the toast from this click.
            ShadowToast.reset();
            price.setText(text);
            modify.findViewById(R.id.btnOther).performClick();
            assertEquals("课时费请设置在80.00元--300.00元之间", ShadowToast.getTextOfLatestToast());
        }
        // No refused value reached the server: the stored price is still 120.
        assertEquals("120", server.records("teacherTimeSums").get(0).get("price"));
    }
}
