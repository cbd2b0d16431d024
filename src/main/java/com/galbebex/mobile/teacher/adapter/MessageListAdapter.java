/*
 * Binds SystemMessage objects one per row. getView inflates the given layout once per new view,
 * then picks an icon by comparing the message type with the Constant message kinds. It fills in
 * the title, content and send time, and shows a read or unread label. Several kinds share one
 * icon; attend-class, finish-class, teacher time change, appointment and cancelled appointment all
 * use the appoint icon.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.business.SystemMessage;
import com.galbebex.mobile.teacher.tools.Constant;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<SystemMessage> mData;
	private int mResource;

	public MessageListAdapter(Context context, List<SystemMessage> data,
			int resource) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
		mResource = resource;
	}

	private static class ViewHolder {
		// 图片
		ImageView ivMsgType;
		TextView tvMsgTitle;
		TextView tvMsgContent;
		TextView tvSendTime;
		TextView tvIsRead;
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
		// Every row reports id 0, so ids cannot tell rows apart; callers must go by position
		// instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Child views are looked up only when a new row is inflated; recycled rows reuse them
			// through the tag.
			convertView = mInflater.inflate(mResource, null);
			viewHolder.ivMsgType = (ImageView) convertView
					.findViewById(R.id.ivMsgType);
			viewHolder.tvMsgTitle = (TextView) convertView
					.findViewById(R.id.tvMsgTitle);
			viewHolder.tvMsgContent = (TextView) convertView
					.findViewById(R.id.tvMsgContent);
			viewHolder.tvSendTime = (TextView) convertView
					.findViewById(R.id.tvSendTime);
			viewHolder.tvIsRead = (TextView) convertView
					.findViewById(R.id.tvIsRead);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		SystemMessage msgBean = mData.get(position);
		// Must be non-null, since it is the receiver of each equals call below; the first matching
		// kind wins.
		String msgType = msgBean.getMsgType();
		if (msgType.equals(Constant.MSG_SYSTEM)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_system);
		} else if (msgType.equals(Constant.MSG_ATTEND_CLASS)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_appoint);// 上课提醒
		} else if (msgType.equals(Constant.MSG_FINISH_CLASS)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_appoint);// 下课提醒
		} else if (msgType.equals(Constant.MSG_CONFIRM)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_order);// 确认上课时间
		} else if (msgType.equals(Constant.MSG_TEACHER_MODIFY_TIME)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_appoint);// 教师修改时间
		} else if (msgType.equals(Constant.MSG_APPOINT)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
		} else if (msgType.equals(Constant.MSG_ORDER)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_order);
		} else if (msgType.equals(Constant.MSG_CANCEL_APPOINT)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
		} else if (msgType.equals(Constant.MSG_APPEAL)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_msg_order);
		} else if (msgType.equals(Constant.MSG_COUPON)) {
			viewHolder.ivMsgType.setImageResource(R.drawable.ic_coupon);
		}
		viewHolder.tvMsgTitle.setText(msgBean.getMsgTitle());
		viewHolder.tvMsgContent.setText(msgBean.getMsgContent());
		viewHolder.tvSendTime.setText(msgBean.getSendTime());
		// Only the exact string "1" counts as read; any other value, including an empty one, shows
		// the unread label, and getIsRead must not return null. Both branches set the colour and
		// the text because the TextView may be recycled from a row in the other state. Both
		// colours are fully opaque ARGB values.
		if (msgBean.getIsRead().equals("1")) {
			viewHolder.tvIsRead.setTextColor(0xFF808080);
			viewHolder.tvIsRead.setText("已读");
		} else {
			viewHolder.tvIsRead.setTextColor(0xFFFBA02A);
			viewHolder.tvIsRead.setText("未读");
		}

		return convertView;
	}

}
