/*
 * Collects a teaching-age range as two number fields and returns it to the calling screen.
 * onCreateImpl loads the shared range layout and fills the annotated view fields. init sets the
 * title, the back action, the year unit labels and numeric keyboards. The OK click checks both
 * fields, then sets them as the activity result and finishes.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.widget.EmojiEditText;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView.HeaderCallback;

/**
 * 教龄筛选界面
 *
 */
public class FilterAgeActivity extends BaseActivity {
	
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	
	@ViewInject(R.id.etFrom)
	EmojiEditText etFrom;
	
	@ViewInject(R.id.etTo)
	EmojiEditText etTo;
	
	@ViewInject(R.id.tvUnit)
	TextView tvUnit;
	
	@ViewInject(R.id.tvUnit2)
	TextView tvUnit2;
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_filter_edittext_range);
		// Fills the @ViewInject fields from the layout set just above. The fields stay null until
		// this runs, and init relies on them.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		// The header calls back with its title view and back button. Here the title is the shared
		// filter string and the back button just finishes, with no result set.
		header.setCallback(new HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(FilterAgeActivity.this, R.string.filter));
			}
			
			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FilterAgeActivity.this.finish();
					}
				});
			}
		});
		
		// Both labels read years. The same layout is used by the price filter, which sets its own
		// unit.
		tvUnit.setText("年");
		tvUnit2.setText("年");
		
		// Both ends get a numeric keyboard, but the click handler still validates the text itself.
		etFrom.setInputType(InputType.TYPE_CLASS_NUMBER);
		etTo.setInputType(InputType.TYPE_CLASS_NUMBER);
		

	}

	@Override
	public void operation() {
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@OnClick({R.id.btnOk})
	public void click(View v){
		switch (v.getId()) {
		case R.id.btnOk:
			String ageFrom = etFrom.getText().toString();
			String ageTo = etTo.getText().toString();
			// The blank check runs first. A missing or whitespace-only field shows the range
			// prompt and returns, so isNumeric only sees non-blank text.
			if( ageFrom == null || ageFrom.trim().equals("") || 
					ageTo == null || ageTo.trim().equals("")){
				baseUtil.makeText(this, "请输入教师教龄区间范围！");
				return;
			} else if( !baseUtil.isNumeric(ageFrom) || !baseUtil.isNumeric(ageTo)){
				baseUtil.makeText(this, "只能输入数字！");
				return;
			}
			// The strings go out exactly as typed, lower bound first. For example, 3 and 10 give
			// range = {"3", "10"} under filterName 教师教龄. setResult hands this intent to whichever
			// activity started this one for a result; the class named here does not route it.
			Intent intent = new Intent(this, TeacherListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("filterName","教师教龄");
			bundle.putStringArray("range", new String[]{ ageFrom, ageTo});
			intent.putExtras(bundle);	
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the view references before the superclass teardown.
		header = null;
		etFrom = null;
		etTo = null;
		tvUnit = null;
		tvUnit2 = null;
		System.gc();
		super.onDestroy();
	}

}
