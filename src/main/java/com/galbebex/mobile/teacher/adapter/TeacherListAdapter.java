/*
 * Binds a list of Gson-parsed teacher maps to rows of a caller-chosen layout, one map per row.
 * getView inflates a row only when no recycled view is offered. It caches the row's child views in
 * a ViewHolder stored as the view's tag, then fills them from the map at that position. Numeric
 * fields arrive as Double and are cast before use. The sortType fixed at construction decides how
 * the shared "record" value is labelled in the last text field.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;

import java.util.List;
import java.util.Map;

public class TeacherListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context mContext;
	
	/**
	 * getCount reads the caller's list directly, so its current size is the row count.
	 */
	private List<StringMap> mData;

	private int mResource;
	
	private XUtil xUtil;
	
	private BaseUtil baseUtil;

	private int sortType;

	public TeacherListAdapter(Context context, List<StringMap> data, int resource, int sortType) {
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mResource = resource;
		this.xUtil = new XUtil();
		this.baseUtil = new BaseUtil();
		this.sortType = sortType;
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
		return 0;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Child views are looked up only for a fresh inflation; a recycled view brings back the
		// holder stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResource, null);
			viewHolder.ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.ivSex = (ImageView) convertView.findViewById(R.id.ivSex);
			viewHolder.tvSubject = (TextView) convertView.findViewById(R.id.tvSubject);
			viewHolder.llInfo = (LinearLayout) convertView.findViewById(R.id.llInfo);
			viewHolder.tvSalary = (TextView) convertView.findViewById(R.id.tvSalary);
			viewHolder.tvTeachingAge = (TextView) convertView.findViewById(R.id.tvTeachingAge);
			viewHolder.tvTotalTime = (TextView) convertView.findViewById(R.id.tvTotalTime);
			viewHolder.tvStudentCount = (TextView) convertView.findViewById(R.id.tvStudentCount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map map = mData.get(position);
		String headerPicture = (String) map.get("headPicture");
		// Gson parses JSON numbers as Double, so sex is unboxed and truncated; a missing "sex" key
		// throws NullPointerException here. Sex 0 selects ic_man below, and any other value
		// selects ic_woman.
		int sex = ((Double)map.get("sex")).intValue();
		// With no picture URL the default head is shown.
		if(!StringUtils.isEmpty(headerPicture)){
			xUtil.displayImage(mContext,viewHolder.ivHeader, headerPicture, sex, 1);
		} else {
			viewHolder.ivHeader.setImageResource(R.drawable.default_head3);
		}
		viewHolder.tvName.setText((String) map.get("tutorName"));
		if (sex == 0) {
			viewHolder.ivSex.setImageResource(R.drawable.ic_man);
		} else {
			viewHolder.ivSex.setImageResource(R.drawable.ic_woman);
		}
		// The price Double is turned into text before formatting, so a price of 120 reaches
		// getDecimal as "120.0" and a missing price as "null".
		viewHolder.tvSalary.setText("￥" + BaseUtil.getDecimal(""+ (Double) map.get("price")) + "起");
		viewHolder.tvSubject.setText((String) map.get("range"));
		viewHolder.tvTeachingAge.setText((String) map.get("seniorityYears"));
		// totalTime prints through Double.toString, so 36 hours shows as 36.0.
		viewHolder.tvTotalTime.setText("累计课时 " + (Double) map.get("totalTime") + "小时");
		// "record" is read one of three ways: student count, monthly income formatted by
		// getDecimalTwo, or review count. Counts are truncated with intValue, so 12.0 shows as 12.
		// Any other sortType leaves the text as the layout or a previous bind of this recycled row
		// set it.
		if (sortType == Constant.SORT_BY_MOST_POPULAR) {
			viewHolder.tvStudentCount.setText("学生 " + ((Double) map.get("record")).intValue() + "人");
		} else if (sortType == Constant.SORT_BY_HIGHEST_MONTH_INCOME) {
			viewHolder.tvStudentCount.setText("月收入" + BaseUtil.getDecimalTwo("" + (Double) map.get("record")) + "元");
		} else if (sortType == Constant.SORT_BY_RAVE_REVIEWS) {
			viewHolder.tvStudentCount.setText(((Double) map.get("record")).intValue()+ "次好评 ");
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView ivHeader;
		TextView tvName;
		ImageView ivSex;
		TextView tvSubject;
		LinearLayout llInfo;
		TextView tvSalary;
		TextView tvTeachingAge;
		TextView tvTotalTime;
		TextView tvStudentCount;
	}

}
