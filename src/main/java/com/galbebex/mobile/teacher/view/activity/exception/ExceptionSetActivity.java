/*
 * Shows the teacher's time exceptions in a list and opens the add screen from a header row.
 * refresh posts to the exception endpoint and, on code "200", hands the raw JSON to render. render
 * parses it again and replaces both the list data and the adapter. The list reloads when the
 * activity starts, when the add screen returns, and when the adapter calls back through
 * refreshList.
 */
package com.galbebex.mobile.teacher.view.activity.exception;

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
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Class Name: ExceptionSetActivity Function: 教师时间异常——设置
 */
public class ExceptionSetActivity extends BaseActivity {
	@ViewInject(R.id.rl_add_exception)
	private RelativeLayout rl_add;

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView onlyBack;

	@ViewInject(R.id.lv_exception_list)
	private ListView lvExceptions;
	private ExceptionListAdapter mAdapter;
	private List<StringMap> mListItems;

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
				// Request code 10. onActivityResult below reloads for any request code and result,
				// so returning from the add screen with back also reloads.
				startActivityForResult(intent, 10);
			}
		});

		refresh();
	}

	/**
	 * The cast treats datas as a list of StringMap rows. Each call builds a new adapter around
	 * that list rather than updating the old one.
	 */
	private void render(String jsonData) {
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
		if (resultModel.getCode().equals("200")) {
			// The old list is cleared before its reference is dropped.
			if (mListItems != null) {
				mListItems.clear();
				mListItems = null;
			}
			mAdapter = null;
			mListItems = (List<StringMap>) resultModel.getDatas();
			mAdapter = new ExceptionListAdapter(ExceptionSetActivity.this, mListItems, R.layout.item_exception, new ExceptionListAdapter.Callback() {
				@Override
				public void refreshList() {
					refresh();
				}
			}, getSupportFragmentManager());
			// Runs on every render, so the list is registered for context menus again each time.
			registerForContextMenu(lvExceptions);
			lvExceptions.setAdapter(mAdapter);

		} else {
			baseUtil.makeText(ExceptionSetActivity.this, resultModel.getContent());
		}
	}

	private void refresh() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("viewName", this.getClass().getName());
		// Also reached through the adapter's refreshList callback, so the adapter can trigger a
		// full reload.
		xUtil.sendRequestByPost(this, XUtil.setMethod("/teacherTimeException.action"), paramsMap, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if (resultModel.getCode().equals("200")) {
					render(jsonData);
				} else {
					baseUtil.makeText(ExceptionSetActivity.this, resultModel.getContent());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result, including a cancelled one.
		refresh();
	}

	@Override
	protected void onDestroy() {
		// Closes any loading dialog left from a pending refresh before the view and list
		// references are released.
		xUtil.dimissLoadingDialog();
		rl_add = null;
		if (mListItems != null) {
			mListItems.clear();
			mListItems = null;
		}
		mAdapter = null;
		onlyBack = null;
		System.gc();
		super.onDestroy();
	}
}
