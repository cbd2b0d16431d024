/*
 * Displays a paged, filterable list of orders loaded from the /order.action?action=list endpoint,
 * with four tabs that each send their own status filter and restyle their icon and label.
 * onCreateViewImpl injects the views and runs onStartImpl through operation. A successful first
 * response goes to render, which builds the adapter and wires item clicks and pull-to-refresh.
 * Later loads either replace the rows through refreshListView or add a page through
 * appendListView. Both act on the shared mListItems and pagerBean, whose start, status and
 * totalCount drive every request and decide whether pulling up is allowed; failures and non-200
 * codes show the no-data view, whose retry button reloads through render.
 */
package com.galbebex.mobile.teacher.view.fragment.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.view.activity.order.OrderDetailActivity;
import com.galbebex.mobile.teacher.adapter.OrderListAdapter;
import com.galbebex.mobile.teacher.base.BaseFragment;
import com.galbebex.mobile.teacher.model.business.Order;
import com.galbebex.mobile.teacher.model.business.OrderPagerBean;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.FilterBarView;
import com.galbebex.mobile.teacher.widget.HeaderOnlyTitleView;
import com.galbebex.mobile.teacher.widget.NoDataView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Relies on the inherited members xUtil, baseUtil and isVisible, which are used here but not
 * declared in this class.
 */
public class FragmentOrder extends BaseFragment {
    @ViewInject(R.id.header)
    private HeaderOnlyTitleView header;
    /**
     * Pull-to-refresh wrapper; the adapter is set on its inner ListView, taken from
     * getRefreshableView in render.
     */
    @ViewInject(R.id.lvOrders)
    PullToRefreshListView lvOrders;
    /**
     * Labels tv3 to tv6 pair by digit with icons iv3 to iv6 and containers llbtn3 to llbtn6, and
     * digits 3 to 6 correspond to index values 0 to 3.
     */
    @ViewInject(R.id.tv3)
    private TextView tv3;
    @ViewInject(R.id.tv4)
    private TextView tv4;
    @ViewInject(R.id.tv5)
    private TextView tv5;
    @ViewInject(R.id.tv6)
    private TextView tv6;
    @ViewInject(R.id.iv3)
    private ImageView iv3;
    @ViewInject(R.id.iv4)
    private ImageView iv4;
    @ViewInject(R.id.iv5)
    private ImageView iv5;
    @ViewInject(R.id.iv6)
    private ImageView iv6;
    @ViewInject(R.id.llbtn3)
    LinearLayout llbtn3;
    @ViewInject(R.id.llbtn4)
    LinearLayout llbtn4;
    @ViewInject(R.id.llbtn5)
    LinearLayout llbtn5;
    @ViewInject(R.id.llbtn6)
    LinearLayout llbtn6;
    @ViewInject(R.id.filterBarView)
    private FilterBarView filterBarView;
    /**
     * Hint overlay shown and hidden against lvOrders by showNoDataView and hideNoDataView.
     */
    @ViewInject(R.id.nodataView)
    NoDataView nodataView;

    /**
     * Paging and filter state shared by every request: start is the offset, rows the page size,
     * and status the filter string set by the tabs. totalCount is refreshed from each response
     * before isLastPage is consulted to pick the pull mode.
     */
    private OrderPagerBean pagerBean;

    /**
     * Set only after view injection; onStartImpl does nothing while it is false, so no request can
     * touch views that do not exist yet.
     */
    private boolean isPrepared;
    // 列表要展示的数据集
    private List<Order> mListItems;

    /**
     * Null until the first successful render; clickTab checks this to choose between building the
     * list with render and refreshing it in place.
     */
    private OrderListAdapter mAdapter;
    /**
     * 当前选择
     */
    private int index = 0;
    /**
     * 选中的字体颜色
     */
    private int colorCheck = 0xff00bab6;
    /**
     * 未选中的字体颜色
     */
    private int colorUnCheck = 0xff707070;

    private View view = null;
    /**
     * 按钮图标资源
     */
    private Bitmap[] btm = new Bitmap[8];

