/*
 * Collects a teaching-age range given in years and sends it back to the activity that started this
 * one. init sets the header title and back action, the "年" unit labels and numeric keyboards for
 * both fields. When btnOk is tapped, click checks that both fields are filled and numeric, then
 * sets RESULT_OK with a bundle holding the filter name "教师教龄" and a two-item range array, and
 * finishes. If the input is incomplete or not numeric, a toast message is shown and the screen
 * stays open.
 */
package com.galbebex.mobile.teacher.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

public class FilterAgeActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header; // 头部控件
	@ViewInject(R.id.etFrom)
	EditText etFrom;
	@ViewInject(R.id.etTo)
	EditText etTo;
	@ViewInject(R.id.tvUnit)
	TextView tvUnit;
	@ViewInject(R.id.tvUnit2)
	TextView tvUnit2;

	/*
	 * Activity生命周期方法（non-Javadoc）
	 * @see com.galbebex.mobile.teacher.base.BaseActivity#onCreateImpl(android.os.Bundle)
	 */
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_filter_edittext_range); // 设置当前的布局界面
		ViewUtils.inject(this);
	}

	/*
	 * 初始化当前界面（non-Javadoc）
	 * @see com.galbebex.mobile.teacher.base.BaseActivity#init()
	 */
	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(FilterAgeActivity.this, R.string.filter));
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

		// Both bounds are counted in years, shown by the unit label next to each field.
		tvUnit.setText("年");
		tvUnit2.setText("年");
		// Asks for a number keypad; the isNumeric check in click still validates whatever text
		// ends up in the fields.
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

	/**
	 * 事件监听器
	 * 
	 * @param v
	 */
	@OnClick(value = { R.id.btnOk })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btnOk: // OK，返回上一个Activity
			String ageFrom = etFrom.getText().toString();
			String ageTo = etTo.getText().toString();
			// A field that is empty or only whitespace counts as not filled, and the toast asks
			// for both ends of the range.
			if (ageFrom == null || ageFrom.trim().equals("") || ageTo == null || ageTo.trim().equals("")) { // 教龄区间未填写完整
				baseUtil.makeText(FilterAgeActivity.this, "请输入教师教龄区间范围！");
			} else {
				if (baseUtil.isNumeric(ageFrom) && baseUtil.isNumeric(ageTo)) { // 输入的是数字
					// The intent only carries the result back through setResult; the caller reads
					// "filterName" and "range" in its onActivityResult, and this activity is not
					// started again.
					Intent intent = new Intent(FilterAgeActivity.this, TeacherListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("filterName", "教师教龄");
					// The range is kept as the raw text, in the order [from, to]; nothing here
					// checks that from is not greater than to.
					bundle.putStringArray("range", new String[] { ageFrom, ageTo });
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					baseUtil.makeText(FilterAgeActivity.this, "只能输入数字！");
				}
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		header = null;
		etFrom = null;
		etTo = null;
		tvUnit = null;
		tvUnit2 = null;
		System.gc();
		super.onDestroy();
	}
}
