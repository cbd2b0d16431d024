/*
 * Lists the teacher's orders page by page from the order list action, filtered by a status set
 * chosen from the "type" extra and, when present, by the "sid" extra. pagerBean holds the paging
 * state (start offset, page size, total count, status filter) shared by refreshListView and
 * appendListView. mListItems is the list the adapter draws. Pull-to-refresh replaces its contents
 * from the first page, while reaching the bottom appends the next page unless pagerBean reports
 * the last page. getOrders turns each server row into an Order and marks it red when a locally
 * stored OrderMessage for the same user has its order id. Tapping a red row deletes that message
 * before opening the detail screen.
 */
package com.galbebex.mobile.teacher.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.base.RefreshLayout;
import com.galbebex.mobile.teacher.model.business.Order;
import com.galbebex.mobile.teacher.model.business.OrderMessage;
import com.galbebex.mobile.teacher.model.business.OrderPagerBean;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.DbUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.NoDataView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends BaseActivity {
    @ViewInject(R.id.header)
    private HeaderOnlyBackButtonView header;
    @ViewInject(R.id.lvOrders)
    ListView lvOrders;
    @ViewInject(R.id.swipeLayout)
    private RefreshLayout swipeLayout;
    @ViewInject(R.id.nodataView)
    NoDataView nodataView;

    /**
     * Shared by reference with the adapter, so it is only cleared and refilled, never reassigned;
     * a new list would not be seen by the adapter.
     */
    private List<Order> mListItems = new ArrayList<Order>();
    private OrderPagerBean pagerBean;

    private String sid;
    private View view = null;
    private String title;

    private OrderListAdapter mAdapter;

    /**
     * 初始化组件
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_list);
        ViewUtils.inject(this);

        // Must exist before the type switch sets its status filter and before refreshListView
        // builds request parameters from it.
        pagerBean = new OrderPagerBean();

        // The final true makes the adapter write a status label and colour for each row.
        mAdapter = new OrderListAdapter(this, mListItems, R.layout.item_order, true);
        lvOrders.setAdapter(mAdapter);
        Intent intent = getIntent();
        sid = intent.getStringExtra("sid");
        // The extra is turned into text and parsed, so an int 2 or a string "2" both give 2; a
        // missing "type" extra makes getExtras() return null here.
        int type = Integer.parseInt("" + intent.getExtras().get("type"));
        switch (type) {
            // Status codes match the adapter's labels: 0 awaiting payment, 1 paid, 2 cancelled, 3
            // refunded, 4 completed, 5 in progress.
            case 0:
                title = "全部订单";
                pagerBean.setStatus("[0,1,2,3,4,5]");
                break;
            case 1:
                title = "待付款订单";
                pagerBean.setStatus("[0]");
                break;
            case 2:
                title = "进行中订单";
                pagerBean.setStatus("[1,5]");
                break;
            case 3:
                title = "已完成订单";
                pagerBean.setStatus("[2,3,4]");
                break;
            // Any other type leaves title null and the status filter at whatever OrderPagerBean
            // starts with.
            default:
                break;

        }
        lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes the stored message keyed by this order's ID; the row keeps its red flag
                // until getOrders runs again on the next load.
                if (mListItems.get(position).isRed()) {
                    DbUtils dbUtils = DbUtil.create(OrderListActivity.this);
                    try {
                        dbUtils.deleteById(OrderMessage.class, mListItems.get(position).getOrderID());
                    } catch (Exception e) {
                        BaseUtil.reportError(OrderListActivity.this, e.getMessage());
                    } finally {
                        // Closed in finally so the database handle is released even when the
                        // delete throws.
                        dbUtils.close();
                    }
                }
                Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                intent.putExtra("order", (Serializable) mListItems.get(position));
                startActivity(intent);
            }
        });
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay the offset goes back to 0 and the list is reloaded from
                // the first page.
                swipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pagerBean.setStart(0);
                        refreshListView();
                    }
                }, 1000);
            }
        });

        swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                swipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // At the last page no request is made; the loading indicator is just
                        // cleared.
                        if (!pagerBean.isLastPage()) {
                            appendListView();
                        } else {
                            swipeLayout.setLoading(false);
                        }
                    }
                }, 0);
            }

            @Override
            public void getFirstVisibleItem(int item) {
            }
        });
        // Initial load, made once the filter, adapter and listeners are all in place.
        refreshListView();

    }

    /**
     * 显示组件的数据
     */

    @Override
    public void init() {
        header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
            @Override
            public void setTitle(TextView tvTitle) {
                // title was chosen by the type switch in onCreateImpl.
                tvTitle.setText(title);
            }

            @Override
            public void goBack(LinearLayout btnBack) {
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Called from both list callbacks with the server's "list" array. Stored messages are read
     * first, for the current user and also for sid when one is set. Each row then becomes an
     * Order, and any failure reading the database leaves the message list empty, so no row is
     * marked red.
     */
    private List<Order> getOrders(ArrayList<StringMap> data) {
        DbUtils dbUtils = DbUtil.create(this);
        List<OrderMessage> orderMessages = new ArrayList<>();
        // An empty default id matches only messages stored with an empty userId.
        String userId = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "userid", "");
        try {
            if (TextUtils.isEmpty(sid)) {
                orderMessages = dbUtils.findAll(Selector.from(OrderMessage.class).where("userId", "=", userId));
            } else {
                orderMessages = dbUtils.findAll(Selector.from(OrderMessage.class).where("userId", "=", userId).and("sid", "=", sid));
            }
            // findAll can return null when nothing matches; the empty list keeps the red-mark loop
            // below from failing.
            if (orderMessages == null) {
                orderMessages = new ArrayList<>();
            }
        } catch (Exception e) {
            BaseUtil.reportError(this, e.getMessage());
        } finally {
            dbUtils.close();
        }
        List<Order> orders = new ArrayList<Order>();
        for (int i = 0; i < data.size(); i++) {
            String tutorName = (String) data.get(i).get("tutorName");
            String tutorId = (String) data.get(i).get("tutorId");
            String studentName = (String) data.get(i).get("studentName");
            String studentPhone = (String) data.get(i).get("parentMobile");
            String studentId = (String) data.get(i).get("studentId");
            // Gson's untyped parse delivers JSON numbers as Double, so a state of 5 arrives as 5.0
            // and is truncated to 5.
            int orderState = ((Double) data.get(i).get("orderState")).intValue();
            String courseName = (String) data.get(i).get("shortOrderName");
            String orderDescription;
            // Only the string "0" gives the one-to-one course label; any other value gives the
            // trial lesson label.
            if (data.get(i).get("isExperience").equals("0")) {
                orderDescription = "一对一课程";
            } else {
                orderDescription = "体验课";
            }
            String unitPrice = (String) data.get(i).get("orderPrice");
            String permoney = (String) data.get(i).get("amount");
            String classhour = (String) data.get(i).get("classHour");
            String salary = (String) data.get(i).get("actualPayment");
            String orderTime = (String) data.get(i).get("buyTime");
            String orderId = (String) data.get(i).get("orderID");
            String imageUrl = (String) data.get(i).get("pictureAddress");
            String isRefund = (String) data.get(i).get("isCanRefund");
            String studentCourseSurplusTime = (String) data.get(i).get("surplusTime");
            String studentCourseId = (String) data.get(i).get("orderNumber");
            String evaluated = (String) data.get(i).get("evaluate");
            String classhourXk = (String) data.get(i).get("sales");
            String studentXk = (String) data.get(i).get("salesMoney");
            String classhourTeacherXk = (String) data.get(i).get("courseHour");
            // orders with a stored unread message are marked
            boolean isRed = false;
            // The loop does not stop at the first hit; any stored message with this order id marks
            // the row.
            for (int j = 0, len = orderMessages.size(); j < len; j++) {
                if (orderMessages.get(j).getOrderId().equals(orderId)) {
                    isRed = true;
                }
            }
            Order order = new Order(tutorName, tutorId, studentName, studentPhone, studentId, orderState, courseName, unitPrice,
                    orderDescription, permoney, classhour, salary, orderTime, orderId, imageUrl, isRefund, studentCourseSurplusTime,
                    studentCourseId, evaluated, classhourXk, studentXk, classhourTeacherXk, isRed);
            orders.add(order);
        }
        return orders;
    }

    /**
     * Reloads from the first page and replaces the shown rows. The request carries the pager
     * parameters plus viewName and, if set, sid; with code "200" it reads datas.list and
     * datas.totalCount.
     */
    public void refreshListView() {
        pagerBean.reset();
        Map<String, String> map = pagerBean.genRequestParams();
        map.put("viewName", getClass().getName());
        if (!TextUtils.isEmpty(sid)) {
            map.put("sid", sid);
        }
        xUtil.sendRequestByPost(this, XUtil.setMethod("/order.action?action=list"), map, new XUtil.PostCallbackIA() {
            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                Gson gson = new Gson();
                ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
                if (resultModel.getCode().equals("200")) {
                    StringMap data = (StringMap) resultModel.getDatas();
                    List<Order> orders = getOrders((ArrayList<StringMap>) data.get("list"));
                    // totalCount arrives as a string and is parsed before it is stored on
                    // pagerBean.
                    pagerBean.setTotalCount(Integer.parseInt((String) data.get("totalCount")));
                    // An empty page shows the no-data view with Constant.NO_ORDER and leaves
                    // mListItems untouched.
                    if (orders.size() == 0) {
                        showNoDataView(Constant.NO_ORDER);
                    } else {
                        hideNoDataView();
                        mListItems.clear();
                        mListItems.addAll(orders);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Any code other than "200" shows the server's content text in the no-data
                    // view.
                    showNoDataView(resultModel.getContent());
                }
                // The refresh spinner is cleared on both success branches and in onFailure.
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                swipeLayout.setRefreshing(false);
                showNoDataView(Constant.NETWORK_ERROR);
            }
        });
    }

    /**
     * Fetches the page after the current one and adds its rows to the end of mListItems.
     */
    public void appendListView() {
        // For example, start 0 with rows 10 becomes 10, so the next request asks for the second
        // page.
        pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
        Map<String, String> map = pagerBean.genRequestParams();
        map.put("viewName", getClass().getName());
        if (!TextUtils.isEmpty(sid)) {
            map.put("sid", sid);
        }
        xUtil.sendRequestByPost(this, XUtil.setMethod("/order.action?action=list"), map, new XUtil.PostCallbackIA() {
            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                Gson gson = new Gson();
                ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
                if (resultModel.getCode().equals("200")) {
                    StringMap data = (StringMap) resultModel.getDatas();
                    List<Order> orders = getOrders((ArrayList<StringMap>) data.get("list"));
                    pagerBean.setTotalCount(Integer.parseInt((String) data.get("totalCount")));
                    // Appended without clearing, so earlier pages stay on screen.
                    mListItems.addAll(orders);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showNoDataView(resultModel.getContent());
                }
                swipeLayout.setLoading(false);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The loading indicator is cleared here and after every reply in onSuccess.
                swipeLayout.setLoading(false);
                // roll back the page offset so the next load retries this page
                pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
                showNoDataView(Constant.NETWORK_ERROR);
            }
        });
    }

    /**
     * Shows the empty or error state over the list with a "try again" button (再试一次) whose tap runs
     * refreshListView.
     */
    private void showNoDataView(String desc) {
        nodataView.setHint(desc);
        nodataView.setBtnText("再试一次");
        nodataView.setCallbackListener(new NoDataView.CallbackListener() {
            @Override
            public void onSearch() {
                refreshListView();
            }
        });
        nodataView.show(lvOrders);
    }

    private void hideNoDataView() {
        nodataView.hide(lvOrders);
    }

    /**
     * Reloads the list from offset 0, the same path as pull-to-refresh without its delay.
     */
    @Override
    public void operation() {
        pagerBean.setStart(0);
        refreshListView();
    }

}