    /**
     * Order matters here: views must be injected and isPrepared set before operation runs, because
     * onStartImpl touches the tab views and exits early while isPrepared is false. pagerBean must
     * also exist first, since onStartImpl resets and reads it.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        // 引入页面
        view = inflater.inflate(R.layout.fragment_order, container, false);
        ViewUtils.inject(this, view);
        isPrepared = true;
        pagerBean = new OrderPagerBean();
        operation();
        return view;
    }

    public FragmentOrder() {
        super();
    }

    /**
     * Sets the header title and decodes the eight tab icons; onStartImpl and clickTab only read
     * btm, so icons show up only once this has filled it.
     */
    @Override
    public void init() {
        header.setCallback(new HeaderOnlyTitleView.HeaderCallback() {

            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(getActivity(),R.string.order_subject));
            }
        });

        // btm holds the unselected icons at 0 to 3 and the selected versions at 4 to 7, in tab
        // order llbtn3, llbtn4, llbtn5, llbtn6, so a tab's selected icon sits at its index plus
        // four, e.g. tab 2 uses btm[6].
        btm[0] = BitmapFactory.decodeResource(getResources(),
                R.drawable.order_ic_all);
        btm[1] = BitmapFactory.decodeResource(getResources(),
                R.drawable.order_ic_pay);
        btm[2] = BitmapFactory.decodeResource(getResources(),
                R.drawable.order_ic_doing);
        btm[3] = BitmapFactory.decodeResource(getResources(),
                R.drawable.order_ic_finish);
        btm[4] = BitmapFactory.decodeResource(getResources(),
                R.drawable.order_ic_all_sel);
        btm[5] = BitmapFactory.decodeResource(getResources(),
                R.drawable.order_ic_pay_sel);
        btm[6] = BitmapFactory.decodeResource(getResources(),
                R.drawable.order_ic_doing_sel);
        btm[7] = BitmapFactory.decodeResource(getResources(),
                R.drawable.order_ic_finish_sel);
    }

    /**
     * Converts Gson's untyped maps into Order objects, one per entry and in the same order; an
     * empty list gives an empty result, and a missing String key gives null for that field.
     */
    private List<Order> getOrders(ArrayList<StringMap> orders) {
        List<Order> listOrder = new ArrayList<Order>();
        for (int i = 0; i < orders.size(); i++) {
            String tutorName = (String) orders.get(i).get("tutorName");
            String tutorId = (String) orders.get(i).get("tutorId");
            String studentName = (String) orders.get(i).get("studentName");
            // Gson decodes untyped JSON numbers as Double, so orderState is cast to Double and
            // truncated with intValue, e.g. 3.0 becomes 3; a missing orderState throws
            // NullPointerException here.
            int orderState = ((Double) orders.get(i).get("orderState")).intValue();
            String orderName = (String) orders.get(i).get("orderName");
            String orderPrice = (String) orders.get(i).get("orderPrice");
            String orderDescription = (String) orders.get(i).get("orderDescription");
            String amount = (String) orders.get(i).get("amount");
            String classHour = (String) orders.get(i).get("classHour");
            String actualPayment = (String) orders.get(i).get("actualPayment");
            String buyTime = (String) orders.get(i).get("buyTime");
            String orderID = (String) orders.get(i).get("orderID");
            String pictureAddress = (String) orders.get(i).get("pictureAddress");
            String isCanRefund = (String) orders.get(i).get("isCanRefund");
            String surplusTime = (String) orders.get(i).get("surplusTime");
            String orderNumber = (String) orders.get(i).get("orderNumber");
            String evaluate = (String) orders.get(i).get("evaluate");
            String sales = (String) orders.get(i).get("sales");
            String salesMoney = (String) orders.get(i).get("salesMoney");
            // Three constructor arguments are empty strings and one is false; only the fields read
            // above come from the response.
            Order order = new Order(tutorName, tutorId, studentName, "", "", orderState, orderName, orderPrice, orderDescription, amount, classHour, actualPayment, buyTime, orderID, pictureAddress, isCanRefund, surplusTime, orderNumber, evaluate, sales, salesMoney, "", false);
            listOrder.add(order);
        }
        return listOrder;
    }

    /**
     * Builds the list from a 200 response: replaces mListItems with a new list, records
     * totalCount, creates a fresh adapter and attaches listeners to lvOrders. Calling it again, as
     * the retry path and onStartImpl do, replaces the adapter and the single-listener setters
     * rather than adding to them.
     */
    private void render(StringMap orderMap) {
        mListItems = getOrders((ArrayList<StringMap>) orderMap.get("list"));
        // totalCount arrives as a string and is parsed; a non-numeric value throws
        // NumberFormatException before the adapter is built, after mListItems has already been
        // replaced.
        pagerBean.setTotalCount(Integer.parseInt((String) orderMap.get("totalCount")));
        mAdapter = new OrderListAdapter(getActivity(), mListItems, R.layout.item_order, true, new OrderListAdapter.Callback() {
            @Override
            public void query() {
                pagerBean.setStart(0);
                Map<String, String> paramsMap = pagerBean.genRequestParams();
                xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/order.action?action=list"), paramsMap, new XUtil.PostCallbackIA() {
                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                        Gson gson = new Gson();
                        ResultModel model = gson
                                .fromJson((String) responseInfo.result,
                                        ResultModel.class);
                        if (model.getCode().equals("200")) {
                            StringMap orderMap = (StringMap) model.getDatas();
                            pagerBean.setTotalCount(Integer.parseInt((String) orderMap.get("totalCount")));
                            refreshListView(getOrders((ArrayList<StringMap>) orderMap.get("list")));
                        } else {
                            showNoDataView(model.getContent());
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        showNoDataView(Constant.NETWORK_ERROR);
                    }
                });
            }
        });

        ListView actualListView = lvOrders.getRefreshableView();

        // Need to use the Actual ListView when registering for Context Menu
        registerForContextMenu(actualListView);

        actualListView.setAdapter(mAdapter);

        // Pulling up to load more is enabled only while more pages remain; on the last page only
        // pull-down refresh is left.
        if (!pagerBean.isLastPage()) {
            lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转订单详情页面
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // The code treats the clicked position as one greater than the index in
                // mListItems, e.g. position 1 opens the first order at index 0, so one row is
                // assumed to sit before the orders.
                intent.putExtra("order", (Serializable)mListItems.get(position - 1));
                startActivity(intent);
            }
        });
        // Pull-down reloads the first page and replaces the rows, while pull-up requests the next
        // page and appends it.
        lvOrders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // listview刷新时恢复到第一页
                pagerBean.setStart(0);
                Map<String, String> paramsMap = pagerBean.genRequestParams();
                xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/order.action?action=list"), paramsMap, new XUtil.PostCallbackIA() {
                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                        // Call onRefreshComplete when the list has been refreshed.
                        lvOrders.onRefreshComplete();
                        Gson gson = new Gson();
                        ResultModel model = gson
                                .fromJson((String) responseInfo.result,
                                        ResultModel.class);
                        if (model.getCode().equals("200")) {
                            mListItems.clear();
                            StringMap orderMap = (StringMap) model.getDatas();
                            pagerBean.setTotalCount(Integer.parseInt((String) orderMap.get("totalCount")));
                            refreshListView(getOrders((ArrayList<StringMap>) orderMap.get("list")));
                        } else {
                            showNoDataView(model.getContent());
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Call onRefreshComplete when the list has been refreshed.
                        lvOrders.onRefreshComplete();
                        showNoDataView(Constant.NETWORK_ERROR);
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Advances the offset by one page before requesting it, e.g. start 20 with rows 10
                // asks for the page at 30.
                pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
                Map<String, String> paramsMap = pagerBean.genRequestParams();
                xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/order.action?action=list"), paramsMap, new XUtil.PostCallbackIA() {
                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                        // Call onRefreshComplete when the list has been refreshed.
                        lvOrders.onRefreshComplete();
                        Gson gson = new Gson();
                        ResultModel model = gson
                                .fromJson((String) responseInfo.result,
                                        ResultModel.class);
                        if (model.getCode().equals("200")) {
                            StringMap orderMap = (StringMap) model.getDatas();
                            pagerBean.setTotalCount(Integer.parseInt((String) orderMap.get("totalCount")));
                            // Adds this page below the current rows instead of replacing them.
                            appendListView(getOrders((ArrayList<StringMap>) orderMap.get("list")));
                        } else {
                            showNoDataView(model.getContent());
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Call onRefreshComplete when the list has been refreshed.
                        lvOrders.onRefreshComplete();
                        // Undoes the advance made in onPullUpToRefresh, so the next pull-up asks
                        // for the same page again, e.g. 30 goes back to 20.
                        pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
                        showNoDataView(Constant.NETWORK_ERROR);
                    }
                });
            }
        });
        // An empty first page shows the NO_ORDER hint over the list; otherwise any earlier hint is
        // hidden.
        if (mListItems.size() == 0) {
            showNoDataView(Constant.NO_ORDER);
        } else {
            hideNoDataView();
        }
    }

    /**
     * Runs only when views are injected and the fragment is visible. It resets paging, restores
     * the look and status filter of the tab stored in index, and loads the first page, sending a
     * 200 result through render, which rebuilds the adapter each time.
     */
    @Override
    public void onStartImpl() {
        // 加载列表数据
        if (isPrepared && isVisible) {
            pagerBean.reset();
            // index 0 to 3 stands for tabs llbtn3 to llbtn6; each case highlights that tab, dims
            // the other three and sets its status filter. A value outside 0 to 3 matches no case
            // and keeps the state left by reset.
            switch (index) {
                case 0:
                    iv4.setImageBitmap(btm[1]);
                    iv5.setImageBitmap(btm[2]);
                    iv6.setImageBitmap(btm[3]);
                    iv3.setImageBitmap(btm[4]);
                    tv3.setTextColor(colorCheck);
                    tv4.setTextColor(colorUnCheck);
                    tv5.setTextColor(colorUnCheck);
                    tv6.setTextColor(colorUnCheck);
                    pagerBean.setStart(0);
                    // The status text is sent as-is through genRequestParams; clickTab sets the
                    // same string for each tab, so a change here must be made there too.
                    pagerBean.setStatus("[0,1,2,3,4,5]");
                    break;
                case 1:
                    iv3.setImageBitmap(btm[0]);
                    iv5.setImageBitmap(btm[2]);
                    iv6.setImageBitmap(btm[3]);
                    iv4.setImageBitmap(btm[5]);
                    tv3.setTextColor(colorUnCheck);
                    tv4.setTextColor(colorCheck);
                    tv5.setTextColor(colorUnCheck);
                    tv6.setTextColor(colorUnCheck);
                    pagerBean.setStart(0);
                    pagerBean.setStatus("[0]");
                    break;
                case 2:
                    iv3.setImageBitmap(btm[0]);
                    iv4.setImageBitmap(btm[1]);
                    iv5.setImageBitmap(btm[6]);
                    iv6.setImageBitmap(btm[3]);
                    tv3.setTextColor(colorUnCheck);
                    tv4.setTextColor(colorUnCheck);
                    tv5.setTextColor(colorCheck);
                    tv6.setTextColor(colorUnCheck);
                    pagerBean.setStart(0);
                    pagerBean.setStatus("[1,5]");
                    break;
                case 3:
                    iv3.setImageBitmap(btm[0]);
                    iv4.setImageBitmap(btm[1]);
                    iv5.setImageBitmap(btm[2]);
                    iv6.setImageBitmap(btm[7]);
                    tv3.setTextColor(colorUnCheck);
                    tv4.setTextColor(colorUnCheck);
                    tv5.setTextColor(colorUnCheck);
                    tv6.setTextColor(colorCheck);
                    pagerBean.setStart(0);
                    pagerBean.setStatus("[2,3,4]");
                    break;
            }
            Map<String, String> params = pagerBean.genRequestParams();
            // 参数传递
            xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/order.action?action=list"), params,
                    new XUtil.PostCallbackIA() {
                        @Override
                        public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                            String strResult = (String) responseInfo.result;
                            Gson gson = new Gson();
                            ResultModel model = gson
                                    .fromJson(strResult, ResultModel.class);
                            if (model.getCode().equals("200")) {
                                StringMap orderMap = (StringMap) model.getDatas();
                                render(orderMap);
                            } else {
                                showNoDataView(model.getContent());
                            }
                        }

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            showNoDataView(Constant.NETWORK_ERROR);
                        }
                    });
        }

    }

    /**
     * Called at the end of onCreateViewImpl; it delegates to onStartImpl, so the first load goes
     * through the same guarded path as later starts.
     */
    @Override
    public void operation() {
        onStartImpl();
    }

    /**
     * Empties mListItems in place and notifies the adapter so the hidden list drops its rows; the
     * next onStartImpl refills the list through render.
     */
    @Override
    protected void onInvisible() {
        if (mListItems != null) {
            // removeAll with the list itself as argument removes every element, the same effect as
            // clear.
            mListItems.removeAll(mListItems);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        // Only a request to the VM, which may ignore it.
        System.gc();
    }

    /**
     * Replaces the rows in place while keeping the current adapter, then sets the pull mode and
     * toggles the no-data view. Callers set totalCount first, so isLastPage reflects the new
     * response.
     */
    private void refreshListView(List<Order> listOrder) {
        mListItems.clear();
        mListItems.addAll(listOrder);
        mAdapter.notifyDataSetChanged();
        if (!pagerBean.isLastPage()) {
            lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        if (listOrder.size() == 0) {
            showNoDataView(Constant.NO_ORDER);
        } else {
            hideNoDataView();
        }
    }

    /**
     * Adds a page and updates the pull mode; unlike refreshListView it leaves the no-data view
     * alone, so an empty later page keeps the existing rows on screen.
     */
    private void appendListView(List<Order> listOrder) {
        mListItems.addAll(listOrder);
        mAdapter.notifyDataSetChanged();
        if (!pagerBean.isLastPage()) {
            lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Dismisses any loading dialog and recycles all eight tab bitmaps before the base teardown;
     * btm must not be used to restyle tabs after this.
     */
    @Override
    public void onDestroy() {
        xUtil.dimissLoadingDialog();
        for (int i = 0; i < btm.length; i++) {
            baseUtil.recycleBitmap(btm[i]);
        }
        super.onDestroy();
    }

    /**
     * Tapping a tab reloads from the first page even when it is already selected; the guarded
     * block only skips restyling and keeps the current status.
     */
    @OnClick({R.id.llbtn3, R.id.llbtn4, R.id.llbtn5, R.id.llbtn6})
    public void clickTab(View v) {
        // Icon, colour and status choices in each case match the corresponding case in
        // onStartImpl, which restores the tab from index on the next start.
        switch (v.getId()) {
            case R.id.llbtn3:
                if (index != 0) {
                    iv4.setImageBitmap(btm[1]);
                    iv5.setImageBitmap(btm[2]);
                    iv6.setImageBitmap(btm[3]);
                    iv3.setImageBitmap(btm[4]);
                    index = 0;
                    tv3.setTextColor(colorCheck);
                    tv4.setTextColor(colorUnCheck);
                    tv5.setTextColor(colorUnCheck);
                    tv6.setTextColor(colorUnCheck);
                    pagerBean.setStart(0);
                    pagerBean.setStatus("[0,1,2,3,4,5]");
                }
                break;
            case R.id.llbtn4:
                if (index != 1) {
                    index = 1;
                    iv3.setImageBitmap(btm[0]);
                    iv5.setImageBitmap(btm[2]);
                    iv6.setImageBitmap(btm[3]);
                    iv4.setImageBitmap(btm[5]);
                    tv3.setTextColor(colorUnCheck);
                    tv4.setTextColor(colorCheck);
                    tv5.setTextColor(colorUnCheck);
                    tv6.setTextColor(colorUnCheck);
                    pagerBean.setStart(0);
                    pagerBean.setStatus("[0]");
                }
                break;
            case R.id.llbtn5:
                if (index != 2) {
                    iv3.setImageBitmap(btm[0]);
                    iv4.setImageBitmap(btm[1]);
                    iv5.setImageBitmap(btm[6]);
                    iv6.setImageBitmap(btm[3]);
                    index = 2;
                    tv3.setTextColor(colorUnCheck);
                    tv4.setTextColor(colorUnCheck);
                    tv5.setTextColor(colorCheck);
                    tv6.setTextColor(colorUnCheck);
                    pagerBean.setStart(0);
                    pagerBean.setStatus("[1,5]");
                }
                break;
            case R.id.llbtn6:
                if (index != 3) {
                    iv3.setImageBitmap(btm[0]);
                    iv4.setImageBitmap(btm[1]);
                    iv5.setImageBitmap(btm[2]);
                    iv6.setImageBitmap(btm[7]);
                    index = 3;
                    tv3.setTextColor(colorUnCheck);
                    tv4.setTextColor(colorUnCheck);
                    tv5.setTextColor(colorUnCheck);
                    tv6.setTextColor(colorCheck);
                    pagerBean.setStart(0);
                    pagerBean.setStatus("[2,3,4]");
                }
                break;
            default:
                break;
        }
        // The reload goes through render when no adapter exists yet, otherwise through
        // refreshListView.
        pagerBean.setStart(0);
        Map<String, String> paramsMap = pagerBean.genRequestParams();
        xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/order.action?action=list"), paramsMap, new XUtil.PostCallbackIA() {
            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                Gson gson = new Gson();
                ResultModel model = gson
                        .fromJson((String) responseInfo.result,
                                ResultModel.class);
                if (model.getCode().equals("200")) {
                    StringMap orderMap = (StringMap) model.getDatas();
                    if (mAdapter == null) {
                        render(orderMap);
                    } else {
                        pagerBean.setTotalCount(Integer.parseInt((String) orderMap.get("totalCount")));
                        refreshListView(getOrders((ArrayList<StringMap>) orderMap.get("list")));
                    }
                } else {
                    showNoDataView(model.getContent());
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                showNoDataView(Constant.NETWORK_ERROR);
            }
        });
    }

    /**
     * Shows the hint over lvOrders and sets the retry button to re-send the current pagerBean
     * parameters without resetting start. A 200 reply goes through render and replaces the
     * adapter, and any failure calls this method again with the new hint.
     */
    private void showNoDataView(String hint) {
        nodataView.setHint(hint);
        nodataView.setBtnText("再试一次");
        nodataView.setCallbackListener(new NoDataView.CallbackListener() {
            @Override
            public void onSearch() {
                Map<String, String> params = pagerBean.genRequestParams();
                // 参数传递
                xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/order.action?action=list"), params,
                        new XUtil.PostCallbackIA() {
                            @Override
                            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                                String strResult = (String) responseInfo.result;
                                Gson gson = new Gson();
                                ResultModel model = gson
                                        .fromJson(strResult, ResultModel.class);
                                if (model.getCode().equals("200")) {
                                    StringMap orderMap = (StringMap) model.getDatas();
                                    render(orderMap);
                                } else {
                                    showNoDataView(model.getContent());
                                }
                            }

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                showNoDataView(Constant.NETWORK_ERROR);
                            }
                        });
            }
        });
        nodataView.show(lvOrders);
    }

    /**
     * Removes the hint overlay from lvOrders so the list rows are visible again.
     */
    private void hideNoDataView() {
        nodataView.hide(lvOrders);
    }

    // 页面切换的动作描述
    private enum Motion {
        UP,
        DOWN
    }
}
