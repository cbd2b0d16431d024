/*
 * Shows the teacher's orders one page at a time in a pull-to-refresh list, filtered by a status
 * group chosen from the intent's type extra. onCreateImpl maps the type to a title and a status
 * list on the pager bean, then refreshView posts the first request; a 200 reply goes through
 * render, which turns Gson's untyped maps into Order objects, builds the adapter and wires item
 * clicks and both pull directions. Every later load (pull down, pull up, adapter query, retry
 * button) reuses the same pager bean, whose start and totalCount decide which page is asked for
 * and whether pulling up is allowed. Non-200 codes and network failures replace the list with a
 * NoDataView that has a retry button.
 */
package com.galbebex.mobile.teacher.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.OrderListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.Order;
import com.galbebex.mobile.teacher.substance.OrderPagerBean;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.FilterBarView;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.view.NoDataView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @功能描述 ： 全部订单 已完成 进行中 待付款订单的历史纪录
 * @file_name： OrderListActivity.java
 */
public class OrderListActivity extends BaseActivity{
	
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.filterBarView)
	private FilterBarView filterBarView;
	
	@ViewInject(R.id.lvOrders)
	PullToRefreshListView lvOrders;

	private OrderListAdapter mAdapter;
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;
	
	private String title;
	private boolean isPrepared;
	
	private View view = null;
	
	/**
	 * 数据列表
	 */
	private List<Order> mListItems;
	
	/**
	 * Holds the status filter, the paging start and rows, and the last totalCount; every list
	 * request builds its parameters from it, so its state at send time decides which page comes
	 * back.
	 */
	private OrderPagerBean pagerBean;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_list);
		ViewUtils.inject(this);
		isPrepared = true;
		pagerBean = new OrderPagerBean();
		Intent intent=getIntent();
		// Appending an empty string accepts the extra whether it was stored as a number or as
		// text; with no type extra the text becomes "null" and parseInt throws.
		switch (Integer.parseInt(intent.getExtras().get("type")+"")) {
		case 0:
			title = "全部订单";
			pagerBean.setStatus("[0,1,2,3,4,5]");
			break;
		case 1:
			pagerBean.setStatus("[0]");
			title = "待付款订单";
			break;
		case 2:
			pagerBean.setStatus("[1,5]");
			title = "进行中订单";
			break;
		case 3:
			pagerBean.setStatus("[2,3,4]");
			title = "已完成订单";
			break;
		// Any other type leaves the title null and the status as a new OrderPagerBean has it.
		default:
			break;
		} 
		operation();
		// First load of the list; render runs only when this reply has code 200.
		refreshView();

	}
	
	private void refreshView() {
		Map<String, String> paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(this, XUtil.setMethod("/order.action?action=list"), paramsMap,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String strResult = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
						// The code is compared as a string; any other code shows the server's
						// content text as the empty-view hint.
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							render(datas);
						} else {
							showNoDataView(resultModel.getContent());
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						showNoDataView(Constant.NETWORK_ERROR);
					}
				});
	}
	
	@Override
	public void init() {
		
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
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
	@Override
	public void operation() {
	}
	
	private enum Motion {
		UP, DOWN
	}

	/*
	 * 通过StringMap集合生成订单集合
	 */
	private List<Order> getOrders(ArrayList<StringMap<?>> list) {
		List<Order> listOrder = new ArrayList<Order>();
		for (int i = 0; i < list.size(); i++) {
			String tutorName = (String) list.get(i).get("tutorName");
			String tutorId = (String) list.get(i).get("tutorId");
			String studentName = (String) list.get(i).get("studentName");
			// Gson decodes JSON numbers inside an untyped map as Double, so orderState goes
			// through Double to int, for example 2.0 becomes 2; every other field is cast straight
			// to String.
			int orderState = ((Double)(list.get(i).get("orderState"))).intValue();
			String orderName = (String) list.get(i).get("orderName");
			String orderPrice = (String) list.get(i).get("orderPrice");
			String orderDescription = (String) list.get(i).get(
					"orderDescription");
			String amount = (String) list.get(i).get("amount");
			String classHour = (String) list.get(i).get("classHour");
			String actualPayment = (String) list.get(i).get("actualPayment");
			String buyTime = (String) list.get(i).get("buyTime");
			String orderID = (String) list.get(i).get("orderID");
			String pictureAddress = (String) list.get(i).get("pictureAddress");
			String isCanRefund = (String) list.get(i).get("isCanRefund");
			String surplusTime = (String) list.get(i).get("surplusTime");
			String orderNumber = (String) list.get(i).get("orderNumber");
			String evaluate = (String) list.get(i).get("evaluate");
			String sales = (String) list.get(i).get("sales");
			String salesMoney = (String) list.get(i).get("salesMoney");
			Order order = new Order(tutorName, tutorId, studentName, orderState,
					orderName, orderPrice, orderDescription, amount, classHour,
					actualPayment, buyTime, orderID, pictureAddress,
					isCanRefund, surplusTime, orderNumber, evaluate,
					sales, salesMoney);
			listOrder.add(order);
		}
		return listOrder;
	}

	/**
	 * 填充内容
	 */
	@SuppressWarnings("unchecked")
	private void render(StringMap datas) {
		// The list and the count come from the same datas map; totalCount arrives as text and is
		// parsed here so that isLastPage can choose the pull mode below.
		mListItems = getOrders((ArrayList)datas.get("list"));
		pagerBean.setTotalCount(Integer.parseInt((String) (datas
				.get("totalCount"))));
		// The adapter's query callback reloads from the first page and replaces the rows in place
		// instead of building a new adapter.
		mAdapter = new OrderListAdapter(OrderListActivity.this,
				mListItems, R.layout.item_order, true, new OrderListAdapter.Callback() {
					@Override
					public void query() {
						// Setting start to 0 fetches the first page whatever page was loaded last.
						pagerBean.setStart(0);
						Map<String, String> paramsMap = pagerBean.genRequestParams();
						xUtil.sendRequestByPost(OrderListActivity.this,XUtil.setMethod("/order.action?action=list"), paramsMap, new XUtil.PostCallbackIA() {
							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								String strResult = (String) responseInfo.result;
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
								if (resultModel.getCode().equals("200")) {
									StringMap datas = (StringMap) resultModel.getDatas();
									pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
									refreshListView(getOrders((ArrayList)datas.get("list")));
								} else {
									showNoDataView(resultModel.getContent());
								}
							}
							@Override
							public void onFailure(HttpException error, String msg) {
								showNoDataView(Constant.NETWORK_ERROR);
							}
						});
					}
		});
			
		ListView actualListView = lvOrders.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mAdapter);
		
		// With more pages left both pull directions are enabled; on the last page only pull-down
		// remains, so pulling up cannot ask for a page past the end.
		if (!pagerBean.isLastPage()) {
			lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		
		
		lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头部占一个位置
				Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
				// A tap on the first order arrives as position 1 and opens mListItems index 0.
				intent.putExtra("order", (Serializable) mListItems.get(position-1));
				startActivity(intent);
			}
		});
		
		lvOrders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Abbreviated current date and time, shown as the last-updated text in the pull
				// header.
				String label = DateUtils.formatDateTime(
						OrderListActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down always restarts at the first page and replaces the whole list.
				pagerBean.setStart(0);
				Map<String, String> paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(OrderListActivity.this,XUtil.setMethod("/order.action?action=list"), paramsMap, new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						// Called in both success and failure so the refreshing header closes
						// whatever the reply.
						lvOrders.onRefreshComplete();
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							mListItems.clear();
							StringMap datas = (StringMap) resultModel.getDatas();
							pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
							refreshListView(getOrders((ArrayList) datas.get("list")));
						} else {
							showNoDataView(resultModel.getContent());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						lvOrders.onRefreshComplete();
						showNoDataView(Constant.NETWORK_ERROR);
					}
					
				});
		    }
			

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						OrderListActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Advances one page before sending: with start 0 and rows 10 the request asks from
				// 10.
				pagerBean.setStart(pagerBean.getStart()+pagerBean.getRows());
				Map<String, String> paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(OrderListActivity.this,XUtil.setMethod("/order.action?action=list"), paramsMap, new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						lvOrders.onRefreshComplete();
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
							// The new page is appended rather than replacing the list, and
							// totalCount is refreshed from each reply.
							appendListView(getOrders((ArrayList) datas.get("list")));
						} else {
							showNoDataView(resultModel.getContent());
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						lvOrders.onRefreshComplete();
						// Undoes the advance made before sending, so with rows 10 start goes from
						// 10 back to 0 and the next pull asks for the same page again.
						pagerBean.setStart(pagerBean.getStart()-pagerBean.getRows());
						showNoDataView(Constant.NETWORK_ERROR);
					}
				});
			}
				
		});
		// Only this first page's size is checked; an empty reply shows the no-orders hint over the
		// list.
		if (mListItems.size() == 0) {
			showNoDataView(Constant.NO_ORDER);
		} else {
			hideNoDataView();
		}
	}
	
	/**
	 * Used by pull-down and the adapter query; it replaces the rows, reapplies the pull mode from
	 * the new totalCount and shows or hides the empty view.
	 */
	private void refreshListView(List<Order> datas) {
		mListItems.clear();
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		if (!pagerBean.isLastPage()) {
			lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		if (datas.size() == 0) {
			showNoDataView(Constant.NO_ORDER);
		} else {
			hideNoDataView();
		}
	}

	/**
	 * Adds one more page and reapplies the pull mode; unlike refreshListView it does not touch the
	 * empty view.
	 */
	private void appendListView(List<Order> datas) {
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		if (!pagerBean.isLastPage()) {
			lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	private void showNoDataView(String msg) {
		nodataView.setHint(msg);
		nodataView.setBtnText("再试一次");
		// The retry listener is replaced on each call; it resends with the pager's current
		// parameters and, on code 200, runs render again, which builds a new adapter and sets the
		// list listeners anew.
		nodataView.setCallbackListener(new NoDataView.CallbackListener() {
			@Override
			public void onSearch() {
				Map<String, String> paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(OrderListActivity.this, XUtil.setMethod("/order.action?action=list"), paramsMap,
						new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String strResult = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							render(datas);
						} else {
							showNoDataView(resultModel.getContent());
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						showNoDataView(Constant.NETWORK_ERROR);
					}
				});
			}
		});
		// Shows the hint view in place of lvOrders; hideNoDataView swaps them back.
		nodataView.show(lvOrders);
	}
	
	private void hideNoDataView() {
		nodataView.hide(lvOrders);
	}
		
	
}
