/*
 * Shows a comments screen: the header title comes from the comments string, and the header's back
 * button closes the activity. onCreateImpl sets the layout and injects the annotated views, and
 * init relies on that injection having filled header. Taps on btnOk are routed to onClick, and
 * onDestroy drops both view references before handing over to the base class.
 */
package com.galbebex.mobile.teacher.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

public class EvaluateActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header; // 头部控件
	@ViewInject(R.id.btnOk)
	private Button btnOk;

	/*
	 * Activity生命周期方法（non-Javadoc）
	 * @see com.galbebex.mobile.teacher.base.BaseActivity#onCreateImpl(android.os.Bundle)
	 */
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_evaluate); // 设置当前的布局界面
		// Fills the @ViewInject fields from the layout set just above, so it must come after
		// setContentView or header would still be null when init uses it.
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
				tvTitle.setText(ResourceUtil.getStringByID(EvaluateActivity.this, R.string.comments));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				// The header hands over its back button, and the listener attached here only
				// closes this activity.
				btnBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		});
	}

	private void render(String jsonData) {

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
		header = null;
		btnOk = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * 事件监听器
	 * 
	 * @param v
	 */
	@OnClick(value = { R.id.btnOk })
	public void onClick(View v) {
		// The switch has no case labels, so a tap on btnOk runs no code here.
		switch (v.getId()) {
		}
	}
}
