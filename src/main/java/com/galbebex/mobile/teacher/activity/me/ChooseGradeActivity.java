/*
 * Shows the grade list cached in shared preferences under "grade" and returns the tapped grade to
 * the caller. init() parses the stored JSON array into maps and hands them to
 * ChooseGradeListAdapter; no network request is made. A tap sends the row's schoolYearId as
 * "gradeCode" and its year as "gradeName" with RESULT_OK, then closes the screen.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.ChooseGradeListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
* 功能描述:选择年级
*/
public class ChooseGradeActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;// 头部
	@ViewInject(R.id.lvFilterItem)
	ListView lvFilterItem;
	private List<StringMap> mListItems;
	private ChooseGradeListAdapter mAdapter;

	public void onCreateImpl(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_filter_single);
	
	   ViewUtils.inject(this);// 注入view和事件
	}

	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						ChooseGradeActivity.this, R.string.grade));

			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ChooseGradeActivity.this.finish();
					}
				});

			}

		});
		
		Gson gson=new Gson();
		// A missing entry yields null here, and Gson's fromJson returns null for null input.
		String gradeStr = baseUtil.getStringSharedPreferences(this,
				"SYSTEM_INFORMATION_TEACHER", "grade", null);
		
		// Only the raw ArrayList class reaches Gson, so each element comes back as Gson's default
		// map type for a JSON object, keyed by field name.
		mListItems = gson.fromJson(gradeStr, new ArrayList<HashMap<String,String>>().getClass());
		
		mAdapter = new ChooseGradeListAdapter(this,
				mListItems, R.layout.item_text);

		lvFilterItem.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	public void operation() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		header = null;
		lvFilterItem = null;
		mListItems = null;
		mAdapter = null;
		System.gc();
		super.onDestroy();
	}

	@OnItemClick({ R.id.lvFilterItem })
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
        Intent intent = new Intent(ChooseGradeActivity.this,TeacherInfoActivity.class);
		Bundle bundle = new Bundle();
		// The values are cast to String, so the stored JSON has to hold schoolYearId and year as
		// strings. Gson would read JSON numbers back as doubles, and those would fail the cast.
		bundle.putString("gradeCode", (String) mListItems.get(position).get("schoolYearId"));
		bundle.putString("gradeName", (String) mListItems.get(position).get("year"));
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		ChooseGradeActivity.this.finish();
	}

}
