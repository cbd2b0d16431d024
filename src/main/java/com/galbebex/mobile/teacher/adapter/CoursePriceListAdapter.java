/*
 * Price list adapter over plain hash maps; each row joins grade and class type and shows the price
 * per lesson hour.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

import java.util.HashMap;
import java.util.List;

/**
 * 课程价格列表：每行为年级加课程类型和每课时价格，最后一行不显示分割线
 */
public class CoursePriceListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<HashMap<String, ?>> mData;
	private int mResource;

	public CoursePriceListAdapter(Context context, List<HashMap<String, ?>> data, int resource) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mResource = resource;
	}

	@Override
	public int getCount() {
		return mData.size();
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
			convertView = mInflater.inflate(mResource, null);
		}
		// The leading "" forces string concatenation of the two map values, so "高一" and "数学" give
		// "高一数学".
		HashMap<String, ?> map = mData.get(position);
		((TextView) convertView.findViewById(R.id.tvName)).setText("" + map.get("classGrade") + map.get("classType"));
		((TextView) convertView.findViewById(R.id.tvPrice)).setText("￥" + map.get("classPrice") + "/课时");
		// Visibility is set in both cases because rows are recycled; only the last position hides
		// the divider, e.g. position 2 of 3 rows.
		convertView.findViewById(R.id.ivBaseline).setVisibility(position == mData.size() - 1 ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
