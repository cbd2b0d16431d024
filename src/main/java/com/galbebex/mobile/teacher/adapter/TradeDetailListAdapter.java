/*
 * Binds transaction records, one Gson-parsed map per row, into four text views, with the amount
 * coloured by its sign. Rows are recycled through a ViewHolder kept in the view's tag. Every field
 * except the amount is shown as the raw string from the map.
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
import com.galbebex.mobile.teacher.tools.ResourceUtil;

import java.util.List;

public class TradeDetailListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context mContext;
	
	private List<StringMap> mData;

	private int mResource;

	public TradeDetailListAdapter(Context context, List<StringMap> data, int resource) {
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
			viewHolder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.tvTradeVolumn = (TextView) convertView.findViewById(R.id.tvTradeVolumn);
			viewHolder.tvTradeNumber = (TextView) convertView.findViewById(R.id.tvTradeNumber);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		StringMap map = mData.get(position);
		viewHolder.tvType.setText((String) map.get("words"));
		viewHolder.tvDate.setText((String) map.get("payTime"));
		// equals is called on the cast value, so a missing "state" key throws
		// NullPointerException.
		if(((String)map.get("state")).equals("2")){
			viewHolder.tvTradeNumber.setText("流水号:"+ (String) map.get("transactionSerialNumber"));
		}else{
			viewHolder.tvTradeNumber.setText("流水号:"+ (String) map.get("transactionSerialNumber"));
		}
		// The amount arrives as a string; a non-numeric value throws NumberFormatException and a
		// missing one NullPointerException.
		double mountOfMoney = Double.parseDouble((String)map.get("mountOfMoney"));
		// Negative amounts get "darkyellow", while zero and positive amounts get "green", both
		// looked up by colour name through ResourceUtil.
		if(mountOfMoney < 0){
			viewHolder.tvTradeVolumn.setTextColor(ResourceUtil.getColorByColorId(mContext, "darkyellow"));
		}else{
			viewHolder.tvTradeVolumn.setTextColor(ResourceUtil.getColorByColorId(mContext, "green"));
		}
		// Double.toString replaces the original text, so "-50" shows as -50.0 and "12.50" as 12.5.
		viewHolder.tvTradeVolumn.setText(String.valueOf(mountOfMoney));
		return convertView;
	}

	private static class ViewHolder {
		TextView tvType;
		TextView tvDate;
		TextView tvTradeVolumn;
		TextView tvTradeNumber;
	}

}
