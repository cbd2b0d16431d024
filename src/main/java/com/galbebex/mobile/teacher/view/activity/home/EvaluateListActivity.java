/*
 * Shows one tutor's rating summary above a paged list of evaluations, using the tutor id taken
 * from the "tutorId" intent extra in every request. queryBasicScore posts once to the "average"
 * action and fills a list header with an average ring, three graded scores and up to six
 * label/count pairs. refreshListView and appendListView both post to the "index" action with
 * paging parameters from pagerBean and share mListItems, which mAdapter displays. A pull-down
 * resets the offset to 0 and replaces the list, while a pull-up moves the offset forward one page
 * and appends to the list. appendListView moves the offset back again if its request fails.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.EvaluateListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.base.RefreshLayout;
import com.galbebex.mobile.teacher.model.business.EvaluatePagerBean;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.sys.ScreenMessage;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程评价列表
 * 
 */
public class EvaluateListActivity extends BaseActivity {
	/**
	 * Drives both the pull-down refresh and the pull-up load; the request callbacks below clear
	 * its refreshing and loading flags.
	 */
	private RefreshLayout swipeLayout;
	
	private HeaderOnlyBackButtonView header;
	
	private ListView lvEvaluates;
	private LinearLayout headerEvaluate;
	
	/**
	 * Built in init over mListItems, which is only changed in place and then signalled with
	 * notifyDataSetChanged, so the adapter keeps using the same list instance.
	 */
	private EvaluateListAdapter mAdapter;
	private List<StringMap> mListItems = new ArrayList<StringMap>();
	/**
	 * Holds the paging offset (start), the page size (rows) and the server's totalCount;
	 * genRequestParams turns it into request parameters, and isLastPage decides whether a pull-up
	 * sends a request.
	 */
	private EvaluatePagerBean pagerBean = new EvaluatePagerBean();
	
	private ScreenMessage sm;
	
	/**
	 * Read in init from the "tutorId" extra and sent as "tid" with all three requests.
	 */
	private String tid;
	
	// 评价信息变量
	private RoundProgressBar progressBar;
	private TextView tvAvarage;	//平均分
	
