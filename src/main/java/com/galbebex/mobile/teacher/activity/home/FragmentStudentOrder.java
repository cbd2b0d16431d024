/*
 * Loads one student's orders from the order list endpoint, one page at a time, into a
 * pull-to-refresh list, and opens an order's detail screen when a row is tapped. operation() sends
 * the first-page request once the view is injected and the fragment is visible. On success it
 * calls render(), which builds the adapter and wires the click and refresh listeners. Pull-down
 * and the adapter's query callback reload from offset 0 through refreshListView(), while pull-up
 * advances the offset and appends through appendListView(). pagerBean and mListItems are the
 * shared state: each request reads its paging parameters from pagerBean, and each successful
 * response stores its total count there.
 */
package com.galbebex.mobile.teacher.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.activity.order.OrderDetailActivity;
import com.galbebex.mobile.teacher.adapter.OrderListAdapter;
import com.galbebex.mobile.teacher.base.BaseFragment;
import com.galbebex.mobile.teacher.substance.Order;
import com.galbebex.mobile.teacher.substance.OrderPagerBean;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.FilterBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lint is suppressed because of the constructor that takes an argument; the sid is also copied
 * into the arguments bundle, so a fragment rebuilt by the system through the no-argument
 * constructor still finds it in onCreateViewImpl.
 */
@SuppressLint("ValidFragment")
public class FragmentStudentOrder extends BaseFragment {
	/**
	 * 控件ID
	 */
	@ViewInject(R.id.lvOrders)
	PullToRefreshListView lvOrders;
	@ViewInject(R.id.filterBarView)
	private FilterBarView filterBarView; // 筛选栏视图对象
	/**
	 * 列表当前滚动动作
	 */
	private enum Motion {
		UP, DOWN
	}

	private View view = null;
	/**
	 * Created in render(); the refresh and append paths call notifyDataSetChanged on it, so they
	 * can only work after a first successful load.
	 */
	private OrderListAdapter mAdapter;
	/**
	 * Paging state, replaced on every operation() call; start is the row offset sent with each
	 * request, and totalCount comes from the latest response, which isLastPage() uses to choose
	 * the pull mode.
	 */
	private OrderPagerBean pagerBean;
	/**
	 * Orders currently shown; filled in render(), then changed in place by refreshListView and
	 * appendListView, and read by index in the click handler.
	 */
	private List<Order> mListItems;
	private String sid;
	/**
	 * Set once the views are injected; operation() does nothing until it is true, so no request
	 * touches lvOrders before it exists.
	 */
	private boolean isPrepared;
	/**
	 * Eight icons decoded in init(): indices 0 to 3 are the plain icons and 4 to 7 their selected
	 * variants, in the same order; onDestroy() releases all of them.
	 */
	private Bitmap[] btm = new Bitmap[8];
	public FragmentStudentOrder() {
	}

