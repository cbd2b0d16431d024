/*
 * Shows one student's profile to a teacher. init reads the student id and user id from the
 * launching intent and posts the student id to the server's student info action. On a 200 response
 * it fills in the picture, name, grade, hour and money totals, and wires the header's second
 * button to dial the parent's number. refresh counts locally stored order messages and learning
 * cards for the current teacher and this student and shows a red dot on each entry that has any;
 * it runs from operation and again whenever the system message broadcast arrives. The order and
 * learning card links open their lists for this student, and the message button opens a chat with
 * the student's uid.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quarera.netacalendar.CircleImageView;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.LearningCard;
import com.galbebex.mobile.teacher.model.business.OrderMessage;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.DbUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.activity.learningcard.LearningCardListActivity;
import com.galbebex.mobile.teacher.view.activity.order.OrderListActivity;
import com.galbebex.mobile.teacher.widget.CircularImageView;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.galbebex.mobile.teacher.widget.HeaderHasOtherButtonView;

import java.util.HashMap;
import java.util.Map;

/**
 *@Description 学员详情页面
 */

public class StudentDetailActivity extends BaseActivity{
	
	@ViewInject(R.id.ivHeader)									private CircularImageView ivHeader;
	@ViewInject(R.id.tvName)									private TextView tvName;
	@ViewInject(R.id.tvGrade)									private TextView tvGrade;
	@ViewInject(R.id.tvTotalHours)								private TextView tvTotalHours;
	@ViewInject(R.id.tvAfterClassHours)							private TextView tvAfterClassHours;
	@ViewInject(R.id.tvRecvMoney)								private TextView tvRecvMoney;
	@ViewInject(R.id.header)									HeaderHasOtherButtonView header;
	@ViewInject(R.id.circleViewOrder)							CircleImageView circleViewOrder;
	@ViewInject(R.id.circleViewLearningCard)					CircleImageView circleViewLearningCard;
	
	/**
	 * Student id from the launching intent; it is sent with the info request, used in the local
	 * red-dot queries and passed on to the order and learning card lists.
	 */
	private String sid;
	/**
	 * User id of the student, passed to the chat screen as its userId extra.
	 */
	private String uid;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		// The layout must be set before ViewUtils.inject binds the annotated fields to its views.
		setContentView(R.layout.activity_student_detail);
		
		// 注入界面对象
		ViewUtils.inject(this);
		
