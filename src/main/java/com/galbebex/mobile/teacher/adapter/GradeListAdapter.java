package com.galbebex.mobile.teacher.adapter;

import android.content.Context;

import com.google.gson.internal.StringMap;

import java.util.List;

/**
 * 年级列表：每行显示一项的 "year"
 */
public class GradeListAdapter extends SubjectListAdapter {

	public GradeListAdapter(Context context, List<StringMap> data) {
		super(context, data, "year");
	}
}