	/**
	 * Stores sid in the field and also in the arguments bundle; the field alone would be lost when
	 * the system recreates the fragment.
	 */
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
		// Reads sid back from the arguments, so the fragment must have been given them, as the sid
		// constructor does; with no arguments getArguments() returns null and this line throws.
		sid = getArguments().getString("sid");
		isPrepared = true;
		// Starts the first load right away if the fragment is already visible.
		operation();
		return view;
	}
	/**
	 * 初始化
	 * 
	 */
	@Override
	public void init() {
		
		btm[0] = BitmapFactory.decodeResource(getResources(), R.drawable.order_ic_all);
		btm[1] = BitmapFactory.decodeResource(getResources(), R.drawable.order_ic_pay);
		btm[2] = BitmapFactory.decodeResource(getResources(), R.drawable.order_ic_doing);
		btm[3] = BitmapFactory.decodeResource(getResources(), R.drawable.order_ic_finish);
		btm[4] = BitmapFactory.decodeResource(getResources(), R.drawable.order_ic_all_sel);
		btm[5] = BitmapFactory.decodeResource(getResources(), R.drawable.order_ic_pay_sel);
		btm[6] = BitmapFactory.decodeResource(getResources(), R.drawable.order_ic_doing_sel);
		btm[7] = BitmapFactory.decodeResource(getResources(), R.drawable.order_ic_finish_sel);

	}

	/**
	 * 获取订单列表
	 * 
	 * @param maps
	 * @return
	 */
	private List<Order> getOrders(ArrayList<StringMap> maps) {
		// Maps each raw record to an Order, keeping the response order; an empty list yields an
		// empty result.
		List<Order> listOrder = new ArrayList<Order>();
		for (int i = 0; i < maps.size(); i++) {
			String tutorName = (String) maps.get(i).get("tutorName");
			String tutorId = (String) maps.get(i).get("tutorId");
			String studentName = (String) maps.get(i).get("studentName");
			// Gson parses untyped JSON numbers as Double, so orderState is unboxed from Double,
			// e.g. 3.0 becomes 3; a missing orderState throws NullPointerException, and a field
			// here that is not a JSON string throws ClassCastException.
			int orderState = ((Double) maps.get(i).get("orderState")).intValue();
			String orderName = (String) maps.get(i).get("orderName");
			String orderPrice = (String) maps.get(i).get("orderPrice");
			String orderDescription = (String) maps.get(i).get("orderDescription");
			String amount = (String) maps.get(i).get("amount");
			String classHour = (String) maps.get(i).get("classHour");
			String actualPayment =(String) maps.get(i).get("actualPayment");
			String buyTime = (String) maps.get(i).get("buyTime");
			String orderID = (String) maps.get(i).get("orderID");
			String pictureAddress = (String) maps.get(i).get("pictureAddress");
			String isCanRefund = (String) maps.get(i).get("isCanRefund");
			String surplusTime = (String) maps.get(i).get("surplusTime");
			String orderNumber = (String) maps.get(i).get("orderNumber");
			String evaluate = (String) maps.get(i).get("evaluate");
			String sales = (String) maps.get(i).get("sales");
			String salesMoney = (String) maps.get(i).get("salesMoney");
			Order order = new Order(tutorName, tutorId, studentName, orderState,
					orderName, orderPrice, orderDescription, amount, classHour,actualPayment,
					buyTime, orderID, pictureAddress, isCanRefund,surplusTime,orderNumber,evaluate,sales,salesMoney);
			listOrder.add(order);
		}
		return listOrder;
	}

	/**
	 * 渲染界面
	 */
	@SuppressWarnings("unchecked")
	private void render(StringMap datas) {
		// The list and totalCount must both be present; totalCount arrives as a string and must
		// parse as an integer, or render() throws before the adapter exists.
		mListItems = getOrders((ArrayList<StringMap>) datas.get("list"));
		pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
		// The adapter's query callback reloads the first page with the current pagerBean and
		// replaces the rows through refreshListView, as a pull-down does, but it leaves the
		// last-updated label unchanged.
		mAdapter = new OrderListAdapter(getActivity(), mListItems,
				R.layout.item_order,true, new OrderListAdapter.Callback() {

					@Override
					public void query() {
						pagerBean.setStart(0);
						Map<String, String> paramsMap = pagerBean.genRequestParams();
						xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/order.action?action=list"), paramsMap,
								new XUtil.PostCallbackIA() {

									@Override
									public <T> void onSuccess(ResponseInfo<T> responseInfo) {
										String strResult = (String) responseInfo.result;
										Gson gson = new Gson();
										ResultModel resultModel = gson.fromJson(
												strResult, ResultModel.class);
										if (resultModel.getCode().equals("200")) {
											@SuppressWarnings("unchecked")
											StringMap datas = (StringMap) resultModel.getDatas();
											pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
											refreshListView(getOrders((ArrayList<StringMap>) datas.get("list")));
										} else {
											baseUtil.makeText(getActivity(),
													resultModel.getContent());
										}
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										baseUtil.makeText(getActivity(),Constant.NETWORK_ERROR);
										baseUtil.infoLog(msg);
									}

								});
					}
		});
		ListView actualListView = lvOrders.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mAdapter);
		// 根据是否还有下一页设置刷新模式
		if (!pagerBean.isLastPage())
			lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
		else
			lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 设置列表项点击事件，进入详情
		lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						OrderDetailActivity.class);
				// The pull-to-refresh header takes position 0 in the inner ListView, so position 1
				// is mListItems index 0; the order is passed to the detail screen as a
				// Serializable extra.
				intent.putExtra("order", (Serializable) mListItems.get(position - 1));
				startActivity(intent);
			}
		});
		lvOrders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 刷新日期
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down always restarts from offset 0, so the fresh page replaces any pages
				// appended earlier.
				pagerBean.setStart(0);
				Map<String, String> paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/order.action?action=list"), paramsMap,
					new XUtil.PostCallbackIA() {
	
						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String strResult = (String) responseInfo.result;
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
							if (resultModel.getCode().equals("200")) {
								mListItems.clear();
								@SuppressWarnings("unchecked")
								StringMap datas = (StringMap) resultModel.getDatas();
								pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
								refreshListView(getOrders((ArrayList<StringMap>) datas.get("list")));
							} else {
								// Stops the spinner on a non-200 code, because refreshListView,
								// which normally stops it, is not reached.
								lvOrders.onRefreshComplete();
								baseUtil.makeText(getActivity(),
										resultModel.getContent());
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							lvOrders.onRefreshComplete();
							baseUtil.makeText(getActivity(),Constant.NETWORK_ERROR);
							baseUtil.infoLog(msg);
						}
					});
			}
	
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 刷新日期
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Advances by one page: with start 0 and rows 10, the next request asks for offset
				// 10.
				pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
				Map<String, String> paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/order.action?action=list"), paramsMap,
					new XUtil.PostCallbackIA() {
	
						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String strResult = (String) responseInfo.result;
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
							if (resultModel.getCode().equals("200")) {
								@SuppressWarnings("unchecked")
								StringMap datas = (StringMap) resultModel.getDatas();
								pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
								appendListView(getOrders((ArrayList<StringMap>) datas.get("list")));
							} else {
								lvOrders.onRefreshComplete();
								// Rolls the offset back so the next pull-up retries the same page
								// instead of skipping it, e.g. from 10 back to 0.
								pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
								baseUtil.makeText(getActivity(),
										resultModel.getContent());
							}
						}
	
						@Override
						public void onFailure(HttpException error, String msg) {
							lvOrders.onRefreshComplete();
							// Same rollback on a network failure, so the page that failed is
							// requested again.
							pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
							baseUtil.makeText(getActivity(),Constant.NETWORK_ERROR);
							baseUtil.infoLog(msg);
						}
					});
			}
		});
	};

	@Override
	public void operation() {
		// Runs only after the view is injected and while the fragment is visible; each call starts
		// paging over with a new pagerBean.
		if (isPrepared && isVisible) {
			pagerBean = new OrderPagerBean();
			Gson gson = new Gson();
			// Ends any refresh indicator still showing before the new first-page load.
			lvOrders.onRefreshComplete();
			pagerBean.reset();
			// 添加筛选参数
			pagerBean.setSid(sid);
			Map<String, String> paramsMap = pagerBean.genRequestParams();
			xUtil.sendRequestByPost(getActivity(),XUtil.setMethod("/order.action?action=list"), paramsMap,
					new XUtil.PostCallbackIA() {
	
						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String strResult = (String) responseInfo.result;
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(strResult,ResultModel.class);
							if (resultModel.getCode().equals("200")) {
								@SuppressWarnings("unchecked")
								StringMap datas = (StringMap) resultModel.getDatas();
								// render() builds the adapter and listeners from this first page.
								render(datas);
							} else {
								baseUtil.makeText(getActivity(),resultModel.getContent());
							}
						}
	
						@Override
						public void onFailure(HttpException error, String msg) {
							pagerBean.setStart(pagerBean.getStart()- pagerBean.getRows());
							baseUtil.makeText(getActivity(),Constant.NETWORK_ERROR);
							baseUtil.infoLog(msg);
						}
					});
		}
	}

	/**
	 * 刷新列表数据
	 * 
	 * @param datas
	 */
	private void refreshListView(List<Order> datas) {
		// Clears and refills the existing list instead of assigning a new one, because the click
		// handler reads rows from this same mListItems.
		mListItems.clear();
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		lvOrders.onRefreshComplete();// 停止刷新
		// Pull-up stays enabled only while more pages remain, judged from the totalCount just
		// stored.
		if (!pagerBean.isLastPage())
			lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
		else
			lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	/**
	 * 追加列表数据
	 * 
	 * @param datas
	 */
	private void appendListView(List<Order> datas) {
		// Adds the new rows after those already loaded, so earlier rows keep their positions for
		// the click handler.
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		lvOrders.onRefreshComplete();// 停止刷新
		if (!pagerBean.isLastPage())
			lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
		else
			lvOrders.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void onDestroy() {
		// Dismisses any loading dialog first so it does not outlive the fragment.
		xUtil.dimissLoadingDialog();
		// 回收图片
		for (int i = 0; i < btm.length; i++) {
			baseUtil.recycleBitmap(btm[i]);
		}
		super.onDestroy();
	}
}
