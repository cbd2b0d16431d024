/*
 * Shows a ranked list of teachers, one Gson-parsed map per row. Each row has a rank badge chosen
 * by row position and a line whose wording depends on the sortType given at construction. Row
 * views are recycled through a ViewHolder kept in the view's tag. setScrolling switches header
 * loading: while the flag is true, getView shows the default head instead of calling
 * XUtil.displayImage, so the caller decides when network images load.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;

import java.util.List;
import java.util.Map;

public class TeacherRankingAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private int mResource;
	private List<StringMap> mData;
	private XUtil xUtil;
	private int sortType;
	/**
	 * Starts false, so images load until setScrolling(true) is called; a change only affects rows
	 * bound after it.
	 */
	private boolean isScrolling = false;

	public TeacherRankingAdapter(Context context, List<StringMap> data, int resource, int sortType) {
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mResource = resource;
		this.sortType = sortType;
		xUtil = new XUtil();
	}

    public void setScrolling(boolean isScrolling){
        this.isScrolling = isScrolling;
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
			viewHolder.ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvRankingWords = (TextView) convertView.findViewById(R.id.tvRankingWords);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map map = mData.get(position);
		String headerPicture = (String) map.get("headPicture");
        // Stays 0 for positions past 9, and ImageView treats resource 0 as no image, so only the
        // first ten rows carry a badge.
        int rankingImgId = 0;
        
        // The badge view is not kept in the holder, so it is looked up again on every bind; a
        // layout without it yields null.
        ImageView ivRanking = (ImageView) convertView.findViewById(R.id.ivRanking);
        // Position 0 maps to ranking_1 and so on up to position 9 on ranking_10, so the list order
        // is taken as the ranking order.
        switch (position) {  
        case 0:  
        	rankingImgId =  R.drawable.ranking_1;
            break;  
        case 1:  
        	rankingImgId =  R.drawable.ranking_2;  
            break;  
        case 2:  
        	rankingImgId =  R.drawable.ranking_3; 
            break;  
        case 3:  
        	rankingImgId =  R.drawable.ranking_4;  
            break;  
        case 4:  
        	rankingImgId =  R.drawable.ranking_5; 
            break;  
        case 5:  
        	rankingImgId =  R.drawable.ranking_6;  
            break;  
        case 6:  
        	rankingImgId =  R.drawable.ranking_7; 
            break;  
        case 7:  
        	rankingImgId =  R.drawable.ranking_8;  
            break;  
        case 8:  
        	rankingImgId =  R.drawable.ranking_9; 
            break;  
        case 9:  
        	rankingImgId =  R.drawable.ranking_10;  
            break;  
        default:  
            break;  
        }
        // The record text is set only inside this check, so a layout without ivRanking also never
        // fills tvRankingWords.
        if (ivRanking != null) { 
        	ivRanking.setImageResource(rankingImgId);
            TextView view =  (TextView) convertView .findViewById(R.id.tvRankingWords);
    		// Counts are truncated with intValue, so 7.0 shows as 7. Income reaches getDecimalTwo
    		// as the Double's string, such as "1500.0". Any other sortType leaves the text as a
    		// previous bind set it.
    		if (sortType == Constant.SORT_BY_MOST_POPULAR) {
    			viewHolder.tvRankingWords.setText("学生 "+ ((Double) map.get("record")).intValue() + "人");
    		} else if (sortType == Constant.SORT_BY_HIGHEST_MONTH_INCOME) {
    			viewHolder.tvRankingWords.setText("月收入"+ BaseUtil.getDecimalTwo("" +(Double) map.get("record")) + "元");
    		} else if (sortType == Constant.SORT_BY_RAVE_REVIEWS) {
    			viewHolder.tvRankingWords.setText(((Double) map.get("record")).intValue() + "次好评 ");
    		}

        }
		// 设置图片
		int sex = ((Double)map.get("sex")).intValue();
		
        // While scrolling, the default head is set without starting a load, so a recycled row does
        // not keep the previous teacher's picture.
        if(!isScrolling){
        	// An empty picture URL shows the default head.
        	if(!StringUtils.isEmpty(headerPicture)){
        		xUtil.displayImage(mContext,viewHolder.ivHeader, headerPicture, sex, 1);
        	}else{
        		viewHolder.ivHeader.setImageResource(R.drawable.default_head3);
        	}
        }else{
            viewHolder.ivHeader.setImageResource(R.drawable.default_head3);
        }
		viewHolder.tvName.setText((String) map.get("tutorName"));
		return convertView;
	}

    private static class ViewHolder {
		ImageView ivHeader;
		TextView tvName;
		TextView tvRankingWords;
	}

}
