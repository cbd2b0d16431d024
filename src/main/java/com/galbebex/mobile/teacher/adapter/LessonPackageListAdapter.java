/*
 * Package list adapter that reuses LessonListAdapter's row recycling and replaces only bind. When
 * a Callback was given, each row's delete view posts the package's "pid" to the remove action and
 * asks the page to reload on success.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠包列表：课时、优惠后价格、份数、有效日期；带回调时每行可删除该优惠包
 */
public class LessonPackageListAdapter extends LessonListAdapter {

	public LessonPackageListAdapter(Context context, List<StringMap> data, int resource) {
		super(context, data, resource);
	}

	public LessonPackageListAdapter(Context context, List<StringMap> data, int resource, Callback callback) {
		super(context, data, resource, callback);
	}

	@Override
	protected void bind(View row, final StringMap map) {
		// 数字字段经 Gson 解析为 Double
		setText(row, R.id.tvPackageHours, map.get("duration") + "小时");
		setText(row, R.id.tvPackagePrice, BaseUtil.getDecimalTwo((String) map.get("price")) + "元/小时");
		// preferentialSum arrives as a Double; intValue drops the fraction, so 3.0 shows as "3份".
		setText(row, R.id.tvPackageCount, ((Double) map.get("preferentialSum")).intValue() + "份");
		setText(row, R.id.tvPackageDate, map.get("startTime") + " 至 " + map.get("endTime"));
		// The delete listener exists only when there is a callback, so remove can call
		// callback.refreshList without a null check. It is set on every bind, so a recycled row
		// deletes its current package.
		if (callback != null) {
			row.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remove((String) map.get("pid"));
				}
			});
		}
	}

	/**
	 * 删除优惠包，成功后由页面重新加载列表
	 */
	private void remove(String pid) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("pid", pid);
		new XUtil().sendRequestByPost(mContext, XUtil.setMethod("/preferential.action?action=remove"), paramsMap,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						// The server's message is shown whatever the outcome. Only code "200"
						// triggers a reload, so the list stays unchanged when a delete is refused.
						ResultModel resultModel = new Gson().fromJson((String) responseInfo.result, ResultModel.class);
						new BaseUtil().makeText(mContext, resultModel.getContent());
						if (resultModel.getCode().equals("200")) {
							callback.refreshList();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						new BaseUtil().makeText(mContext, Constant.NETWORK_ERROR);
					}
				});
	}
}
