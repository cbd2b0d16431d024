/*
 * Shows the teacher's lesson packages and opens LessonAddActivity to add a new one. refresh posts
 * to /teacherTimeSum.action, saves the teacherSumLevel part of the reply in shared preferences,
 * and hands the raw JSON to render. render then rebuilds the list adapter from the teacherTimeSum
 * array. The list reloads from the server when init runs, when an opened screen returns, and when
 * the adapter calls back through refreshList.
 */
package com.galbebex.mobile.teacher.view.activity.lesson;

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
import com.galbebex.mobile.teacher.adapter.LessonListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.List;

public class LessonSetActivity extends BaseActivity {

	@ViewInject(R.id.rl_add_package)
	private RelativeLayout rl_add;
	@ViewInject(R.id.lv_lesson_list)
	private ListView lvLessons;
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView onlyBack;

	/**
	 * Rows of the current list, each a Gson StringMap for one package; the whole list is replaced
	 * on every render.
	 */
	private List<StringMap> mListItems;
	private LessonListAdapter mAdapter;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lesson_package_set);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		onlyBack.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LessonSetActivity.this.finish();
					}
				});
			}

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						LessonSetActivity.this, R.string.subject_set));
			}
		});
		rl_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LessonSetActivity.this,LessonAddActivity.class);
				intent.putExtra("state", "add");
				// Request code 10 is not checked on return, because onActivityResult refreshes
				// after any screen comes back.
				LessonSetActivity.this.startActivityForResult(intent, 10);
			}

		});
		refresh();
	}

	/**
	 * 数据渲染
	 * 
	 * @param jsonData
	 */
	private void render(String jsonData) {
		Gson gson = new Gson();
		// Parses the same JSON that refresh has already checked, so this code test repeats the one
		// in refresh.
		ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
		if (resultModel.getCode().equals("200")) {
			// Empties the previous row list, which the old adapter still holds, before a new list
			// and adapter replace both.
			if (mListItems != null) {
				mListItems.clear();
				mListItems = null;
			}
			mAdapter = null;
			// The cast expects datas to be a map whose teacherTimeSum entry is a list of maps.
			mListItems = (ArrayList<StringMap>) ((StringMap) resultModel.getDatas())
					.get("teacherTimeSum");
			mAdapter = new LessonListAdapter(this, mListItems,
					R.layout.item_lesson, new LessonListAdapter.Callback() {
						@Override
						public void refreshList() {
							refresh();
						}
					});
			registerForContextMenu(lvLessons);
			lvLessons.setAdapter(mAdapter);
		} else {
			baseUtil.makeText(this, resultModel.getContent());
		}
	}

	private void refresh() {
		// No parameters are sent; null is passed as the parameter map.
		xUtil.sendRequestByPost(this, XUtil.setMethod("/teacherTimeSum.action"),
				null, new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							// the teacher's price band, kept in the form that LessonAddActivity reads
							baseUtil.setStringSharedPreferences(LessonSetActivity.this, "SYSTEM_INFORMATION_TEACHER", "getSumLevel",
									"{\"code\":\"200\",\"datas\":" + gson.toJson(((StringMap) resultModel.getDatas()).get("teacherSumLevel")) + "}");
							render(jsonData);
						} else {
							baseUtil.makeText(LessonSetActivity.this,
									resultModel.getContent());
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
		// Reloads after every return whatever resultCode is, including when the add screen was
		// cancelled.
		refresh();	
	}
	
	@Override
	protected void onDestroy() {
		// Closes a loading dialog left open by a pending refresh before the references are
		// dropped.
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
