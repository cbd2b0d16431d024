/*
 * Robolectric tests for buying and paying for lessons: choosing the wallet or Alipay on the pay
 * screen, and building an order by the hour or by a package on the create screen. setUp starts a
 * server and signs in and tearDown stops it, so each test reads its own server's orders, balance
 * and request counts. Tests check the UI first, then the server's stored orders and statistics,
 * and count served requests to show when a screen did or did not call the server. An order bought
 * in the second test is then paid through the same open helper used by the first.
 */
package com.galbebex.mobile.teacher.view.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.alipay.pay.PayActivity;
import com.galbebex.mobile.teacher.model.business.PayNeed;
import com.galbebex.mobile.teacher.server.StandInServer;
import com.galbebex.mobile.teacher.view.activity.course.CourseChoiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChoicePayActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Linear scan of the stored orders by orderID; returns null when none matches.
     */
    private Map<String, String> order(String id) {
        for (Map<String, String> order : server.records("orders")) {
            if (id.equals(order.get("orderID"))) {
                return order;
            }
        }
        return null;
    }

    /** Opens the pay screen as the old order row's pay button does, with the order's PayNeed; the balance answered. */
    private ChoicePayActivity open(String orderId, int balancesAnswered) throws Exception {
        // Builds the PayNeed from the stored order's short name and actual payment, with a fixed
        // course label.
        Map<String, String> order = order(orderId);
        PayNeed payNeed = new PayNeed(orderId, order.get("shortOrderName"), "一对一课程", order.get("actualPayment"));
        ChoicePayActivity pay = Robolectric.buildActivity(ChoicePayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChoicePayActivity.class).putExtra("payNeed", payNeed)).setup().get();
        // account?get is counted over the whole test, so a second pay screen in the same test
        // waits for 2; waiting on tv1 as well makes sure the balance text is set.
        StandIn.idleUntil(() -> server.served("account?get") == balancesAnswered && text(pay, R.id.tv1).length() > 0);
        return pay;
    }

    private static String text(Activity pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    @Test
    public void paysWithTheWalletUpToTheBalanceAndAlipayAnswersUnpaid() throws Exception {
        ChoicePayActivity pay = open("o3003", 1);
        assertEquals("当前余额：￥1500.0", text(pay, R.id.tv1));
        assertTrue(text(pay, R.id.tv2).endsWith("合计：￥980.0"));
        // With 1500 in the wallet and 980 due, the wallet payment succeeds, sets the order state
        // to 1 and leaves 1500 − 980 = 520.00.
        pay.findViewById(R.id.cbWalletpay).performClick();
        pay.findViewById(R.id.tvPay).performClick();
        StandIn.idleUntil(pay::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", order("o3003").get("orderState"));
        assertEquals("520.00", server.records("statistics").get(0).get("account"));

        // 980 above the 520 left: refused on the screen, nothing asked of the server
        ChoicePayActivity second = open("o3008", 2);
        assertEquals("当前余额：￥520.0", text(second, R.id.tv1));
        second.findViewById(R.id.cbWalletpay).performClick();
        second.findViewById(R.id.tvPay).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.served("order?pay"));
        assertEquals("0", order("o3008").get("orderState"));

        // Alipay for the same 980 starts PayActivity, which shows the PayNeed as name, course
        // label and price.
        second.findViewById(R.id.cbAlipay).performClick();
        second.findViewById(R.id.tvPay).performClick();
        Intent alipay = shadowOf(second).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), alipay.getComponent().getClassName());
        PayActivity payment = Robolectric.buildActivity(PayActivity.class, alipay).setup().get();
        // The PayActivity layout is reached by position: child 0 of the content root shows the
        // summary, child 2 is the control pressed here.
        ViewGroup screen = (ViewGroup) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("高一英语\n一对一课程\n￥980.00", ((TextView) screen.getChildAt(0)).getText().toString());
        screen.getChildAt(2).performClick();
        // That control gives the UNPAID toast and finishes, with the order still unpaid and the
        // balance unchanged at 520.00.
        assertEquals(PayActivity.UNPAID, ShadowToast.getTextOfLatestToast());
        assertTrue(payment.isFinishing());
        assertEquals("0", order("o3008").get("orderState"));
        assertEquals("520.00", server.records("statistics").get(0).get("account"));
    }

    /** Opens the chooser that the create screen's row asks for and hands the chosen row back. */
    private static void choose(OrderCreateActivity create, int row, Class<? extends Activity> chooserClass, int position) {
        create.findViewById(row).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(create).getNextStartedActivityForResult();
        // The chooser is built from the exact intent the row started for result, so it gets the
        // extras the create screen sent.
        Activity chooser = Robolectric.buildActivity(chooserClass, asked.intent).setup().get();
        CourseChoiceTest.choose(create, asked, chooser, chooser.findViewById(R.id.lvFilterItem), position);
    }

    /** The create screen for the tutor's 初二数学 (120 an hour, or its package of 2 hours at 95), 高一物理 (150) and 初一语文
     * (100, a lesson that the tutor no longer gives), the first chosen. */
    private OrderCreateActivity create() {
        // Prices arrive as a JSON string extra; the first entry's preferential list holds its one
        // package, p102.
        String lessons = "[{\"classType\":\"数学\",\"classGrade\":\"初二\",\"classPrice\":\"120\",\"classTypeId\":\"2\","
                + "\"classGradeId\":\"8\",\"preferential\":[{\"pid\":\"p102\",\"duration\":\"2\",\"price\":\"95\"}]},"
                + "{\"classType\":\"物理\",\"classGrade\":\"高一\",\"classPrice\":\"150\",\"classTypeId\":\"5\",\"classGradeId\":\"10\",\"preferential\":[]},"
                + "{\"classType\":\"语文\",\"classGrade\":\"初一\",\"classPrice\":\"100\",\"classTypeId\":\"1\",\"classGradeId\":\"7\",\"preferential\":[]}]";
        OrderCreateActivity create = Robolectric.buildActivity(OrderCreateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrderCreateActivity.class).putExtra("tutorId", "t1001").putExtra("tutorPriceList", lessons)).setup().get();
        // Every create screen starts with row 0, 初二数学, chosen.
        choose(create, R.id.rlRecharge, FilterCourseActivity.class, 0);
        return create;
    }

    /** Presses 购买课程; the new order as stored. */
    private Map<String, String> buy(OrderCreateActivity create) throws Exception {
        // Counts the orders first so the new one is the record at that index once the count grows
        // by one.
        int bought = server.records("orders").size();
        create.findViewById(R.id.btCreate).performClick();
        StandIn.idleUntil(() -> server.records("orders").size() == bought + 1);
        return server.records("orders").get(bought);
    }

    @Test
    public void buysALessonByTheHourOrItsPackageAndTheOrderWaitsForPayment() throws Exception {
        OrderCreateActivity byTheHour = create();
        // One btAdd press raises the count to 2, so the total reads 120 × 2 = 240.0 and the stored
        // order has 2课时 at 120.00, 240.00 to pay, state 0 awaiting payment.
        byTheHour.findViewById(R.id.btAdd).performClick();
        assertEquals("240.0", text(byTheHour, R.id.tv3));
        Map<String, String> hours = buy(byTheHour);
        assertEquals(List.of("初二数学", "0", "120.00", "2课时", "240.00"), List.of(hours.get("shortOrderName"),
                hours.get("orderState"), hours.get("orderPrice"), hours.get("surplusTime"), hours.get("actualPayment")));
        OrderCreateActivity packaged = create();
        // Package row 0 sets the price to 95 for its 2 hours: 95 × 2 = 190.00.
        choose(packaged, R.id.rlToCash, FilterCourseActivity2.class, 0);
        Map<String, String> pack = buy(packaged);
        assertEquals(List.of("95.00", "2课时", "190.00"), List.of(pack.get("orderPrice"), pack.get("surplusTime"), pack.get("actualPayment")));
        // another subject after the package: the package is dropped, the order is the new subject's price × count
        OrderCreateActivity switched = create();
        choose(switched, R.id.rlToCash, FilterCourseActivity2.class, 0);
        choose(switched, R.id.rlRecharge, FilterCourseActivity.class, 1);
        // tv2 goes back to 请选择 and the total to 150 × 1 = 150.0, matching the stored 1课时 order.
        assertEquals("请选择|150.0", text(switched, R.id.tv2) + "|" + text(switched, R.id.tv3));
        Map<String, String> other = buy(switched);
        assertEquals(List.of("高一物理", "150.00", "1课时", "150.00"), List.of(other.get("shortOrderName"), other.get("orderPrice"),
                other.get("surplusTime"), other.get("actualPayment")));
        // a refused order: its message shows, nothing is stored and the screen stays for another choice
        OrderCreateActivity refused = create();
        choose(refused, R.id.rlRecharge, FilterCourseActivity.class, 2);
        int orders = server.records("orders").size();
        refused.findViewById(R.id.btCreate).performClick();
        StandIn.idleUntil(() -> "课程不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders, server.records("orders").size());
        assertFalse(refused.isFinishing());

        // This is the first balance read in this test, hence 1; paying the 240.00 order leaves
        // 1500 − 240 = 1260.00.
        ChoicePayActivity pay = open(hours.get("orderID"), 1);
        pay.findViewById(R.id.cbWalletpay).performClick();
        pay.findViewById(R.id.tvPay).performClick();
        StandIn.idleUntil(pay::isFinishing);
        assertEquals("1", order(hours.get("orderID")).get("orderState"));
        assertEquals("1260.00", server.records("statistics").get(0).get("account"));
    }
}
