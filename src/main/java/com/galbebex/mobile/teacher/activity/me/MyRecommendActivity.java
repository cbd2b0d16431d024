/*
 * Screen that shows the teacher's recommend code and two lists of recommended users, one of
 * students and one of teachers. init resets both pager beans and calls render, which sends three
 * independent POSTs: one for the code and one for each list, using that list's pager parameters.
 * The replies may arrive in any order, and each touches only its own views. A non-empty list gets
 * a new RecommendAdapter and is then resized to the full height of its rows. An empty list is
 * hidden behind its "no data" text.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.RecommendAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.RecommendPagerBean;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.List;

public class MyRecommendActivity extends BaseActivity {
	
	@ViewInject(R.id.header) private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.list_stu) ListView list_stu;
    @ViewInject(R.id.list_teac) ListView list_teac;
    @ViewInject(R.id.tvNoStu) TextView tvNoStu;
    @ViewInject(R.id.tvNoTeac) TextView tvNoTeac;
    @ViewInject(R.id.recommend_code) private TextView recommend_code;
	
    /**
     * Paging state for each list. It is reset in init, and genRequestParams supplies the request
     * parameters for that list.
     */
    private RecommendPagerBean pagerBeanStu;
    /**
     * Starts as an empty list and is replaced by the list parsed from the response. onDestroy
     * clears whichever one it holds at that point.
     */
    private List<StringMap> mStuListItems;
    private RecommendAdapter mStuAdapter;
    private String pathQueryStu = "/recommend.action?action=student";
    private RecommendPagerBean pagerBeanTeac;
    private List<StringMap> mTeacListItems;
    private RecommendAdapter mTeacAdapter;
    private String pathQueryTeac = "/recommend.action?action=teacher";
    @Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_recommend);
		ViewUtils.inject(this);
		mTeacListItems = new ArrayList<StringMap>();
		// Created here so that onDestroy has a list to clear even if no response ever arrives.
		mStuListItems = new ArrayList<StringMap>();
	}
	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(getResources().getText(R.string.my_recommend));
			}
			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		});
		pagerBeanStu = new RecommendPagerBean();
		pagerBeanTeac = new RecommendPagerBean();
		// Resets both beans before render, so the first requests use the beans' starting paging
		// parameters.
		pagerBeanStu.reset();
		pagerBeanTeac.reset();
		render();
	}
		
	private void render(){
		// Sends no parameters; the code is read from the "recommend" key of the response's datas
		// map.
		xUtil.sendRequestByPost(this, XUtil.setMethod("/recommend.action?"), null, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String json =(String) responseInfo.result;
				Gson gson = new Gson();	
				ResultModel resultModel = gson.fromJson(json, ResultModel.class);
				if(resultModel.getCode().equals("200")){
					StringMap datas = (StringMap) resultModel.getDatas();
					recommend_code.setText((String)datas.get("recommend"));
				}else{
					baseUtil.makeText(MyRecommendActivity.this, resultModel.getContent());
				}
			}	
			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(MyRecommendActivity.this,Constant.NETWORK_ERROR);
			}
		});
		xUtil.sendRequestByPost(this, XUtil.setMethod(pathQueryStu), pagerBeanStu.genRequestParams(), new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if(resultModel.getCode().equals("200")){
					StringMap datas = (StringMap) resultModel.getDatas();
					// Only a string "0" selects the empty state. If the key holds anything else,
					// the else branch runs and reads "list".
					if(datas.get("totalCount").equals("0")){
						list_stu.setVisibility(View.GONE);
						tvNoStu.setVisibility(View.VISIBLE);
					}else{
						tvNoStu.setVisibility(View.GONE);
						list_stu.setVisibility(View.VISIBLE);
						
						// Replaces the field with the response's list object, which is then handed
						// to a fresh adapter.
						mStuListItems = (ArrayList<StringMap>) datas.get("list");
						mStuAdapter = new RecommendAdapter(MyRecommendActivity.this,mStuListItems,R.layout.item_recommend);
						list_stu.setAdapter(mStuAdapter);
						// Must run after setAdapter, because the height is computed from the
						// adapter's rows.
						setListViewHeightBasedOnChildren(list_stu);
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(MyRecommendActivity.this,Constant.NETWORK_ERROR);
			}
		});
		xUtil.sendRequestByPost(this, XUtil.setMethod(pathQueryTeac), pagerBeanTeac.genRequestParams(), new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if(resultModel.getCode().equals("200")){
					StringMap datas = (StringMap) resultModel.getDatas();
					if(datas.get("totalCount").equals("0")){
						list_teac.setVisibility(View.GONE);
						tvNoTeac.setVisibility(View.VISIBLE);
					}else{
						tvNoTeac.setVisibility(View.GONE);
						list_teac.setVisibility(View.VISIBLE);
						
						mTeacListItems = (ArrayList<StringMap>) datas.get("list");
						mTeacAdapter = new RecommendAdapter(MyRecommendActivity.this,mTeacListItems,R.layout.item_recommend);
						list_teac.setAdapter(mTeacAdapter);
						setListViewHeightBasedOnChildren(list_teac);
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(MyRecommendActivity.this,Constant.NETWORK_ERROR);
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
		xUtil.dimissLoadingDialog();
		if(mStuListItems != null){
			mStuListItems.clear();
			mStuListItems = null;
			mStuAdapter = null;
		}
		list_stu = null;
		this.list_teac = null; 
		if(mTeacListItems != null){
			mTeacListItems.clear();
			mTeacListItems = null;
			mTeacAdapter = null;
		}
		System.gc();
		super.onDestroy();
	}
	
	public void onClick(View v){

	}
	/**
	 * Gives the ListView a fixed height equal to the total height of its rows plus the dividers
	 * between them, so every row is laid out at once. It returns without changes when the list has
	 * no adapter.
	 */
	public void  setListViewHeightBasedOnChildren  (ListView listView) { 
	       // 获取ListView对应的Adapter 
	       ListAdapter listAdapter = listView.getAdapter();  
	       if  (listAdapter ==  null ) { 
	           return ; 
	      } 
	  
	      int  totalHeight =  0 ; 
	       for  ( int  i =  0 ; i < listAdapter.getCount(); i++) {  // listAdapter.getCount()返回数据项的数目 
	           // Passing null as the recycled view makes the adapter build a new view for every
	           // row, just to measure it.
	           View listItem = listAdapter.getView(i,  null , listView); 
	           listItem.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);  // 计算子项View 的宽高 
	          totalHeight +=  listItem.getMeasuredHeight();  // 统计所有子项的总高度 
	           
	          if (i ==  0 ){
	        	  totalHeight +=  listItem.getMeasuredHeight() / 2;  // 第一项额外加半个子项高度 
	          }
	      } 
	  
	      // Example: three rows of 100 px each, with 2 px dividers, give 300 + 50 + 2×2 = 354 px.
	      ViewGroup.LayoutParams params = listView.getLayoutParams(); 
	      params.height = totalHeight
	                + (listView.getDividerHeight() * (listAdapter.getCount() -  1 )) ; 
	      // listView.getDividerHeight()获取子项间分隔符占用的高度 
	      // params.height最后得到整个ListView完整显示需要的高度 
	      listView.setLayoutParams(params); 
	 
	 }

}
