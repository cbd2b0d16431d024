/*
 * Exercises the person settings screen and the screens it opens (binding a new phone number,
 * changing the password, logging out), checking both the server's records and the app's stored
 * state. setUp signs in, keeps the account number and then builds the settings screen, so the
 * number is stored before the screen shows it. open follows a row click to the started intent and
 * builds that screen; sendCode and answered wait for the server's reply before the test reads
 * codes or toasts.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChat;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.view.activity.LoginByPasswordActivity;
import com.galbebex.mobile.teacher.view.activity.LoginBySmsCodeActivity;
import com.galbebex.mobile.teacher.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PersonSettingTest {

    @Rule
    public StandIn.Server stand = new StandIn.Server();

    private PersonSettingActivity settings;

    @Before
    public void setUp() {
        StandIn.signIn();
        new BaseUtil().setStringSharedPreferences(RuntimeEnvironment.getApplication(), "SYSTEM_INFORMATION_TEACHER",
                "account", "13800000001");
        // opened as the home tab opens it
        settings = Robolectric.buildActivity(PersonSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonSettingActivity.class)).setup().get();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Builds the started screen from the very intent the row click produced, so its extras (such
     * as the current number) reach it; if no activity was started, the null intent throws at
     * getComponent.
     */
    private Activity open(int row) {
        settings.findViewById(row).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test instead of being declared on every
            // test method.
            throw new AssertionError(e);
        }
    }

    /** Asks for the code, which the stand-in sends to the account's number; the code that it keeps. */
    private String sendCode(Activity screen) throws Exception {
        screen.findViewById(R.id.button).performClick();
        // The message view only becomes visible after the server answers the code request, so the
        // records read next include this request.
        StandIn.idleUntil(() -> screen.findViewById(R.id.smsCodeMessage).getVisibility() == View.VISIBLE);
        List<Map<String, String>> codes = stand.server.records("smsCodes");
        // The last smsCodes entry must have gone to the account kept in setUp; its code is what
        // the test then types.
        assertEquals("13800000001", codes.get(codes.size() - 1).get("mobile"));
        return codes.get(codes.size() - 1).get("code");
    }

    private static void answered(Activity screen, int button) throws Exception {
        // Counting the toasts before the click and waiting for the count to grow keeps a toast
        // from an earlier step from ending the wait.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(button).performClick();
        StandIn.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void bindsANewPhoneNumber() throws Exception {
        assertEquals("13800000001", ((TextView) settings.findViewById(R.id.tvPhoneNumber)).getText().toString());
        Activity bind = open(R.id.rlPhoneNumber);
        assertEquals("13800000001", ((TextView) bind.findViewById(R.id.tvCurrentPhoneNumber)).getText().toString());
        type(bind, R.id.etNewPhoneNumber, "13800000002");
        type(bind, R.id.etSmsCode, sendCode(bind));
        type(bind, R.id.etPassword, "654321");
        answered(bind, R.id.btnOk);
        // The wrong password is rejected by the server, and the stored account stays unchanged
        // until the next attempt.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        type(bind, R.id.etPassword, "123456");
        answered(bind, R.id.btnOk);
        // After the right password, the server's teacher record holds the new number and the bind
        // screen finishes.
        assertEquals("13800000002", stand.server.records("teachers").get(0).get("account"));
        assertTrue(bind.isFinishing());
        // Handing the bind screen's result intent to the settings screen is what updates its
        // number label.
        shadowOf(settings).receiveResult(new Intent(settings, BindPhoneNumberActivity.class), Activity.RESULT_OK,
                shadowOf(bind).getResultIntent());
        assertEquals("13800000002", ((TextView) settings.findViewById(R.id.tvPhoneNumber)).getText().toString());
        // the next change starts from the new number
        bind = open(R.id.rlPhoneNumber);
        // The bind screen reads its current number from the settings screen's state, so it now
        // starts from the new number.
        assertEquals("13800000002", ((TextView) bind.findViewById(R.id.tvCurrentPhoneNumber)).getText().toString());
    }

    @Test
    public void changesThePasswordThatTheLoginThenTakes() throws Exception {
        Activity modify = open(R.id.rlModifyPassword);
        type(modify, R.id.etOldPassword, "123456");
        type(modify, R.id.etNewPassword, "abcdef");
        type(modify, R.id.etRepeatNewPassword, "abcdeg");
        modify.findViewById(R.id.btnOk).performClick();
        // The two new passwords differ in their last letter; this is checked locally, so the toast
        // is there right after the click with no wait.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        type(modify, R.id.etRepeatNewPassword, "abcdef");
        String code = sendCode(modify);
        // Appending one digit makes the code wrong while keeping its form, so the server, not a
        // local check, answers "验证码错误".
        type(modify, R.id.etSmsCode, code + "1");
        answered(modify, R.id.btnOk);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.etSmsCode, code);
        answered(modify, R.id.btnOk);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The server stores the new password, which the login below must then accept.
        assertEquals("abcdef", stand.server.records("teachers").get(0).get("password"));

        Activity login = Robolectric.buildActivity(LoginByPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginByPasswordActivity.class)
                        .putExtra("mobile", "13800000001")).setup().get();
        type(login, R.id.etPassword, "abcdef");
        answered(login, R.id.btnLogin);
        // Logging in with the new password reaching MainActivity shows that the change took effect
        // for login.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logsOutToTheLogin() throws Exception {
        settings.findViewById(R.id.rlBasicInfo).performClick();
        // getNextStartedActivity consumes each intent, so the two checks see only their own row's
        // start.
        assertEquals(TeacherInfoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.rlTeachingSetting).performClick();
        assertEquals(CourseSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // from the home tab, which waits for the settings' result
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        home.get().findViewById(R.id.rlMyData).performClick();
        // The intent the home screen started is kept so the settings screen's result can be
        // delivered against it.
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        settings.findViewById(R.id.btnLogout).performClick();
        assertTrue(settings.isFinishing());
        // Logout clears the stored login info, stops push and logs out of chat before the settings
        // screen finishes.
        assertNull(new BaseUtil().getLoginUserInfo(RuntimeEnvironment.getApplication()));
        assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
        assertTrue(!EMChat.getInstance().isLoggedIn());

        // Only when the home screen receives the settings result does it start the SMS login and
        // finish itself.
        shadowOf(home.get()).receiveResult(opened, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals(LoginBySmsCodeActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.get().isFinishing());
    }
}
