/*
 * Lists the user's coupons in a pull-to-refresh list, paging through the coupon action with
 * parameters built by CouponPagerBean. init relies on the views injected in onCreateImpl; it
 * resets the pager and calls render for the first page. Pulling down sets start to 0 and
 * refreshListView replaces the items; pulling up advances start by one page and appendListView
 * adds to them. After each successful load the pull mode is set by isLastPage: BOTH while more
 * pages remain, PULL_FROM_START on the last page. An empty result or an error covers the list with
 * NoDataView, whose button retries the load.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.CouponListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.CouponPagerBean;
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
 * 优惠券列表
 * @package com.galbebex.mobile.teacher.activity.me 
 */
public class CouponListActivity extends BaseActivity {
	
	@ViewInject(R.id.btnBack)
	private LinearLayout btnBack;
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.lvCoupon)
	PullToRefreshListView lvCoupons;
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;
	
	/**
	 * Shared by the adapter and the item-click handler. render assigns the parsed list here before
	 * it first builds the adapter. refreshListView and appendListView clear and add in place, so
	 * the adapter, holding the same list, sees their changes on notifyDataSetChanged.
	 */
	private List<StringMap> mListItems;
	private CouponListAdapter mAdapter;
	private CouponPagerBean pagerBean;
	/**
	 * These are passed to showNoDataView as btnType. Only NO_DATA resets the whole pager before a
	 * retry; both error types retry from the first page.
	 */
	private final int NO_DATA = 0,SYS_ERROR = 1,NET_ERROR = 2;
	
	private String path = "/coupon.action?";
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coupon_list);
		// Starts as an empty list, so refreshListView's null check passes even when render never
		// succeeded.
		mListItems = new ArrayList<StringMap>();
		// 注入控件
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		pagerBean = new CouponPagerBean();
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(CouponListActivity.this, R.string.coupon));
				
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
		// The first request must go out with a freshly reset pager.
		pagerBean.reset();
		render();
		lvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// PullToRefreshListView adds a header row at position 0 of the wrapped ListView,
				// so the first coupon arrives as position 1 and maps to index 0.
				StringMap itemMap = mListItems.get(position-1);
				Intent intent = new Intent(CouponListActivity.this, CouponDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", (String)itemMap.get("id"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		lvCoupons.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(CouponListActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Start 0 requests the first page again; refreshListView then replaces the whole
				// list with it.
				pagerBean.setStart(0);
				refreshListView();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				String label = DateUtils.formatDateTime(CouponListActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// For example, with start 0 and 10 rows this requests start 10, the second page.
				// appendListView's failure branch subtracts the rows again to undo this step.
				pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
				appendListView();
			}
		});
		
	}

	/**
	 * 渲染数据
	 */
	@SuppressWarnings("unchecked")
	private void render() {
		Map paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(this, XUtil.setMethod(path), paramsMap, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if (resultModel.getCode().equals("200")) {
					StringMap datas = (StringMap) resultModel.getDatas();
					int totalCount = Integer.valueOf((String)datas.get("totalCount"));
					// Gson decodes untyped JSON arrays as ArrayList, which makes this cast hold.
					mListItems = (ArrayList<StringMap>) datas.get("couponSend");
					pagerBean.setTotalCount(totalCount);
					ListView actualListView = lvCoupons.getRefreshableView();
					registerForContextMenu(actualListView);
					if (mAdapter == null) {
						mAdapter = new CouponListAdapter(CouponListActivity.this, mListItems, R.layout.item_coupon);
						actualListView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
					// When scrolling comes to rest, the adapter is told to rebind the visible
					// rows.
					actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							if (scrollState == SCROLL_STATE_IDLE) {
								mAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						}
					});
					// isLastPage reads the totalCount stored just above. Mode BOTH keeps pull-up
					// enabled so the next page can be loaded.
					if (!pagerBean.isLastPage()) {
						lvCoupons.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						lvCoupons.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					
					// Emptiness is judged by the server's totalCount, not by the size of the
					// returned list.
					if (totalCount == 0) {
						showNoDataView(Constant.NO_COUPON, NO_DATA);
					}else {
						hideNoDataView();
					}
				} else {
					showNoDataView(resultModel.getContent(), SYS_ERROR);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
			}
		});
	}

	/**
	 * 刷新列表(query)
	 */
	@SuppressWarnings("unchecked")
	private void refreshListView() {
		Map paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(this, XUtil.setMethod(path), paramsMap, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				// The refresh indicator is stopped first, so it ends on every outcome, including a
				// non-200 code.
				lvCoupons.onRefreshComplete();
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if (resultModel.getCode().equals("200")) {
					StringMap datas = (StringMap) resultModel.getDatas();
					int totalCount = Integer.valueOf((String)datas.get("totalCount"));
					List<StringMap> couponInfoList = (List<StringMap>) datas.get("couponSend");
					pagerBean.setTotalCount(totalCount);
					// Clearing comes before the branch, so a zero total also drops the old items;
					// the no-data view then covers the list.
					if (mListItems != null) {
						mListItems.clear();
						if (totalCount == 0) {
							showNoDataView(Constant.NO_COUPON, NO_DATA);
						}else {
							hideNoDataView();
							mListItems.addAll(couponInfoList);
							// The adapter may not exist yet if render failed, for example after a
							// network error. It is built here so a retry from NoDataView can still
							// show the items.
							if (mAdapter == null) {
								mAdapter = new CouponListAdapter(CouponListActivity.this, mListItems,R.layout.item_coupon);
								lvCoupons.getRefreshableView().setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
							if (!pagerBean.isLastPage()) {
								lvCoupons.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								lvCoupons.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
					}
				} else {
					showNoDataView(resultModel.getContent(), SYS_ERROR);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				lvCoupons.onRefreshComplete();
				showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
			}
		});
	}
	
	/**
	 * 加载更多(query)
	 */
	@SuppressWarnings("unchecked")
	private void appendListView() {
		Map paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(this, XUtil.setMethod(path), paramsMap, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				lvCoupons.onRefreshComplete();
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if (resultModel.getCode().equals("200")) {
					StringMap datas = (StringMap) resultModel.getDatas();
					List<StringMap> couponInfoList = (List<StringMap>) datas.get("couponSend");
					// The total is refreshed so that isLastPage below uses the newest count.
					pagerBean.setTotalCount(Integer.valueOf((String)datas.get("totalCount")));
					mListItems.addAll(couponInfoList);
					// The adapter exists here because pull-up is only enabled by mode BOTH, and
					// that mode is set only after render or refreshListView has created it.
					mAdapter.notifyDataSetChanged();
					lvCoupons.onRefreshComplete();
					if (!pagerBean.isLastPage()) {
						lvCoupons.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						lvCoupons.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				} else {
					// The error view replaces the list, and its retry reloads from start 0.
					showNoDataView(resultModel.getContent(), SYS_ERROR);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				lvCoupons.onRefreshComplete();
				// Undoes the advance made in onPullUpToRefresh, so the next pull-up asks for the
				// same page again. For example, 10 goes back to 0, then to 10 again.
				pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
				showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
			}
		});
	}
	
	public void operation() {
	};
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		xUtil.dimissLoadingDialog();
		btnBack = null;
		lvCoupons = null;
		mListItems = null;
		mAdapter = null;
		pagerBean = null;
		nodataView = null;
		System.gc();
		super.onDestroy();
	}

	@OnClick(value = { R.id.btnBack /* 返回键 */})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}
	
	/**
	 * The callback captures btnType. A retry after an empty result starts from a reset pager,
	 * while a retry after an error reloads from the first page.
	 */
	private void showNoDataView(final String msg, final int btnType) {
		nodataView.setHint(msg);
		if (btnType == NO_DATA) {
			// In the empty case the button reuses the same NO_COUPON text as the hint; errors get
			// a retry label instead.
			nodataView.setBtnText(Constant.NO_COUPON);
		}else {
			nodataView.setBtnText("再试一次");
		}
		// A new listener replaces the previous one on each call, so the btnType of the most recent
		// empty or error result decides how the retry resets the pager.
		nodataView.setCallbackListener(new NoDataView.CallbackListener() {
			@Override
			public void onSearch() {//刷新列表
				// Only the empty-result case resets the whole pager; error retries reload from the
				// first page, since the refresh replaces the list's contents.
				if (btnType == NO_DATA) {
					pagerBean.reset();
				} else {
					pagerBean.setStart(0);
				}
				refreshListView();
			}
		});
		nodataView.show(lvCoupons);
	}
	
	private void hideNoDataView() {
		// Called after each non-empty successful load to undo a no-data view shown earlier.
		nodataView.hide(lvCoupons);
	}
}
