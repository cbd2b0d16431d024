/*
 * Coupon list in which SimpleAdapter binds type, amount, condition and date, and getView then adds
 * a state label to each row.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.galbebex.mobile.teacher.R;

import java.util.List;

/**
 * 优惠券列表：类型、面额、使用条件、有效期和状态（已使用、已过期、将过期）
 */
public class CouponListAdapter extends SimpleAdapter {

	private List<StringMap> mData;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public CouponListAdapter(Context context, List<StringMap> data, int resource) {
		super(context, (List) data, resource, new String[] { "couponTypeName", "money", "title", "date" },
				new int[] { R.id.tv_type, R.id.tv_price, R.id.tv_condition, R.id.tv_date });
		// Kept because getView needs the raw map at the same position that SimpleAdapter binds.
		mData = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		StringMap map = mData.get(position);
		// status 1 已使用；未使用时 dateStatus 1 将过期、2 已过期
		String state = "";
		// Gson parses numbers as Double, hence the cast. status 1 takes precedence, so a used
		// coupon never shows an expiry state; any other combination leaves the label empty.
		if (((Double) map.get("status")).intValue() == 1) {
			state = "已使用";
		} else if ("1".equals(map.get("dateStatus"))) {
			state = "将过期";
		} else if ("2".equals(map.get("dateStatus"))) {
			state = "已过期";
		}
		((TextView) view.findViewById(R.id.tvState)).setText(state);
		return view;
	}
}
