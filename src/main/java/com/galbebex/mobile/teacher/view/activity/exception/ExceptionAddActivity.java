/*
 * Lets a teacher enter a start and end time and saves them as a time exception. Pressing save
 * reads both fields, parses them with the minute-precision pattern and checks them. A valid range
 * calls queryCourse, which asks the server how many booked courses fall in the range. When the
 * count is "0" it uploads straight away; otherwise it asks for confirmation first. upLoadException
 * posts the exception and finishes the activity on code "200". The save handler writes startTime,
 * endTime, startDate and endDate, and both requests read them, so the requests rely on that
 * handler having run first.
 */
package com.galbebex.mobile.teacher.view.activity.exception;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.DateTimePickDialogUtil;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.galbebex.mobile.teacher.widget.EmojiEditText;
import com.galbebex.mobile.teacher.widget.HeaderHasOtherButtonView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Class Name: ExceptionAddActivity
 * Function: 教师时间异常——设置
 */
public class ExceptionAddActivity extends BaseActivity {
	/**
	 * Text in the start and end fields must match this pattern. The substring calls in both
	 * requests rely on its layout: the date is the first ten characters and the time starts at
	 * index 11.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 日期格式
	/**
	 * 86,400,000 ms. Spans at least this long skip the opening-hours check and are uploaded as
	 * whole-day exceptions.
	 */
	private long oneDay = 24 * 60 * 60 * 1000;

	@ViewInject(R.id.btn_start)
	private Button btnStart;

	@ViewInject(R.id.btn_end)
	private Button btnEnd;

	@ViewInject(R.id.endtime)
	private EmojiEditText etEnd;

	@ViewInject(R.id.starttime)
	private EmojiEditText etStart;

	@ViewInject(R.id.btnBack)
	private LinearLayout btnBack;

	/**
	 * Field text captured on save. It is kept as strings because the requests send pieces of the
	 * text, not the parsed dates.
	 */
	private String startTime, endTime;
	private Date startDate, endDate;

