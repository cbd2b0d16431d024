/*
 * Lists schools with an on/off switch per row, reading names from Gson-parsed maps and each row's
 * on state from a parallel list of Booleans. Tapping a switch posts an update that adds or removes
 * that school id. The local state and icon flip only after a reply with code "200". One specific
 * reply message opens a non-cancelable notice dialog, any other reply's content is shown as a
 * toast, and a network failure shows Constant.NETWORK_ERROR.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.AlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeachingAreaAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private int mResource;
	private List<StringMap> mData;
	private XUtil xUtil;
	/**
	 * Indexed by row position alongside mData, so it needs at least one entry per row. The click
	 * callback writes the toggled value back into this caller-owned list, which is the only record
	 * of the switch state.
	 */
	private List<Boolean> mChecks;
	private BaseUtil baseUtil;

	public TeachingAreaAdapter(Context context, List<StringMap> data, List<Boolean> checks, int resource) {
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mChecks = checks;
		this.mResource = resource;
		this.xUtil = new XUtil();
		this.baseUtil = new BaseUtil();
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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResource, null);
			viewHolder.tvAreaName = (TextView) convertView.findViewById(R.id.tvAreaName);
			viewHolder.ivAreaSwitch = (ImageView) convertView.findViewById(R.id.ivAreaSwitch);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Map map = mData.get(position);
		// String concatenation turns a missing schoolName into the text "null" instead of
		// throwing.
		viewHolder.tvAreaName.setText(""+map.get("schoolName"));
		final ImageView ivAreaSwitch = viewHolder.ivAreaSwitch;
		if (mChecks.get(position)) {
			ivAreaSwitch.setImageResource(R.drawable.toggle_on);
		} else {
			ivAreaSwitch.setImageResource(R.drawable.toggle_off);
		}
		// The listener is replaced on every bind, so a recycled view always acts on the position
		// it was last bound to.
		final int index = position;
		ivAreaSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String idAdd = "" ;
				String idRemove = "" ;
				// Only one id is filled: a school that is on is sent as removeId, one that is off
				// as addId, and the other stays an empty string.
				if(mChecks.get(index)){
					idRemove += map.get("schoolId");
				}else{
					idAdd += map.get("schoolId");
				}
				
				Map<String,Object> paramsMap = new HashMap<String,Object>();
				paramsMap.put("addId", idAdd);
				paramsMap.put("removeId", idRemove);
				// Inside the anonymous listener, this refers to the listener, so the value is that
				// inner class's name.
				paramsMap.put("viewName", this.getClass().getName());
				xUtil.sendRequestByPost(mContext, XUtil.setMethod("/teacherSchool.action?action=update"), paramsMap, new XUtil.PostCallbackIA(){
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson(); 
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						// State changes only after the server confirms, so a refused or failed
						// request leaves the switch as it was; the icon updated is the view
						// captured at bind time.
						if(resultModel.getCode().equals("200")){
							mChecks.set(index, !mChecks.get(index));
							if (mChecks.get(index)) {
								ivAreaSwitch.setImageResource(R.drawable.toggle_on);
							} else {
								ivAreaSwitch.setImageResource(R.drawable.toggle_off);
							}
						}else if(resultModel.getContent().equals("您在此学点还有未完成的约课")){
							dialogue();
						}else{

							baseUtil.makeText(mContext, resultModel.getContent());
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(mContext,Constant.NETWORK_ERROR);
					}
				});
				
			}

		});
		return convertView;
	}
	/**
	 * The dialog cannot be cancelled with back, and both of its buttons just dismiss it.
	 */
	private void dialogue(){
		final AlertDialog alertDialog = new AlertDialog(mContext,"",
				mContext.getResources().getString(R.string.area_tip),
				"确定");
		alertDialog.setCancelable(false);
		alertDialog.setCallback(new AlertDialog.DialogCallback() {

			@Override
			public void doConfirm() {
				alertDialog.dismiss();
			}

			@Override
			public void doCancel() {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	private static class ViewHolder {
		TextView tvAreaName;
		ImageView ivAreaSwitch;
	}

}
