/*
 * Shows a read-only text screen titled with the experience string, where the header's back button
 * closes the activity. init puts the "content" string from the intent extras into tvText, so the
 * caller must supply extras with that key.
 */
package com.galbebex.mobile.teacher.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

public class ExperienceActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header; // 头部控件
	@ViewInject(R.id.tvText)
	private TextView tvText;

	/*
	 * Activity生命周期方法（non-Javadoc）
	 * @see com.galbebex.mobile.teacher.base.BaseActivity#onCreateImpl(android.os.Bundle)
	 */
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_view_text);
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
				tvTitle.setText(ResourceUtil.getStringByID(ExperienceActivity.this, R.string.experience));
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

		// 获取上个Activity发送过来的数据
		String content = this.getIntent().getExtras().getString("content");
		tvText.setText(content);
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
		// Both view references are cleared before the base class runs its own onDestroy.
		header = null;
		tvText = null;
		System.gc();
		super.onDestroy();
	}
}
