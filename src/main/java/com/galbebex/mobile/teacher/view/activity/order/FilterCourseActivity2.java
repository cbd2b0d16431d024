/*
 * Lists discount offers passed in as JSON and returns the one the user taps to the calling screen.
 * init decodes the "preferential" extra into Preferential objects kept in mListItems and builds
 * one label per offer, which SimpleAdapter binds into tvName. itemClick sends the chosen offer
 * back under the same key with RESULT_OK and then closes the screen.
 */
package com.galbebex.mobile.teacher.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.Preferential;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterCourseActivity2 extends BaseActivity {
	@ViewInject(R.id.header) private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.lvFilterItem) ListView lvFilterItem;
	private SimpleAdapter mAdapter;	//列表适配器
	private List<Preferential> mListItems;	//列表数据
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_filter_single);
		ViewUtils.inject(this);
	}
	
	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(FilterCourseActivity2.this, R.string.preferential));
			}
			
			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FilterCourseActivity2.this.finish();	//返回
					}
				});
			}
		});
		Intent intent = getIntent();
		Gson gson = new Gson();
		String jsonData = intent.getStringExtra("preferential");
		// Each array element becomes one row in the same order, so the clicked position indexes
		// mListItems directly.
		mListItems = gson.fromJson(jsonData, new TypeToken<List<Preferential>>() {}.getType());
		List<HashMap<String,Object>> itemAll = new ArrayList<HashMap<String, Object>>();
		int LSize=mListItems.size();
		for (int i = 0; i < LSize; i++) {
			HashMap<String,Object> item = new HashMap<String, Object>();		
		// The label shows the hour count and the product of duration and price as whole numbers;
		// for example duration "10" and price "50" give "10课时仅需----500元". Both values must be
		// integer strings, otherwise Integer.parseInt throws NumberFormatException.
		item.put("tvName", ""+mListItems.get(i).getDuration()+"课时仅需----"+(Integer.parseInt(mListItems.get(i).getDuration())*Integer.parseInt(mListItems.get(i).getPrice()))+"元");
		itemAll.add(item);
		}
		mAdapter = new SimpleAdapter(this, itemAll, R.layout.item_text, new String[]{"tvName"}, new int[]{R.id.tvName});
		lvFilterItem.setAdapter(mAdapter);
	}
	
	@Override
	public void operation() {
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	

	@OnItemClick(R.id.lvFilterItem)
	public void itemClick(AdapterView<?> parent, View view,int position, long id) {
		// setResult hands this intent back to the screen that started this one; the class named
		// here is not launched.
		Intent intent = new Intent(this,OrderCreateActivity.class);
		intent.putExtra("preferential",mListItems.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
}
