/*
 * Binds a list of LearningCard entries to rows showing the course date and time span plus an
 * unread marker, and uses a separate no-data layout for null entries. getItemViewType and
 * createViewByMessage both branch on whether the entry is null, and getViewTypeCount reports two
 * kinds. As a result, a recycled view passed to getView matches the entry's kind, and its
 * ViewHolder has the fields that branch needs.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarera.netacalendar.CircleImageView;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.business.LearningCard;
import com.galbebex.mobile.teacher.tools.BaseUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LearningCardListAdapter extends BaseAdapter  {
	private Context mContext;
	private LayoutInflater mInflater;

	private List<LearningCard> cardList = new ArrayList<LearningCard>();
	private int mResource;

	public LearningCardListAdapter(Context context,
			List<LearningCard> cardList, int resource) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.cardList = cardList;
		mResource = resource;
	}

	/**
	 * Static, so every adapter instance shares these formatters; the first parses the start and
	 * end time strings, and the other two format the output.
	 */
	private static SimpleDateFormat SDF_YMDHM = new SimpleDateFormat(
			"yyyy-M-d HH:mm");
	private static SimpleDateFormat SDF_YMD = new SimpleDateFormat("yyyy.MM.dd");
	private static SimpleDateFormat SDF_HM = new SimpleDateFormat("HH:mm");

	private static class ViewHolder {
		// 课程时间
		TextView tvCourseTime;
		CircleImageView circleView;
		TextView tvNodata;
	}

	@Override
	public int getCount() {
		return cardList.size();
	}

	@Override
	public LearningCard getItem(int position) {
		return cardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		LearningCard data = getItem(position);
		// Null entries are placeholder type 1; this must agree with createViewByMessage and with
		// the view type count of 2.
		return data == null ? 1 : 0;
	}

	private View createViewByMessage(LearningCard data) {
		return data == null ? mInflater.inflate(R.layout.item_nodata, null)
				: mInflater.inflate(R.layout.item_learning_card, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LearningCard data = cardList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = createViewByMessage(data);
			try {
				if (data == null) {
					viewHolder.tvNodata = (TextView) convertView
							.findViewById(R.id.tvNodata);
				} else {
					viewHolder.tvCourseTime = (TextView) convertView
							.findViewById(R.id.tvCourseTime);
					viewHolder.circleView = (CircleImageView) convertView
							.findViewById(R.id.circleView);
				}
			} catch (Exception e) {
				// A failure here is reported and the holder is still tagged, leaving its fields
				// null.
				BaseUtil.reportError(mContext, e.getMessage());
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (data != null) {
			StringBuffer buf = new StringBuffer();
			try {
				// Builds the date, a space, then the start and end times joined by a dash, e.g.
				// times 09:30 and 11:00 give the date followed by " 09:30-11:00". If a time string
				// does not match yyyy-M-d HH:mm, the error is reported and whatever text was
				// appended so far is still shown.
				buf.append(SDF_YMD.format(data.getStartDate())).append(" ")
						.append(SDF_HM.format(SDF_YMDHM.parse(data.getStartTime())))
						.append("-")
						.append(SDF_HM.format(SDF_YMDHM.parse(data.getEndTime())));

			} catch (ParseException e) {
				BaseUtil.reportError(mContext, e.getMessage());
			}
			viewHolder.tvCourseTime.setText(buf.toString());
			// Set on both branches because the row may be recycled from a card in the other read
			// state.
			if(data.isRead()){
				viewHolder.circleView.setVisibility(View.GONE);
			}else{
				viewHolder.circleView.setVisibility(View.VISIBLE);
			}

		} else {
			viewHolder.tvNodata.setText("暂无学情卡 ");
		}

		return convertView;
	}
}
