/*
 * Shows the teacher's withdrawal records as a paged list, fetched by POST from the cash endpoint,
 * with the current balance passed in by the launching intent. refreshListView resets the pager to
 * its first page and replaces the list, while appendListView moves ahead one page and appends to
 * it. Both parse a Gson ResultModel whose datas map holds totalCount and list, and getWithdraws
 * turns that list into Withdraw objects. Pull-to-refresh and load-more on the RefreshLayout drive
 * these two methods, and tapping a row opens a full-screen popup with that record's details. Empty
 * results and errors swap the list for NoDataView, whose retry button calls refreshListView.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.WithdrawalsDetailListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.base.RefreshLayout;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.Withdraw;
import com.galbebex.mobile.teacher.model.business.WithdrawPagerBean;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.NoDataView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 交易明细
 */
public class MyWalletTradeDetailActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	
	@ViewInject(R.id.lvTradeDetail)
	ListView lvTradeDetail;
	
	@ViewInject(R.id.tvCurrentBalance)
	private TextView tvCurrentBalance;
	/**
	 * Backing list shared with mAdapter: refresh clears and refills it, paging appends to it, and
	 * item clicks index it by position, so all three stay in step only while it is changed in
	 * place.
	 */
	private List<Withdraw> mListItems = new ArrayList<Withdraw>();
	private WithdrawalsDetailListAdapter mAdapter;
	/**
	 * Holds the start offset, rows per page and totalCount; genRequestParams turns it into request
	 * parameters, and isLastPage is checked before loading more.
	 */
	private WithdrawPagerBean pagerBean;
	@ViewInject(R.id.swipeLayout)
	private RefreshLayout swipeLayout;
	
	/** 查询 */
	private String pathString = "/cash.action?";
	
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;
	
	/**
	 * Values for the btnType argument of showNoDataView: NO_DATA hides the retry button, SYS_ERROR
	 * shows it.
	 */
	private final int NO_DATA = 0;
	private final int SYS_ERROR = 1;
	
	/**
	 * Replaced on every initPopupWindow call, so the item click handler always reads views from
	 * the popup it has just inflated.
	 */
	private PopupWindow mPopWin;
	private View mPopView;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wallet_trade_detail);
		// The @ViewInject fields are only filled once the layout has been set, so this must come
		// after setContentView.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		// Created before refreshListView runs further down, which reads and writes it.
		pagerBean = new WithdrawPagerBean();
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(MyWalletTradeDetailActivity.this, R.string.withdrawals_detail));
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
		mAdapter = new WithdrawalsDetailListAdapter(this, mListItems, R.layout.item_withdrawals_detail);
		lvTradeDetail.setAdapter(mAdapter);
		lvTradeDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mListItems directly, which matches the rows because the adapter
				// was built on this same list.
				Withdraw withdraw = mListItems.get(position);
				// The popup is inflated and already shown before its texts are filled, so update()
				// at the end re-lays it out with the new values.
				initPopupWindow();
				TextView money = (TextView) mPopView.findViewById(R.id.money);
				money.setText(withdraw.getMoney());
				TextView payMethod = (TextView) mPopView.findViewById(R.id.payMethod);
				// Shows the pay method with the account's last four characters, e.g. method "Card"
				// and account "6222000012345678" give "Card(5678)".
				payMethod.setText(withdraw.getPayMethod() + "(" + withdraw.getAccount().substring(withdraw.getAccount().length()-4, withdraw.getAccount().length()) + ")");
				TextView addTime = (TextView) mPopView.findViewById(R.id.addTime);
				addTime.setText(withdraw.getAddTime());
				TextView state = (TextView) mPopView.findViewById(R.id.state);
				RelativeLayout rlRemark = (RelativeLayout) mPopView.findViewById(R.id.rlRemark);
				// Only state 3 (failed) shows the remark row; any other value leaves the state
				// text as inflated.
				switch (withdraw.getState()) {
				case 0:// 申请提现
					rlRemark.setVisibility(View.GONE);
					state.setText("申请提现");
					break;
				case 1: // 提现中
					rlRemark.setVisibility(View.GONE);
					state.setText("提现中");
					break;
				case 2: // 提现成功
					rlRemark.setVisibility(View.GONE);
					state.setText("提现成功");
					break;
				case 3: // 提现失败
					rlRemark.setVisibility(View.VISIBLE);
					state.setText("提现失败");
					TextView remark = (TextView) mPopView.findViewById(R.id.remark);
					remark.setText(withdraw.getRemark());
					break;
				default:
					break;
				}
				mPopWin.update();
			}
		});
		// The balance comes from the launching intent as MyWalletActivity's two-decimal text; it is
		// not refreshed from the server here.
		String money = getIntent().getStringExtra("canToCashBalance");
		tvCurrentBalance.setText(money);
		refreshListView();
		
		/*swipeRefreshLayout*/
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// The refresh runs after a 1000 ms delay; the null check covers it firing after
            	// onDestroy has cleared pagerBean.
            	swipeLayout.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (pagerBean == null) {
							return;
						}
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
						// On the last page no request is sent; the loading indicator is just
						// turned off.
						if (pagerBean.isLastPage()) {  //最后一页
							swipeLayout.setLoading(false);
							return;
						}
						appendListView();
					}
				}, 0L);
			}
			@Override
			public void getFirstVisibleItem(int firstVisibleItem) {}
		});
	}
	
	/**
	* 刷新查询
	*/
	private void refreshListView() {
		// Restarting at offset 0 makes this always fetch the first page, e.g. start 20 becomes 0
		// whatever was loaded before.
		pagerBean.setStart(0);
		Map<String, Object> paramsMap = pagerBean.genRequestParams();
		paramsMap.put("viewName", this.getClass().getName());
		xUtil.sendRequestByPost(this, XUtil.setMethod(pathString), paramsMap,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						// The response code is compared as the string "200", not as a number.
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel
									.getDatas();
							// totalCount arrives as a string and is parsed, then stored on
							// pagerBean before the zero check so it is recorded even for an empty
							// result.
							int totalCount = Integer.parseInt((String) datas
									.get("totalCount"));
							List<Withdraw> list = getWithdraws((ArrayList<StringMap>) datas.get("list"));
							pagerBean.setTotalCount(totalCount);
							// With no records the no-data view is shown without a retry button and
							// the method returns early, so the refresh indicator is stopped here
							// instead of at the end and mListItems keeps its old contents.
							if (totalCount == 0) {
								swipeLayout.setRefreshing(false);
								showNoDataView(Constant.NO_TRADE, NO_DATA);
								return;
							}
							hideNoDataView();
							// Clearing and refilling the same list keeps the adapter's reference
							// valid instead of handing it a new list.
							mListItems.clear();
							mListItems.addAll(list);
							mAdapter.notifyDataSetChanged();
						} else {
							String message = resultModel.getContent();
							// A non-200 result shows the server's message with a retry button and
							// leaves the current list untouched.
							showNoDataView(message, SYS_ERROR);
						}
						swipeLayout.setRefreshing(false);
					}

					/**
					 * 网络错误
					 */
					@Override
					public void onFailure(HttpException error, String msg) {
						swipeLayout.setRefreshing(false);
						showNoDataView(Constant.NETWORK_ERROR, SYS_ERROR);
					}
				});
	}
	
	/**
     * 获取用户提现记录表
     * @param listMap
     * @return
     */
    private List<Withdraw> getWithdraws(ArrayList<StringMap> listMap) {
    	// Each map value is cast to String except state, which Gson parses as a Double for untyped
    	// JSON numbers; intValue truncates it, e.g. 3.0 becomes 3.
    	List<Withdraw> listWithdraw = new ArrayList<Withdraw>();
    	for (int i = 0; i < listMap.size(); i++) {
    		String account = (String) listMap.get(i).get("account"); 
    		String addTime = (String) listMap.get(i).get("addTime"); 
    		String updateTime = (String) listMap.get(i).get("updateTime"); 
    		String payTime = (String) listMap.get(i).get("payTime"); 
    		String serialNumber = (String) listMap.get(i).get("serialNumber"); 
    		int state = ((Double) listMap.get(i).get("state")).intValue();
    		String payMethod = (String) listMap.get(i).get("payMethod"); 
    		String money = (String) listMap.get(i).get("money");
    		String remark = (String) listMap.get(i).get("remark");
    		Withdraw withdraw= new Withdraw(addTime, updateTime, payTime, serialNumber, state, payMethod, account, money,remark);
    		listWithdraw.add(withdraw);
		}
    	return listWithdraw;
    }
    
    /**
     * 翻页
     */
    private void appendListView() {
        // Advances by one page, e.g. start 0 with rows 10 requests start 10.
        pagerBean.setStart(pagerBean.getStart()+pagerBean.getRows());
    	Map<String, Object> paramsMap = pagerBean.genRequestParams();
		paramsMap.put("viewName", this.getClass().getName());
		xUtil.sendRequestByPost(this, XUtil.setMethod(pathString), paramsMap,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel
									.getDatas();
							List<Withdraw> list = getWithdraws((ArrayList<StringMap>) datas.get("list"));
							// Appended without a totalCount check; the last-page guard lives in
							// onLoad.
							mListItems.addAll(list); // 添加到数据列表
							mAdapter.notifyDataSetChanged();   // 通知adapter更新
						} else {
							String message = resultModel.getContent();
							showNoDataView(message, SYS_ERROR);
						}
						swipeLayout.setLoading(false);
					}
					
					/**
					 * 网络错误
					 */
					@Override
					public void onFailure(HttpException error, String msg) {
						swipeLayout.setLoading(false);
						// On a network failure the offset is moved back one page, e.g. 10 back to
						// 0, so the next load-more asks for the same page again.
						pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
						showNoDataView(Constant.NETWORK_ERROR, SYS_ERROR);
					}
				});
		
    }
	
	@Override
	public void operation() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dismisses any loading dialog and drops references; the delayed runnables guard against
		// the nulled pagerBean.
		xUtil.dimissLoadingDialog();
		header = null;
		lvTradeDetail = null;
		tvCurrentBalance = null;
		mListItems = null;
		mAdapter = null;
		pagerBean = null;
		nodataView = null;
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 显示无数据界面
	 */
	private void showNoDataView(String msg, int btnType) {
		nodataView.setHint(msg);
		if (btnType == NO_DATA) {
			nodataView.invisbleButton();
		} else {
			nodataView.visbleButton();
			// Retry always calls refreshListView, so a failed page load also restarts from the
			// first page.
			nodataView.setBtnText("再试一次");
			nodataView.setCallbackListener(new NoDataView.CallbackListener() {

				@Override
				public void onSearch() {
					refreshListView();
				}
			});
		}
		// The list view is handed to NoDataView, and hideNoDataView passes the same view to hide
		// it again.
		nodataView.show(lvTradeDetail);
	}
	
	/**
	 * 隐藏无数据界面
	 */
	private void hideNoDataView() {
		nodataView.hide(lvTradeDetail);
	}
	
	
	/**
	 * 提现详情
	 */
	private void initPopupWindow() {
		// A new full-screen, focusable popup is built on each call and dropped below the header;
		// setting a background drawable lets a PopupWindow be dismissed by outside touches and the
		// back key, and ivOver dismisses it explicitly.
		mPopView = LayoutInflater.from(this).inflate(R.layout.fragment_my_wallet_withdrawals, null);
		mPopWin = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(header);
		ImageView ivOver = (ImageView) mPopView.findViewById(R.id.ivOver);
		ivOver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopWin.dismiss();
			}
		});
	}
}
