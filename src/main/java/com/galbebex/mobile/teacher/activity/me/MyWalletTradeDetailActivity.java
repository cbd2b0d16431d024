/*
 * Shows the teacher's wallet balance and a paged list of income and payment records from the
 * account log endpoint. init shows the balance from the launching Intent and starts the first load
 * through queryList and render. It also wires pull-down to reload the first page through
 * refreshListView, and pull-up to fetch the next page through appendListView. pagerBean holds the
 * offset and total count shared by every request, and after each load it decides whether pull-up
 * stays enabled. Failures and empty results show NoDataView over the list, and its retry button
 * runs queryList again.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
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
import com.galbebex.mobile.teacher.adapter.TradeDetailListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.PagerBean;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.view.NoDataView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的钱包
 * 
 * @ClassName: MyWalletTradeDetailActivity
 * @Description: 收入支出
 * 
 */
public class MyWalletTradeDetailActivity extends BaseActivity {
	

	// 通用头部
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	/**
	 * Pull-to-refresh wrapper; its inner ListView, from getRefreshableView, holds the adapter.
	 */
	@ViewInject(R.id.lvTradeDetail)
	private PullToRefreshListView lvTradeDetail;
	
	@ViewInject(R.id.tvCurrentBalance)
	private TextView tvCurrentBalance;
	
	// list数据
	private List<StringMap> mListItems;
	/**
	 * The adapter and mListItems go together: refreshListView and appendListView change the list
	 * in place and notify mAdapter, while render replaces both.
	 */
	private TradeDetailListAdapter mAdapter;
	/**
	 * Paging state created in init; its start offset and row count are sent with every request
	 * through genRequestParams.
	 */
	private PagerBean pagerBean;
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;


	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		// 设置布局文件
		setContentView(R.layout.activity_wallet_trade_detail);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		// 分页
		pagerBean = new PagerBean();
		