	private TextView tvScore1;
	private TextView tvScore2;
	private TextView tvScore3;
	private TextView tvDesc1;
	private TextView tvDesc2;
	private TextView tvDesc3;
	private RatingBar ratingBar1;
	private RatingBar ratingBar2;
	private RatingBar ratingBar3;
	private TextView tvCommentLable1;
	private TextView tvCommentLable2;
	private TextView tvCommentLable3;
	private TextView tvCommentLable4;
	private TextView tvCommentLable5;
	private TextView tvCommentLable6;
	private TextView tvCommentLableCount1;
	private TextView tvCommentLableCount2;
	private TextView tvCommentLableCount3;
	private TextView tvCommentLableCount4;
	private TextView tvCommentLableCount5;
	private TextView tvCommentLableCount6;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_teacher_evaluate_list);
		ViewUtils.inject(this);
		swipeLayout = (RefreshLayout) this.findViewById(R.id.swipeLayout);
		header = (HeaderOnlyBackButtonView) this.findViewById(R.id.header);
		lvEvaluates = (ListView) this.findViewById(R.id.lvEvaluates);
		
		// Inflated without a parent and added as a ListView header, so the score summary scrolls
		// together with the evaluations.
		headerEvaluate = (LinearLayout) this.getLayoutInflater().inflate(R.layout.item_evaluate_header,null);
		lvEvaluates.addHeaderView(headerEvaluate);
		progressBar = (RoundProgressBar) this.findViewById(R.id.roundProgressBar2);
		tvAvarage = (TextView) this.findViewById(R.id.tvAvarage);
		tvScore1 = (TextView) this.findViewById(R.id.tvScore1);
		tvScore2 = (TextView) this.findViewById(R.id.tvScore2);
		tvScore3 = (TextView) this.findViewById(R.id.tvScroe3);
		tvDesc1 = (TextView) this.findViewById(R.id.tvDesc1);
		tvDesc2 = (TextView) this.findViewById(R.id.tvDesc2);
		tvDesc3 = (TextView) this.findViewById(R.id.tvDesc3);
		ratingBar1 = (RatingBar) this.findViewById(R.id.ratingBar1);
		ratingBar2 = (RatingBar) this.findViewById(R.id.ratingBar2);
		ratingBar3 = (RatingBar) this.findViewById(R.id.ratingBar3);
		tvCommentLable1 = (TextView) this.findViewById(R.id.tvCommentLable1);
		tvCommentLableCount1 = (TextView) this.findViewById(R.id.tvCommentLableCount1);
		tvCommentLable2 = (TextView) this.findViewById(R.id.tvCommentLable2);
		tvCommentLableCount2 = (TextView) this.findViewById(R.id.tvCommentLableCount2);
		tvCommentLable3 = (TextView) this.findViewById(R.id.tvCommentLable3);
		tvCommentLableCount3 = (TextView) this.findViewById(R.id.tvCommentLableCount3);
		tvCommentLable4 = (TextView) this.findViewById(R.id.tvCommentLable4);
		tvCommentLableCount4 = (TextView) this.findViewById(R.id.tvCommentLableCount4);
		tvCommentLable5 = (TextView) this.findViewById(R.id.tvCommentLable5);
		tvCommentLableCount5 = (TextView) this.findViewById(R.id.tvCommentLableCount5);
		tvCommentLable6 = (TextView) this.findViewById(R.id.tvCommentLable6);
		tvCommentLableCount6 = (TextView) this.findViewById(R.id.tvCommentLableCount6);
	}

	@Override
	public void init() {
		// Must be read before queryBasicScore and refreshListView run at the end of init, since
		// both send it.
		tid = this.getIntent().getStringExtra("tutorId");
		
		this.header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(EvaluateListActivity.this,R.string.course_evaluate));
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
		
		// Colours cycled by the pull-down refresh spinner.
		swipeLayout.setColorSchemeResources(
			android.R.color.holo_blue_bright,
			android.R.color.holo_green_light,
			android.R.color.holo_orange_light,
			android.R.color.holo_red_light);
		
		// 下拉刷新监听
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Runs one second after the pull; start is set back to 0 so the first page is
				// fetched again and replaces the list.
				swipeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						try{
							pagerBean.setStart(0);
							refreshListView();
						}catch (Exception e) {
							BaseUtil.reportError(EvaluateListActivity.this, e.getMessage());
						}
					}
				}, 1000);
			}
		});
		
		// 上拉加载监听
		swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void getFirstVisibleItem(int firstVisibleItem) {
			}

			@Override
			public void onLoad() {
				// When pagerBean reports the last page, no request is made and only the loading
				// flag is cleared, which ends the pull-up.
				swipeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						try{
							if(!pagerBean.isLastPage()){
								appendListView();
							}else{
								swipeLayout.setLoading(false);
							}
						}catch (Exception e) {
							BaseUtil.reportError(EvaluateListActivity.this, e.getMessage());
						}
					}
				}, 0);
			}
		});
		
		// 初始化列表条目
		sm = baseUtil.getScreenMessage(this);
		// The adapter receives the screen width and height from ScreenMessage together with the
		// row layout.
		mAdapter = new EvaluateListAdapter(this, mListItems, R.layout.item_evaluation,sm.getWidth(), sm.getHeight());
		lvEvaluates.setAdapter(mAdapter);
		
		// 请求数据
		queryBasicScore();
		// Both requests go out at the same time and update separate views, so it does not matter
		// which answer arrives first; this first list load uses pagerBean's initial start.
		refreshListView();
	}
	
	/**
	 * Fills the header summary from the "average" action; a non-200 code shows the server's
	 * content text, and any parse or cast error shows the data error message and reports it.
	 */
	private void queryBasicScore(){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("tid", tid);
		paramsMap.put("viewName", this.getClass().getName());
		
		xUtil.sendRequestByPost(this, XUtil.setMethod("/comment.action?action=average"), paramsMap,
			new XUtil.PostCallbackIA() {
				@Override
				public <T> void onSuccess(ResponseInfo<T> responseInfo) {
					String jsonData = (String) responseInfo.result;
					Gson gson = new Gson();
					try{
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						if(resultModel.getCode().equals("200")){
							StringMap datas = (StringMap) resultModel.getDatas();
							// The values arrive as strings; if one is missing or not numeric,
							// Float.valueOf throws and the catch below handles it.
							float average = Float.valueOf((String) datas.get("average"));
							String score1 = (String) datas.get("grade1");
							String score2 = (String) datas.get("grade2");
							String score3 = (String) datas.get("grade3");
							List<StringMap> list = (ArrayList<StringMap>) datas.get("label");
							
							// Maps a 0–5 average to a 0–100 ring; for example an average of 4.2
							// gives 100*4.2/5 = 84, and a 5 gives 100.
							float progress = 100 * average / 5;
							progressBar.setProgress((int)progress);
							progressBar.setScore(average);
							
							tvScore1.setText(score1);
							tvScore2.setText(score2);
							tvScore3.setText(score3);
							
							// Each score is placed in one of three bands: 4 or above gets the
							// first text, 1.5 or below the second, anything else the third; for
							// example 3.0 falls in the third band and 1.5 in the second.
							if(Float.valueOf(score1)>=4){
								tvDesc1.setText("高");
							}else if(Float.valueOf(score1) <= 1.5){
								tvDesc1.setText("低");
							}else{
								tvDesc1.setText("中");
							}
							
							if(Float.valueOf(score2)>=4){
								tvDesc2.setText("高");
							}else if(Float.valueOf(score2) <= 1.5){
								tvDesc2.setText("低");
							}else{
								tvDesc2.setText("中");
							}
							
							if(Float.valueOf(score3)>=4){
								tvDesc3.setText("高");
							}else if(Float.valueOf(score3) <= 1.5){
								tvDesc3.setText("低");
							}else{
								tvDesc3.setText("中");
							}
							
							ratingBar1.setRating(Float.valueOf(score1));
							ratingBar2.setRating(Float.valueOf(score2));
							ratingBar3.setRating(Float.valueOf(score3));
							
							// Putting the six label views and six count views into arrays lets the
							// loop below fill them by position.
							TextView[] tvCommentLables = new TextView[6];
							tvCommentLables[0] = tvCommentLable1;
							tvCommentLables[1] = tvCommentLable2;
							tvCommentLables[2] = tvCommentLable3;
							tvCommentLables[3] = tvCommentLable4;
							tvCommentLables[4] = tvCommentLable5;
							tvCommentLables[5] = tvCommentLable6;
							
							TextView[] tvCommentLableCounts = new TextView[6];
							tvCommentLableCounts[0] = tvCommentLableCount1;
							tvCommentLableCounts[1] = tvCommentLableCount2;
							tvCommentLableCounts[2] = tvCommentLableCount3;
							tvCommentLableCounts[3] = tvCommentLableCount4;
							tvCommentLableCounts[4] = tvCommentLableCount5;
							tvCommentLableCounts[5] = tvCommentLableCount6;
							
							// The code treats label 1's grandparent and label 4's grandparent as
							// the two label rows: the first is shown when there is at least one
							// label, the second only when there are more than three; for example 2
							// labels show only the first row.
							if(list.size()>3){
								((LinearLayout)tvCommentLable1.getParent().getParent()).setVisibility(View.VISIBLE);
								((LinearLayout)tvCommentLable4.getParent().getParent()).setVisibility(View.VISIBLE);
							}else if(list.size()>0){
								((LinearLayout)tvCommentLable1.getParent().getParent()).setVisibility(View.VISIBLE);
							}
							
							// The loop stops at whichever is shorter, the server list or the six
							// views, so labels beyond the sixth are ignored; each filled label
							// also makes its own direct parent visible.
							int len = list.size();
							int len2 = tvCommentLables.length;
							for(int i=0;(i<len)&&(i<len2);i++){
								StringMap label = list.get(i);
								tvCommentLables[i].setText((String)label.get("value"));
								tvCommentLableCounts[i].setText((String)label.get("count"));
								((LinearLayout)tvCommentLables[i].getParent()).setVisibility(View.VISIBLE);
							}
						}else{
							// A non-200 reply shows the server's content text and leaves the
							// header as it was.
							baseUtil.makeText(EvaluateListActivity.this, resultModel.getContent());
						}
					}catch (Exception e) {
						baseUtil.makeText(EvaluateListActivity.this, Constant.RESOVE_DATA_ERROR);
						BaseUtil.reportError(EvaluateListActivity.this, e.getMessage());
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			}
		);
	}
	
	/**
	 * Replaces the whole list with the page described by pagerBean; the pull-down handler sets
	 * start to 0 before calling it.
	 */
	private void refreshListView(){
		Map<String, Object> paramsMap = pagerBean.genRequestParams();
		paramsMap.put("tid", tid);
		paramsMap.put("viewName", this.getClass().getName());
		
		xUtil.sendRequestByPost(this, XUtil.setMethod("/comment.action?action=index"), paramsMap,
			new XUtil.PostCallbackIA() {
				@Override
				public <T> void onSuccess(ResponseInfo<T> responseInfo) {
					String jsonData = (String) responseInfo.result;
					Gson gson = new Gson();
					try{
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						if(resultModel.getCode().equals("200")){
							StringMap datas = (StringMap) resultModel.getDatas();
							List<StringMap> list = (ArrayList<StringMap>) datas.get("evaluationList");
							// totalCount is stored on every reply so that isLastPage can judge the
							// next pull-up against the server's current count.
							pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
							// mListItems is only null after onDestroy, so a reply that arrives
							// after the screen is gone skips the list update.
							if(mListItems!=null){
								mListItems.clear();
								mListItems.addAll(list);
								mAdapter.notifyDataSetChanged();
							}
							// The spinner is stopped on every outcome: a "200" reply, a non-200
							// reply or a parse error.
							swipeLayout.setRefreshing(false);
						}else{
							baseUtil.makeText(EvaluateListActivity.this, resultModel.getContent());
							swipeLayout.setRefreshing(false);
						}
					}catch (Exception e) {
						baseUtil.makeText(EvaluateListActivity.this, Constant.RESOVE_DATA_ERROR);
						BaseUtil.reportError(EvaluateListActivity.this, e.getMessage());
						swipeLayout.setRefreshing(false);
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					swipeLayout.setRefreshing(false);
				}
			}
		);
	}
	
	/**
	 * Moves start forward by one page before sending; for example start 0 with rows 10 requests
	 * offset 10.
	 */
	private void appendListView(){
		pagerBean.setStart(pagerBean.getStart()+pagerBean.getRows());
		Map<String, Object> paramsMap = pagerBean.genRequestParams();
		paramsMap.put("tid", tid);
		paramsMap.put("viewName", this.getClass().getName());
		
		xUtil.sendRequestByPost(this, XUtil.setMethod("/comment.action?action=index"), paramsMap,
			new XUtil.PostCallbackIA() {
				@Override
				public <T> void onSuccess(ResponseInfo<T> responseInfo) {
					String jsonData = (String) responseInfo.result;
					Gson gson = new Gson();
					try{
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						if(resultModel.getCode().equals("200")){
							StringMap datas = (StringMap) resultModel.getDatas();
							List<StringMap> list = (ArrayList<StringMap>) datas.get("evaluationList");
							pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
							// New rows are added after the existing ones, without checking whether
							// they are already in the list.
							mListItems.addAll(list);
							mAdapter.notifyDataSetChanged();
							swipeLayout.setLoading(false);
						}else{
							baseUtil.makeText(EvaluateListActivity.this, resultModel.getContent());
							// Moving start back by rows puts the offset where it was before this
							// call, so the next pull-up asks for the same page again.
							pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
							swipeLayout.setLoading(false);
						}
					}catch (Exception e) {
						baseUtil.makeText(EvaluateListActivity.this, Constant.RESOVE_DATA_ERROR);
						BaseUtil.reportError(EvaluateListActivity.this, e.getMessage());
						pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
						swipeLayout.setLoading(false);
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure also moves the offset back and ends the loading state, so
					// the user can pull up again.
					pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
					swipeLayout.setLoading(false);
				}
			}
		);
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
		// Closes any loading dialog the xUtil requests still have open, so it does not stay on
		// screen after this activity.
		xUtil.dimissLoadingDialog();
		this.header = null;
		this.lvEvaluates = null;
		// The list is emptied and set to null; the refresh callback checks for null before using
		// it.
		if(mListItems!=null){
			mListItems.clear();
			mListItems = null;
		}
		mAdapter = null;
		System.gc();
		super.onDestroy();
	}
}
