/*
 * Binds a list of calendar courses to list rows, one row per course, showing its time span, a
 * status label and an unread dot. ListView calls getView for each visible position. The view is
 * built once per recycled row, and its widgets are cached in a ViewHolder stored as the row's tag.
 * The status text and colour come from the course's state, and the dot comes from the course's
 * read flag.
 */
package com.galbebex.mobile.teacher.view.activity.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarera.netacalendar.CircleImageView;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.business.CalendarCourse;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.FunctionalFormat;
import com.galbebex.mobile.teacher.tools.XUtil;

import java.util.Date;
import java.util.List;

class OrderCoursesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;// 动态布局映射
	private Context mContext;
	private List<CalendarCourse> mData;// 保存后台传过来的值
	/**
	 * Layout resource id inflated for each row; the constructor receives it under the parameter
	 * name pos.
	 */
	private int mResource;
    private BaseUtil baseUtil=new BaseUtil();
    private XUtil xUtil;
    private boolean isClick;
    public OrderCoursesAdapter(Context context, List<CalendarCourse> data,int pos,boolean isClick) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// The caller's list is stored by reference, so the caller can refill that same list and
		// call notifyDataSetChanged to refresh the rows.
		this.mData = data;
		this.mResource = pos;
		xUtil=new XUtil();
		this.isClick = isClick;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder viewHolder;
	        // A new row is inflated only when ListView has no recycled view to offer; otherwise
	        // the holder saved in the tag is reused, so findViewById runs only once per row.
	        if (convertView == null) {
	            viewHolder =new ViewHolder();
	            convertView = mInflater.inflate(mResource, null);
	            viewHolder.tvIndex = (TextView) convertView.findViewById(R.id.tvIndex);
	            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
	            viewHolder.ivIsRed = (CircleImageView) convertView.findViewById(R.id.ivIsRed);
	            convertView.setTag(viewHolder);
	        } else {
	            viewHolder= (ViewHolder) convertView.getTag();
	        }
	        // Both times are parsed with the pattern yyyy-MM-dd HH:mm, then printed as the full
	        // start stamp followed by only the clock part of the end.
	        Date startDate=FunctionalFormat.stringToDate(mData.get(position).getStartTime(), "yyyy-MM-dd HH:mm");
	    	Date endDate=FunctionalFormat.stringToDate(mData.get(position).getEndTime(), "yyyy-MM-dd HH:mm");
	    	String text=FunctionalFormat.currentDate("HH:mm", endDate);
	    	// A course ending at midnight formats its end as 00:00, so it would read like
	    	// "…22:00-00:00"; rewriting it gives "…22:00-24:00" instead.
	    	if (text.equals("00:00")) {
				text="24:00";
			}
	        viewHolder.tvIndex.setText(FunctionalFormat.currentDate("yyyy.MM.dd HH:mm",startDate)+"-"+text);
	        // Only states 0, 1, 2, 3 and 5 are mapped; any other value, 4 included, leaves
	        // tvTime's text and colour as they already were on this row view.
	        switch (mData.get(position).getCourseState()) {
			case 0:
				//待上课
				viewHolder.tvTime.setText(mContext.getResources().getString(R.string.before_class));
				viewHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.yellow2));
				break;
			case 1:
				//待结束
				viewHolder.tvTime.setText(mContext.getResources().getString(R.string.in_class));
				viewHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.lightbluegreen));
				break;
			case 2:
				//待评论
				viewHolder.tvTime.setText(mContext.getResources().getString(R.string.after_class));
				viewHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.lightbluegreen));
				break;
			case 3:
				//已完成
				viewHolder.tvTime.setText(mContext.getResources().getString(R.string.complete_class));
				viewHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.lightgray5));
				break;
			case 5:
				//已取消
				viewHolder.tvTime.setText(mContext.getResources().getString(R.string.cancel_class));
				viewHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.lightgray5));
				break;

			default:
				break;
			}
	        // Both branches set the visibility, so a recycled row never keeps the dot of the item
	        // it showed before.
	        if (!mData.get(position).isRead()) {
	        	viewHolder.ivIsRed.setVisibility(View.VISIBLE);
			}else {
				viewHolder.ivIsRed.setVisibility(View.GONE);
			}
	        
	        
	    return convertView;
	}
	
	 private static class ViewHolder {
	        TextView tvIndex;
	        TextView tvTime;
	        CircleImageView ivIsRed;
	    }

}
