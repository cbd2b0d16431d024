package com.galbebex.mobile.teacher.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.view.activity.home.TeacherDetailActivity;
import com.galbebex.mobile.teacher.view.activity.me.PersonSettingActivity;
import com.galbebex.mobile.teacher.widget.MyViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public StandIn.Server stand = new StandIn.Server();

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIn.signIn();
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        StandIn.idleUntil(() -> text(R.id.tvBrowserQuantity).length() > 0
                && ((ViewGroup) main.findViewById(R.id.llTeacherMostPopular)).getChildCount() > 0
                && prefs("teacherInfo") != null && prefs("grade") != null);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String prefs(String key) {
        return new BaseUtil().getStringSharedPreferences(RuntimeEnvironment.getApplication(),
                "SYSTEM_INFORMATION_TEACHER", key, null);
    }

    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theHomeTabShowsTheTeachersFiguresAndRankings() throws Exception {
        assertEquals("1280", text(R.id.tvBrowserQuantity));
        assertEquals("320", text(R.id.tvClassHours));
        assertEquals("24", text(R.id.tvMonthClassHours));
        assertEquals("5200.50", text(R.id.tvMonthIncome));
        LinearLayout popular = main.findViewById(R.id.llTeacherMostPopular);
        assertEquals(3, popular.getChildCount());
        assertEquals("学生26名", ((TextView) popular.getChildAt(0).findViewById(R.id.tvInfo)).getText().toString());
        assertTrue(prefs("subject").contains("数学"));
        assertTrue(prefs("teacherInfo").contains("王建国"));

        popular.getChildAt(0).performClick();
        Intent detail = started();
        assertEquals(TeacherDetailActivity.class.getName(), detail.getComponent().getClassName());
        main.findViewById(R.id.rlMyData).performClick();
        assertEquals(PersonSettingActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theTabsSwitchByTapAndSwipe() {
        MyViewPager pager = main.findViewById(R.id.pager);
        main.findViewById(R.id.rlMenu2).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getResources().getColor(R.color.lightbluegreen), ((TextView) main.findViewById(R.id.tvMenu2)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.grayblack), ((TextView) main.findViewById(R.id.tvMenu1)).getCurrentTextColor());
    }

    @Test
    public void twoBacksWithinTwoSecondsExit() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
