/*
 * Lets a teacher pick a start and an end time into two text fields and save them to the server as
 * an exception period. Save parses both fields with the "yyyy-MM-dd HH:mm" pattern and rejects a
 * span of zero or less. For spans under a day it also requires the same day of month and both
 * times within 07:00 to 23:00. Valid input goes to queryCourse, which asks the server how many
 * courses fall in the date range. A count of "0" calls upLoadException directly; any other count
 * first needs confirmation in a dialog. upLoadException posts either a date range or a single date
 * with two times, and closes the screen on code "200".
 */
package com.galbebex.mobile.teacher.activity.exception;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.DateTimePickDialogUtil;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.AlertDialog;
import com.galbebex.mobile.teacher.view.HeaderHasOtherButtonView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：添加例外时间
 */
public class ExceptionAddActivity extends BaseActivity {

	@ViewInject(R.id.btnBack) private LinearLayout btnBack;
	@ViewInject(R.id.header) private HeaderHasOtherButtonView otherButtonView;
	@ViewInject(R.id.starttime) private EditText etStart;
	@ViewInject(R.id.endtime) private EditText etEnd;
	@ViewInject(R.id.btn_start) private Button btnStart;
	@ViewInject(R.id.btn_end) private Button btnEnd;
	/**
	 * Parsed from the fields on each save click; upLoadException works out the span again from
	 * these two values.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Raw field text captured on save. Both requests slice it by position and assume the
	 * "yyyy-MM-dd HH:mm" shape: characters 0 to 10 hold the date, and everything from index 11 on
	 * holds the time.
	 */
	private String startTime;
	private String endTime;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * One day in milliseconds is 86,400,000; a span equal to or longer than this is sent as a
	 * multi-day exception.
	 */
	private long oneDay = 24*60*60*1000;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_exception_add);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		// Initialised to empty strings so both fields are non-null before the first save.
		startTime = new String();
		endTime = new String();
		otherButtonView.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(ExceptionAddActivity.this, R.string.exception_set));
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

			@Override
			public void otherButton(TextView btnOther) {
				btnOther.setText(ResourceUtil.getStringByID(ExceptionAddActivity.this, R.string.save));
				btnOther.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Appending "" turns the Editable into a String.
						startTime = etStart.getText()+"";
						endTime = etEnd.getText()+"";
						// If parsing fails, the error is logged, the user is asked to set the
						// time and nothing is sent. The empty-text check below runs after parsing.
						try {
							startDate = sdf.parse(startTime);
							endDate = sdf.parse(endTime);
						} catch (ParseException e) {
							e.printStackTrace();
							baseUtil.makeText(ExceptionAddActivity.this, "请设置时间");
							return;
						}
						if(startTime.equals("") || endTime.equals("")){
							baseUtil.makeText(ExceptionAddActivity.this, "请设置时间");
						}else{
							if(endDate.getTime()-startDate.getTime()<=0){//如果 终止时间 <= 开始时间
								baseUtil.makeText(ExceptionAddActivity.this, "开始时间大于终止时间");
							}else{
								// 08:00 one day to 08:00 the next is exactly oneDay, so it takes
								// this branch and skips the opening-hours check.
								if(endDate.getTime()-startDate.getTime() >= oneDay){//跨天
									queryCourse();
								}else{//同一天
									// Opening hours as milliseconds since midnight: 7:00 is
									// 25,200,000 and 23:00 is 82,800,000.
									long openStart = 7*60*60*1000;//7点
									long openEnd = 23*60*60*1000;//23点
									// Time of day in milliseconds from the Date's hours and
									// minutes in the default time zone; 22:30 gives 22*3,600,000 +
									// 30*60,000 = 81,000,000, which falls inside the window.
									long eStart = startDate.getHours()*60*60*1000 + startDate.getMinutes()*60*1000;
									long eEnd = endDate.getHours()*60*60*1000 + endDate.getMinutes()*60*1000;
									// getDate compares only the day of month. A span under a day
									// can still cross midnight, such as 22:00 to 06:00, and that
									// case is rejected here.
									if(startDate.getDate()==endDate.getDate() && eStart>=openStart && eStart<=openEnd && eEnd>=openStart && eEnd<=openEnd){
										queryCourse();
									}else{
										baseUtil.makeText(ExceptionAddActivity.this, "请设置在开放时间7：00--23：00内");
									}
								}
							}
						}
					}
				});
			}
		});
		btnStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The target EditText goes to the picker dialog; save reads the times only from
				// the two EditTexts.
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
		// Any loading dialog still open from a pending request is dismissed before teardown.
		xUtil.dimissLoadingDialog();
		btnBack = null;
		otherButtonView = null;
		System.gc();
		super.onDestroy();
	}
	
	private void upLoadException(){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// The span is compared with oneDay again so the request shape matches the branch chosen on
		// save.
		long time = endDate.getTime()-startDate.getTime();
		if(time >= oneDay){//跨天
			// Multi-day exception: only the date parts (the first 10 characters) of each field are
			// sent.
			paramsMap.put("exceptionType", "0");
			paramsMap.put("status", "0");
			paramsMap.put("startTime", startTime.substring(0, 10));
			paramsMap.put("endTime", endTime.substring(0, 10));
		}else{//同一天
			// Same-day exception: the date comes from the start text, and the times are the
			// "HH:mm" parts from index 11 onward.
			paramsMap.put("exceptionType", "1");
			paramsMap.put("status", "0");
			paramsMap.put("time", startTime.substring(0, 10));
			paramsMap.put("startTime", startTime.substring(11, startTime.length()));
			paramsMap.put("endTime", endTime.substring(11, endTime.length()));
		}
		
		xUtil.sendRequestByPost(this, XUtil.setMethod("/teacherTimeException.action?action=add"), paramsMap, new XUtil.PostCallbackIA() {

			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				// The result is cast to a String and parsed as a ResultModel. Code "200" closes
				// the screen; any other code shows the server's content message.
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if(resultModel.getCode().equals("200")){
					finish();
				}else{
					baseUtil.makeText(ExceptionAddActivity.this, resultModel.getContent());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure only shows the shared error text; nothing is retried, and the
				// fields keep their values.
				baseUtil.makeText(ExceptionAddActivity.this, Constant.NETWORK_ERROR);
			}
		});
	}
	
	private void queryCourse(){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// Only the date parts are sent, so a same-day span queries a single date for both start
		// and end.
		paramsMap.put("startTime", startTime.substring(0, 10));
		paramsMap.put("endTime", endTime.substring(0, 10));
		
		xUtil.sendRequestByPost(this, XUtil.setMethod("/courseInfo.action?action=courseSum&"), paramsMap, new XUtil.PostCallbackIA() {

			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if(resultModel.getCode().equals("200")){
					// Gson yields datas as a StringMap, and "count" is compared with the string
					// "0"; a zero count uploads without asking.
					if( ((StringMap)resultModel.getDatas()).get("count").equals("0") ){
						upLoadException();
					}else{
						AlertDialog alertDialog = AlertDialog.createBuilder(ExceptionAddActivity.this, getSupportFragmentManager())
								.setDialogTitle("提示：")
								.setDialogContent("该段时间有约课，是否继续添加例外时间？")
								.setCancelButtonTitle("取消")
								.setOtherButtonTitles("确定")
								.setCancelableOnTouchOutside(false).show();
						// Only the confirm button uploads; onDismiss does nothing, so cancelling
						// leaves the screen open with its fields unchanged.
						alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
							
							@Override
							public void onOtherButtonClick(AlertDialog inputDialog, int index) {
								upLoadException();
							}
							
							@Override
							public void onDismiss(AlertDialog inputDialog, boolean isCancel) {
							}
						});
					}
				}else{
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
