/*
 * Shows a list of Withdraw objects as rows, one per withdrawal order, using the same BaseAdapter
 * and ViewHolder pattern: views are found once per inflated row and reused through the view's tag.
 * Each bind sets a state label and its color, the time, the amount split into whole and fractional
 * parts, and the serial number.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.business.Withdraw;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.ResourceUtil;

import java.util.List;

/**提现订单适配器
 * 
 *
 */
public class WithdrawalsDetailListAdapter extends BaseAdapter {

	private List<Withdraw> mData;
	private LayoutInflater mInflater;
	private int mResource;
	private Context mContext;

	public WithdrawalsDetailListAdapter(Context context, List<Withdraw> data, int resource) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
		mResource = resource;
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(mResource, null);
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvTypePay = (TextView)convertView.findViewById(R.id.tvTypePay);
			holder.tvMoneyDecimal = (TextView) convertView.findViewById(R.id.tvMoneyDecimal);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Withdraw withdraw = mData.get(position);
		// States 0 and 1 share one color and differ only in text; any other state value leaves the
		// label as it was.
		switch (withdraw.getState()){

			//0：申请提现 1：提现中 2：提现成功 3：提现失败
			case 0:
				holder.tvType.setTextColor(ResourceUtil.getColorByColorId(mContext, "yellow2"));
				holder.tvType.setText("申请提现");
				break;

			case 1:
				holder.tvType.setTextColor(ResourceUtil.getColorByColorId(mContext, "yellow2"));
				holder.tvType.setText("提现中");
				break;

			case 2:
				holder.tvType.setTextColor(ResourceUtil.getColorByColorId(mContext, "lightbluegreen"));
				holder.tvType.setText("提现成功");
				break;

			case 3:
				holder.tvType.setTextColor(ResourceUtil.getColorByColorId(mContext, "lightgray3"));
				holder.tvType.setText("提现失败");
				break;
		}

		holder.tvDate.setText(withdraw.getAddTime());
		double mountOfMoney_1 = Double.parseDouble(withdraw.getMoney());
		// Here the dot belongs to the whole part, so 123.5 shows "123." in tvMoney.
		holder.tvMoney.setText((int) mountOfMoney_1+".");
		// The double is turned back into a string before formatting, so a money of "123" becomes
		// "123.0"; after the regex strips the digits and dot, only the fraction digits remain.
		holder.tvMoneyDecimal.setText(BaseUtil.getDecimalTwo(mountOfMoney_1 + "").replaceAll("\\d+\\.", ""));
		// The serial number follows a fixed label; string concatenation prints a null value as
		// "null".
		holder.tvTypePay.setText("流水号:"+withdraw.getSerialNumber());

		return convertView;
	}

	private static class ViewHolder {
		TextView tvType;
		TextView tvDate;
		TextView tvTypePay;
		TextView tvMoneyDecimal;
		TextView tvMoney;
	}


}