		// 注册广播事件
		addBrodcastAction();
	}
	
	@Override
	public void init() {
		sid = getIntent().getStringExtra("sid");
		uid = getIntent().getStringExtra("uid");
		
		// 基础信息
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("sid", sid);
		paramsMap.put("viewName", this.getClass().getName());
	    xUtil.sendRequestByPost(StudentDetailActivity.this, 
	    						XUtil.setMethod("/teacherStudent.action?action=info"),
	    						paramsMap, 
	    						new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				try { 
			      	String jsonData = (String)responseInfo.result;
			     	Gson gson = new Gson();
			     	// The response body is taken as a JSON string and parsed into ResultModel; any
			     	// code other than "200" leaves the screen unfilled and shows no message.
			     	ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
			     	if (resultModel.getCode().equals("200")) {
			     		// Gson hands back the datas object as a StringMap, so each field is read
			     		// by key and cast to String; the server must send these values as JSON
			     		// strings, since a JSON number would arrive as a Double, fail the cast and
			     		// end in the catch below.
			     		StringMap datas = (StringMap)resultModel.getDatas();
			     		String pic = (String)datas.get("pic");
			     		String studentName = (String)datas.get("studentName");
			     		String sex = (String)datas.get("sex");
			     		String year = (String)datas.get("year");
			     		// Hour totals are formatted by getDecimalOne and given the suffix for
			     		// hours; the money total uses getDecimalTwo and the suffix for yuan.
			     		String courseCount = BaseUtil.getDecimalOne((String)datas.get("courseCount")) + "小时";
			     		String timesSum = BaseUtil.getDecimalOne((String)datas.get("timesSum")) + "小时";
			     		String courseMoney = BaseUtil.getDecimalTwo((String)datas.get("courseMoney")) + "元";
			     		// Declared final so the dial listener below can capture it.
			     		final String mobile = (String)datas.get("mobile");
			     		// The sex string is parsed to an int for displayImage; a value that is not
			     		// a number throws here, which skips every later line and goes to the
			     		// catch.
			     		xUtil.displayImage(StudentDetailActivity.this, ivHeader, pic, Integer.parseInt(sex), 0);
			     		tvName.setText(studentName);
			     		tvGrade.setText(year);
			     		tvTotalHours.setText(courseCount);
			     		tvAfterClassHours.setText(timesSum);
			     		tvRecvMoney.setText(courseMoney);
			     		
			     		// 标题
						TextView tvTitle = (TextView)header.findViewById(R.id.tvTitle);						
						// The title is the student's name and is set only after the info has
						// loaded.
						tvTitle.setText(studentName);
						
						// 联系家长
						TextView btnContact = (TextView)header.findViewById(R.id.btnOther);
						btnContact.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final ConfirmDialog confirmDialog = new ConfirmDialog(StudentDetailActivity.this, 
										"拨打家长电话", 
										mobile, 
					 					"拨打", 
					 					"返回");
								// Not cancelable, so only the two dialog buttons close it.
								confirmDialog.setCancelable(false);
								confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {					
									@Override
									public void doConfirm() {
										confirmDialog.dismiss();
										
										// ACTION_DIAL opens the dialer with the number filled in
										// and leaves placing the call to the user.
										Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
										startActivity(intent);
									}
									
									@Override
									public void doCancel() {
										confirmDialog.dismiss();
									}
								});
								confirmDialog.show();
							}
						});
			     	}
				} catch (Exception ex) {
			   		// Parse, cast and number errors are all reported through BaseUtil instead of
			   		// leaving the callback.
			   		BaseUtil.reportError(StudentDetailActivity.this, ex.getMessage());
			   	}			
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
	    });
		
		// 设定顶框
		header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				
			}

			@Override
			public void otherButton(TextView btnOther) {
				btnOther.setText("联系家长");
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
	}
	
	/**
	 * Reads sid, so it relies on init having set it; the user id comes from the same shared
	 * preferences file the list screen reads.
	 */
	private void refresh() {
		// 订单、学习卡小红点显示
		DbUtils dbUtils = DbUtil.create(this);
		try {
			String userId = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "userid", null);
			// Each count matches rows whose userId and sid both equal the current values; for
			// example, two stored order messages for this student give countOrder 2, and the order
			// dot is shown.
			long countOrder = dbUtils.count(Selector.from(OrderMessage.class)
												   .where("userId", "=", userId)
												   .and("sid", "=", sid));
			long countLearning = dbUtils.count(Selector.from(LearningCard.class)
					   								   .where("userId", "=", userId)
					   								   .and("sid", "=", sid));
			if (countOrder > 0) {
				circleViewOrder.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the dot's space in the layout.
				circleViewOrder.setVisibility(View.INVISIBLE);
			}
			if (countLearning > 0) {
				circleViewLearningCard.setVisibility(View.VISIBLE);
			} else {
				circleViewLearningCard.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			BaseUtil.reportError(this, e.getMessage());
		} finally{
			// Closed in finally so the database handle is released even when a count throws.
			dbUtils.close();
		}
	}

	@Override
	public void operation() {		
		refresh();
	}
	
	private void addBrodcastAction() {
		Intent filter = new Intent("com.galbebex.mobile.teacher.SYS_MSG_RECEIVER");
		// Each broadcast with this action runs refresh again, so the dots follow new messages
		// while the screen is open.
		addCanReceiveAction(filter, new OnActionResponse() {
			@Override
			public void onResponse(Intent intent) {
				// 刷新小红点
				refresh();
			}
		});
	}
	
	@OnClick({R.id.linkOrder,
			  R.id.linkLearningCard,
			  R.id.btnSendMsg})
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()) {
			case R.id.linkOrder:
				intent = new Intent(StudentDetailActivity.this, OrderListActivity.class);
				intent.putExtra("sid", sid);
				intent.putExtra("type", "0");
				startActivity(intent);
				break;
			case R.id.linkLearningCard:
				intent = new Intent(StudentDetailActivity.this, LearningCardListActivity.class);
				intent.putExtra("sid", sid);
				startActivity(intent);
				break;
			case R.id.btnSendMsg:
				// The chat only opens when the chat client reports a login; otherwise a toast asks
				// the teacher to check it.
				boolean chatLogin = EMChat.getInstance().isLoggedIn();
				if (chatLogin) {
					intent = new Intent(StudentDetailActivity.this, ChatActivity.class);
					intent.putExtra("userId", uid);
					intent.putExtra("fromPage", getClass().getName());
					startActivity(intent);
				} else {
					baseUtil.makeText(this, "请确认您是否已经登录；如果登录后仍无法使用，请拨打客服电话为您解决");
				}
				break;
			default:
				break;
		}
	}
	
}
