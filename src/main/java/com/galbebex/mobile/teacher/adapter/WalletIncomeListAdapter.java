/*
 * Binds income records, one Gson-parsed map per row. Each row shows the student name, date, series
 * number and mobile, plus the money split into a whole part and a decimal part in separate views.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.BaseUtil;

import java.util.List;

public class WalletIncomeListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<StringMap> mData;
	private int mResource;

	public WalletIncomeListAdapter(Context context, List<StringMap> data, int resource) {
		mContext = context;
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
		return 0;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResource, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.tvCourseNumber = (TextView) convertView.findViewById(R.id.tvCourseNumber);
			viewHolder.tvMobile = (TextView) convertView.findViewById(R.id.tvMobile);
			viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			viewHolder.tvMoneyDecimal = (TextView) convertView.findViewById(R.id.tvMoneyDecimal);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		StringMap map = mData.get(position);
		String studentName = (String) map.get("studentName");
		// TextUtils.isEmpty treats null and "" alike, so a missing name also gets the placeholder
		// text.
		if(TextUtils.isEmpty(studentName)){
			viewHolder.tvName.setText("未填写");
		}else{
		viewHolder.tvName.setText(studentName);
		}
		viewHolder.tvDate.setText((String) map.get("addTime"));
		viewHolder.tvCourseNumber.setText((String) map.get("seriesNumber"));
		String money = (String) map.get("money") ;
		// "money" must be a numeric string; otherwise parseDouble throws NumberFormatException, or
		// NullPointerException when the key is missing.
		double mountOfMoney = Double.parseDouble(money);
		// Casting to int drops the fraction, so 12.5 shows as 12.
		viewHolder.tvMoney.setText(String.valueOf((int)mountOfMoney));
		// The fraction is taken from getDecimalTwo's text with the digits and dot before it
		// removed. If it returns "12.50", the regex strips "12." and leaves "50", shown as ".50".
		// A result with no dot is kept whole after the added dot.
		viewHolder.tvMoneyDecimal.setText("."+BaseUtil.getDecimalTwo(money).replaceAll("\\d+\\.", ""));
		viewHolder.tvMobile.setText((String) map.get("mobile"));
		return convertView;
	}

	private static class ViewHolder {
		TextView tvName;
		TextView tvDate;
		TextView tvCourseNumber;
		TextView tvMobile;
		TextView tvMoney;
		TextView tvMoneyDecimal;
	}

}
