/*
 * Shows a tutor's rating summary above a paged list of parent evaluations. init reads a JSON
 * "tutorInfo" extra and fills the summary from it: the average, a round progress bar, the parent
 * and evaluation counts, three grades with a high/middle/low label each, and three rows of stars.
 * It also posts the first page request, whose reply render turns into the adapter. Pull-to-refresh
 * resets pagerBean's start to 0 and refreshListView replaces the items. Loading more advances
 * start by one page of rows, and appendListView adds the items, stepping start back if the request
 * fails.
 */
package com.galbebex.mobile.teacher.activity.home;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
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
import com.galbebex.mobile.teacher.adapter.EvaluateListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.base.RefreshLayout;
import com.galbebex.mobile.teacher.model.ScreenMessage;
import com.galbebex.mobile.teacher.substance.EvaluatePagerBean;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EvaluateListActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header; // 头部控件
	@ViewInject(R.id.lvEvaluates)
	ListView lvEvaluates; // 评论列表控件
	/**
	 * Inflated in onCreateImpl and added as a ListView header, so the summary scrolls together
	 * with the evaluations.
	 */
	private LinearLayout headerEvaluate;	// 头部View
	private TextView tvAvarage;
	private TextView tvEvaluateCount;
	private RoundProgressBar progressBar;
	private TextView tvScore1;
	private TextView tvScore2;
	private TextView tvScore3;
	private TextView tvDesc1;
	private TextView tvDesc2;
	private TextView tvDesc3;
	/**
	 * Fifteen star images in three rows of five: indices 0–4 belong to grade1, 5–9 to grade2 and
	 * 10–14 to grade3.
	 */
	ImageView[] ivStar;
	@ViewInject(R.id.swipeLayout)
	private RefreshLayout swipeLayout;

	/**
	 * Holds the paging state (start, rows, totalCount) that every request is built from; the
	 * posted runnables check it for null because onDestroy clears it.
	 */
	private EvaluatePagerBean pagerBean;
	private EvaluateListAdapter mAdapter;
	private ScreenMessage sm;
	/**
	 * The list shown by the adapter; render first assigns it, and refreshListView and
	 * appendListView then change its contents in place.
	 */
	private List<StringMap> mListItems;
	private String tid;

	/*
	 * Activity生命周期方法（non-Javadoc）
	 * @see com.galbebex.mobile.teacher.base.BaseActivity#onCreateImpl(android.os.Bundle)
	 */
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_evaluate_list); // 设置当前的布局界面
		ViewUtils.inject(this);
		headerEvaluate = (LinearLayout) getLayoutInflater().inflate(R.layout.item_evaluate_header, null);
		// The header has to be added before setAdapter is called, which in this class happens only
		// later in the request callbacks.
		lvEvaluates.addHeaderView(headerEvaluate);
		tvEvaluateCount = (TextView) findViewById(R.id.tvEvaluateCount);
		progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar2);
		tvAvarage = (TextView) findViewById(R.id.tvAvarage);
		tvScore1 = (TextView) findViewById(R.id.tvScore1);
		tvScore2 = (TextView) findViewById(R.id.tvScore2);
		tvScore3 = (TextView) findViewById(R.id.tvScroe3);
		tvDesc1 = (TextView) findViewById(R.id.tvDesc1);
		tvDesc2 = (TextView) findViewById(R.id.tvDesc2);
		tvDesc3 = (TextView) findViewById(R.id.tvDesc3);
		// The ids run ivStar10..14, 20..24 and 30..34, one group for each grade row, in the index
		// order that init's star loops rely on.
		ivStar = new ImageView[15];
		ivStar[0] = (ImageView) findViewById(R.id.ivStar10);
		ivStar[1] = (ImageView) findViewById(R.id.ivStar11);
		ivStar[2] = (ImageView) findViewById(R.id.ivStar12);
		ivStar[3] = (ImageView) findViewById(R.id.ivStar13);
		ivStar[4] = (ImageView) findViewById(R.id.ivStar14);
		ivStar[5] = (ImageView) findViewById(R.id.ivStar20);
		ivStar[6] = (ImageView) findViewById(R.id.ivStar21);
		ivStar[7] = (ImageView) findViewById(R.id.ivStar22);
		ivStar[8] = (ImageView) findViewById(R.id.ivStar23);
		ivStar[9] = (ImageView) findViewById(R.id.ivStar24);
		ivStar[10] = (ImageView) findViewById(R.id.ivStar30);
		ivStar[11] = (ImageView) findViewById(R.id.ivStar31);
		ivStar[12] = (ImageView) findViewById(R.id.ivStar32);
		ivStar[13] = (ImageView) findViewById(R.id.ivStar33);
		ivStar[14] = (ImageView) findViewById(R.id.ivStar34);
	}

	/*
	 * 初始化当前界面（non-Javadoc）
	 * @see com.galbebex.mobile.teacher.base.BaseActivity#init()
	 */
	@Override
	public void init() {
		// Created before any listener or request can read it, since the refresh and load runnables
		// and the callbacks all dereference pagerBean.
		pagerBean = new EvaluatePagerBean();
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(EvaluateListActivity.this, R.string.course_evaluate));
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
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() { // 刷新评价列表
				// Waits 1000 ms before going back to the first page; refreshListView is the one
				// that clears the refreshing indicator, on every outcome.
				swipeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (pagerBean == null) return;
						pagerBean.setStart(0);
						refreshListView();
					}
				}, 1000);
			}
		});
		swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() { // 加载下一页评价
				swipeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The runnable can run after onDestroy has cleared pagerBean, so it
						// returns without doing anything in that case.
						if (pagerBean == null) return;
						if (!pagerBean.isLastPage()) {
							// Moves to the next page, for example from start 0 to 10 if rows is
							// 10; appendListView undoes this step if the request fails.
							pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
							appendListView();
						} else {
							// When already on the last page no request is sent, so the loading
							// indicator has to be stopped here.
							swipeLayout.setLoading(false);
						}
					}
				}, 0);
			}

			@Override
			public void getFirstVisibleItem(int firstVisibleItem) {
			}
		});

		sm = baseUtil.getScreenMessage(this);
		Gson gson = new Gson();
		// Gson parses JSON numbers into Double values inside a StringMap, which is why
		// commentSidCount and commentCount are cast to Double further down while average and
		// grade1–3 are read as Strings.
		StringMap tutorInfo = gson.fromJson(this.getIntent().getExtras().getString("tutorInfo"), StringMap.class);
		tid = (String) tutorInfo.get("tutorId");

		// 加载评价列表数据
		pagerBean.reset();
		// Requests the first page for this tutor; render handles the reply and builds the adapter.
		Map paramsMap = pagerBean.genRequestParams();
		paramsMap.put("tid", tid);
		xUtil.sendRequestByPost(this, XUtil.setMethod("/comment.action?action=index"), paramsMap, new XUtil.PostCallbackIA() {

			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				render(jsonData);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(EvaluateListActivity.this, Constant.NETWORK_ERROR);
				baseUtil.infoLog(msg);
			}
		});
		// The summary is filled at once from the intent data and does not wait for the request
		// above.
		float average = Float.valueOf((String)tutorInfo.get("average"));
		tvAvarage.setText("" + average);
		// Maps a 0–5 average onto 0–100 for the progress bar, for example 4.2 × 100 / 5 = 84.
		float progress = (average * 100) / 5f;
		progressBar.setProgress((int) progress);
		tvEvaluateCount.setText("" + ((Double)tutorInfo.get("commentSidCount")).intValue() + "位家长  " + ((Double)tutorInfo.get("commentCount")).intValue() + "次评价");
		String score1 = (String) tutorInfo.get("grade1");
		String score2 = (String) tutorInfo.get("grade2");
		String score3 = (String) tutorInfo.get("grade3");
		tvScore1.setText(score1);
		tvScore2.setText(score2);
		tvScore3.setText(score3);
		// The label rule is a score of at least 4 gives 高, at most 1.5 gives 低, and anything else
		// gives 中; for example 3.5 gives 中. The same rule follows for score2 and score3.
		if (Float.valueOf(score1) >= 4f) {
			tvDesc1.setText("高");
		} else {
			if (Float.valueOf(score1) <= 1.5) {
				tvDesc1.setText("低");
			} else {
				tvDesc1.setText("中");
			}
		}
		if (Float.valueOf(score2) >= 4f) {
			tvDesc2.setText("高");
		} else {
			if (Float.valueOf(score2) <= 1.5) {
				tvDesc2.setText("低");
			} else {
				tvDesc2.setText("中");
			}
		}
		if (Float.valueOf(score3) >= 4f) {
			tvDesc3.setText("高");
		} else {
			if (Float.valueOf(score3) <= 1.5) {
				tvDesc3.setText("低");
			} else {
				tvDesc3.setText("中");
			}
		}
		// Sets one full star (star_0) for each whole point of the grade, so 3.5 fills
		// ivStar[0..2].
		for (int j = 0; j < Float.valueOf(score1).intValue(); j++) {
			ivStar[j].setImageResource(R.drawable.star_0);
		}
		// Any non-zero fraction adds a partial star (star_1) right after the full ones: for 3.5,
		// 35 % 10 = 5 > 0, so ivStar[3] is set; for 3.0, 30 % 10 = 0, so none is added.
		if (((Float.valueOf(score1) * 10f) % 10f) > 0) {
			ivStar[Float.valueOf(score1).intValue()].setImageResource(R.drawable.star_1);
		}
		for (int j = 0; j < Float.valueOf(score2).intValue(); j++) {
			// The same rule for grade2, shifted by 5 into the second row of stars.
			ivStar[j + 5].setImageResource(R.drawable.star_0);
		}
		if (((Float.valueOf(score2) * 10f) % 10f) > 0) {
			ivStar[Float.valueOf(score2).intValue() + 5].setImageResource(R.drawable.star_1);
		}
		for (int j = 0; j < Float.valueOf(score3).intValue(); j++) {
			// The same rule for grade3, shifted by 10 into the third row of stars.
			ivStar[j + 10].setImageResource(R.drawable.star_0);
		}
		if (((Float.valueOf(score3) * 10f) % 10f) > 0) {
			ivStar[Float.valueOf(score3).intValue() + 10].setImageResource(R.drawable.star_1);
		}
	}

	@SuppressWarnings("unchecked")
	private void render(String jsonData) {
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);

		// Only code "200" counts as success; for any other code the server's content text is
		// shown.
		if (resultModel.getCode().equals("200")) { // 请求成功
			StringMap datas = (StringMap) resultModel.getDatas();
			// Takes the server's list as mListItems itself, and totalCount arrives as a string
			// that has to be parsed before pagerBean can use it.
			mListItems = (ArrayList<StringMap>) datas.get("evaluationList");
			pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));

			// The adapter is built only once; after that, data changes are only signalled with
			// notifyDataSetChanged.
			if (mAdapter == null) {
				mAdapter = new EvaluateListAdapter(EvaluateListActivity.this, mListItems, R.layout.item_evaluation, sm.getWidth(), sm.getHeight());
				lvEvaluates.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			baseUtil.makeText(EvaluateListActivity.this, resultModel.getContent());
		}
	}

	/**
	 * 刷新ListView数据
	 */
	private void refreshListView() {
		// The caller has already reset start to 0, so this requests the first page again with the
		// same tid.
		Map paramsMap = pagerBean.genRequestParams();
		paramsMap.put("tid", tid);
		xUtil.sendRequestByPost(this, XUtil.setMethod("/comment.action?action=index"), paramsMap, new XUtil.PostCallbackIA() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if (resultModel.getCode().equals("200")) { // 请求成功
					StringMap datas = (StringMap) resultModel.getDatas();
					List<StringMap> list = (ArrayList<StringMap>) datas.get("evaluationList");
					pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));

					// When mListItems is still null, because the first load never succeeded,
					// nothing is shown and only the indicator is stopped.
					if (mListItems != null) {
						// Clears and refills the existing list, keeping the same list object, so
						// the adapter is not rebuilt.
						mListItems.clear();
						mListItems.addAll(list);
						if (mAdapter == null) {
							mAdapter = new EvaluateListAdapter(EvaluateListActivity.this, mListItems, R.layout.item_evaluation, sm.getWidth(), sm.getHeight());
							lvEvaluates.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
					// The refreshing indicator is stopped on success, on a non-200 reply and on a
					// network failure alike.
					swipeLayout.setRefreshing(false);
				} else {
					baseUtil.makeText(EvaluateListActivity.this, resultModel.getContent());
					swipeLayout.setRefreshing(false);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				swipeLayout.setRefreshing(false);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void appendListView() {
		// Requests the page at the start value that the load runnable has just advanced.
		Map paramsMap = pagerBean.genRequestParams();
		paramsMap.put("tid", tid);
		xUtil.sendRequestByPost(this, XUtil.setMethod("/comment.action?action=index"), paramsMap, new XUtil.PostCallbackIA() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if (resultModel.getCode().equals("200")) { // 请求成功
					StringMap datas = (StringMap) resultModel.getDatas();
					List<StringMap> list = (ArrayList<StringMap>) datas.get("evaluationList");
					pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));

					mListItems.addAll(list);
					if (mAdapter == null) {
						mAdapter = new EvaluateListAdapter(EvaluateListActivity.this, mListItems, R.layout.item_evaluation, sm.getWidth(), sm.getHeight());
						lvEvaluates.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
					swipeLayout.setLoading(false);
				} else {
					baseUtil.makeText(EvaluateListActivity.this, resultModel.getContent());
					// Steps start back by one page so that the next load asks for the same page
					// again, for example from 10 back to 0 with 10 rows.
					pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
					swipeLayout.setLoading(false);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The same rollback as for a non-200 reply, so a failed page is never skipped.
				pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
				swipeLayout.setLoading(false);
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
		// Closes any loading dialog that xUtil may still be showing while the activity goes away.
		xUtil.dimissLoadingDialog();
		header = null;
		lvEvaluates = null;
		if (mListItems != null) {
			mListItems.clear();
			mListItems = null;
		}
		mAdapter = null;
		// Once this is null, the posted refresh and load runnables return without doing anything.
		pagerBean = null;
		System.gc();
		super.onDestroy();
	}

}
