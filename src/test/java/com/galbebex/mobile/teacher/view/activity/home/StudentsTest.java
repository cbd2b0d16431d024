/*
 * Robolectric tests for the teacher's student screens: the pinyin-sorted, sectioned student list
 * with its sidebar and search, a student's detail page with its order, learning-card and chat
 * links, and the per-student class and order fragments. Each test signs in against the
 * StandIn.Server rule, drives the real activities or fragments, and waits with StandIn.idleUntil
 * for rows or text that arrive asynchronously before asserting. The helpers rows, openList and
 * search are public and static and take any Activity holding the same list and search box.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.model.business.OrderMessage;
import com.galbebex.mobile.teacher.tools.DbUtil;
import com.galbebex.mobile.teacher.view.activity.learningcard.LearningCardListActivity;
import com.galbebex.mobile.teacher.view.activity.order.OrderDetailActivity;
import com.galbebex.mobile.teacher.view.activity.order.OrderListActivity;
import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StudentsTest {

    @Rule
    public StandIn.Server standIn = new StandIn.Server();

    @Before
    public void signIn() {
        StandIn.signIn();
        // Logs the chat client out after signing in, so each test starts with no chat login; the
        // detail test depends on this to see the send button refused before it logs in.
        EMChatManager.getInstance().logout();
    }

    /** Each row's section letter (when it opens a section) and name, as the adapter binds them. */
    public static List<String> rows(ListView list) {
        // Asks the adapter to build each position's view with no recycled view, so every position
        // is read whether or not the ListView has laid it out.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.tvHeader);
            // Example: a row that opens section C gives "C|陈静", a row inside a section gives
            // "|Lucy", and a row with a visible header and an empty name gives "#|".
            rows.add((header.getVisibility() == View.VISIBLE ? header.getText() : "") + "|"
                    + ((TextView) row.findViewById(R.id.tvName)).getText());
        }
        return rows;
    }

    /** Opens the list as the home tab does, waits for the students, and checks their pinyin order and sections. */
    public static ListView openList(Activity activity) throws Exception {
        ListView list = activity.findViewById(R.id.lvStudents);
        // Six rows in all are expected before the order and headers are compared.
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 6);
        // Lucy carries no header because it follows 李小红 inside section L; a missing or misplaced
        // header makes this comparison fail.
        assertEquals(List.of("C|陈静", "L|李小红", "|Lucy", "W|王芳", "Z|张小明", "#|"), rows(list));
        return list;
    }

    /** Types into the search box and waits for the filtered rows. */
    public static void search(Activity activity, String key, int rows) throws Exception {
        ((EditText) activity.findViewById(R.id.etSearch)).setText(key);
        ListView list = activity.findViewById(R.id.lvStudents);
        // The filtered rows arrive asynchronously, so the count is polled until it reaches the
        // expected number rather than read straight after setText.
        StandIn.idleUntil(() -> list.getAdapter().getCount() == rows);
    }

    @Test
    public void theListIsSortedAndIndexedByPinyinSearchedAndOpensTheStudentShown() throws Exception {
        StudentListActivity activity = Robolectric.buildActivity(StudentListActivity.class).setup().get();
        ListView list = openList(activity);

        View sidebar = activity.findViewById(R.id.sidebar);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at x=5 and at 22.5/27 of the sidebar's height; the list is then
        // expected at position 3, the row that opens section W.
        sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, sidebar.getHeight() * 22.5f / 27, 0));
        assertEquals(3, list.getSelectedItemPosition());

        // The ten-digit key still leaves all six rows, while the eleven-digit key below narrows
        // them to the W student alone.
        search(activity, "1390000000", 6);
        search(activity, "13900000003", 1);
        assertEquals(List.of("W|王芳"), rows(list));
        search(activity, "李", 1);
        // Clicks the single row left by the 李 filter; the started intent must carry that student's
        // ids, s2002 and u2002.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s2002", detail.getStringExtra("sid"));
        assertEquals("u2002", detail.getStringExtra("uid"));
    }
    /**
     * Reads a TextView's text by id as a String, for the detail page's fields.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailShowsTheStudentAndOpensOrdersCardsAndTheChatOnlyWhenItsLoginHolds() throws Exception {
        // Stores an OrderMessage for student s2001 in the local database before the detail page
        // opens; with it stored, the order badge is expected visible while the learning-card badge
        // stays invisible.
        DbUtils db = DbUtil.create(RuntimeEnvironment.getApplication());
        OrderMessage pushed = new OrderMessage();
        pushed.setOrderId("o3001");
        pushed.setUserId("u1001");
        pushed.setSid("s2001");
        db.saveOrUpdate(pushed);
        db.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentDetailActivity.class)
                .putExtra("sid", "s2001").putExtra("uid", "u2001");
        StudentDetailActivity activity = Robolectric.buildActivity(StudentDetailActivity.class, intent).setup().get();
        // Waits until the name is filled, then checks every field in one list; the title repeats
        // the student's name.
        StandIn.idleUntil(() -> text(activity, R.id.tvName).length() > 0);
        assertEquals(List.of("张小明", "初二", "40.0小时", "4.0小时", "3920.00元", "张小明"), List.of(text(activity, R.id.tvName),
                text(activity, R.id.tvGrade), text(activity, R.id.tvTotalHours), text(activity, R.id.tvAfterClassHours),
                text(activity, R.id.tvRecvMoney), text(activity, R.id.tvTitle)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.circleViewOrder).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.circleViewLearningCard).getVisibility());

        activity.findViewById(R.id.linkOrder).performClick();
        Intent orders = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        // The order list is opened for this student with type "0".
        assertEquals(List.of("s2001", "0"), List.of(orders.getStringExtra("sid"), orders.getStringExtra("type")));
        activity.findViewById(R.id.linkLearningCard).performClick();
        Intent cards = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearningCardListActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals("s2001", cards.getStringExtra("sid"));

        // 聊天未登录：只有提示
        activity.findViewById(R.id.btnSendMsg).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请确认您是否已经登录"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Logs in with empty callbacks and clicks at once; the second click is expected to open
        // ChatActivity, so the login is taken to hold without waiting for onSuccess.
        EMChatManager.getInstance().login("u1001", "", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        activity.findViewById(R.id.btnSendMsg).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat target is the student's uid extra u2001, not the logged-in u1001.
        assertEquals("u2001", chat.getStringExtra("userId"));
    }

    /** Hosts the fragment in a plain activity, as the student pages hosted them, and waits for its rows. */
    private static ListView host(Fragment fragment, int listId, int rows) throws Exception {
        // A bare FragmentActivity, so the fragment fills android.R.id.content on its own.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the commit now; without it the fragment's view would not exist yet and findViewById
        // would find no list.
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView list = activity.findViewById(listId);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void theStudentsClassesAndOrdersListOnlyThatStudents() throws Exception {
        // Two students give different counts, one class for s2002 and three for s2001, so each
        // fragment lists only its own student's classes.
        ListView classes = host(new FragmentStudentClass("s2002"), R.id.lvClass, 1);
        assertEquals("高一数学", ((TextView) classes.getAdapter().getView(0, null, classes).findViewById(R.id.tvSubject)).getText());
        assertEquals(3, host(new FragmentStudentClass("s2001"), R.id.lvClass, 3).getCount());
        // made again by the system, as on a turn of the screen: the same student's classes
        ActivityController<FragmentActivity> turned = Robolectric.buildActivity(FragmentActivity.class).setup();
        turned.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentStudentClass("s2002")).commit();
        // recreate tears the activity down and builds it again; the fragment the system restores
        // must still show s2002's one class, so the student id has to survive recreation.
        turned.recreate();
        ListView again = turned.get().findViewById(R.id.lvClass);
        StandIn.idleUntil(() -> again.getAdapter().getCount() == 1);

        // Six orders for s2001; position 0 is expected to be its 初二数学 order marked 已付款.
        ListView orders = host(new FragmentStudentOrder("s2001"), R.id.lvOrders, 6);
        View newest = orders.getAdapter().getView(0, null, orders);
        assertEquals("初二数学", ((TextView) newest.findViewById(R.id.tvOrderSubject)).getText());
        assertEquals("已付款", ((TextView) newest.findViewById(R.id.tvSalary)).getText());
        orders.performItemClick(newest, 0, 0);
        // The list's context is the hosting FragmentActivity, whose shadow records the started
        // intent.
        Intent detail = shadowOf((Activity) orders.getContext()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