	@ViewInject(R.id.header)
	private HeaderHasOtherButtonView otherButtonView;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_exception_add);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		startTime = new String();
		endTime = new String();
		otherButtonView.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(ExceptionAddActivity.this, R.string.exception_set));
			}
			
			@Override
			public void otherButton(TextView btnOther) {
				btnOther.setText(ResourceUtil.getStringByID(ExceptionAddActivity.this, R.string.save));
				btnOther.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Joining with "" turns the editable text into a String, and an empty
						// field gives "".
						startTime = "" + etStart.getText();
						endTime = "" + etEnd.getText();
						try {
							startDate = sdf.parse(startTime);
							endDate = sdf.parse(endTime);
						} catch (ParseException e) {
							// If parsing fails and both fields are filled, the prompt is shown and
							// the handler stops. If either field is empty, control falls through
							// to the empty check below, which shows the same prompt.
							BaseUtil.reportError(ExceptionAddActivity.this, e.getMessage());
							if (!startTime.equals("") && !endTime.equals("")) {
								baseUtil.makeText(ExceptionAddActivity.this, "请设置时间");
								return;
							}
						}
						if (startTime.equals("") || endTime.equals("")) {
							baseUtil.makeText(ExceptionAddActivity.this, "请设置时间");
						} else {
							// A zero or negative difference means the end is not after the start;
							// equal times give 0.
							if (endDate.getTime() - startDate.getTime() <= 0) {
								baseUtil.makeText(ExceptionAddActivity.this, "开始时间大于终止时间");
							} else if (endDate.getTime() - startDate.getTime() >= oneDay) {
								queryCourse();
							} else {
								// Times of day in milliseconds since midnight; allowed range is 07:00 to 23:00
								long openStart = 7 * 60 * 60 * 1000;
								long openEnd = 23 * 60 * 60 * 1000;
								// Only hour and minute count here; the date part is ignored, and
								// an end earlier than the start means the span crosses midnight.
								long eStart = startDate.getHours() * 60 * 60 * 1000 + startDate.getMinutes() * 60 * 1000;
								long eEnd = endDate.getHours() * 60 * 60 * 1000 + endDate.getMinutes() * 60 * 1000;
								// Example: 08:00 to 22:30 gives 28,800,000 and 81,000,000, both
								// within 25,200,000 to 82,800,000, so it passes. A 06:30 start
								// gives 23,400,000 and is rejected.
								if ((eStart >= openStart && eStart <= openEnd) && (eEnd >= openStart && eEnd <= openEnd) && eStart < eEnd) {
									queryCourse();
								} else {
									baseUtil.makeText(ExceptionAddActivity.this, "请设置在开放时间7：00--23：00内");
								}
							}
						}
					}
				});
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

		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(ExceptionAddActivity.this, "开始时间");
				dateTimePicKDialog.dateTimePicKDialog(etStart);
			}
		});

		btnEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(ExceptionAddActivity.this, "终止时间");
				dateTimePicKDialog.dateTimePicKDialog(etEnd);
			}
		});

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
		// Closes any loading dialog still showing from a request before the activity goes away.
		xUtil.dimissLoadingDialog();
		btnBack = null;
		otherButtonView = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Uses the same one-day threshold as the save handler. Type "0" sends only the date part of
	 * each end. Type "1" sends the start date once, plus the two HH:mm parts.
	 */
	private void upLoadException() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		long time = endDate.getTime() - startDate.getTime();
		if (time >= oneDay) {
			paramsMap.put("exceptionType", "0");
			paramsMap.put("status", "0");
			paramsMap.put("startTime", startTime.substring(0, 10));
			paramsMap.put("endTime", endTime.substring(0, 10));
		} else {
			paramsMap.put("exceptionType", "1");
			paramsMap.put("status", "0");
			paramsMap.put("time", startTime.substring(0, 10));
			// substring(11) drops the date and the space after it, leaving the HH:mm part.
			paramsMap.put("startTime", startTime.substring(11, startTime.length()));
			paramsMap.put("endTime", endTime.substring(11, endTime.length()));
		}
		paramsMap.put("viewName", this.getClass().getName());
		xUtil.sendRequestByPost(this, XUtil.setMethod("/teacherTimeException.action?action=add"), paramsMap, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				// The response body is read as a JSON string and mapped to ResultModel. Only code
				// "200" counts as success; any other code toasts the server's content.
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if (resultModel.getCode().equals("200")) {
					ExceptionAddActivity.this.finish();
				} else {
					baseUtil.makeText(ExceptionAddActivity.this, resultModel.getContent());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(ExceptionAddActivity.this, Constant.NETWORK_ERROR);
			}
		});
	}

	/**
	 * Sends only the date parts of both ends, so the course count request carries no hours even
	 * when the exception spans only part of a day.
	 */
	private void queryCourse() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("startTime", startTime.substring(0, 10));
		paramsMap.put("endTime", endTime.substring(0, 10));
		paramsMap.put("viewName", this.getClass().getName());
		xUtil.sendRequestByPost(this, XUtil.setMethod("/courseInfo.action?action=courseSum&"), paramsMap, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if (resultModel.getCode().equals("200")) {
					// The cast treats datas as a StringMap. Its count entry is compared with the
					// string "0", and only that value leads to an upload without asking.
					StringMap stringMap = (StringMap) resultModel.getDatas();
					if (stringMap.get("count").equals("0")) {
						upLoadException();
					} else {
						// The dialog is made non-cancelable, so the choice comes through the two
						// callbacks. Confirm uploads; cancel only closes the dialog and leaves the
						// form open for editing.
						final ConfirmDialog confirmDialog = new ConfirmDialog(ExceptionAddActivity.this, "提示：", "该段时间有约课，是否继续添加例外时间？", "确定", "取消");
						confirmDialog.setCancelable(false);
						confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {

							@Override
							public void doConfirm() {
								confirmDialog.dismiss();
								upLoadException();
							}

							@Override
							public void doCancel() {
								confirmDialog.dismiss();
							}
						});
						confirmDialog.show();
					}
				} else {
					baseUtil.makeText(ExceptionAddActivity.this, resultModel.getContent());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(ExceptionAddActivity.this, Constant.NETWORK_ERROR);
			}
		});
	}
}
