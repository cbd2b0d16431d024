/*
 * Lists success cases stored as StringMap rows keyed by id, content, addTime, status and note,
 * inside a SuccessCaseListActivity. getView fills in the text and shows a review status label. It
 * wires the modify and delete buttons back to the activity's updateCase and deleteCase, passing
 * the case id and row position. For a rejected case, the status label becomes underlined and opens
 * a popup with the note. The popup is sized from screen dimensions measured once in the
 * constructor.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.sys.ScreenMessage;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.activity.me.SuccessCaseListActivity;

import java.util.List;

public class SuccessCaseListAdapter extends BaseAdapter {
	private SuccessCaseListActivity mContext;
	private LayoutInflater mInflater;
	private List<StringMap> mData;
	private SuccessCaseListAdapter adapter;
	private int mResource;
	private BaseUtil baseUtil = new BaseUtil();
	private int screenWidth = 0;
	private int screenHeight = 0;
	private XUtil xUtil;

	public SuccessCaseListAdapter(Context context, List<StringMap> data,
			int resource) {
		// The cast requires a SuccessCaseListActivity; any other Context throws ClassCastException
		// here, and the button listeners rely on this activity type.
		this.mContext = (SuccessCaseListActivity) context;
		mInflater = LayoutInflater.from(context);
		mData = data;
		mResource = resource;
		adapter = this;
		xUtil = new XUtil();
		BaseUtil baseUtil = new BaseUtil();
		// Screen size is read once here; the popup later uses 9/10 of the width and half the
		// height, so a 1080x1920 screen gives a 972x960 popup.
		ScreenMessage sm = baseUtil.getScreenMessage(mContext);
		screenWidth = sm.getWidth();
		screenHeight = sm.getHeight();
	}

	private static class ViewHolder {
		TextView tvSuccessCase;
		TextView tvTime;
		TextView tvStatus;
		Button modifyBtn;
		Button delBtn;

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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Captured as final so the button listeners can pass this row's position to the activity.
		final int mPosition = position;
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResource, null);

			viewHolder.tvSuccessCase = (TextView) convertView
					.findViewById(R.id.tvSuccessCase);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);
			viewHolder.tvStatus = (TextView) convertView
					.findViewById(R.id.tvStatus);
			viewHolder.modifyBtn = (Button) convertView
					.findViewById(R.id.modifyBtn);
			viewHolder.delBtn = (Button) convertView.findViewById(R.id.delBtn);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		StringMap map = mData.get(position);
		if (map != null) {
			final String id = (String) map.get("id");
			final String content = (String) map.get("content");
			String addTime = (String) map.get("addTime");
			// status must be present, since it is the receiver of equals below; a missing key
			// throws NullPointerException.
			String status = (String) map.get("status");

			viewHolder.tvSuccessCase.setText(content);
			viewHolder.tvTime.setText(addTime);
			viewHolder.tvStatus.getPaint().setFlags(
					viewHolder.tvStatus.getPaint().getFlags()
							& ~Paint.UNDERLINE_TEXT_FLAG);
			viewHolder.tvStatus.setOnClickListener(null);
			// Status "0" means waiting for review, "1" means passed and "2" means rejected, each
			// with its own label text and colour.
			if (status.equals("0")) {
				viewHolder.tvStatus.setText("等待审核");
				viewHolder.tvStatus.setTextColor(mContext.getResources()
						.getColor(R.color.yellow2));
			} else if (status.equals("1")) {
				viewHolder.tvStatus.setText("审核通过");
				viewHolder.tvStatus.setTextColor(mContext.getResources()
						.getColor(R.color.lightbluegreen));
			} else if (status.equals("2")) {
				viewHolder.tvStatus.setText("审核未通过");

				// setFlags replaces every paint flag with the underline alone, which also clears
				// anti-aliasing, so the next line turns anti-aliasing back on.
				viewHolder.tvStatus.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG);
				viewHolder.tvStatus.getPaint().setAntiAlias(true);
				viewHolder.tvStatus.setTextColor(mContext.getResources()
						.getColor(R.color.purple2));

				final String reason = (String) map.get("note");
				// The click listener and the underline are only set for status "2"; both are
				// cleared above before each bind, so a recycled view does not keep them.
				viewHolder.tvStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						LayoutInflater inflater = LayoutInflater
								.from(mContext);
						LinearLayout layout = (LinearLayout) inflater.inflate(
								R.layout.popup_text, null);
						TextView title = (TextView) layout
								.findViewById(R.id.tvTitle);
						TextView comment = (TextView) layout
								.findViewById(R.id.tvComment);
						title.setText("退回原因");
						comment.setText(reason);

						// A focusable popup sized from the stored screen dimensions; the
						// background drawable lets it be dismissed by touching outside it.
						PopupWindow mPopWin = new PopupWindow(layout,
								screenWidth * 9 / 10, screenHeight / 2, true);
						mPopWin.setBackgroundDrawable(new BitmapDrawable());
						mPopWin.showAtLocation(v, Gravity.CENTER, 0, 0);
						mPopWin.update();

					}
				});
			}

			// Both listeners are replaced on every bind, so a recycled row always acts on the id
			// and position of the case it now shows.
			viewHolder.modifyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.updateCase(id, content, mPosition);
				}
			});
			viewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.deleteCase(id, mPosition);
				}
			});
		}

		return convertView;
	}

}
