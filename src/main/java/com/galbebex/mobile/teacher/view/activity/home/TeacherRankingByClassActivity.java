/*
 * Shows a ranked list of teachers for the sort type in the launching intent, with pull-to-refresh,
 * and opens the teacher's detail screen on tap. init wires the header, binds the adapter to
 * mListItems and sets pagerBean to ten rows of that sort. It then loads the first page through
 * refreshListView. Each refresh resets the start to 0 and, on success, replaces the list contents.
 * The pull-up load listener only ends the loading state, so no page past the first is fetched.
 * Empty results and errors show nodataView, which offers a retry button on errors.
 */
package com.galbebex.mobile.teacher.view.activity.home;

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
import com.galbebex.mobile.teacher.adapter.TeacherRankingAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.base.RefreshLayout;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.TeacherPagerBean;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.NoDataView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherRankingByClassActivity extends BaseActivity {

	@ViewInject(R.id.header)
	/**首页公共部分主标题*/
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.swipeLayout)
	private RefreshLayout swipeLayout;
	@ViewInject(value = R.id.lvTeachers)
	ListView lvTeachers;
	@ViewInject(value = R.id.nodataView)
	NoDataView nodataView;
	
	private List<StringMap> mListItems = new ArrayList<StringMap>();
	private TeacherRankingAdapter mAdapter;
	/**
	 * Created along with the activity so that init and refreshListView can use it. onDestroy sets
	 * it to null, and refreshListView checks for that.
	 */
	private TeacherPagerBean pagerBean = new TeacherPagerBean();
	private int sort;//上课排序类型
	private final int NO_DATA = 0;
	private final int SYS_ERROR = 1;
	private final int NET_ERROR = 2;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_ranking_by_class);
		mListItems = new ArrayList<StringMap>();
		ViewUtils.inject(this);
	}
	@Override
	public void init() {
		Intent intent = getIntent();
		// The extra key here is "sort", defaulting to most-popular.
		sort = intent.getIntExtra("sort", Constant.SORT_BY_MOST_POPULAR);
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				// The title is worked out inside the callback each time the header asks for it. An
				// unmatched sort leaves it empty.
				String title = "";
				if(sort == Constant.SORT_BY_MOST_POPULAR){
					title = ResourceUtil.getStringByID(TeacherRankingByClassActivity.this, R.string.most_popular);
				}else if(sort == Constant.SORT_BY_HIGHEST_MONTH_INCOME){
					title = ResourceUtil.getStringByID(TeacherRankingByClassActivity.this, R.string.highest_month_income);
				}else if(sort == Constant.SORT_BY_RAVE_REVIEWS){
					title = ResourceUtil.getStringByID(TeacherRankingByClassActivity.this, R.string.rave_reviews);
				}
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
		// The adapter receives the same list that refreshListView later refills in place with
		// clear and addAll.
		mAdapter = new TeacherRankingAdapter(this, mListItems, R.layout.item_teacher_ranking, sort);
		lvTeachers.setAdapter(mAdapter);
		
		pagerBean.reset();
		// Ten rows per request, filtered by sort. The start offset is set inside refreshListView.
		pagerBean.setRows(10);
		pagerBean.setType(sort);
		refreshListView();
		lvTeachers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StringMap itemMap = mListItems.get(position);
				boolean isHidePhoto = false;// 头像是否隐藏
				// A picHide of "1" hides the photo on the detail screen. Unlike
				// TeacherListActivity, no isSelf flag is passed.
				if(itemMap.get("picHide").equals("1")){
					isHidePhoto = true;
				}
				Intent intent = new Intent(TeacherRankingByClassActivity.this, TeacherDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tutorId", (String)itemMap.get("tutorId"));
				bundle.putBoolean("isHidePhoto", isHidePhoto);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh waits 1000 ms before requesting. The spinner stays until the success
				// or failure handler calls setRefreshing(false).
				swipeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshListView();
					}
				}, 1000);
			}
		});
		swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more fetches nothing: it only clears the loading state on the next pass of
				// the message queue, so the list stays at the first page.
				swipeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeLayout.setLoading(false);
					}
				}, 0);
			}
			@Override
			public void getFirstVisibleItem(int firstVisibleItem) {
			}
		});
	}
	
	private void refreshListView() {
		// Guards the delayed refresh runnable, which can run after onDestroy has cleared
		// pagerBean.
		if(pagerBean == null){
			return;
		}
		pagerBean.setStart(0);// 重新查询（刷新列表都需读第一页）
		Map<String, Object> paramsMap = pagerBean.genRequestParams();
		paramsMap.put("viewName", this.getClass().getName());
		xUtil.sendRequestByPost(this, XUtil.setMethod("/teacherList.action?action=type"), paramsMap, new XUtil.PostCallbackIA() {

			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String)responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if(resultModel.getCode().equals("200")){
					StringMap datas = (StringMap) resultModel.getDatas();
					// Gson reads untyped JSON numbers as Double, so a count such as 37.0 arrives
					// here and intValue turns it into 37.
					Double totalCountTemp = (Double) datas.get("totalCount");
					int totalCount = totalCountTemp.intValue();
					// A zero count stops the spinner and shows the no-data view without a retry
					// button. It returns before the list is touched.
					if(totalCount == 0){
						swipeLayout.setRefreshing(false);
						showNoDataView(Constant.NO_TEACHER, NO_DATA);// 未查询到数据
						return;
					}
					hideNoDataView();
					List<StringMap> tutorInfoList = (List<StringMap>)datas.get("list");
					pagerBean.setTotalCount(totalCount);
					// Clearing before adding makes each refresh replace the rows instead of
					// appending them as TeacherListActivity does.
					mListItems.clear();
					mListItems.addAll(tutorInfoList);
					mAdapter.notifyDataSetChanged();
				}else{
					showNoDataView(resultModel.getContent(), SYS_ERROR);
				}
				// Reached both after rows are loaded and after a non-200 code, so the spinner
				// stops in either case.
				swipeLayout.setRefreshing(false);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				swipeLayout.setRefreshing(false);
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
	};

	@Override
	protected void onDestroy() {
		// Teardown order: dismiss the loading dialog, clear and drop the list and other
		// references, request a GC, then run the superclass.
		xUtil.dimissLoadingDialog();
		
		lvTeachers = null;
		if(null != mListItems){
			mListItems.clear();
		}
		mListItems = null;
		mAdapter = null;
		pagerBean = null;
		nodataView = null;
		System.gc();// 强制启动GC
		super.onDestroy();
	}
	
	/**
	 * 显示无数据View
	 * @param msg
	 * @param btnType 按钮要执行的操作
	 */
	private void showNoDataView(String msg, final int btnType) {
		nodataView.setHint(msg);
		if(btnType == NO_DATA){
			nodataView.invisbleButton();
		}else{
			nodataView.visbleButton();
			nodataView.setBtnText("再试一次");
			nodataView.setCallbackListener(new NoDataView.CallbackListener() {
				@Override
				public void onSearch() {
					// Retry runs a full refresh, which restarts from the first page.
					refreshListView();
				}
			});
		}
		nodataView.show(lvTeachers);
	}
	
	/**
	 * 隐藏无数据元素
	 */
	private void hideNoDataView() {
		nodataView.hide(lvTeachers);
	}
}
