/*
 * Shows three sex options in a single-choice list and returns the tapped one to the calling screen
 * at once. init sets up the header and builds one map per option for a SimpleAdapter. The item
 * click maps the row position back to the option array. Backing out finishes with no result, so
 * the caller gets the default canceled code.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView.HeaderCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 性别筛选界面
 *
 */
public class FilterSexActivity extends BaseActivity {
	
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	
	@ViewInject(R.id.lvFilterItem)
	ListView lvFilterItem;
	private List<HashMap<String, ?>> mListItems;
	private SimpleAdapter mAdapter;
	/**
	 * The option labels. A list position maps straight to this array because mListItems is built
	 * from it in the same order.
	 */
	private String[] mStrings = new String[] { "不限", "男", "女"};
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_filter_single);
		// Fills the @ViewInject fields from the layout set just above. They stay null until this
		// runs.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(FilterSexActivity.this, R.string.filter));
			}
			
			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FilterSexActivity.this.finish();
					}
				});
			}
		});
		
		// Each row is a map with one key, tvName, which SimpleAdapter binds to the R.id.tvName
		// text view of item_text.
		mListItems = new ArrayList<HashMap<String,?>>();
		for (int i = 0, len = mStrings.length; i < len; i++){
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("tvName", mStrings[i]);
			mListItems.add(item);
		}

		mAdapter = new SimpleAdapter(this, mListItems,
				R.layout.item_text, new String[] { "tvName"},
				new int[] { R.id.tvName});
		lvFilterItem.setAdapter(mAdapter);

	}

	@Override
	public void operation() {
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * A single tap both picks and returns, with no OK step. The position indexes mStrings, so
	 * tapping the second row sends sex = 男, and the first row sends 不限 as a literal string.
	 */
	@OnItemClick({R.id.lvFilterItem})
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, TeacherListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("filterName","教师性别");
		bundle.putString("sex", mStrings[position]);
		intent.putExtras(bundle);	
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Drops the view, adapter and data references before the superclass teardown.
		header = null;
		lvFilterItem = null;
		mListItems = null;
		mAdapter = null;
		mStrings = null;
		System.gc();
		super.onDestroy();
	}

}
