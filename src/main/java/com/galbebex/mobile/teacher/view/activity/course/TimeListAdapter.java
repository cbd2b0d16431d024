/*
 * Binds a list of time strings to rows built from a layout the caller passes in. Each row shows
 * its one-based index, the time text and an indicator image. The image is shown only when the
 * row's position, written as a decimal string, appears in the second list passed to the
 * constructor.
 */
package com.galbebex.mobile.teacher.view.activity.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.XUtil;

import java.util.List;

class TimeListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> mData;
	/**
	 * Holds row positions as strings such as "0" or "2". Each entry is compared with a row's
	 * zero-based position in getView.
	 */
	private List<String> notData;
	private int mResource;
	private BaseUtil baseUtil = new BaseUtil();
	private XUtil xUtil;
	private boolean isClick;

	public TimeListAdapter(Context context, List<String> data,List<String> notData, int resource, boolean isClick) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
		this.notData = notData;
		mResource = resource;
		xUtil = new XUtil();
		this.isClick = isClick;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResource, null);
			viewHolder.tvIndex = (TextView) convertView.findViewById(R.id.tvIndex);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			viewHolder.ivSame = (ImageView)convertView.findViewById(R.id.ivSame);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Position 0 shows "1." and position 4 shows "5.".
		viewHolder.tvIndex.setText(position+1+".");
		// The image is hidden first because a recycled row may still show it from an earlier
		// position. The loop below turns it back on only for matching positions, so notData
		// ["0","2"] marks rows "1." and "3.".
		viewHolder.ivSame.setVisibility(View.GONE);
		for (int i = 0; i < notData.size(); i++) {
			if(notData.get(i).toString().equals(position+"")){
				viewHolder.ivSame.setVisibility(View.VISIBLE);
			}
		}
		String time = mData.get(position);
		viewHolder.tvTime.setText(time);
		return convertView;
	}

	/**
	 * Keeps the three child views on the row's tag, so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		TextView tvIndex;
		TextView tvTime;
		ImageView ivSame;
	}

}
