/*
 * Displays a single web page: the header shows the "title" extra, its back button finishes the
 * activity, and the WebView loads the "url" extra. Both values come from the starting Intent.
 */
package com.galbebex.mobile.teacher.view.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

/**
 * 网页：标题为 "title"，显示 "url" 的页面
 */
public class WebActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.webView)
	private WebView webView;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		// The header calls back with its own title view and back button, and this activity fills
		// them in.
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(getIntent().getStringExtra("title"));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back closes the whole screen rather than going back in the WebView's
						// history.
						finish();
					}
				});
			}
		});
	}

	@Override
	public void operation() {
		// The URL is read only here; a missing extra gives null.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
