/*
 * Lists the teacher's exception periods from the server and opens the add screen. refresh posts to
 * the exception endpoint without parameters. On code "200" it hands the JSON to render, which
 * replaces the list and builds a new ExceptionListAdapter whose refreshList callback runs refresh
 * again. Coming back from the add screen always triggers another refresh, so a newly saved
 * exception appears.
 */
package com.galbebex.mobile.teacher.activity.exception;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.ExceptionListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：设置例外时间
 */
public class ExceptionSetActivity extends BaseActivity {

	@ViewInject(R.id.rl_add_exception) private RelativeLayout rl_add;
	@ViewInject(R.id.lv_exception_list) private ListView lvExceptions;

	/**
	 * The server's datas array, cast to a list of Gson StringMaps; it is replaced on each render.
	 */
	private List<StringMap> mListItems;
	private ExceptionListAdapter mAdapter;
	@ViewInject(R.id.header) private HeaderOnlyBackButtonView onlyBack;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_exception_set);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		onlyBack.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(ExceptionSetActivity.this, R.string.exception_set));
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
		rl_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ExceptionSetActivity.this, ExceptionAddActivity.class);
				// Request code 10 is passed, but onActivityResult does not check it.
				startActivityForResult(intent, 10);
			}
		});
		refresh();
	}
	
	/**
	 * Parses the JSON a second time. The old list is cleared and dropped before the new datas list
	 * and a new adapter replace it.
	 */
	private void render(String jsonData) {
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
		if(resultModel.getCode().equals("200")){
			if(null!=mListItems){
				mListItems.clear();
				mListItems=null;
			}
			mAdapter = null;
			mListItems = (ArrayList<StringMap>) resultModel.getDatas();
			// The callback lets the adapter ask for a reload, which runs refresh and then render
			// again.
			mAdapter = new ExceptionListAdapter(ExceptionSetActivity.this, mListItems, R.layout.item_exception, new ExceptionListAdapter.Callback() {
				
				@Override
				public void refreshList() {
					refresh();
				}
			}, getSupportFragmentManager());
			// Registered on every render, and the list view gets a new adapter each time.
			registerForContextMenu(lvExceptions);
			lvExceptions.setAdapter(mAdapter);
		}else{
			baseUtil.makeText(this, resultModel.getContent());
		}
	}

	private void refresh(){
		// No parameters are sent. The failure callback is empty, so a network error leaves the
		// current list as it was and shows no message.
		xUtil.sendRequestByPost(this, XUtil.setMethod("/teacherTimeException.action"), null, new XUtil.PostCallbackIA() {

			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if(resultModel.getCode().equals("200")){
					render(jsonData);
				}else{
					baseUtil.makeText(ExceptionSetActivity.this, resultModel.getContent());
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {}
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes whatever the result code is, even when the add screen was closed without
		// saving.
		refresh();
	}
	
	@Override
	protected void onDestroy() {
		xUtil.dimissLoadingDialog();
		rl_add = null;
		// The list is cleared and all view and adapter references are dropped before the
		// superclass teardown.
		if(null!=mListItems){
			mListItems.clear();
			mListItems=null;
		}
		mAdapter = null;
		onlyBack = null;
		System.gc();
		super.onDestroy();
	}

}
