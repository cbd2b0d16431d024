package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.view.View;

import com.google.gson.internal.StringMap;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.BaseUtil;

import java.util.List;

/**
 * 优惠包列表：课时、优惠后价格、份数、有效日期
 */
public class LessonPackageListAdapter extends LessonListAdapter {

	public LessonPackageListAdapter(Context context, List<StringMap> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, StringMap map) {
		// 数字字段经 Gson 解析为 Double
		setText(row, R.id.tvPackageHours, map.get("duration") + "小时");
		setText(row, R.id.tvPackagePrice, BaseUtil.getDecimalTwo((String) map.get("price")) + "元/小时");
		setText(row, R.id.tvPackageCount, ((Double) map.get("preferentialSum")).intValue() + "份");
		setText(row, R.id.tvPackageDate, map.get("startTime") + " 至 " + map.get("endTime"));
	}
}
