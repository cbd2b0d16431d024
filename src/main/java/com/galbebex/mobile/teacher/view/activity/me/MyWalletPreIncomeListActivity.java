/*
 * Shows a paged list of pre-received payments from the statistics endpoint's expectMoney action.
 * Pull-to-refresh reloads from the first page, and reaching the list end appends the next page.
 * The paging offset, page size and total count live in pagerBean. refreshListView resets the
 * offset and replaces mListItems; appendListView advances the offset, appends, and rolls the
 * offset back on network failure. Tapping a row fills a full-screen popup with that row's order
 * details. Empty or failed results go to NoDataView, which offers a retry except when the list is
 * just empty.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.WalletPreIncomeListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.base.RefreshLayout;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.WalletPagerBean;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.NoDataView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyWalletPreIncomeListActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.lvIncome)
	ListView lvIncome;

	private WalletPreIncomeListAdapter mAdapter;
	/**
	 * The same list instance handed to the adapter is mutated in place and is only reassigned, to
	 * null, in onDestroy.
	 */
	private List<StringMap> mListItems = new ArrayList<StringMap>();

	/**
	 * Holds the paging state: start offset, rows per page, total count, and the isLastPage check
	 * that gates load-more.
	 */
	private WalletPagerBean pagerBean = new WalletPagerBean();// 分页业务数据

	/** 预收款支付详情及状态的PopupWindow */
	private PopupWindow mPopWin;
	private View mPopView;

	@ViewInject(R.id.swipeLayout)
	private RefreshLayout swipeLayout;

	/** 返回没有数据的类型 */
	private final int NO_DATA = 0;
	/**
	 * NO_DATA hides the NoDataView button; SYS_ERROR shows a retry button that reloads from the
	 * first page.
	 */
	private final int SYS_ERROR = 1;
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wallet_pre_income_list);
		// Fills the @ViewInject fields from the layout just set; header, lvIncome, swipeLayout and
		// nodataView stay null until this runs.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		// 初始化头部
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle
						.setText(ResourceUtil
								.getStringByID(
										MyWalletPreIncomeListActivity.this,
										R.string.pre_income_payment_detail));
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

		// 初始化适配器
		mAdapter = new WalletPreIncomeListAdapter(MyWalletPreIncomeListActivity.this, mListItems,
				R.layout.item_pre_income);
		lvIncome.setAdapter(mAdapter);

		// 第一次刷新
		refreshListView();

		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The runnable is posted with a delay and may run after onDestroy has
						// nulled pagerBean, so it bails out instead of throwing.
						if (pagerBean == null)
							return;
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
						if (pagerBean == null)
							return;
						// On the last page no request is sent; only the loading indicator is
						// cleared.
						if (!pagerBean.isLastPage())
							appendListView();
						else
							swipeLayout.setLoading(false);
					}

				}, 0);

			}

			@Override
			public void getFirstVisibleItem(int firstVisibleItem) {

			}
		});

		lvIncome.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Creates the popup on first use and shows it if hidden; its fields are filled
				// below and then refreshed with update().
				initPopupWindow();

				// 获取点击项
				StringMap map = mListItems.get(position);

				// Each value is read from the tapped row's map by its server key and shown as-is,
				// with units appended for hours and money.
				String studentName = (String) map.get("studentName");
				String mobile = (String) map.get("mobile");
				String subjectYear = (String) map.get("yearSubject");
				String orderTime = (String) map.get("addTime");
				String orderNumber = (String) map.get("orderNumber");
				String totalHours = (String) map.get("hour");
				String totalPrice = (String) map.get("preferentialMoney");
				String unUseHours = (String) map.get("hangHour");
				String preIncome = (String) map.get("money");

				TextView tvStudentName = (TextView) mPopView
						.findViewById(R.id.tvStudentName);
				TextView tvMobile = (TextView) mPopView
						.findViewById(R.id.tvMobile);
				TextView tvSubjectYear = (TextView) mPopView
						.findViewById(R.id.tvSubjectYear);
				TextView tvOrderTime = (TextView) mPopView
						.findViewById(R.id.tvOrderTime);
				TextView tvOrderNumber = (TextView) mPopView
						.findViewById(R.id.tvOrderNumber);
				TextView tvTotalHours = (TextView) mPopView
						.findViewById(R.id.tvTotalHours);
				TextView tvTotalPrice = (TextView) mPopView
						.findViewById(R.id.tvTotalPrice);
				TextView tvUnUseHours = (TextView) mPopView
						.findViewById(R.id.tvUnUseHours);
				TextView tvPreIncome = (TextView) mPopView
						.findViewById(R.id.tvPreIncome);

				// An empty student name is shown as the placeholder "未填写".
				if (studentName.equals("")) {
					tvStudentName.setText("未填写");
				} else {
					tvStudentName.setText(studentName);
				}
				tvMobile.setText(mobile);
				tvSubjectYear.setText(subjectYear);
				tvOrderTime.setText(orderTime);
				tvOrderNumber.setText(orderNumber);
				tvTotalHours.setText(String.valueOf(totalHours) + "小时");
				tvTotalPrice.setText(String.valueOf(totalPrice) + "元");
				tvUnUseHours.setText(String.valueOf(unUseHours) + "小时");
				tvPreIncome.setText(String.valueOf(preIncome) + "元");

				// 当弹出窗口时更新窗口界面
				mPopWin.update();
			}
		});
	}

	/**
	 * 刷新列表
	 */
	private void refreshListView() {
		// Resetting to offset 0 makes the first load, pull-to-refresh and the retry button all
		// fetch page one.
		pagerBean.setStart(0);
		Map reqParams = pagerBean.genRequestParams();
		// Adds the activity's class name to the request as viewName.
		reqParams.put("viewName", getClass().getName());

		xUtil.sendRequestByPost(this,
				XUtil.setMethod("/statistics.action?action=expectMoney"),
				reqParams, new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel
									.getDatas();
							// Gson decodes JSON numbers in a StringMap as Double, so the count is
							// cast to Double first; 25.0 becomes 25.
							int totalCount = ((Double) datas.get("totalCount"))
									.intValue();
							List<StringMap> list = (List<StringMap>) datas
									.get("list");

							// Recorded before the empty check so later load-more calls can test
							// isLastPage against it.
							pagerBean.setTotalCount(totalCount);
							// An empty result returns early, so the refresh indicator is turned
							// off here before returning.
							if (totalCount == 0) {
								showNoDataView(Constant.NO_PREINCOME, NO_DATA);
								swipeLayout.setRefreshing(false);
								return;
							} else {
								hideNoDataView();
								// Clear-then-add replaces everything, so a refresh drops any pages
								// appended earlier.
								mListItems.clear();
								mListItems.addAll(list);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							// A non-200 code shows the server's message with a retry button.
							showNoDataView(resultModel.getContent(), SYS_ERROR);
						}
						swipeLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						swipeLayout.setRefreshing(false);
						showNoDataView(Constant.NETWORK_ERROR, SYS_ERROR);
					}
				});
	}

	/**
	 * 加载更多
	 */
	private void appendListView() {
		// Moves to the next page: with start 0 and rows 10, the request asks for offset 10.
		pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
		Map reqParams = pagerBean.genRequestParams();
		reqParams.put("viewName", getClass().getName());

		xUtil.sendRequestByPost(this,
				XUtil.setMethod("/statistics.action?action=expectMoney"),
				reqParams, new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						// Only the list is appended here; the total count from the first page is
						// kept.
						if (resultModel.getCode().equals("200")) {
							StringMap stringMap = (StringMap) resultModel.getDatas();
							List<StringMap> list = (List<StringMap>) stringMap.get("list");
							mListItems.addAll(list);
							mAdapter.notifyDataSetChanged();
						} else {
							showNoDataView(resultModel.getContent(), SYS_ERROR);
						}
						// The loading indicator is cleared for both a 200 result and a server
						// error.
						swipeLayout.setLoading(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						swipeLayout.setLoading(false);
						// Undoes the offset advance so the next load-more asks for the same page
						// again, e.g. 10 back to 0.
						pagerBean.setStart(pagerBean.getStart()
								- pagerBean.getRows());
						// The retry button here calls refreshListView, so it reloads from page one
						// rather than retrying the append.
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
		// Teardown errors are reported instead of thrown, so super.onDestroy still runs.
		try {
			// Dismisses any request's loading dialog so it does not outlive the activity.
			xUtil.dimissLoadingDialog();

			header = null;
			lvIncome = null;

			if (mListItems != null) {
				mListItems.clear();
				mListItems = null;
			}
			mAdapter = null;
			pagerBean = null;
			nodataView = null;
		} catch (Exception e) {
			BaseUtil.reportError(this, e.getMessage());
		}
		super.onDestroy();
	}

	private void showNoDataView(String msg, int btnType) {
		nodataView.setHint(msg);
		// An empty list is not an error, so no retry button is offered.
		if (btnType == NO_DATA) {
			nodataView.invisbleButton();
		} else {
			nodataView.visbleButton();
			nodataView.setBtnText("再试一次");
			// The retry callback is replaced on every call and always triggers a full refresh.
			nodataView.setCallbackListener(new NoDataView.CallbackListener() {
				@Override
				public void onSearch() {
					refreshListView();
				}
			});
		}
		nodataView.show(lvIncome);
	}

	private void hideNoDataView() {
		nodataView.hide(lvIncome);
	}

	/**
	 * 初始化预收款支付列表状态框
	 */
	private void initPopupWindow() {
		// The popup and its view are built once and reused, so each later tap only rewrites the
		// text fields.
		if (mPopWin == null) {
			// 布局文件转View对象
			mPopView = LayoutInflater.from(this).inflate(
					R.layout.popup_my_wallet_pre_income, null);

			// Fills the screen in both dimensions; the true argument makes the popup focusable.
			mPopWin = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			mPopWin.showAsDropDown(header);
			// The background drawable is what lets PopupWindow close itself on outside touches and
			// the back key.
			mPopWin.setBackgroundDrawable(new BitmapDrawable());

			// 支付详情的关闭按钮
			ImageView ivOver = (ImageView) mPopView.findViewById(R.id.ivOver);

			ivOver.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 关闭支付详情的popup
					mPopWin.dismiss();
				}
			});
		}

		// Re-shows the popup below the header after the close button has dismissed it; on first
		// creation it is already showing, so this is skipped.
		if (mPopWin != null && !mPopWin.isShowing()) {
			mPopWin.showAsDropDown(header);
		}
	}

}
