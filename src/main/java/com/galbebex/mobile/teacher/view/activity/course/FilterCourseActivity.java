/*
 * Shows a pageable list of the teacher's orders from the order list action and returns the tapped
 * order to the caller as the "order" extra with RESULT_OK. init sets up the header and requests
 * the first page with the status filter "[1,5]". render then parses the reply, builds the adapter
 * and wires the click and pull listeners. Pull-down and the adapter's query callback reload from
 * start 0 through refreshListView, while pull-up moves the shared pagerBean on by one page through
 * appendListView. All callbacks share pagerBean's start and totalCount and mListItems, and these
 * decide whether pull-up stays enabled.
 */
package com.galbebex.mobile.teacher.view.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.OrderListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.Order;
import com.galbebex.mobile.teacher.model.business.OrderPagerBean;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterCourseActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header; // 头部

	/**
	 * Bound by ViewUtils.inject; its clicks go to itemClick, which reads mListItems by the raw
	 * position.
	 */
	@ViewInject(R.id.lvFilterItem)
	ListView lvFilterItem;                                          //列表

	@ViewInject(R.id.lvOrders)
	PullToRefreshListView lvOrders;                             //下拉刷新列表

	/**
	 * Set in render, then cleared or extended in place by the refresh and append paths before
	 * notifyDataSetChanged is called.
	 */
	private List<Order> mListItems;                              //课程列表

	private OrderListAdapter mAdapter;                            //订单适配器

	/**
	 * Paging state that every request shares: start offset, page size (rows), status filter and
	 * totalCount, which is updated from each reply before isLastPage is checked.
	 */
	private OrderPagerBean pagerBean;                     //订单页

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_filter_course);
		// Must run after setContentView so the @ViewInject fields resolve against this layout;
		// init relies on header and lvOrders being set.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		pagerBean = new OrderPagerBean();
		// 头部初始化
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						FilterCourseActivity.this, R.string.order_subject));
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

		Gson gson = new Gson();
		// Stops any running refresh indicator before the first load starts.
		lvOrders.onRefreshComplete();

		// Clears leftover paging state before the first request; the status filter set next is
		// sent as part of genRequestParams.
		pagerBean.reset();
		// 设置订单状态（有效的订单）
		pagerBean.setStatus("[1,5]");

		Map paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(
				this,
				XUtil.setMethod("/order.action?action=list"),
				paramsMap, new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						// The cast requires the request helper to deliver the body as a String.
						String strResult = (String) responseInfo.result;

						render(strResult);
						// Keep the paging cursor on the first page after it rendered; the pull-up
						// handler advances it before asking for the next page, e.g. with start 0
						// and rows 10 the next request starts at 10.
						pagerBean.setStart(0);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pagerBean.setStart(pagerBean.getStart()
								- pagerBean.getRows());
						// On failure only a toast and a log entry follow; render never runs, so no
						// adapter is set and the click and pull listeners stay unattached.
						baseUtil.makeText(FilterCourseActivity.this,
								Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}
				});
	}

	/**
	 * 获取课程订单
	 *
	 * @param maps 返回的Json map集
	 * @return 课程订单列表
	 */
	private List<Order> getOrders(ArrayList<StringMap> maps) {
		// Turns each raw Gson map into an Order, keeping the reply's order; an empty array gives
		// an empty list.
		List<Order> listOrder = new ArrayList<Order>();

		for (int i = 0; i < maps.size(); i++) {
			String tutorName = (String) maps.get(i).get("tutorName");
			String tutorId = (String) maps.get(i).get("tutorId");
			String studentName = (String) maps.get(i).get("studentName");
			// Gson reads untyped JSON numbers as Double, so orderState must be numeric in the
			// reply, e.g. 5 arrives as 5.0 and becomes 5. The other fields are cast to String, so
			// each must be a JSON string or absent (null), or the cast throws.
			int orderState = ((Double) maps.get(i).get("orderState")).intValue();
			String orderName = (String) maps.get(i).get("orderName");
			String orderPrice = (String) maps.get(i).get("orderPrice");
			String orderDescription = (String) maps.get(i)
					.get("orderDescription");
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

			// The fixed "" and false values fill the constructor slots that are not read from the
			// reply.
			Order order = new Order(tutorName, tutorId, studentName, "", "",
					orderState, orderName, orderPrice, orderDescription,
					amount, classHour, actualPayment, buyTime, orderID,
					pictureAddress, isCanRefund, surplusTime, orderNumber,
					evaluate, sales, salesMoney, "", false);

			listOrder.add(order);
		}

		return listOrder;
	}

	/**
	 * 用列表显示数据
	 * @param jsonData
	 */
	private void render(String jsonData) {
		// Expects datas to be a JSON object holding a "list" array and "totalCount" as a string;
		// Integer.parseInt throws on a missing or non-numeric value.
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
		StringMap datas = (StringMap) resultModel.getDatas();

		mListItems = getOrders((ArrayList<StringMap>) datas.get("list"));
		pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));

		// A new adapter is made on each render. Its query callback resets start to 0 and replaces
		// the list with the first page through refreshListView.
		mAdapter = new OrderListAdapter(this, mListItems,
				R.layout.item_order, false, new OrderListAdapter.Callback() {
			@Override
			public void query() {
				pagerBean.setStart(0);

				Map paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(
						FilterCourseActivity.this,
						XUtil.setMethod("/order.action?action=list"), paramsMap,
						new XUtil.PostCallbackIA() {
							@Override
							public <T> void onSuccess(
									ResponseInfo<T> responseInfo) {
								Gson gson = new Gson();
								mListItems.clear();
								ResultModel resultModel = gson.fromJson(
										(String) responseInfo.result,
										ResultModel.class);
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
								baseUtil.makeText(FilterCourseActivity.this,
										Constant.NETWORK_ERROR);
								baseUtil.infoLog(msg);
							}
						});
			}
		});

		ListView actualListView = lvOrders.getRefreshableView();

		registerForContextMenu(actualListView);

		actualListView.setAdapter(mAdapter);

		// Pull-up to load more is enabled only while pages remain; on the last page only pull-down
		// refresh is allowed.
		if (!pagerBean.isLastPage()) {
			lvOrders.setMode(Mode.BOTH);
		} else {
			lvOrders.setMode(Mode.PULL_FROM_START);
		}

		/**
		 * list点击条目事件
		 */
		lvOrders.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					//返回选中的订单

					Intent intent = new Intent(FilterCourseActivity.this, CourseChoiceActivity.class);
					// position runs one ahead of mListItems on this pull-to-refresh list, so
					// position 1 returns the first order.
					intent.putExtra("order",(Serializable)mListItems.get(position-1));
					setResult(Activity.RESULT_OK, intent);
					finish();

			}
		});


		/**
		 * list更新刷新
		 */
		lvOrders.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			// 下拉刷新监听器
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the loading header with the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(
						FilterCourseActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down always restarts from the first page, so the old rows are replaced
				// rather than extended.
				pagerBean.setStart(0);
				Map paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(
						FilterCourseActivity.this,
						XUtil.setMethod("/order.action?action=list"), paramsMap,
						new XUtil.PostCallbackIA() {
							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								Gson gson = new Gson();
							mListItems.clear();
								ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
								StringMap datas = (StringMap) resultModel.getDatas();
								pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
								refreshListView(getOrders((ArrayList<StringMap>) datas.get("list")));
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// onRefreshComplete is needed on failure too, or the refresh
								// indicator keeps showing.
								lvOrders.onRefreshComplete();
								baseUtil.makeText(FilterCourseActivity.this,
										Constant.NETWORK_ERROR);
								baseUtil.infoLog(msg);
							}
						});
			}

			// 上拉加载监听器
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						FilterCourseActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Moves to the next page before requesting it, e.g. start 10 with rows 10 asks for
				// rows from 20 onward.
				pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());

				Map paramsMap = pagerBean.genRequestParams();

				xUtil.sendRequestByPost(
						FilterCourseActivity.this,
						XUtil.setMethod("/order.action?action=list"), paramsMap,
						new XUtil.PostCallbackIA() {
							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
								StringMap datas = (StringMap) resultModel.getDatas();

								pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));

								appendListView(getOrders((ArrayList<StringMap>) datas.get("list")));
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								lvOrders.onRefreshComplete();
								// Rolls the cursor back so the next pull-up asks for the same page
								// again, e.g. 20 goes back to 10.
								pagerBean.setStart(pagerBean.getStart()- pagerBean.getRows());
								baseUtil.makeText(FilterCourseActivity.this, Constant.NETWORK_ERROR);
								baseUtil.infoLog(msg);
							}
						});
			}
		});
	}

	/**
	 * 刷新列表
	 */
	private void refreshListView(List<Order> datas) {
		// Replaces the rows in place, ends the refresh, then sets the pull mode again from the
		// totalCount the caller has just stored.
		mListItems.clear();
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
	 * 添加列表
	 */
	private void appendListView(List<Order> datas) {
		// Adds a page after the existing rows, then applies the same pull mode rule as
		// refreshListView.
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
	 * 列表点击事件
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@OnItemClick(R.id.lvFilterItem)
	public void itemClick(AdapterView<?> parent, View view, int position,
						  long id) {
		// Returns the Order at the raw position under the "tutorPrice" extra with RESULT_OK and
		// closes the screen.
		Intent intent = new Intent(this, CourseChoiceActivity.class);
		intent.putExtra("tutorPrice", mListItems.get(position));
		setResult(Activity.RESULT_OK, intent);

		finish();
	}

	@Override
	public void operation() {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
