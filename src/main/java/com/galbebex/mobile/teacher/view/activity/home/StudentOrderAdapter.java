/*
 * Adapter that turns a list of Order objects into rows showing the student's picture, name, order
 * name, purchase time and actual payment. getView reuses rows through a ViewHolder kept in each
 * row's tag, so each call has to set every field it shows. When the constructor's flag is true,
 * the order state picks a status label and a colour that is applied to both the label and the
 * amount. When the flag is false, the status label is left as the layout defines it.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.business.Order;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.CircularImageView;

import java.util.List;

/**
 * 课程订单列表适配器
 */
class StudentOrderAdapter extends BaseAdapter {
   private LayoutInflater mInflater;
   private Context mContext;
   /**
    * Held by reference, so changes to the caller's list appear after notifyDataSetChanged.
    */
   private List<Order> mData;
   private int mResource;
   private XUtil xUtil;
   private BaseUtil baseUtil = new BaseUtil();
   /**
    * Set from the constructor's flag; it decides whether getView fills in the order state.
    */
   private boolean isClick;

	public StudentOrderAdapter(Context context, List<Order> data, int resource, boolean flag) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
		mResource = resource;
		xUtil = new XUtil();
		isClick = flag;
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
		// Every row reports id 0, so row ids cannot tell orders apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its views are looked up once; a recycled row gets them back
		// from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the item layout's root layout params are not
			// resolved against the list.
			convertView = mInflater.inflate(mResource, null);
			viewHolder.ivHeader = (CircularImageView) convertView.findViewById(R.id.ivHeader);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvTutorName);
			viewHolder.tvSubject = (TextView) convertView.findViewById(R.id.tvOrderSubject);
			viewHolder.tvSalary = (TextView) convertView.findViewById(R.id.tvSalary);
			viewHolder.tvBuyTime = (TextView) convertView.findViewById(R.id.tvBuyTime);
			viewHolder.tvSalary4 = (TextView) convertView.findViewById(R.id.tvSalary4);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String headerPicture = mData.get(position).getPictureAddress();
		
		// Without a picture the default head is shown, so a recycled row does not keep the previous
		// row's image.
		if(!StringUtils.isEmpty(headerPicture)){
			viewHolder.ivHeader.setCircleRadiu(15);
			xUtil.displayImage(mContext, viewHolder.ivHeader, headerPicture, 2, 0);
		} else {
			viewHolder.ivHeader.setImageResource(R.drawable.default_head4);
		}
		
		// An empty student name shows 未填写 (not filled in).
		if(mData.get(position).getStudentName().equals("")) {
			viewHolder.tvName.setText("未填写");
		} else {
			viewHolder.tvName.setText(mData.get(position).getStudentName());
		}	
		
		mData.get(position).getSurplusTime();
		viewHolder.tvSubject.setText(mData.get(position).getOrderName());
		viewHolder.tvBuyTime.setText(""+mData.get(position).getBuyTime());
		// The actual payment is formatted by getDecimalTwo and given the yuan suffix.
		viewHolder.tvSalary4.setText(BaseUtil.getDecimalTwo(mData.get(position).getActualPayment()) + "元");
		
		if(isClick) {
			// States map to labels: 0 awaiting payment in yellow; 1 paid and 5 in progress in
			// blue-green; 2 cancelled, 3 refunded and 4 completed in light grey. For example, an
			// order with state 3 shows 已退款 with both texts grey, and any other value sets nothing.
			switch(mData.get(position).getOrderState()) {
			case 0:
				viewHolder.tvSalary.setText("待付款");
				viewHolder.tvSalary.setTextColor(mContext.getResources().getColor(R.color.yellow2));
				viewHolder.tvSalary4.setTextColor(mContext.getResources().getColor(R.color.yellow2));
				break;
			case 1:
				viewHolder.tvSalary.setText("已付款");
				viewHolder.tvSalary.setTextColor(mContext.getResources().getColor(R.color.lightbluegreen));
				viewHolder.tvSalary4.setTextColor(mContext.getResources().getColor(R.color.lightbluegreen));
				break;
			case 2:
				viewHolder.tvSalary.setText("已取消");
				viewHolder.tvSalary.setTextColor(mContext.getResources().getColor(R.color.lightgray3));
				viewHolder.tvSalary4.setTextColor(mContext.getResources().getColor(R.color.lightgray3));
				break;
			case 3:
				viewHolder.tvSalary.setText("已退款");
				viewHolder.tvSalary.setTextColor(mContext.getResources().getColor(R.color.lightgray3));
				viewHolder.tvSalary4.setTextColor(mContext.getResources().getColor(R.color.lightgray3));
				break;
			case 4:
				viewHolder.tvSalary.setText("已完成");
				viewHolder.tvSalary.setTextColor(mContext.getResources().getColor(R.color.lightgray3));
				viewHolder.tvSalary4.setTextColor(mContext.getResources().getColor(R.color.lightgray3));
				break;
			case 5:
				viewHolder.tvSalary.setText("进行中");
				viewHolder.tvSalary.setTextColor(mContext.getResources().getColor(R.color.lightbluegreen));
				viewHolder.tvSalary4.setTextColor(mContext.getResources().getColor(R.color.lightbluegreen));
				break;
			default:
				break;
			}
		}
	
		return convertView;
   	}

    /**
     * Caches one row's views so a recycled row skips findViewById.
     */
    private static class ViewHolder {  
    	CircularImageView ivHeader;				// 头像
		TextView tvName;						// 名字
		TextView tvSubject;                     // 科目
		TextView tvSalary;                      // 订单状态
		TextView tvBuyTime;                     // 购买时间
		TextView tvSalary4;                      // 钱
    }
}
