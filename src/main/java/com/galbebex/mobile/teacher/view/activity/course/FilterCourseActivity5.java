/*
 * Lists orders from the order-list action, filtered by status, and hands the order the user taps
 * back to the calling screen as the activity result. init builds a pager and requests the first
 * page, and render parses that reply into Order objects, builds the adapter and installs the click
 * and pull-to-refresh listeners. Pull-down goes back to offset 0 and replaces the rows through
 * refreshListView, while pull-up moves the offset forward by one page and appends rows through
 * appendListView. mListItems is shared by the adapter, the click handler and every refresh
 * callback, so after render it is changed in place and never replaced.
 */
package com.galbebex.mobile.teacher.view.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.OrderListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.Order;
import com.galbebex.mobile.teacher.model.business.OrderPagerBean;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.tools.XUtil.PostCallbackIA;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterCourseActivity5 extends BaseActivity {

	/**
	 * Filled in by ViewUtils.inject in onCreateImpl, so it is null until that call has run.
	 */
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	@ViewInject(R.id.lvOrders)
	PullToRefreshListView lvOrders;

	private OrderListAdapter mAdapter;

	/**
	 * The same list object is given to the adapter, so refreshes clear it and add to it in place,
	 * and notifyDataSetChanged then shows the new rows.
	 */
	private List<Order> mListItems;

	/**
	 * Holds the paging offset, page size, status filter and total count, which the requests are
	 * built from and which isLastPage checks.
	 */
	private OrderPagerBean pagerBean;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_filter_course);
		// Must come after setContentView, because the annotated views are looked up in the layout
		// that call inflates.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						FilterCourseActivity5.this, R.string.order_subject));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FilterCourseActivity5.this.finish();
					}
				});
			}
		});

		pagerBean = new OrderPagerBean();
		lvOrders.onRefreshComplete();
		pagerBean.reset();
		// Set once here; later requests are built from the same pager object and do not set a
		// status again.
		pagerBean.setStatus("[1,5]");
		Map paramsMap = pagerBean.genRequestParams();
		// render runs only on success, so if this first request fails, no adapter, click listener
		// or refresh listener is installed.
		xUtil.sendRequestByPost(this,
				XUtil.setMethod("/order.action?action=list"), paramsMap,
				new PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String strResult = (String) responseInfo.result;
						render(strResult);
						// After the first page is shown, start stays on it; pull-up moves it forward.
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pagerBean.setStart(pagerBean.getStart()
								- pagerBean.getRows());
						baseUtil.makeText(FilterCourseActivity5.this,
								Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}
				});

	}

	/**
	 * Builds one Order per map in list order. Gson reads JSON numbers as Double, so orderState is
	 * cast and truncated, for example 3.0 becomes 3. A missing string key gives null, but a
	 * missing orderState throws NullPointerException on unboxing, and a value of another type
	 * throws ClassCastException. Several constructor arguments are fixed as empty strings and
	 * false.
	 */
	private List<Order> getOrders(ArrayList<StringMap> maps) {
		List<Order> listOrder = new ArrayList<Order>();
		for (int i = 0; i < maps.size(); i++) {
			String tutorName = (String) maps.get(i).get("tutorName");
			String tutorId = (String) maps.get(i).get("tutorId");
			String studentName = (String) maps.get(i).get("studentName");
			int orderState = ((Double) maps.get(i).get("orderState")).intValue();
			String orderName = (String) maps.get(i).get("orderName");
			String orderPrice = (String) maps.get(i).get("orderPrice");
			String orderDescription = (String) maps.get(i).get(
					"orderDescription");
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
			Order order = new Order(tutorName, tutorId, studentName, "", "", orderState,
					orderName, orderPrice, orderDescription, amount, classHour,
					actualPayment, buyTime, orderID, pictureAddress,
					isCanRefund, surplusTime, orderNumber, evaluate, sales,
					salesMoney, "", false);
			listOrder.add(order);
		}
		return listOrder;
	}

	/**
	 * Expects datas to be a map holding a "list" array and a "totalCount" string. For example,
	 * "42" parses to 42 and is stored as the total. A non-numeric total throws
	 * NumberFormatException before the adapter is built.
	 */
	private void render(String jsonData) {
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
		StringMap datas = (StringMap) (resultModel.getDatas());
		mListItems = getOrders((ArrayList<StringMap>) datas.get("list"));
		pagerBean.setTotalCount(Integer.parseInt((String) datas
				.get("totalCount")));

		// The adapter's query callback reloads from offset 0 and goes through refreshListView,
		// just as pull-down does.
		mAdapter = new OrderListAdapter(FilterCourseActivity5.this,
				mListItems, R.layout.item_order, false,
				new OrderListAdapter.Callback() {
					/**
					 * Reloads the first page of orders.
					 */
					@Override
					public void query() {
						pagerBean.setStart(0);
						Map paramsMap = pagerBean.genRequestParams();
						xUtil.sendRequestByPost(
								FilterCourseActivity5.this,
								XUtil.setMethod("/order.action?action=list"),
								paramsMap, new PostCallbackIA() {

									@Override
									public <T> void onSuccess(
											ResponseInfo<T> responseInfo) {
										Gson gson = new Gson();
										mListItems.clear();
										String strLogin = (String) responseInfo.result;
										ResultModel resultModel = gson.fromJson(
												strLogin, ResultModel.class);
										StringMap datas = (StringMap) resultModel
												.getDatas();
										pagerBean.setTotalCount(Integer
												.parseInt((String) datas
														.get("totalCount")));
										refreshListView(getOrders((ArrayList<StringMap>) datas
												.get("list")));
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										baseUtil.makeText(
												FilterCourseActivity5.this,
												Constant.NETWORK_ERROR);
										baseUtil.infoLog(msg);
									}
								});

					}
				});
		// The pull-to-refresh widget wraps a plain ListView, and the adapter and context menu are
		// attached to that inner view.
		ListView actualListView = lvOrders.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mAdapter);
		// BOTH lets the user pull up to load the next page. On the last page only pull-down is
		// allowed, so no request is made past the end.
		if (!pagerBean.isLastPage()) {
			lvOrders.setMode(Mode.BOTH);
		} else {
			lvOrders.setMode(Mode.PULL_FROM_START);
		}

		lvOrders.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FilterCourseActivity5.this,
						CourseChoiceActivity.class);
				// The position counts a header row ahead of the first order, so position 1 maps to
				// mListItems index 0.
				intent.putExtra("order",
						(Serializable) mListItems.get(position - 1));
				// Returns the chosen order to the activity that started this screen and closes
				// this one.
				setResult(Activity.RESULT_OK, intent);
				finish();

			}
		});
		lvOrders.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Formats the current time with an abbreviated date and time for the "last
				// updated" label of the pull header.
				String label = DateUtils.formatDateTime(
						FilterCourseActivity5.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// A pull-down always starts again from the first page, whatever has been loaded so
				// far.
				pagerBean.setStart(0);
				Map paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(FilterCourseActivity5.this,
						XUtil.setMethod("/order.action?action=list"),
						paramsMap, new PostCallbackIA() {

							@Override
							public <T> void onSuccess(
									ResponseInfo<T> responseInfo) {
								Gson gson = new Gson();
								mListItems.clear();
								String strLogin = (String) responseInfo.result;
								ResultModel resultModel = gson.fromJson(
										strLogin, ResultModel.class);
								StringMap datas = (StringMap) resultModel
										.getDatas();
								pagerBean.setTotalCount(Integer.parseInt((String) datas
										.get("totalCount")));
								refreshListView(getOrders((ArrayList<StringMap>) datas
										.get("list")));
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// On success refreshListView ends the refresh animation, so the
								// failure path must end it here or the spinner stays visible.
								lvOrders.onRefreshComplete();
								baseUtil.makeText(FilterCourseActivity5.this,
										Constant.NETWORK_ERROR);
								baseUtil.infoLog(msg);
							}
						});
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						FilterCourseActivity5.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Moves to the next page: with start 0 and 10 rows this requests offset 10.
				pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
				Map paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(FilterCourseActivity5.this,
						XUtil.setMethod("/order.action?action=list"),
						paramsMap, new PostCallbackIA() {

							@Override
							public <T> void onSuccess(
									ResponseInfo<T> responseInfo) {
								Gson gson = new Gson();
								String strLogin = (String) responseInfo.result;
								ResultModel resultModel = gson.fromJson(
										strLogin, ResultModel.class);
								StringMap datas = (StringMap) resultModel
										.getDatas();
								pagerBean.setTotalCount(Integer.parseInt((String) datas
										.get("totalCount")));
								// Appends rather than replaces, so rows already shown stay in
								// place and the new page follows them.
								appendListView(getOrders((ArrayList<StringMap>) datas
										.get("list")));
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Undoes the advance made before the request, for example 10 goes
								// back to 0, so the next pull-up asks for the same page again.
								pagerBean.setStart(pagerBean.getStart()
										- pagerBean.getRows());
								lvOrders.onRefreshComplete();
								baseUtil.makeText(FilterCourseActivity5.this,
										Constant.NETWORK_ERROR);
								baseUtil.infoLog(msg);
							}
						});
			}
		});

	}

	/**
	 * Replaces the contents without creating a new list, so the adapter, which holds this same
	 * list, stays in step.
	 */
	private void refreshListView(List<Order> datas) {
		mListItems.clear();
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		// Ends the refresh animation before the pull mode is chosen again for the new total.
		lvOrders.onRefreshComplete();
		if (!pagerBean.isLastPage()) {
			lvOrders.setMode(Mode.BOTH);
		} else {
			lvOrders.setMode(Mode.PULL_FROM_START);
		}
	}

	/**
	 * Adds the next page after the current rows. The pager decides from the updated total whether
	 * pulling up stays enabled.
	 */
	private void appendListView(List<Order> datas) {
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		lvOrders.onRefreshComplete();
		if (!pagerBean.isLastPage()) {
			lvOrders.setMode(Mode.BOTH);
		} else {
			lvOrders.setMode(Mode.PULL_FROM_START);
		}
	}

	/**
	 * Left empty, so this screen does nothing in the operation step.
	 */
	@Override
	public void operation() {
	}

	private enum Motion {
		UP,
		DOWN
	}

}
