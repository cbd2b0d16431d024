/*
 * Shows the text passed in the intent's "content" extra below a header whose title comes from a
 * string resource and whose back button finishes the activity. The header and the text view are
 * bound by @ViewInject through ViewUtils.inject after the layout is set.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

/**
 * 教学经历
 * 
 */
public class ExperienceActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.tvText)
    private TextView tvText;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_view_text);
		// Must run after setContentView so that header and tvText resolve against this layout
		// before init uses them.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		// The header callback supplies the title from resources and makes the back button close
		// the screen.
		this.header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(ExperienceActivity.this,R.string.experience));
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
		
		// 接受数据
		Bundle b = this.getIntent().getExtras();
		// The launching intent has to carry an extras Bundle, because b is used here without a
		// null check; a missing "content" key returns null and leaves the text empty.
		String content = b.getString("content");
		//设置内容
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
		// Dropping the view references before super.onDestroy leaves this destroyed activity
		// holding no views.
		this.header = null;
		this.tvText = null;
		System.gc();
		super.onDestroy();
	}

}
