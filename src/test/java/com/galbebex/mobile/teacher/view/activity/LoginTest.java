/*
 * Drives the teacher login screens under Robolectric against the StandIn.Server rule and reads
 * what the server stored through stand.server. Small helpers open the activity named by an Intent,
 * type into fields, read saved preferences, request an SMS code, and click while waiting for
 * either a toast or a started activity. Each test follows one sequence: SMS code login, password
 * login with its local checks and server refusals, or registration of an unknown number with its
 * recommend-code dialog and terms page. Results are read from toasts, the next started Intent,
 * shared preferences under "SYSTEM_INFORMATION_TEACHER" and the server's records.
 */
package com.galbebex.mobile.teacher.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.tools.BaseUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * As a JUnit rule, a fresh server is set up around each test method, and sendCode and the
     * assertions read its records.
     */
    @Rule
    public StandIn.Server stand = new StandIn.Server();

    /**
     * Builds and fully sets up whatever Activity class the intent's component names, so an Intent
     * returned by click or getNextStartedActivity can be opened as the next screen. The intent
     * needs an explicit component, and Class.forName throws if the class name is unknown.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    /**
     * The found view is cast to EditText, so the id must belong to an EditText in the current
     * layout or a ClassCastException follows.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Returns null when the key was never stored, which lets a test assert that a refused login
     * left no userid behind.
     */
    private static String prefs(String key) {
        return new BaseUtil().getStringSharedPreferences(RuntimeEnvironment.getApplication(),
                "SYSTEM_INFORMATION_TEACHER", key, null);
    }

    /** Asks the stand-in for a code for the number typed in; the code that it made and keeps. */
    private String sendCode(Activity screen, String mobile) throws Exception {
        type(screen, R.id.etPhoneNumber, mobile);
        screen.findViewById(R.id.button).performClick();
        TextView message = screen.findViewById(R.id.smsCodeMessage);
        // The confirmation message only turns visible once the request has been answered, so the
        // test waits for it before checking its text and reading the code.
        StandIn.idleUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("验证码已发送至" + mobile, message.getText().toString());
        // Takes the newest entry in "smsCodes", so a second request within the same test returns
        // the code made last.
        List<Map<String, String>> codes = stand.server.records("smsCodes");
        return codes.get(codes.size() - 1).get("code");
    }

    /** Clicks and waits for the answer: a toast or a screen started. */
    private static Intent click(Activity screen, int button) throws Exception {
        // The toast count is taken before the click, so the wait ends on a new toast and not on
        // one shown by an earlier step.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(button).performClick();
        // Either outcome ends the wait: a refusal only shows a toast, while a success or a
        // redirect starts an activity.
        StandIn.idleUntil(() -> ShadowToast.shownToastCount() > toasts || shadowOf(screen).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue and returns null when only a
        // toast came, which the tests use to assert a refusal.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void logsInBySmsCodeAndStoresTheTeacher() throws Exception {
        Activity sms = open(new Intent(RuntimeEnvironment.getApplication(), LoginBySmsCodeActivity.class));
        String code = sendCode(sms, "13800000001");
        // Appending a digit makes the code wrong while keeping the same number, e.g. a sent code
        // "4821" is entered as "48211".
        type(sms, R.id.etSmsCode, code + "1");
        assertNull(click(sms, R.id.btnLogin));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        type(sms, R.id.etSmsCode, code);
        assertEquals(MainActivity.class.getName(), click(sms, R.id.btnLogin).getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The stored values belong to the teacher the server holds for 13800000001. courseMax is
        // stored as an integer, so it is read below with the integer getter.
        assertEquals("u1001", prefs("userid"));
        assertEquals("t1001", prefs("tid"));
        assertEquals("13800000001", prefs("account"));
        assertEquals("王老师", prefs("nickname"));
        assertEquals(10, new BaseUtil().getIntegerSharedPreferences(RuntimeEnvironment.getApplication(),
                "SYSTEM_INFORMATION_TEACHER", "courseMax", 0));
    }

    @Test
    public void passwordLoginRefusesBeforeAndAfterAsking() throws Exception {
        Activity sms = open(new Intent(RuntimeEnvironment.getApplication(), LoginBySmsCodeActivity.class));
        type(sms, R.id.etPhoneNumber, "13800000001");
        // The number typed before switching must carry over to the password screen, which is
        // checked two lines down.
        sms.findViewById(R.id.switchLoginWay).performClick();
        Activity password = open(shadowOf(sms).getNextStartedActivity());
        assertEquals("13800000001", ((EditText) password.findViewById(R.id.etPhoneNumber)).getText().toString());

        // The empty password and the five-character one are refused before any request is made, so
        // a plain performClick followed by an immediate toast read is enough.
        password.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(password, R.id.etPassword, "12345");
        password.findViewById(R.id.btnLogin).performClick();
        assertEquals("密码应为6-20位", ShadowToast.getTextOfLatestToast());
        type(password, R.id.etPassword, "654321");
        // A well-formed but wrong password reaches the server, and click returns null because only
        // a toast came.
        assertNull(click(password, R.id.btnLogin));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login must not save a userid.
        assertNull(prefs("userid"));

        // An unknown number is sent on to registration instead of being refused, and the number
        // goes along as the "mobile" extra.
        type(password, R.id.etPhoneNumber, "13800000009");
        Intent register = click(password, R.id.btnLogin);
        assertEquals(LoginRegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13800000009", register.getStringExtra("mobile"));

        type(password, R.id.etPhoneNumber, "13800000001");
        type(password, R.id.etPassword, "123456");
        assertEquals(MainActivity.class.getName(), click(password, R.id.btnLogin).getComponent().getClassName());
        assertEquals("u1001", prefs("userid"));
    }

    @Test
    public void anUnknownNumberRegistersWithItsCode() throws Exception {
        Activity sms = open(new Intent(RuntimeEnvironment.getApplication(), LoginBySmsCodeActivity.class));
        // The login click for an unregistered number yields the register screen's intent, which
        // open turns into that activity.
        type(sms, R.id.etSmsCode, sendCode(sms, "13800000009"));
        Activity register = open(click(sms, R.id.btnLogin));

        type(register, R.id.etPassword, "abcdef");
        type(register, R.id.etRepeatPassword, "abcdeg");
        // The passwords differ only in their last letter, and this is caught locally with a toast.
        register.findViewById(R.id.btnComplete).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        // a recommend code that no teacher has: asked whether to go on without it
        type(register, R.id.etRepeatPassword, "abcdef");
        type(register, R.id.etRecommendCode, "NOPE01");
        register.findViewById(R.id.btnComplete).performClick();
        // Waits until the dialog's own layout is inflated, not just until some dialog exists,
        // because the title view is looked up in it.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("推荐码错误", ((TextView) ask.findViewById(R.id.title)).getText().toString());
        // Nothing is started while the dialog is up; registration waits for the confirm click.
        assertNull(shadowOf(register).peekNextStartedActivity());
        int toasts = ShadowToast.shownToastCount();
        // Confirming goes on without the code, which is why the stored teacher below has a null
        // "recommend".
        ask.findViewById(R.id.confirm).performClick();
        StandIn.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // The newly registered teacher is the last row of "teachers".
        Map<String, String> teacher = stand.server.records("teachers").get(stand.server.records("teachers").size() - 1);
        assertEquals("13800000009", teacher.get("account"));
        // numbered apart from the seed's teacher and tutors, so it sees no one else's records
        assertFalse(teacher.get("userid").equals("u1001")
                || stand.server.records("tutors").stream().anyMatch(tutor -> tutor.get("tutorId").equals(teacher.get("tid"))));
        assertEquals("abcdef", teacher.get("password"));
        assertEquals(null, teacher.get("recommend"));
        // The new teacher's userid is also saved locally, the same as after a login.
        assertEquals(teacher.get("userid"), prefs("userid"));

        // The terms link opens a screen that loads a bundled HTML asset into its WebView.
        register.findViewById(R.id.tvServiceTerms).performClick();
        Activity terms = open(shadowOf(register).getNextStartedActivity());
        assertEquals("用户注册协议", ((TextView) terms.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("file:///android_asset/service_term.html",
                shadowOf((android.webkit.WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