		// 通用头部回调
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback(){
					/**
					 * 设置通用头部标题
					 */
					@Override
					public void setTitle(TextView tvTitle) {
						tvTitle.setText(ResourceUtil.getStringByID(MyWalletTradeDetailActivity.this,
								R.string.income_payment_detail));
					}
					
					/**
					 * 通用头部返回
					 */
					@Override
					public void goBack(LinearLayout btnBack) {
						btnBack.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 返回
								finish();
							}
						});
					}
		});
		
		// A missing extra gives 0, which String.valueOf shows as 0.0.
		Double money =  getIntent().getDoubleExtra("canToCashBalance", 0);
		tvCurrentBalance.setText(String.valueOf(money));
		// 请求信息
		queryList();
		
		// 设置刷新监听
		lvTradeDetail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				String label = DateUtils.formatDateTime(
						MyWalletTradeDetailActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 显示上次刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 从第一页重新加载
				pagerBean.setStart(0);
				// Built after setStart so the request carries the reset offset.
				Map<String, Object> paramsMap = pagerBean
						.genRequestParams();
				xUtil.sendRequestByPost(MyWalletTradeDetailActivity.this, XUtil.setMethod("/account.action?action=log"),
						paramsMap, new XUtil.PostCallbackIA() {
							@Override
							public <T> void onSuccess(
									ResponseInfo<T> responseInfo) {
								// Stops the refresh spinner before parsing, so it ends even when
								// the server reports an error.
								lvTradeDetail.onRefreshComplete();
								String jsonData = (String) responseInfo.result;
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson(
										jsonData, ResultModel.class);
								if (resultModel.getCode().equals("200")) {
									// 请求成功
									@SuppressWarnings("unchecked")
									StringMap data = ((StringMap) resultModel
											.getDatas());
									// totalCount arrives as a string and is parsed here; a
									// non-numeric value throws NumberFormatException.
									int totalCount = Integer.parseInt((String) data
											.get("totalCount"));
									List<StringMap> list = (List<StringMap>) data
											.get("list");
									// Stored before refreshListView, which reads isLastPage to
									// choose the pull mode.
									pagerBean.setTotalCount(totalCount);
									if(totalCount == 0){
										showNoDataView(Constant.NO_TRADE_DETAIL);
									}else{
										hideNoDataView();
										// refreshListView creates mListItems if the first load
										// never succeeded.
										refreshListView(list);
									}
									
								} else {
									// 失败
									showNoDataView(resultModel.getContent());
								}
							}

							@Override
							public void onFailure(
									HttpException error, String msg) {
								lvTradeDetail.onRefreshComplete();
								showNoDataView(Constant.NETWORK_ERROR);
							}
						});
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				String label = DateUtils.formatDateTime(
						MyWalletTradeDetailActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 显示上次刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Advances one page before the request, e.g. start 0 with 10 rows becomes start
				// 10; onFailure subtracts the rows again so the next pull-up asks for the same
				// page.
				pagerBean.setStart(pagerBean.getStart()
						+ pagerBean.getRows());
				Map<String, Object> paramsMap = pagerBean
						.genRequestParams();
				xUtil.sendRequestByPost(MyWalletTradeDetailActivity.this, XUtil.setMethod("/account.action?action=log"),
						paramsMap, new XUtil.PostCallbackIA() {
							@Override
							public <T> void onSuccess(
									ResponseInfo<T> responseInfo) {
								lvTradeDetail.onRefreshComplete();
								String jsonData = (String) responseInfo.result;
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson(
										jsonData, ResultModel.class);
								if (resultModel.getCode().equals("200")) {
									// 请求成功
									@SuppressWarnings("unchecked")
									StringMap data = ((StringMap) resultModel
											.getDatas());
									int totalCount = Integer.parseInt((String) data
											.get("totalCount"));
									List<StringMap> list = (List<StringMap>) data
											.get("list");
									pagerBean.setTotalCount(totalCount);
									// Adds to the current list; totalCount is stored first so the
									// pull mode chosen there reflects the new total.
									appendListView(list);
								} else {
									// 失败
									showNoDataView(resultModel.getContent());
								}
							}

							@Override
							public void onFailure(
									HttpException error, String msg) {
								lvTradeDetail.onRefreshComplete();
								// Rolls back the offset that was advanced before the request.
								pagerBean.setStart(pagerBean.getStart()
										- pagerBean.getRows());
								showNoDataView(Constant.NETWORK_ERROR);
							}
						});
			}
		});
	}
	
	
	/**
	* @Title: queryList
	* @Description: Wallet 查询交易详情
	*/
	private void queryList(){
		// Resets paging before the first request and before every retry from NoDataView, so
		// loading starts over from the first page.
		pagerBean.reset();
		Map<String, Object> paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(MyWalletTradeDetailActivity.this, XUtil.setMethod("/account.action?action=log"), paramsMap,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						render(jsonData);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showNoDataView(Constant.NETWORK_ERROR);
					}
				});
	}

	/**
	* @Title: render
	* @Description: 渲染
	* @param jsonData
	*/
	private void render(String jsonData){
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
		if (resultModel.getCode().equals("200")) {
			// 请求成功
			@SuppressWarnings("unchecked")
			StringMap data = ((StringMap) resultModel.getDatas());
			// Replaces mListItems with the list Gson built, so the earlier list object is dropped
			// rather than cleared.
			mListItems = (List<StringMap>) data.get("list");
			// 分页
			pagerBean.setTotalCount(Integer.parseInt((String) data.get("totalCount")));
			ListView actualListView = lvTradeDetail.getRefreshableView();
			// Registers the inner ListView for long-press context menus.
			registerForContextMenu(actualListView);
			// On a retry mListItems is replaced, so a new adapter is set to show the new list.
			if (mAdapter == null) {
				mAdapter = new TradeDetailListAdapter(this,
						mListItems, R.layout.item_trade_detail);
				actualListView.setAdapter(mAdapter);
			} else {
				mAdapter = new TradeDetailListAdapter(this,
						mListItems, R.layout.item_trade_detail);
				actualListView.setAdapter(mAdapter);
			}
			// BOTH allows pull-up for the next page while pagerBean reports more pages; on the
			// last page only pull-down remains.
			if (!pagerBean.isLastPage())
				lvTradeDetail.setMode(PullToRefreshBase.Mode.BOTH);
			else
				lvTradeDetail.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			
			// An empty list shows the no-data message even though the code was 200.
			if(mListItems.size() == 0){
				showNoDataView(Constant.NO_TRADE_DETAIL);
			}else{
				hideNoDataView();
			}

		} else {
			// 失败
			showNoDataView(resultModel.getContent());
		}
	}
	
	
	/**
	 * 下拉刷新
	 * @param datas
	 */
	private void refreshListView(List<StringMap> datas) {
		if (mListItems == null)
			mListItems = new ArrayList<StringMap>();
		// Clears and refills the same list object, so an adapter already backed by it sees the
		// change on notifyDataSetChanged.
		mListItems.clear();
		mListItems.addAll(datas);
		if (mAdapter == null) {
			mAdapter = new TradeDetailListAdapter(
					this, mListItems, R.layout.item_trade_detail);
			lvTradeDetail.getRefreshableView().setAdapter(mAdapter);
		} else
			mAdapter.notifyDataSetChanged();
		lvTradeDetail.onRefreshComplete();
		if (!pagerBean.isLastPage())
			lvTradeDetail.setMode(PullToRefreshBase.Mode.BOTH);
		else
			lvTradeDetail.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	/**
	 * 上拉加载
	 * @param datas
	 */
	private void appendListView(List<StringMap> datas) {
		// Needs mListItems and mAdapter to be non-null, which they are only after render or
		// refreshListView has run.
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		lvTradeDetail.onRefreshComplete();
		if (!pagerBean.isLastPage())
			lvTradeDetail.setMode(PullToRefreshBase.Mode.BOTH);
		else
			lvTradeDetail.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}


	@Override
	public void operation() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Activity销毁时调用
	@Override
	protected void onDestroy() {
		// Closes any loading dialog still shown by XUtil before the fields are released.
		xUtil.dimissLoadingDialog();
		// 释放控件资源
		header = null;
		lvTradeDetail = null;
		tvCurrentBalance = null;
		mListItems = null;
		mAdapter = null;
		pagerBean = null;
		nodataView = null;
		
		System.gc(); // 请求垃圾回收
		super.onDestroy();
	}
	
	/**
	 * Finishes the page when the view with id btnBack is clicked, the same action as the header's
	 * back callback.
	 */
	@OnClick (R.id.btnBack)
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}


	
	/**
	 * 没有数据的提示页面
	 */
	private void showNoDataView(String msg) {
		// Hint and button text are set again on each call, and the retry callback reloads from the
		// first page through queryList.
		nodataView.setHint(msg);
		nodataView.setBtnText("再试一次");
		nodataView.setCallbackListener(new NoDataView.CallbackListener() {
			@Override
			public void onSearch() {
				queryList();
			}
		});
		// Used for network failures, non-200 codes and empty results alike; hideNoDataView
		// reverses it with the same list view.
		nodataView.show(lvTradeDetail);
	}

	/**
	 * 隐藏没有数据的提示页面
	 */
	private void hideNoDataView() {
		nodataView.hide(lvTradeDetail);
	}

}
