/*
 * Lists the user's coupons with pull-to-refresh and load-more paging. pagerBean holds the paging
 * state (start, rows, total count). refreshListView resets start to 0 and replaces the list;
 * appendListView advances start by one page and appends. Both post to the same coupon action and
 * fill mListItems, the list the adapter shows. Errors show NoDataView, whose retry button reloads
 * from the first page. Tapping a row opens CouponDetailActivity with that coupon's id.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.CouponListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.base.RefreshLayout;
import com.galbebex.mobile.teacher.model.business.CouponPagerBean;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.NoDataView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CouponListActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	@ViewInject(R.id.lvCoupon)
	ListView lvCoupon;
	@ViewInject(R.id.swipeLayout)
	private RefreshLayout swipeLayout;

	private CouponListAdapter mAdapter;
	/**
	 * The adapter holds this same list instance, so it is only ever cleared and appended in place,
	 * followed by notifyDataSetChanged.
	 */
	private List<StringMap> mListItems = new ArrayList<StringMap>();

	// 无数据行为类型定义
	private final int NO_DATA = 0;
	/**
	 * NO_DATA hides the retry button in showNoDataView; SYS_ERROR and NET_ERROR show it.
	 */
	private final int SYS_ERROR = 1;
	private final int NET_ERROR = 2;
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;
	@ViewInject(R.id.btnBack)
	private LinearLayout btnBack;

	private CouponPagerBean pagerBean; // 列表中分页显示相关参数
	private String path = "/coupon.action?";

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coupon_list);
		mListItems = new ArrayList<StringMap>();
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		pagerBean = new CouponPagerBean();
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						CouponListActivity.this, R.string.coupon));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CouponListActivity.this.finish();
					}
				});
			}
		});

		pagerBean.reset(); // 分页显示列表中相关参数的初始化
		// The adapter is built over mListItems, the list instance created in onCreateImpl.
		mAdapter = new CouponListAdapter(this, mListItems, R.layout.item_coupon);
		lvCoupon.setAdapter(mAdapter);
		refreshListView();
		lvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mListItems directly, so the list rows and mListItems must
				// stay in the same order.
				StringMap itemMap = mListItems.get(position);
				Intent intent = new Intent(CouponListActivity.this,
						CouponDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", (String) itemMap.get("id"));

				intent.putExtras(bundle);
				CouponListActivity.this.startActivity(intent);
			}
		});

		swipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The refresh runs after 1000 ms; the null check skips it if onDestroy has already
				// nulled pagerBean during that delay.
				swipeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (pagerBean == null) return;
						// 将分页参数的start重置为0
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
						// At the last page no request is sent, but the loading indicator still has
						// to be cleared.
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

	private void refreshListView() {
		pagerBean.setStart(0); // 强制初始化为第一页
		// The raw Map from genRequestParams gets viewName added before sending.
		Map paramsMap = pagerBean.genRequestParams();

		paramsMap.put("viewName", this.getClass().getName());
		xUtil.sendRequestByPost(this, XUtil.setMethod(path), paramsMap,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						String code = resultModel.getCode();
						if (code.equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							int totalCount = Integer.valueOf((String) datas
									.get("totalCount"));
							List<StringMap> couponInfoList = (List<StringMap>) datas
									.get("couponSend");
							// The total count is stored so pagerBean.isLastPage can later stop
							// load-more.
							CouponListActivity.this.pagerBean
									.setTotalCount(totalCount);
							if (mListItems != null) {
								mListItems.clear();
								// An empty result shows the no-data hint without a retry button,
								// and the spinner must be stopped here because the return skips
								// the call at the end.
								if (totalCount == 0) {
									showNoDataView(Constant.NO_COUPON, NO_DATA);
									swipeLayout.setRefreshing(false);
									return;
								} else {
									hideNoDataView();
								}

								mListItems.addAll(couponInfoList);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							showNoDataView(resultModel.getContent(), SYS_ERROR);
						}
						swipeLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						swipeLayout.setRefreshing(false);
						showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
					}
				});
	}

	private void appendListView() {
		// The page is moved forward before the request: with rows 10, start goes 0 to 10 to 20;
		// onFailure subtracts rows again so the same page is retried.
		pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows()); // 设置要取的页数为下移一页；
		// 下面仅包含设置分页参数、发起请求、解析json等一般性操作
		Map paramsMap = pagerBean.genRequestParams();
		paramsMap.put("viewName", this.getClass().getName());
		xUtil.sendRequestByPost(this, XUtil.setMethod(path), paramsMap,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						String code = resultModel.getCode();
						if (code.equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							List<StringMap> couponInfoList = (List<StringMap>) datas
									.get("couponSend");
							CouponListActivity.this.pagerBean
									.setTotalCount(Integer.valueOf((String) datas
											.get("totalCount")));
							// Rows are appended to the end with no duplicate check.
							mListItems.addAll(couponInfoList);
							mAdapter.notifyDataSetChanged();
						} else {
							// A server error while appending shows the no-data view over the list,
							// whose retry reloads from the first page.
							showNoDataView(resultModel.getContent(), SYS_ERROR);
						}
						swipeLayout.setLoading(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						swipeLayout.setLoading(false);
						// Roll the page offset back so the next load retries the same page
						pagerBean.setStart(pagerBean.getStart()
								- pagerBean.getRows());

						showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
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
		// The dialog is dismissed before the fields are cleared; pagerBean becomes null, which the
		// delayed refresh checks for.
		xUtil.dimissLoadingDialog();

		btnBack = null;
		lvCoupon = null;
		mListItems = null;
		mAdapter = null;
		pagerBean = null;
		nodataView = null;
		System.gc();
		super.onDestroy();
	}

	private void showNoDataView(String msg, int btnType) {
		nodataView.setHint(msg);
		if (btnType == NO_DATA) {
			nodataView.invisbleButton();
		} else {
			nodataView.visbleButton();
			nodataView.setBtnText("再试一次");
			// The retry callback always calls refreshListView, even when the failure came from
			// appendListView.
			nodataView.setCallbackListener(new NoDataView.CallbackListener() {
				@Override
				public void onSearch() {
					refreshListView();
				}
			});
		}
		// The view is shown in place of lvCoupon, and hideNoDataView restores it with the same
		// list.
		nodataView.show(lvCoupon);
	}

	private void hideNoDataView() {
		nodataView.hide(lvCoupon);
	}
}
