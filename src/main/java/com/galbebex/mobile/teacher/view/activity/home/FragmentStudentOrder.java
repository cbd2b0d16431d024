/*
 * Lists the orders linked to one student id in a pull-to-refresh, paged ListView backed by the
 * order list action, and opens OrderDetailActivity when a row is tapped. onCreateViewImpl inflates
 * and injects the views, restores sid from the arguments and calls operation(), which creates a
 * fresh OrderPagerBean and loads page one when the fragment is visible. Refresh gestures restart
 * at offset 0 and replace mListItems. Load-more gestures advance the offset by one page and
 * append, and roll the offset back if the request fails. Replies are parsed with Gson and mapped
 * to Order objects by getOrders; the eight icon bitmaps decoded in init are recycled in onDestroy.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseFragment;
import com.galbebex.mobile.teacher.base.RefreshLayout;
import com.galbebex.mobile.teacher.model.business.Order;
import com.galbebex.mobile.teacher.model.business.OrderPagerBean;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.activity.order.OrderDetailActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 学生关联的订单
 */
@SuppressLint("ValidFragment")
public class FragmentStudentOrder extends BaseFragment {

	@ViewInject(R.id.lvOrders)
	ListView lvOrders;

	@ViewInject(R.id.swipeLayout)
	private RefreshLayout swipeLayout;

	/**
	 * Holds the sid and paging position. It is built in operation() and read by the swipe
	 * listeners, so it exists only once the first load has been triggered.
	 */
	private OrderPagerBean pagerBean;
	/**
	 * Becomes true only after the views are injected, which keeps operation() from requesting data
	 * too early.
	 */
	private boolean isPrepared;
	private View view = null;

	// 图片
	private Bitmap[] btm = new Bitmap[8];

	// 数据
	private List<Order> mListItems = new ArrayList<Order>();
	/**
	 * Built in init around mListItems; the request callbacks change that list and then call
	 * notifyDataSetChanged.
	 */
	private StudentOrderAdapter mAdapter;
	private String sid;

	public FragmentStudentOrder() {
	}

	public FragmentStudentOrder(String sid) {
		this.sid = sid;
		Bundle arguments = new Bundle();
		arguments.putString("sid", sid);
		setArguments(arguments);
	}

