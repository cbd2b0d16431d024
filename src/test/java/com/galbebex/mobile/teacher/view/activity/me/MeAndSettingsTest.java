/*
 * Drives the "me" screen and the system settings screen against a server that the LoggedIn rule
 * starts with teacher t1001 logged in before each test and stops after it. setUp then writes the
 * teacher record and the account number into the SYSTEM_INFORMATION_TEACHER preferences, which the
 * screens show, so this must happen before any screen is opened. Each test opens a screen with
 * open, clicks views by id, and checks the next started intent, the kept preferences, toasts and
 * dialogs. Chat and push state are set through EMChatManager and JPushInterface before the screen
 * that reads them opens.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import static com.galbebex.mobile.teacher.view.activity.me.TeacherInfoActivityTest.TEACHER_INFO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.model.business.OrderMessage;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.DbUtil;
import com.galbebex.mobile.teacher.view.activity.LoginBySmsCodeActivity;
import com.galbebex.mobile.teacher.view.activity.order.OrderListActivity;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MeAndSettingsTest {

    private final BaseUtil baseUtil = new BaseUtil();
    @Rule
    public final LoggedIn stand = new LoggedIn();

    @Before
    public void setUp() {
        // The account kept on the next line appears masked on the me screen, with its middle four
        // digits shown as asterisks, and unmasked on the settings screen.
        keep("teacherInfo", TEACHER_INFO);
        keep("account", "13800000001");
    }

    /**
     * keep and kept use one BaseUtil and the same file name, so a check reads exactly what setUp
     * or the screens wrote.
     */
    private void keep(String key, String value) {
        baseUtil.setStringSharedPreferences(RuntimeEnvironment.getApplication(), "SYSTEM_INFORMATION_TEACHER", key, value);
    }

    private String kept(String key) {
        // The null default makes a missing key come back as null, which the logout test's
        // assertNull checks rely on.
        return baseUtil.getStringSharedPreferences(RuntimeEnvironment.getApplication(), "SYSTEM_INFORMATION_TEACHER", key, null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so the screen's first
        // server requests are already sent when this returns; callers wait for their answers with
        // StandIn.idleUntil.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void chatLogin() {
        // The callbacks are empty and nothing waits on them; the tests check the login only
        // through later chat behaviour or isLoggedIn.
        EMChatManager.getInstance().login("u1001", "123456", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
    }

    /** Clicks the view whose id the screen's @OnClick list gives as a number; the started activity. */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // call sees only what this click started; it is null if nothing started, and the caller's
        // getComponent then throws.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void meShowsTheTeacherFiguresAndNoticesAndOpensEachEntry() throws Exception {
        OrderMessage unpaid = new OrderMessage();
        unpaid.setOrderId("o3001");
        // A message of type "11" saved before the screen opens makes it show the unpaid-order
        // notice and keep the in-progress notice hidden, as the two visibility checks below show.
        unpaid.setMsgType("11");
        unpaid.setUserId("u1001");
        DbUtils db = DbUtil.create(RuntimeEnvironment.getApplication());
        db.saveOrUpdate(unpaid);
        db.close();

        MeActivity me = open(MeActivity.class);
        // The balance field stays empty until the server's reply arrives, so a non-empty balance
        // means every figure checked next has been filled.
        StandIn.idleUntil(() -> text(me, R.id.tvMyBalance).length() > 0);
        assertEquals("王老师|138****0001|1500.00元|11|500.00元", text(me, R.id.tvUserName) + "|" + text(me, R.id.tvPhoneNumber)
                + "|" + text(me, R.id.tvMyBalance) + "|" + text(me, R.id.tvCoupon) + "|" + text(me, R.id.tvWithDrawals));
        assertEquals(View.VISIBLE, me.findViewById(R.id.rlOrderPay).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.rlOrderDoing).getVisibility());

        // @OnClick 的数字 id，按布局顺序：各自进到 switch 的那一项
        Object[][] entries = {{2131493141, TeacherInfoActivity.class}, {2131493152, MyWalletActivity.class}, {2131493155, MyWalletActivity.class},
                {2131493159, MyWalletActivity.class},
                {2131493157, CouponListActivity.class}, {2131493161, CourseSettingActivity.class}, {2131493163, GalleryManageActivity.class},
                {2131493167, TeacherInfoAuditActivity.class}, {2131493170, MyRecommendActivity.class}, {2131493176, FeedbackActivity.class}};
        // Three ids lead to MyWalletActivity; because click consumes one intent per call, each
        // entry is compared only with the activity its own click started.
        for (Object[] entry : entries) {
            assertEquals(((Class<?>) entry[1]).getName(), click(me, (Integer) entry[0]).getComponent().getClassName());
        }
        int[] orderTabs = {2131493142, 2131493145, 2131493148, 2131493150};
        for (int type = 0; type < orderTabs.length; type++) {
            Intent orders = click(me, orderTabs[type]);
            // The tab's index must equal the "type" extra; joining class name and type compares
            // both at once, e.g. the third tab must give OrderListActivity's name followed by 2.
            assertEquals(OrderListActivity.class.getName() + type, orders.getComponent().getClassName() + orders.getIntExtra("type", -1));
        }
        Intent chooser = click(me, 2131493173);
        // The share click starts a chooser, and the real share intent is wrapped in its
        // EXTRA_INTENT; its text carries the logged-in teacher's tid and uid.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.endsWith("/info.action?action=index&tid=t1001&uid=u1001"));
        assertEquals(SystemSettingActivity.class.getName(), click(me, 2131493179).getComponent().getClassName());
        // Opening the settings also finishes the me screen.
        assertTrue(me.isFinishing());
    }

    @Test
    public void systemSettingsOpenTheAccountScreensCheckTheVersionAndOfferTheService() throws Exception {
        SystemSettingActivity settings = open(SystemSettingActivity.class);
        assertEquals("13800000001|当前已是最新版本 v1.0.0", text(settings, R.id.tvPhoneNumber) + "|" + text(settings, R.id.tvVersionInfo));
        Intent bind = click(settings, 2131493241);
        assertEquals(BindPhoneNumberActivity.class.getName() + "13800000001", bind.getComponent().getClassName() + bind.getStringExtra("mobile"));
        assertEquals(ModifyPasswordActivity.class.getName(), click(settings, 2131493246).getComponent().getClassName());

        settings.findViewById(2131493299).performClick();
        // The version check answers asynchronously; the ConfirmDialog appearing marks the reply,
        // after which the server's version "1.1.0" must be kept under versionName.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals("1.1.0", kept("versionName"));
        // Dismissing it leaves the contact sheet's dialog as the latest one for contactSheet to
        // read.
        ShadowDialog.getLatestDialog().dismiss();

        // 客服：打电话，或登录聊天后在线咨询
        ViewGroup sheet = contactSheet(settings);
        sheet.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Child 1 is the call row; its confirm dialog leads to a dial intent whose data is the
        // tel: URI.
        assertEquals("tel:4000000000", shadowOf(settings).getNextStartedActivity().getData().toString());
        // With chat logged out, the online row only shows the toast asking to log in.
        EMChatManager.getInstance().logout();
        contactSheet(settings).getChildAt(2).performClick();
        assertEquals("如果登录后仍无法使用此功能，请联系客服为您解决", ShadowToast.getTextOfLatestToast());
        chatLogin();
        // contactSheet reopens the sheet for every click, so this acts on the newly shown dialog;
        // after chatLogin the online row opens the chat with the service user id.
        contactSheet(settings).getChildAt(2).performClick();
        assertEquals("galbebex_service", shadowOf(settings).getNextStartedActivity().getStringExtra("userId"));

        settings.findViewById(R.id.btnBack).performClick();
        // The back button starts MeActivity rather than only finishing.
        assertEquals(MeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** The contact sheet's panel: title, call, online, cancel. */
    private static ViewGroup contactSheet(Activity settings) {
        settings.findViewById(2131493302).performClick();
        // Idling the main looper runs the posted work that shows the sheet, so the dialog exists
        // before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet's panel is the first child of the dialog's content frame; the child indices
        // used by callers follow the order in the comment above.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void logoutClearsTheStoredTeacherPushAliasAndChatLoginThenOpensTheLogin() throws Exception {
        // Giving the push service an alias first lets the test see logout reset it to an empty
        // string.
        JPushInterface.setAliasAndTags(RuntimeEnvironment.getApplication(), "u1001", new HashSet<String>());
        chatLogin();
        SystemSettingActivity settings = open(SystemSettingActivity.class);
        settings.findViewById(2131493247).performClick();
        // Idling runs the work that the logout click posts, before any of its effects are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings.isFinishing());
        // Each of the four stored keys must be gone, so kept returns null for it.
        for (String key : new String[] {"account", "userid", "tid", "teacherInfo"}) {
            assertNull(key, kept(key));
        }
        assertEquals("", JPushInterface.getAlias());
        assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
        assertFalse(EMChat.getInstance().isLoggedIn());
        // The login is read from the application's shadow, where starts made through the
        // application context are recorded, not from the settings screen's.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginBySmsCodeActivity.class.getName(), login.getComponent().getClassName());

        // 没有登录时：显示“登录”，没有退出按钮
        SystemSettingActivity loggedOut = open(SystemSettingActivity.class);
        // With the account cleared, a fresh settings screen shows "登录" in place of the number and
        // hides the logout button.
        assertEquals("登录", text(loggedOut, R.id.tvPhoneNumber));
        assertEquals(View.GONE, loggedOut.findViewById(R.id.btnLogout).getVisibility());
    }
}
