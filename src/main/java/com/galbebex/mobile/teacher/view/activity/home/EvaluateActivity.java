/*
 * Shows a screen whose header title comes from a string resource and whose back button finishes
 * the activity. The header and the OK button are bound by xUtils @ViewInject annotations once
 * ViewUtils.inject runs. The OK button's click handler only reads the clicked view's id.
 */
package com.galbebex.mobile.teacher.view.activity.home;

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
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

/**
 * 课程评价
 * 
 */
public class EvaluateActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	
	@ViewInject(R.id.btnOk)
	private Button btnOk;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_teacher_evaluate);
		// Injection has to come after setContentView, because the @ViewInject ids are looked up in
		// the layout set just before; until then header and btnOk stay null.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		// The header asks through this callback for its title text and for a click handler on its
		// back button; the handler closes this screen.
		this.header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(EvaluateActivity.this,R.string.comments));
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
	}
	
	private void render(String jsonData) {
	}
	
	@Override
	public void operation() {
	}
	
	@OnClick({R.id.btnOk})
	public void onClick(View v){
		v.getId();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// The view references are dropped before super.onDestroy so this activity holds no views
		// once it is destroyed.
		this.header = null;
		this.btnOk = null;
		System.gc();
		super.onDestroy();
	}

}
