/*
 * Shows the income records for one calendar month, loaded page by page from the
 * "/statistics.action?action=incomeList" endpoint, along with the total income for the filter.
 * pagerBean holds all filter and paging state. Changing the month or the search text on the filter
 * bar, or pulling to refresh, resets it to the first page and replaces the list and the total.
 * Scrolling to load more advances the offset and appends rows until pagerBean reports the last
 * page. Tapping a row fills a full-screen popup with that record's fields. mListItems is always
 * changed in place and followed by notifyDataSetChanged, never reassigned while the screen is
 * alive.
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.WalletIncomeListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.base.RefreshLayout;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.WalletPagerBean;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.FilterBarForWallet;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.NoDataView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MyWalletIncomeListActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.filterBarForIncome)
	private FilterBarForWallet filterBarForIncome;
	
	@ViewInject(R.id.swipeLayout)
	private RefreshLayout swipeLayout;

	@ViewInject(R.id.lvIncome)
	ListView lvIncome;

	@ViewInject(R.id.nodataView)
	NoDataView nodataView;

	@ViewInject(R.id.llWalletClass)
	LinearLayout llWalletClass;
	
	/**总金额*/
	@ViewInject(R.id.tvTotalMoney)
	private TextView tvTotalMoney;
	
	/**总金额小数*/
	@ViewInject(R.id.tvTotalMoneyDecimal)
	private TextView tvTotalMoneyDecimal;
	
	private WalletIncomeListAdapter mAdapter;
	
	/** 学生缴费流水号列表项 */
	private List<StringMap> mListItems = new ArrayList<StringMap>();

	/**筛选条件 */
	private WalletPagerBean pagerBean = new WalletPagerBean();

	/**
	 * showNoDataView compares against NO_DATA to hide the retry button; any other value, such as
	 * SYS_ERROR, shows a retry button that re-runs refreshListView.
	 */
	private final int NO_DATA = 0, SYS_ERROR = 1;
	
	/** 填充布局 */
	private View mPopView;
	
	/** 弹出窗口 */
	private PopupWindow mPopWin;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wallet_income_list);
		// Injection has to come after setContentView so that the @ViewInject fields and the
		// @OnClick handler resolve against the inflated layout; until then those fields are null.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(MyWalletIncomeListActivity.this,
						R.string.income_payment_detail));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
			}
		});
		
		filterBarForIncome.setCallback(new FilterBarForWallet.FilterCallback(){
			// The bar's month is 1-based, while Calendar months start at 0, hence month - 1. The
			// day argument is overwritten with 1, so any day in a month selects that whole month.
			// For month 2 the range runs from day 1 to getActualMaximum, which is 28 or 29
			// depending on the year.
			public void onChangeDate(int year, int month, int day) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Calendar ca = Calendar.getInstance();
				ca.set(year, month - 1, day);
				ca.set(Calendar.DAY_OF_MONTH, 1);
				String first = sdf.format(ca.getTime());
				ca.set(Calendar.DAY_OF_MONTH,
						ca.getActualMaximum(Calendar.DAY_OF_MONTH));
				String last = sdf.format(ca.getTime());
				pagerBean.setStartTime(first);
				pagerBean.setEndTime(last);
				refreshListView();
			}
			// Picking a way does not change pagerBean, so it never triggers a reload.
			public void onSelectWay(String key) {}
			public void onInputText(String text) {
				pagerBean.setQuery(text);
				refreshListView();
			}
		});
		
		mAdapter = new WalletIncomeListAdapter(this, mListItems,R.layout.item_income);
		lvIncome.setAdapter(mAdapter);
		
		// Has to run before the first refreshListView so the initial request already carries the
		// current month's start and end times.
		setThisMonth();

		refreshListView();

		/*********************************** 下拉刷新和加载数据的逻辑 ***********************************/

		// 设置下拉刷新时的颜色值
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// 设置下拉刷新监听器
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reloads the first page after a fixed one-second delay.
				swipeLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						// onDestroy sets pagerBean to null, so a runnable that was posted but runs
						// after destruction returns here instead of dereferencing it.
						if (pagerBean == null) return;
						pagerBean.setStart(0);
						refreshListView();

					}
				}, 1000);
			}
		});

		// 设置加载监听器
		swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void getFirstVisibleItem(int firstVisibleItem) {}
			@Override
			public void onLoad() {
				swipeLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (pagerBean == null) return;
						// isLastPage is decided inside WalletPagerBean, which refreshListView
						// feeds through setTotalCount. On the last page no request is sent and
						// only the loading indicator is cleared.
						if (!pagerBean.isLastPage())
							appendListView();
						else {
							swipeLayout.setLoading(false);
						}
					}
				}, 0);
			}
		});
		
		lvIncome.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Builds the popup on first use and shows it, so that mPopView exists before the
				// lookups below.
				initPopupWindow();
				
				StringMap executeUserMap = mListItems.get(position);
				String seriesNumber = (String) executeUserMap.get("seriesNumber");
				String money = (String) executeUserMap.get("money");
				String distributionType = (String) executeUserMap.get("distributionType");
				String addTime = (String) executeUserMap.get("addTime");
				String courseTime = (String) executeUserMap.get("courseTime");
				String school = (String) executeUserMap.get("school");
				String room = (String) executeUserMap.get("room");
				String subjectYear = (String) executeUserMap.get("subjectYear");
				String studentName = (String) executeUserMap.get("studentName");
				
				TextView studentNameTv = (TextView) mPopView.findViewById(R.id.studentName);
				TextView distributionTypeTv = (TextView) mPopView.findViewById(R.id.distributionType);
				TextView mobileTv = (TextView) mPopView.findViewById(R.id.tvMobile);
				TextView seriesNumberTv = (TextView) mPopView.findViewById(R.id.seriesNumber);
				TextView moneyTv = (TextView) mPopView.findViewById(R.id.money);
				TextView addTimeTv = (TextView) mPopView.findViewById(R.id.addTime);
				TextView courseTimeTv = (TextView) mPopView.findViewById(R.id.courseTime);
				TextView schoolTv = (TextView) mPopView.findViewById(R.id.school);
				TextView roomTv = (TextView) mPopView.findViewById(R.id.room);
				TextView subjectYearTv = (TextView) mPopView.findViewById(R.id.subjectYear);
				
				String mobile = (String) executeUserMap.get("mobile");

				// Only the codes 0, 1 and 2 set a label. Because the popup view is reused, any
				// other code leaves the label from the previously opened record in place.
				if(distributionType.equals("0")){
					distributionTypeTv.setText("自带生源");
				}else if(distributionType.equals("1")){
					distributionTypeTv.setText("推荐收入");
				}else if(distributionType.equals("2")){
					distributionTypeTv.setText("学咖生源");
				}
				
				seriesNumberTv.setText(seriesNumber);
				moneyTv.setText(BaseUtil.getDecimalTwo(money) + "元");
				addTimeTv.setText(addTime);
				courseTimeTv.setText(courseTime);
				schoolTv.setText(school);
				roomTv.setText(room);
				subjectYearTv.setText(subjectYear);
				mobileTv.setText(mobile);
				
				// An empty student name shows a "not filled in" placeholder rather than a blank.
				if(studentName.equals("")){
					studentNameTv.setText("未填写");
				}else{
					studentNameTv.setText(studentName);
				}
				
				
				// Redraws the already-shown popup after its texts have changed.
				mPopWin.update();
			}
		});
	}

	/** 第一次刷新界面 */
	private void refreshListView() {
		// Always restarts at offset 0, which is why every filter change and every retry replaces
		// the list instead of appending to it.
		pagerBean.setStart(0);
		Map params = pagerBean.genRequestParams();
		params.put("viewName", this.getClass().getName());

		xUtil.sendRequestByPost(this, XUtil.setMethod("/statistics.action?action=incomeList"),
				params, new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String result = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(result,ResultModel.class);

						if (resultModel.getCode().equals("200")) {
							// 解析json,获取总金额和学生缴费流水号列表项
							StringMap o = (StringMap) resultModel.getDatas();
							// Gson parses untyped JSON numbers into Double inside a StringMap, so
							// totalCount arrives as a Double and is truncated to int.
							int totalCount = ((Double) o.get("totalCount")).intValue();
							List<StringMap> list = (List<StringMap>) o.get("list");
							double income = ((Double) o.get("income"));
							pagerBean.setTotalCount(totalCount);
							
							// The whole part is shown by casting to int, and the fraction by
							// formatting to two decimals and then stripping everything up to and
							// including the dot. For example, income 1234.5 gives "1234", and if
							// getDecimalTwo yields "1234.50" the second view gets ".50".
							tvTotalMoney.setText(String.valueOf((int) income));
							tvTotalMoneyDecimal.setText("."
									+ BaseUtil.getDecimalTwo(String
											.valueOf(income)).replaceAll(
											"-?\\d*\\.", ""));
							// With zero records, the no-data view is shown without a retry button,
							// since an empty month is not an error.
							if (totalCount == 0) {
								showNoDataView(Constant.NO_INCOME, NO_DATA);
							} else {
								hideNoDataView();
								mListItems.clear();
								mListItems.addAll(list);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							showNoDataView(resultModel.getContent(), SYS_ERROR);
						}
						// The refresh indicator is cleared on both the 200 and non-200 paths;
						// onFailure clears it separately.
						swipeLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						swipeLayout.setRefreshing(false);
						showNoDataView(Constant.NETWORK_ERROR, SYS_ERROR);
					}
				});
	}

	private void appendListView() {
		// Moves the offset forward by one page size. For example, start 0 with rows 10 requests
		// from offset 10.
		pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
		Map params = pagerBean.genRequestParams();
		params.put("viewName", this.getClass().getName());

		xUtil.sendRequestByPost(this, XUtil.setMethod("/statistics.action?action=incomeList"),
				params, new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String result = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel rm = gson
								.fromJson(result, ResultModel.class);

						if (rm.getCode().equals("200")) {
							// 解析json,获取缴费记录
							StringMap o = (StringMap) rm.getDatas();
							List<StringMap> list = (List<StringMap>) o
									.get("list");
							// Appends to the list rather than replacing it; the total money views
							// are not touched on later pages.
							mListItems.addAll(list);
							mAdapter.notifyDataSetChanged();
						} else {
							showNoDataView(rm.getContent(), SYS_ERROR);
						}
						swipeLayout.setLoading(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						swipeLayout.setLoading(false);
						// Rolls the offset back by one page so that the next load-more asks for
						// the same page again; for example, 10 returns to 0.
						pagerBean.setStart(pagerBean.getStart()
								- pagerBean.getRows());
						showNoDataView(Constant.NETWORK_ERROR, SYS_ERROR);
					}
				});
	}

	@Override
	public void operation() {}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@OnClick({ R.id.ivOver })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.ivOver:
			// Bound by ViewUtils.inject to the ivOver in the activity's own layout. The popup
			// inflates a separate ivOver, and that one is wired in initPopupWindow.
			llWalletClass.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			xUtil.dimissLoadingDialog();
			// Clears the fields inside the try block; the null check on pagerBean in the posted
			// refresh and load runnables depends on this.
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

	/**
	 * 显示空页面
	 * 
	 * @param hint
	 *            提示文字
	 * @param type
	 *            0:按钮不显示 其他:显示重试按钮
	 */
	private void showNoDataView(String hint, int type) {
		nodataView.setHint(hint);
		if (type == NO_DATA) {
			nodataView.invisbleButton();
		} else {
			nodataView.visbleButton();
			nodataView.setBtnText("再试一次");
			// A new retry listener is installed on every error display, replacing the previous
			// one.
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
	
	private void initPopupWindow(){
		// The popup is created only once, lazily. Later calls only re-show it when it has been
		// dismissed.
		if (mPopWin == null) {
			mPopView = LayoutInflater.from(this).inflate(
					R.layout.fragment_my_wallet_class, null);
			mPopWin = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			// Shown at creation, so the isShowing check below skips a second show on the first
			// call.
			mPopWin.showAsDropDown(header);
			// A non-null background lets the focusable popup be dismissed by an outside touch or
			// the back key on older platform versions.
			mPopWin.setBackgroundDrawable(new BitmapDrawable());
			ImageView ivOver = (ImageView) mPopView.findViewById(R.id.ivOver);
			ivOver.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopWin.dismiss();
				}
			});
		}
		
		if (!(mPopWin == null) && !(mPopWin.isShowing())) {
			mPopWin.showAsDropDown(header);
		}
	}
	
	/**设置起止时间为本月*/
	private void setThisMonth(){
		// Same first-day and last-day computation as onChangeDate, applied to the current date, so
		// the default filter covers the whole current month.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Calendar ca = Calendar.getInstance();
		ca.set(Calendar.DAY_OF_MONTH, 1);
		String first = sdf.format(ca.getTime());
		ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
		String last = sdf.format(ca.getTime());
		
		pagerBean.setStartTime(first);
		pagerBean.setEndTime(last);
	}
}
