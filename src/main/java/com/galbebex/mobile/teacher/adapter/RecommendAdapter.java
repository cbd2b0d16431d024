/*
 * Recommendation list where SimpleAdapter maps name, mobile and addTime to three text views.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.google.gson.internal.StringMap;
import com.galbebex.mobile.teacher.R;

import java.util.List;

/**
 * 我推荐的老师或家长：姓名、手机号和推荐时间
 */
public class RecommendAdapter extends SimpleAdapter {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public RecommendAdapter(Context context, List<StringMap> data, int resource) {
		// The raw List cast lets a list of raw StringMap pass SimpleAdapter's generic parameter,
		// hence the suppressed warnings.
		super(context, (List) data, resource, new String[] { "name", "mobile", "addTime" },
				new int[] { R.id.tvName, R.id.tvMobile, R.id.tvDate });
	}
}
