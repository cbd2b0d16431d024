/*
 * Lesson list adapter whose rows are filled by the overridable bind, so subclasses such as
 * LessonPackageListAdapter replace only the row content. It shares the list object it is given:
 * the page edits that list and then calls notifyDataSetChanged. The optional Callback lets a row
 * action ask the page to reload.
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
import com.galbebex.mobile.teacher.tools.BaseUtil;

import java.util.List;

/**
 * 课程列表：科目、年级、课时费；列表由页面持有，数据变化后页面调用 notifyDataSetChanged
 */
public class LessonListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int mResource;
	private List<StringMap> mData;
	protected Context mContext;
	/**
	 * Null when the three-argument constructor is used, so subclasses must check it before calling
	 * refreshList.
	 */
	protected Callback callback;

	public LessonListAdapter(Context context, List<StringMap> data, int resource) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		mResource = resource;
		mContext = context;
	}

	public LessonListAdapter(Context context, List<StringMap> data, int resource, Callback callback) {
		this(context, data, resource);
		this.callback = callback;
	}

	/**
	 * 行内改动了服务器上的数据后，由页面重新加载列表
	 */
	public interface Callback {
		void refreshList();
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
			// Inflating against the parent without attaching keeps the row root's layout
			// parameters.
			convertView = mInflater.inflate(mResource, parent, false);
		}
		bind(convertView, mData.get(position));
		return convertView;
	}

	/**
	 * 填充一行
	 */
	protected void bind(View row, StringMap map) {
		setText(row, R.id.tvSubject, (String) map.get("subject"));
		setText(row, R.id.tvYear, (String) map.get("year"));
		setText(row, R.id.tvPrice, BaseUtil.getDecimalTwo((String) map.get("price")) + "元/小时");
	}

	protected static void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}
}
