/*
 * Shows each category map's "name" value as one row, reusing SubjectListAdapter's single-text
 * layout.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;

import com.google.gson.internal.StringMap;

import java.util.List;

/**
 * 分类列表：每行显示一项的 "name"
 */
public class CategoryListAdapter extends SubjectListAdapter {

	public CategoryListAdapter(Context context, List<StringMap> data) {
		super(context, data, "name");
	}
}