	@Override
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_student_order, container,
				false);
		ViewUtils.inject(this, view);
		// Read before operation() so the new pager gets the sid even when the fragment was created
		// through the no-argument constructor.
		sid = getArguments().getString("sid");
		isPrepared = true;
		operation();
		return view;
	}

	@Override
	public void init() {

		// 读取bitmap
		btm[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.order_ic_all);
		// Indexes 0 to 3 hold the plain all, pay, doing and finish icons, and 4 to 7 hold their
		// selected variants; onDestroy recycles all eight.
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

		mAdapter = new StudentOrderAdapter(getActivity(), mListItems,
				R.layout.item_order, true);

		lvOrders.setAdapter(mAdapter);

		lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				// The tapped row's Order goes to the detail screen as a Serializable extra under
				// the key order, so Order must implement Serializable or this cast throws.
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
				// After a one-second delay the list is reloaded from offset 0.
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
						// When pagerBean reports the last page, no request is sent and only the
						// footer's loading state is cleared.
						if (!pagerBean.isLastPage()) {
							appendListView();
						} else {
							swipeLayout.setLoading(false);
						}
					}
				}, 0);
			}

			@Override
			public void getFirstVisibleItem(int firstVisibleItem) {
			}
		});
	}

	/**
	 * 把从后台获取的数据转成列表
	 */
	private List<Order> getOrders(ArrayList<StringMap> maps) {

		// Values are cast to String as they are read. Absent keys give null fields, but a
		// non-string value throws ClassCastException.
		List<Order> listOrder = new ArrayList<Order>();
		for (int i = 0; i < maps.size(); i++) {
			String tutorName = (String) maps.get(i).get("tutorName");
			String tutorId = (String) maps.get(i).get("tutorId");
			String studentName = (String) maps.get(i).get("studentName");
			// The parentMobile value is stored as the order's studentMobile, and shortOrderName
			// below becomes its orderName.
			String studentMobile = (String) maps.get(i).get("parentMobile");
			String studentId = (String) maps.get(i).get("studentId");
			// Gson holds JSON numbers in untyped maps as Double, so the state is read as Double
			// and truncated to int; 3.0 becomes 3.
			int orderState = ((Double) maps.get(i).get("orderState")).intValue();
			String orderName = (String) maps.get(i).get("shortOrderName");
			String orderDescription = "";
			// isExperience is compared as the string "0". A value of "0" labels the order a
			// one-to-one course; any other value labels it a trial class.
			if (maps.get(i).get("isExperience").equals("0")) {
				orderDescription = "一对一课程";
			} else {
				orderDescription = "体验课";
			}
			String orderPrice = (String) maps.get(i).get("orderPrice");
			String amount = (String) maps.get(i).get("amount");
			String classHour = (String) maps.get(i).get("classHour");
			String actualPayment = (String) maps.get(i).get("actualPayment");
			String buyTime = (String) maps.get(i).get("buyTime");
			String orderID = (String) maps.get(i).get("orderID");
			String pictureAddress = (String) maps.get(i).get("pictureAddress");
			String isCanRefund = (String) maps.get(i).get("isCanRefund");
			String surplusTime = (String) maps.get(i).get("surplusTime");
			String orderNumber = (String) maps.get(i).get("orderNumber");
			String evaluate = (String) maps.get(i).get("evaluate");
			String sales = (String) maps.get(i).get("sales");
			String salesMoney = (String) maps.get(i).get("salesMoney");
			String courseHour = (String) maps.get(i).get("courseHour");
			// The arguments follow the Order constructor's order, and the final false is passed
			// for every order built here.
			Order order = new Order(tutorName, tutorId, studentName,
					studentMobile, studentId, orderState, orderName,
					orderPrice, orderDescription, amount, classHour,
					actualPayment, buyTime, orderID, pictureAddress,
					isCanRefund, surplusTime, orderNumber, evaluate, sales,
					salesMoney, courseHour, false);
			listOrder.add(order);
		}
		return listOrder;
	}

	@Override
	public void operation() {

		// Loads only when the views are injected and the inherited isVisible flag is set. Each
		// call starts a new pager, so paging restarts from the first page.
		if (isPrepared && isVisible) {
			pagerBean = new OrderPagerBean();
			pagerBean.reset();
			pagerBean.setSid(sid);
			refreshListView();
		}
	}

	/**
	 * 刷新
	 */
	public void refreshListView() {

		pagerBean.setStart(0);
		Map paramsMap = pagerBean.genRequestParams();
		paramsMap.put("viewName", this.getClass().getName());
		xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/order.action?action=list"),
				paramsMap, new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {

						Gson gson = new Gson();

						ResultModel resultModel = gson.fromJson(
								(String) responseInfo.result, ResultModel.class);
						// Any code other than "200" keeps the current rows and shows the server's
						// content message.
						if (resultModel.getCode().equals("200")) {

							StringMap datas = (StringMap) resultModel
									.getDatas();
							List<Order> list = getOrders((ArrayList<StringMap>) datas
									.get("list"));

							// 设置最新的总记录数
							pagerBean.setTotalCount(Integer.parseInt((String) datas.get(
									"totalCount")));

							// A refresh replaces the list, so earlier appended pages are dropped.
							mListItems.clear();
							mListItems.addAll(list);
							mAdapter.notifyDataSetChanged();

						} else {
							baseUtil.makeText(getActivity(),
									resultModel.getContent());
						}

						swipeLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						swipeLayout.setRefreshing(false);
						baseUtil.makeText(getActivity(),
								Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}

				});

	}

	/**
	 * 加载
	 */
	public void appendListView() {
		// Advances the offset by one page before sending: start 10 with rows 10 asks for items
		// from 20.
		pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
		Map paramsMap = pagerBean.genRequestParams();
		paramsMap.put("viewName", this.getClass().getName());
		xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/order.action?action=list"),
				paramsMap, new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						Gson gson = new Gson();

						ResultModel resultModel = gson.fromJson(
								(String) responseInfo.result, ResultModel.class);
						if (resultModel.getCode().equals("200")) {

							StringMap datas = (StringMap) resultModel
									.getDatas();
							List<Order> list = getOrders((ArrayList<StringMap>) datas
									.get("list"));
							// Each appended page also updates totalCount, so the next isLastPage
							// check uses the server's current count.
							pagerBean.setTotalCount(Integer.parseInt((String) datas.get(
									"totalCount")));

							mListItems.addAll(list);
							mAdapter.notifyDataSetChanged();

						} else {
							// A non-200 reply undoes the advance: start 20 with rows 10 goes back
							// to 10, so the next load retries the same page.
							pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
							baseUtil.makeText(getActivity(),
									resultModel.getContent());
						}

						swipeLayout.setLoading(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						swipeLayout.setLoading(false);

						// A network failure rolls the offset back in the same way, so no page is
						// skipped.
						pagerBean.setStart(pagerBean.getStart()
								- pagerBean.getRows());
						baseUtil.makeText(getActivity(),
								Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}

				});
	}

	@Override
	public void onDestroy() {
		xUtil.dimissLoadingDialog();

		// Recycles each of the eight bitmaps decoded in init before the fragment is torn down.
		for (int i = 0; i < btm.length; i++) {
			baseUtil.recycleBitmap(btm[i]);
		}
		super.onDestroy();
	}

}
