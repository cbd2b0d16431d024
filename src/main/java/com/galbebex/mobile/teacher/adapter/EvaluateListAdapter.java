/*
 * Shows evaluation rows held as Gson StringMap entries, reading the name, evaluation text, time
 * description, head picture and three star values by key, and showing a score derived from the
 * stars. Tapping a row opens a focusable popup with the full evaluation text. The popup is sized
 * from the w and h fields, which one constructor takes from the screen size and the other from its
 * arguments.
 */
package com.galbebex.mobile.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.XUtil;

import java.util.List;
import java.util.Map;

public class EvaluateListAdapter extends BaseAdapter {
    private XUtil xUtil;
    private List<StringMap> mData;
    private int mResource;
    private int mRanking;

    private int w;
    private int h;
    private boolean isScrolling = false;
    private Context mContext;
    private LayoutInflater mInflater;

    public EvaluateListAdapter(Context context, List<StringMap> data, int resource, int ranking) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        mResource = resource;
        mRanking = ranking;
        xUtil = new XUtil();
        w = context.getResources().getDisplayMetrics().widthPixels;
        // Screen width and height in pixels, later scaled to size the popup.
        h = context.getResources().getDisplayMetrics().heightPixels;
    }
    
    /**
     * This constructor takes w and h, which size the popup; the other one takes them from the
     * screen size.
     */
    public EvaluateListAdapter(Context context, List<StringMap> data, int resource, int w, int h) {
		mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        mResource = resource;
        xUtil = new XUtil();
        this.w = w;
        this.h = h;
	}

    public void setScrolling(boolean isScrolling) {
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

    private static class ViewHolder {
        TextView tvName;
        TextView tvEvaluate;
        TextView tvTime;
        TextView tvResult;
        ImageView ivHeader;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(mResource, null);
            viewHolder.tvName = (TextView)convertView.findViewById(R.id.tvName);
            viewHolder.tvEvaluate = (TextView)convertView.findViewById(R.id.tvEvaluate);
            viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
            viewHolder.tvResult = (TextView)convertView.findViewById(R.id.tvResult);
            viewHolder.ivHeader = (ImageView)convertView.findViewById(R.id.ivHeader);
            convertView.setTag(viewHolder);
        }

        Map<String, ?> map = mData.get(position);
        String name = (String) map.get("name");
        final String evaluationWords = (String) map.get("evaluationWords");
        String timeDescription = (String) map.get("timeDescription");
        // Maps are read by key on every bind. star, star2 and star3 must hold numeric strings,
        // because Integer.parseInt throws NumberFormatException on anything else, including a
        // missing key.
        int star = Integer.parseInt((String) map.get("star"));
        int star2 = Integer.parseInt((String) map.get("star2"));
        int star3 = Integer.parseInt((String) map.get("star3"));
        int stars[] = {star, star2, star3};
        // An empty name shows a placeholder text instead of a blank field.
        if(StringUtils.isEmpty(name)) {
        	viewHolder.tvName.setText("未填写");
        } else {
        	viewHolder.tvName.setText(name);
        }
        viewHolder.tvEvaluate.setText(evaluationWords);
        viewHolder.tvTime.setText(timeDescription);
        String headerPicture = (String) map.get("headPicture");
        // With an empty address the default head is shown, so a recycled row does not keep the
        // previous picture.
        if(!StringUtils.isEmpty(headerPicture)){
            xUtil.displayImage(mContext, viewHolder.ivHeader, headerPicture, 2, 0);
        } else {
            viewHolder.ivHeader.setImageResource(R.drawable.default_head3);
        }
        // Prefixes the score with a label; calculateEvaluate produces the raw value and
        // BaseUtil.getDecimalOne formats it for display.
        viewHolder.tvResult.setText(new StringBuilder("评分")
        .append(BaseUtil.getDecimalOne(calculateEvaluate(stars))).toString());
        
        // A new listener is set on each bind and captures this row's evaluationWords, so a
        // recycled row opens its own current text, not the previous row's.
        convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_text, null);
				TextView comment = (TextView)layout.findViewById(R.id.tvComment);
				comment.setText(evaluationWords);
				// Width is nine tenths of w and height is half of h, in integer pixels; for
				// example, w 1080 and h 1920 give a 972 by 960 popup. The last argument makes the
				// popup focusable.
				PopupWindow mPopWin = new PopupWindow(layout,w * 9 / 10, h / 2, true);
				// A background drawable is set so the focusable popup can be closed by a touch
				// outside it.
				mPopWin.setBackgroundDrawable(new BitmapDrawable());
				mPopWin.showAtLocation(v, Gravity.CENTER, 0, 0);
				mPopWin.update();
			}
		});
        return convertView;
    }
    
    /**
     * Adds the three star values in a float, divides by 3 for the mean and then halves that. For
     * example, stars 8, 9 and 10 sum to 27, giving 9 and then 4.5, returned as the string "4.5".
     * The divisor stays 3 whatever the array length, and getView always passes three values.
     */
    private String calculateEvaluate(int stars[]) {
		float scroe = 0;
		for(int i = 0; i < stars.length; i++) {
			scroe += stars[i];
		}
		return scroe / 3 /2 + "";
	}

}
