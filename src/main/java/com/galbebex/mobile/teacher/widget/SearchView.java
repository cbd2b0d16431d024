/*
 * A search box that inflates widget_search and, after every edit of its text field, passes the
 * trimmed text to the callback.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galbebex.mobile.teacher.R;

/**
 * 搜索框：输入内容每次改变都把当前内容交给回调
 */
public class SearchView extends LinearLayout {

	private SearchCallback mCallback;

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_search, this);
		EditText etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// There is no delay or de-duplication, so each keystroke produces a call; edits
				// made before setSearchCallback are not reported.
				if (mCallback != null) {
					// Trimmed, so input with spaces around math gives math, and clearing the field
					// gives an empty string.
					mCallback.complete(s.toString().trim());
				}
			}
		});
	}

	public void setSearchCallback(SearchCallback callback) {
		mCallback = callback;
	}

	// 搜索内容改变的回调
	public interface SearchCallback {
		public void complete(String key);
	}
}
