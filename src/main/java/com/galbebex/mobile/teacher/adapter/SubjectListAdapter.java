/*
 * Single-column list adapter. Each row of the item_text layout shows the value stored under one
 * key, "subject" by default; subclasses pass another key through the protected constructor.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.galbebex.mobile.teacher.R;

import java.util.List;

/**
 * 科目列表：每行显示一项的 "subject"；列表为 null 时没有行
 */
public class SubjectListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<StringMap> mData;
	// 每行显示的字段
	private String key;

	public SubjectListAdapter(Context context, List<StringMap> data) {
		this(context, data, "subject");
	}

	protected SubjectListAdapter(Context context, List<StringMap> data, String key) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.key = key;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before data arrives; getItem and
		// getView are reached only for positions below this count.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_text, null);
		}
		((TextView) convertView.findViewById(R.id.tvName)).setText((String) mData.get(position).get(key));
		return convertView;
	}
}
