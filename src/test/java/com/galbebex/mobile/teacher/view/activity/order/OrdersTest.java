/*
 * Robolectric tests for the order list, order detail and evaluation screens, run against a server
 * started in setUp by StandIn.start and stopped in tearDown, with the user signed in first. open
 * builds the list from the given extras and counts adapter change notices in the changes field,
 * which tests reset and wait on to know when each answer has been applied. The list tests page on
 * with scrollToEnd, the detail tests use detail to wait until courses and status are filled, and
 * the evaluation test reads the comments the server recorded.
 */
package com.galbebex.mobile.teacher.view.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.base.RefreshLayout;
import com.galbebex.mobile.teacher.model.business.Order;
import com.galbebex.mobile.teacher.model.business.OrderMessage;
import com.galbebex.mobile.teacher.server.StandInServer;
import com.galbebex.mobile.teacher.tools.DbUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * A new instance per test, so served and records only cover the current test.
     */
    private StandInServer server;
    /**
     * A field rather than a local so tests can zero it and wait on later pages; each open adds
     * another observer that increments this same field.
     */
    private int changes;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the list as MeActivity (type) or StudentDetailActivity (type and sid) does; both first pages answered. */
    private OrderListActivity open(Object type, String sid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class);
        // putExtra is overloaded, so the cast chooses an int or a String extra: the tests pass 2
        // and 0 as ints and "0" as a String.
        if (type instanceof Integer) {
            intent.putExtra("type", (Integer) type);
        } else {
            intent.putExtra("type", (String) type);
        }
        intent.putExtra("sid", sid);
        // Only create has run when the observer is added, so no change notice can arrive
        // uncounted.
        ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class, intent).create();
        OrderListActivity activity = controller.get();
        // 两次请求（onCreateImpl 和 operation 各一次）的回答都在主线程空闲时才处理
        activity.lvOrders.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes++;
            }
        });
        controller.start().resume().visible();
        // With changes starting at 0 this waits for exactly two notices; a count left from an
        // earlier open would end the wait early.
        StandIn.idleUntil(() -> changes == 2);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** A scroll that stops on the last row, as RefreshLayout hears it. */
    private static void scrollToEnd(OrderListActivity activity) {
        activity.lvOrders.setSelection(activity.lvOrders.getCount() - 1);
        // Idling lets the selection lay out before the scroll-stopped event is delivered straight
        // to the RefreshLayout's listener method.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((RefreshLayout) activity.findViewById(R.id.swipeLayout))
                .onScrollStateChanged(activity.lvOrders, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void listsTheOrdersOfTheStatusAndPagesThroughAll() throws Exception {
        OrderListActivity doing = open(2, null);
        assertEquals("进行中订单", ((TextView) doing.findViewById(R.id.tvTitle)).getText().toString());
        // Status 2 yields four orders; on these rows tvSalary holds the status text and tvSalary4
        // the amount.
        assertEquals(4, doing.lvOrders.getCount());
        View first = row(doing.lvOrders, 0);
        assertEquals("张小明", text(first, R.id.tvTutorName));
        assertEquals("初二数学", text(first, R.id.tvOrderSubject));
        assertEquals("已付款", text(first, R.id.tvSalary));
        assertEquals("2016.05.12 10:00", text(first, R.id.tvBuyTime));
        assertEquals("980.00元", text(first, R.id.tvSalary4));
        assertEquals("进行中", text(row(doing.lvOrders, 1), R.id.tvSalary));

        // changes still holds the first list's notices, so it is zeroed before the second open
        // waits for two more.
        changes = 0;
        OrderListActivity all = open(0, null);
        // Ten rows is the first page; the scroll asks for the next, whose answer is the third
        // change and brings the count to 12, last row at index 11.
        assertEquals(10, all.lvOrders.getCount());
        scrollToEnd(all);
        StandIn.idleUntil(() -> changes == 3);
        assertEquals(12, all.lvOrders.getCount());
        assertEquals("高一历史", text(row(all.lvOrders, 11), R.id.tvOrderSubject));
        // 最后一页：不再请求，只收起加载提示
        scrollToEnd(all);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(12, all.lvOrders.getCount());
        assertEquals(0, all.lvOrders.getFooterViewsCount());
        // Worked total: 2 first-page requests for the status list, 2 for the all list, and 1 for
        // the second page, so the second scrollToEnd sent nothing.
        assertEquals(2 + 2 + 1, server.served("order?list"));
    }

    @Test
    public void aStudentsOrdersShowTheirMessageMarkUntilOpened() throws Exception {
        // The message is saved before the list opens; its orderId o3004 and sid s2002 match the
        // order expected on row 0.
        DbUtils db = DbUtil.create(RuntimeEnvironment.getApplication());
        OrderMessage message = new OrderMessage();
        message.setOrderId("o3004");
        message.setMsgType("12");
        message.setUserId("u1001");
        message.setSid("s2002");
        db.saveOrUpdate(message);

        // Here type is the String "0" together with sid s2002, and the title shown is the one for
        // all orders.
        OrderListActivity activity = open("0", "s2002");
        assertEquals("全部订单", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(6, activity.lvOrders.getCount());
        assertEquals("李小红", text(row(activity.lvOrders, 0), R.id.tvTutorName));
        // Only row 0, whose order has a saved message, shows ivIsRed; row 1 has none, so its mark
        // is GONE.
        assertEquals(View.VISIBLE, row(activity.lvOrders, 0).findViewById(R.id.ivIsRed).getVisibility());
        assertEquals(View.GONE, row(activity.lvOrders, 1).findViewById(R.id.ivIsRed).getVisibility());

        activity.lvOrders.performItemClick(row(activity.lvOrders, 0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("o3004", ((Order) next.getSerializableExtra("order")).getOrderID());
        // After the click no message remains for user u1001, so opening the order clears its mark.
        assertTrue(db.findAll(Selector.from(OrderMessage.class).where("userId", "=", "u1001")).isEmpty());
        db.close();
    }

    private static OrderDetailActivity detail(Intent intent) throws Exception {
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // Waits for both an adapter on lvCourse and text in tvStatus; asserting earlier could read
        // a half-filled screen.
        StandIn.idleUntil(() -> activity.lvCourse.getAdapter() != null && activity.tvStatus.length() > 0);
        return activity;
    }

    @Test
    public void theDetailShowsTheOrderAndItsCourses() throws Exception {
        OrderListActivity list = open(2, null);
        // Row 1 of the status 2 list is order o3002, which the arrange intent's oid confirms
        // below.
        list.lvOrders.performItemClick(row(list.lvOrders, 1), 1, 0);
        OrderDetailActivity activity = detail(shadowOf(list).getNextStartedActivity());

        assertEquals("张小明", activity.tvTutorName.getText().toString());
        assertEquals("初二物理", activity.tvOrderSubject.getText().toString());
        assertEquals("10小时 (剩余4小时)", activity.tvHours.getText().toString());
        assertEquals("980.00元", activity.tvActualPay.getText().toString());
        assertEquals(View.GONE, activity.rlCoupon.getVisibility());
        assertEquals("2016.05.11 10:00", activity.tvPayTime.getText().toString());
        assertEquals("讲解细致", activity.textView2.getText().toString());
        assertEquals("进行中", activity.tvStatus.getText().toString());
        // Three course rows: tvIndex holds the time span and tvTime the course state.
        assertEquals(3, activity.lvCourse.getCount());
        assertEquals("2016.05.20 09:00-11:00", text(row(activity.lvCourse, 0), R.id.tvIndex));
        assertEquals("已完成", text(row(activity.lvCourse, 0), R.id.tvTime));
        assertEquals("待上课", text(row(activity.lvCourse, 2), R.id.tvTime));

        activity.lvCourse.performItemClick(row(activity.lvCourse, 2), 2, 0);
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals("c4003", course.getStringExtra("courseId"));
        // Read with default false, so this only passes if the detail put the flag as true.
        assertTrue(course.getBooleanExtra("isNeedReturn", false));
        // 排课：剩余 4 课时，每节 2 课时，可排 2 节
        activity.btOK.performClick();
        Intent arrange = shadowOf(activity).getNextStartedActivity();
        assertEquals("o3002", arrange.getStringExtra("oid"));
        assertEquals(2, arrange.getIntExtra("showNumber", 0));
        assertEquals("2", arrange.getStringExtra("timeLong"));
        // 排完剩下的 4 课时，订单完成
        shadowOf(activity).receiveResult(arrange, Activity.RESULT_OK, new Intent().putExtra("timeLong", "4.0"));
        assertEquals("10小时 (剩余0.0小时)", activity.tvHours.getText().toString());
        assertEquals("已完成", activity.tvStatus.getText().toString());
        assertEquals(View.GONE, activity.btOK.getVisibility());
    }

    @Test
    public void aDetailOpenedByIdFetchesTheOrder() throws Exception {
        // Only an oid is passed, no serialized order, so the detail fetches it; o3001 has a
        // coupon, so rlCoupon shows a 20.00 deduction, and it has no courses.
        OrderDetailActivity activity = detail(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("oid", "o3001"));
        assertEquals("初二数学", activity.tvOrderSubject.getText().toString());
        assertEquals("已付款", activity.tvStatus.getText().toString());
        assertEquals(View.VISIBLE, activity.rlCoupon.getVisibility());
        assertEquals("- 20.00元", activity.tvCouponMinus.getText().toString());
        assertEquals(0, activity.lvCourse.getCount());
    }

    @Test
    public void anEvaluationIsPostedForTheOrder() throws Exception {
        OrderEvaluateActivity activity = Robolectric.buildActivity(OrderEvaluateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderEvaluateActivity.class).putExtra("orderId", "o3005"))
                .setup().get();
        ((RatingBar) activity.findViewById(R.id.ratingBar_Indicator)).setRating(4);
        ((EditText) activity.findViewById(R.id.etWords)).setText("学生进步很快");
        activity.findViewById(R.id.btnOk).performClick();
        StandIn.idleUntil(activity::isFinishing);

        Map<String, String> comment = server.records("comments").get(0);
        assertEquals("o3005", comment.get("oid"));
        // The bar was set to 4 and the posted star is 8, twice the rating.
        assertEquals("8", comment.get("star"));
        assertEquals("学生进步很快", comment.get("words"));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        // 下一单不动星：发的是这一单的零星，不是上一单的
        OrderEvaluateActivity next = Robolectric.buildActivity(OrderEvaluateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderEvaluateActivity.class).putExtra("orderId", "o3001"))
                .setup().get();
        next.findViewById(R.id.btnOk).performClick();
        StandIn.idleUntil(next::isFinishing);
        // The second screen posts without touching the bar, so its star must be 0; a value kept
        // from the first post would show as 8.
        assertEquals("o3001|0", server.records("comments").get(1).get("oid") + "|" + server.records("comments").get(1).get("star"));
    }
}
