/*
 * Lists tutoring price options passed in as JSON and returns the one the user taps to the calling
 * screen. init decodes the "tutorPriceList" extra into TutorPrice objects, keeps them in
 * mListItems, and turns each into a one-field map that SimpleAdapter binds to the tvName view of
 * item_text. itemClick sends the chosen TutorPrice back as the "tutorPrice" extra with RESULT_OK
 * and then closes the screen.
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
import com.galbebex.mobile.teacher.model.business.TutorPrice;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterCourseActivity extends BaseActivity {
	@ViewInject(R.id.header) private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.lvFilterItem) ListView lvFilterItem;
	private SimpleAdapter mAdapter;	//列表适配器
	private List<TutorPrice> mListItems;	//列表数据
	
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
				tvTitle.setText(ResourceUtil.getStringByID(FilterCourseActivity.this, R.string.subject));
			}
			
			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FilterCourseActivity.this.finish();	//返回
					}
				});
			}
		});
		
		Intent intent = getIntent();
		Gson gson = new Gson();
		String jsonData = intent.getStringExtra("tutorPriceList");
		
		// The extra must hold a JSON array, and each element becomes one row in the same order, so
		// list positions match mListItems indexes.
		mListItems = gson.fromJson(jsonData, new TypeToken<List<TutorPrice>>() {}.getType());
		List<HashMap<String,Object>> itemAll = new ArrayList<HashMap<String, Object>>();
		int TSize=mListItems.size();
		for (int i = 0; i < TSize; i++) {
			HashMap<String,Object> item = new HashMap<String, Object>();
			// The label joins grade, type and price with "----"; for example grade A, type B and
			// price 80 give "A----B----80".
			item.put("tvName", ""+mListItems.get(i).getClassGrade()+"----"+mListItems.get(i).getClassType()+"----"+mListItems.get(i).getClassPrice());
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
		// This intent only carries the result back: setResult returns it to the screen that
		// started this one, and the class named here is not launched.
		Intent intent = new Intent(this,OrderCreateActivity.class);
		intent.putExtra("tutorPrice",mListItems.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
}
