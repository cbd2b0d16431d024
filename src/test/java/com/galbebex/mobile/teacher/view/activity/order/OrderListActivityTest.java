package com.galbebex.mobile.teacher.view.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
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

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    private StandInServer server;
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
        if (type instanceof Integer) {
            intent.putExtra("type", (Integer) type);
        } else {
            intent.putExtra("type", (String) type);
        }
        intent.putExtra("sid", sid);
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
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((RefreshLayout) activity.findViewById(R.id.swipeLayout))
                .onScrollStateChanged(activity.lvOrders, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void listsTheOrdersOfTheStatusAndPagesThroughAll() throws Exception {
        OrderListActivity doing = open(2, null);
        assertEquals("进行中订单", ((TextView) doing.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(4, doing.lvOrders.getCount());
        View first = row(doing.lvOrders, 0);
        assertEquals("张小明", text(first, R.id.tvTutorName));
        assertEquals("初二数学", text(first, R.id.tvOrderSubject));
        assertEquals("已付款", text(first, R.id.tvSalary));
        assertEquals("2016.05.12 10:00", text(first, R.id.tvBuyTime));
        assertEquals("980.00元", text(first, R.id.tvSalary4));
        assertEquals("进行中", text(row(doing.lvOrders, 1), R.id.tvSalary));

        changes = 0;
        OrderListActivity all = open(0, null);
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
        assertEquals(2 + 2 + 1, server.served("order?list"));
    }

    @Test
    public void aStudentsOrdersShowTheirMessageMarkUntilOpened() throws Exception {
        DbUtils db = DbUtil.create(RuntimeEnvironment.getApplication());
        OrderMessage message = new OrderMessage();
        message.setOrderId("o3004");
        message.setMsgType("12");
        message.setUserId("u1001");
        message.setSid("s2002");
        db.saveOrUpdate(message);

        OrderListActivity activity = open("0", "s2002");
        assertEquals("全部订单", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(6, activity.lvOrders.getCount());
        assertEquals("李小红", text(row(activity.lvOrders, 0), R.id.tvTutorName));
        assertEquals(View.VISIBLE, row(activity.lvOrders, 0).findViewById(R.id.ivIsRed).getVisibility());
        assertEquals(View.GONE, row(activity.lvOrders, 1).findViewById(R.id.ivIsRed).getVisibility());

        activity.lvOrders.performItemClick(row(activity.lvOrders, 0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("o3004", ((Order) next.getSerializableExtra("order")).getOrderID());
        assertTrue(db.findAll(Selector.from(OrderMessage.class).where("userId", "=", "u1001")).isEmpty());
        db.close();
    }
}
