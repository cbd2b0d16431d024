/*
 * Shows one notification message: its type icon, title, content, sender and send time. init picks
 * the data source from the launching intent's extras, in a fixed order. If a JPush custom message
 * (EXTRA_MESSAGE) is present, its fields are shown directly from the extras JSON. Otherwise, if a
 * notification alert (EXTRA_ALERT) is present, the message id is taken from the extras JSON. If
 * neither is present, the intent's own "id" extra is used. In both of the last two cases the
 * message is fetched from "/message.action?action=info" and shown from the response. All three
 * paths map msgType to the same three icons. onDestroy dismisses XUtil's loading dialog and drops
 * the view references.
 */
package com.galbebex.mobile.teacher.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {

	/**
	 * Views filled by ViewUtils.inject in onCreateImpl; init writes into them, so injection must
	 * run first.
	 */
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.ivMsgType)
	private ImageView ivMsgType;
	@ViewInject(R.id.tvMsgTitle)
	private TextView tvMsgTitle;
	@ViewInject(R.id.tvMsgContent)
	private TextView tvMsgContent;
	@ViewInject(R.id.tvSender)
	private TextView tvSender;
	@ViewInject(R.id.tvSendTime)
	private TextView tvSendTime;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message_detail);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		// The header callback sets the screen title from a string resource and makes the back
		// button finish the activity.
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(MessageDetailActivity.this, R.string.msg_detail));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		});

		// The branches below are tried in order: custom message first, then notification alert,
		// then a plain "id" extra.
		Bundle bundle = getIntent().getExtras();
		if (bundle.getString(JPushInterface.EXTRA_MESSAGE) != null) {
			String msgContent = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String msgExtras = bundle.getString(JPushInterface.EXTRA_EXTRA);

			// If the extras JSON is empty, nothing is shown apart from the header.
			if (!StringUtils.isEmpty(msgExtras)) {
				try {
					JSONObject msgExtrasObject = new JSONObject(msgExtras);
					// msgType is read from the intent bundle, not from the extras JSON, and equals
					// is called on it directly.
					String msgType = (String) bundle.get("msgType");

					// System messages use ic_msg_system; confirm, order and appeal use
					// ic_msg_order; the other listed types use ic_msg_appoint. An unmatched type
					// leaves the icon as the layout sets it.
					if (msgType.equals(Constant.MSG_SYSTEM)) {// 系统消息
						ivMsgType.setImageResource(R.drawable.ic_msg_system);
					} else if (msgType.equals(Constant.MSG_ATTEND_CLASS)) {// 上课
						ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
					} else if (msgType.equals(Constant.MSG_FINISH_CLASS)) {// 课程结束
						ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
					} else if (msgType.equals(Constant.MSG_CONFIRM)) {// 确认
						ivMsgType.setImageResource(R.drawable.ic_msg_order);
					} else if (msgType.equals(Constant.MSG_TEACHER_MODIFY_TIME)) { // 老师修改时间
						ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
					} else if (msgType.equals(Constant.MSG_APPOINT)) { // 预约
						ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
					} else if (msgType.equals(Constant.MSG_ORDER)) { // 订单
						ivMsgType.setImageResource(R.drawable.ic_msg_order);
					} else if (msgType.equals(Constant.MSG_CANCEL_APPOINT)) { // 取消预约
						ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
					} else if (msgType.equals(Constant.MSG_APPEAL)) { // 申诉
						ivMsgType.setImageResource(R.drawable.ic_msg_order);
					}
					// JSONObject.getString throws when a key is missing, and the catch below
					// swallows it. For example, if "sendTime" is absent, the icon, title and
					// content are set, while the send time and sender keep their layout text.
					tvMsgTitle.setText(msgExtrasObject.getString("msgTitle"));
					tvMsgContent.setText(msgContent);
					tvSendTime.setText(msgExtrasObject.getString("sendTime"));
					tvSender.setText(msgExtrasObject.getString("senderName"));
					// The toast repeats the raw message text shown in the content view.
					baseUtil.makeText(this, bundle.getString(JPushInterface.EXTRA_MESSAGE));
				} catch (JSONException e) {
					// 附加数据格式不正确时忽略
				}
			}
		} else if (bundle.getString(JPushInterface.EXTRA_ALERT) != null) {// 推送后打开
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (!StringUtils.isEmpty(extras)) {
				try {
					JSONObject extrasObject = new JSONObject(extras);
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					// JSONObject.get throws if "id" is missing, and then no request is sent.
					paramsMap.put("id", extrasObject.get("id"));
					// POSTs the id, then parses the JSON reply into a ResultModel and checks its
					// code.
					xUtil.sendRequestByPost(this, XUtil.setMethod("/message.action?action=info"), paramsMap, new XUtil.PostCallbackIA() {

						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String datas = (String) responseInfo.result;
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(datas, ResultModel.class);
							// Only code "200" fills the views; any other code shows the server's
							// content as a toast.
							if (resultModel.getCode().equals("200")) {
								StringMap contentsMap = (StringMap) resultModel.getDatas();
								String msgType = (String) contentsMap.get("msgType");

								if (msgType.equals(Constant.MSG_SYSTEM)) {// 系统消息
									ivMsgType.setImageResource(R.drawable.ic_msg_system);
								} else if (msgType.equals(Constant.MSG_ATTEND_CLASS)) {// 上课
									ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
								} else if (msgType.equals(Constant.MSG_FINISH_CLASS)) {// 课程结束
									ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
								} else if (msgType.equals(Constant.MSG_CONFIRM)) {// 确认
									ivMsgType.setImageResource(R.drawable.ic_msg_order);
								} else if (msgType.equals(Constant.MSG_TEACHER_MODIFY_TIME)) { // 老师修改时间
									ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
								} else if (msgType.equals(Constant.MSG_APPOINT)) { // 预约
									ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
								} else if (msgType.equals(Constant.MSG_ORDER)) { // 订单
									ivMsgType.setImageResource(R.drawable.ic_msg_order);
								} else if (msgType.equals(Constant.MSG_CANCEL_APPOINT)) { // 取消预约
									ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
								} else if (msgType.equals(Constant.MSG_APPEAL)) { // 申诉
									ivMsgType.setImageResource(R.drawable.ic_msg_order);
								}

								// In this path the title view shows senderName, the same value as
								// the sender view; no title field is read from the response.
								tvMsgTitle.setText((String) contentsMap.get("senderName"));
								tvMsgContent.setText((String) contentsMap.get("msgContent"));
								tvSendTime.setText((String) contentsMap.get("sendTime"));
								tvSender.setText((String) contentsMap.get("senderName"));
							} else {
								baseUtil.makeText(MessageDetailActivity.this, resultModel.getContent());
							}
						}

						// A network failure shows nothing, and the views keep their layout
						// defaults.
						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
				} catch (JSONException e) {
					// 附加数据格式不正确时忽略
				}
			}
		} else {
			// Fallback when the intent carries neither push extra; the "id" extra goes into the
			// request as it is.
			String msgId = (String) bundle.get("id");
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("id", msgId);
			// Same request and display logic as the notification-alert path above.
			xUtil.sendRequestByPost(this, XUtil.setMethod("/message.action?action=info"), paramsMap, new XUtil.PostCallbackIA() {

				@Override
				public <T> void onSuccess(ResponseInfo<T> responseInfo) {
					String datas = (String) responseInfo.result;
					Gson gson = new Gson();
					ResultModel resultModel = gson.fromJson(datas, ResultModel.class);
					if (resultModel.getCode().equals("200")) {
						StringMap contentsMap = (StringMap) resultModel.getDatas();
						String msgType = (String) contentsMap.get("msgType");

						if (msgType.equals(Constant.MSG_SYSTEM)) {// 系统消息
							ivMsgType.setImageResource(R.drawable.ic_msg_system);
						} else if (msgType.equals(Constant.MSG_ATTEND_CLASS)) {// 上课
							ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
						} else if (msgType.equals(Constant.MSG_FINISH_CLASS)) {// 课程结束
							ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
						} else if (msgType.equals(Constant.MSG_CONFIRM)) {// 确认
							ivMsgType.setImageResource(R.drawable.ic_msg_order);
						} else if (msgType.equals(Constant.MSG_TEACHER_MODIFY_TIME)) { // 老师修改时间
							ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
						} else if (msgType.equals(Constant.MSG_APPOINT)) { // 预约
							ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
						} else if (msgType.equals(Constant.MSG_ORDER)) { // 订单
							ivMsgType.setImageResource(R.drawable.ic_msg_order);
						} else if (msgType.equals(Constant.MSG_CANCEL_APPOINT)) { // 取消预约
							ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
						} else if (msgType.equals(Constant.MSG_APPEAL)) { // 申诉
							ivMsgType.setImageResource(R.drawable.ic_msg_order);
						}

						tvMsgTitle.setText((String) contentsMap.get("senderName"));
						tvMsgContent.setText((String) contentsMap.get("msgContent"));
						tvSendTime.setText((String) contentsMap.get("sendTime"));
						tvSender.setText((String) contentsMap.get("senderName"));
					} else {
						baseUtil.makeText(MessageDetailActivity.this, resultModel.getContent());
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}

	@Override
	public void operation() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// Dismisses any loading dialog XUtil may still be showing before the activity goes away.
		xUtil.dimissLoadingDialog();

		// Drops the view references before the activity is destroyed.
		header = null;
		ivMsgType = null;
		tvMsgTitle = null;
		tvSender = null;
		tvSendTime = null;
		tvMsgContent = null;

		System.gc();

		super.onDestroy();
	}
}
