/*
 * Edits or deletes one discounted lesson package. init fills the views from intent extras, the
 * plus and minus handlers change the hours and count shown in their text views, and the date
 * pickers update both the shown date and the startDate or endDate field. save reads those views
 * and fields back. It checks the price against the startPrice to lessonPrice range and that the
 * start date is not after the end date, then posts an update. delete posts a removal once the
 * confirm button is pressed. A successful post of either kind sets RESULT_OK and finishes the
 * activity.
 */
package com.galbebex.mobile.teacher.view.activity.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.galbebex.mobile.teacher.widget.DatePickerPopup;
import com.galbebex.mobile.teacher.widget.EmojiEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PreferentialPackageUpdateActivity extends BaseActivity{

	@ViewInject(R.id.tvCourseName)
	private TextView tvCourseName;//课程名称
	@ViewInject(R.id.tvCourseHours)
	private TextView tvCourseHours;//课程课时
	@ViewInject(R.id.tvPackageCount)
	private TextView tvPackageCount;//套餐份数
	@ViewInject(R.id.etPackagePrice)
	private EmojiEditText etPackagePrice;//优惠后价格

	@ViewInject(R.id.rlStartDate)
	private RelativeLayout rlStartDate;
	@ViewInject(R.id.tvStartDate)
	private TextView tvStartDate;//开始日期
	@ViewInject(R.id.rlEndDate)
	private RelativeLayout rlEndDate;
	@ViewInject(R.id.tvEndDate)
	private TextView tvEndDate;//结束日期
	@ViewInject(R.id.tvMinusHour)
	private TextView tvMinusHour;
	@ViewInject(R.id.tvPlusHour)
	private TextView tvPlusHour;
	@ViewInject(R.id.tvMinusCount)
	private TextView tvMinusCount;
	@ViewInject(R.id.tvPlusCount)
	private TextView tvPlusCount;

	private String pid;//套餐id
	/**
	 * Lower bound for the price in save, and the fallback value when the price field is left empty
	 * or holds only a dot.
	 */
	private float startPrice;//优惠后最低价格
	/**
	 * Upper bound for the price in save.
	 */
	private float lessonPrice;//正课课时费用
	/**
	 * Holds the date text in one of two shapes: the year-month-day form with Chinese unit
	 * characters set in init, or yyyy-MM-dd once the picker is used. save reads only its digits
	 * and strips the unit characters, so both shapes work; the same holds for endDate.
	 */
	private String startDate;//开始时间
	private String endDate;//结束时间
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_preferential_package_update);
		ViewUtils.inject(this);	
	}

	@Override
	public void init() {
		Intent argsIntent = getIntent();
		pid = argsIntent.getStringExtra("pid");
		
		//正课课时费用
		lessonPrice = argsIntent.getFloatExtra("lessonPrice", 100);
		// Both prices default to 100 when the extra is missing.
		startPrice = argsIntent.getFloatExtra("startPrice", 100);
		String price = argsIntent.getStringExtra("price");
		String courseName = argsIntent.getStringExtra("courseName");
		double duration = argsIntent.getDoubleExtra("duration", 0);
		int preferentialSum = argsIntent.getIntExtra("preferentialSum", 0);
		startDate = argsIntent.getStringExtra("startTime");
		endDate = argsIntent.getStringExtra("endTime");

		tvCourseName.setText(courseName);
		// Hours show as a decimal string such as 2.0, which minusHour and plusHour parse back with
		// Double.valueOf.
		tvCourseHours.setText(String.valueOf(duration));
		tvPackageCount.setText(String.valueOf(preferentialSum));
		etPackagePrice.setText(BaseUtil.getDecimalTwo(price));
		// Requires both time extras to be present and at least ten characters long, read as
		// yyyy-MM-dd. The first two dashes become the year and month characters, and the day
		// character is appended.
		startDate = startDate.substring(0,10).replaceFirst("-", "年").replaceFirst("-", "月") + "日";
		endDate = endDate.substring(0,10).replaceFirst("-", "年").replaceFirst("-", "月") + "日";
		tvStartDate.setText(startDate);
		tvEndDate.setText(endDate);
		etPackagePrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action is handled: the keyboard is hidden and the price is
				// normalised. Other actions return false so default handling continues.
				if(actionId==EditorInfo.IME_ACTION_DONE){  
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					String price = etPackagePrice.getText().toString();
					// Empty text or a lone dot falls back to startPrice, so a startPrice of 80
					// becomes "80.0" before getDecimalTwo formats it.
					if(price.length()==0||price.equals("."))
						price = String.valueOf(startPrice);
					price = BaseUtil.getDecimalTwo(price);
					etPackagePrice.setText(price);
					return true;
				}  
				return false;
			}  
		});
		etPackagePrice.setNoEmojiTextWatcher(new EmojiEditText.NoEmojiTextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Matches digits with an optional dot and at most two decimals; the empty string
				// and "." also match.
				Pattern pattern = Pattern.compile("^\\d*(\\.\\d{0,2})?$");  
				Matcher ma = pattern.matcher(s.toString());
				// On a mismatch, removes the character at the edit start and moves the cursor to
				// the end. Typing 5 after "12.34" gives "12.345" with start 5, so index 5 is
				// deleted and "12.34" returns.
				if(!ma.find() && s.length()>0){
					StringBuffer buffer = new StringBuffer(s);
					buffer.deleteCharAt(start);
					etPackagePrice.setText(buffer.toString());
					etPackagePrice.setSelection(buffer.length());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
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
		super.onDestroy();
	}
	
	public void back(View v){
		finish();
	}
	
	/**
	 * Checks run in order: non-empty price, parsable price, price not below startPrice, price not
	 * above lessonPrice, both dates set, start not after end. The first failing check shows a
	 * message and nothing is sent. With startPrice 80 and lessonPrice 100, "120" is rejected as
	 * too high and "90" passes.
	 */
	public void save(View v){
		String courseHours = tvCourseHours.getText().toString();
		String packageCount = tvPackageCount.getText().toString();
		String packagePrice = etPackagePrice.getText().toString();
		if(packagePrice.length()==0){
			baseUtil.makeText(this,"请填写优惠后价格");
		}else{
			try{
				// Only checks that the text parses. The comparisons below parse it again as a
				// float.
				Float.parseFloat(packagePrice);
			}catch(Exception e){
				baseUtil.makeText(this,"请填写优惠后价格");
				return;
			}
			if(Float.parseFloat(packagePrice)<startPrice){
				baseUtil.makeText(this,"优惠后价格不能低于"+BaseUtil.getDecimalTwo(String.valueOf(startPrice))+"元");
			}else if(Float.parseFloat(packagePrice)>lessonPrice){
				baseUtil.makeText(this,"优惠后价格不能高于正课课时费");
			}else if(startDate==null){
				baseUtil.makeText(this,"请选择开始时间");
			}else if(endDate==null){
				baseUtil.makeText(this,"请选择结束时间");
			}else{
				int[] date = new int[3];
				Calendar localCalendar = Calendar.getInstance();
				// Takes the first three digit runs of the date text as year, month and day, so the
				// Chinese-unit form and yyyy-MM-dd parse alike. If there are fewer runs, the
				// remaining slots stay 0.
				Pattern pattern = Pattern.compile("\\d+");  
				Matcher ma = pattern.matcher(startDate);
				for(int i=0;i<3;i++){
					if(ma.find())
						date[i] = Integer.parseInt(ma.group());
					else
						break;
				}
				// A zero year means no digits were found in the start date, which the else branch
				// reports.
				if(date[0]!=0){
					// Calendar months count from 0, so the month from the text is shifted back by one. The
					// end date is converted the same way, and only the order of the two times is used.
					localCalendar.set(date[0], date[1]-1, date[2]);
					// Calendar.set leaves the current time of day in place, and the same calendar
					// is reused for the end date, so the two instants differ only by date.
					long startTime = localCalendar.getTime().getTime();
					
					// Clears the array so start-date values cannot carry over if the end date has
					// fewer digit runs.
					for(int i=0;i<3;i++){
						date[i] = 0;
					}
					ma = pattern.matcher(endDate);
					for(int i=0;i<3;i++){
						if(ma.find())
							date[i] = Integer.parseInt(ma.group());
						else
							break;
					}
					localCalendar.set(date[0], date[1]-1, date[2]);
					long endTime = localCalendar.getTime().getTime();
					
					// Equal dates pass; only a start later than the end is refused.
					if(startTime>endTime){
						baseUtil.makeText(this,"开始时间不能大于结束时间");
						return;
					}
					// Hours and count are sent as the text now in their views, so plus and minus
					// changes are included. The price is sent as typed, not reformatted.
					Map<String,Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("pid", pid);
					paramsMap.put("duration", courseHours);
					paramsMap.put("price", packagePrice);
					paramsMap.put("preferentialSum", packageCount);
					// Stripping the unit characters sends either stored shape as yyyy-MM-dd.
					paramsMap.put("startTime", startDate.replace("年", "-").replace("月", "-").replace("日", ""));
					paramsMap.put("endTime", endDate.replace("年", "-").replace("月", "-").replace("日", ""));
					paramsMap.put("viewName",this.getClass().getName());
					xUtil.sendRequestByPost(PreferentialPackageUpdateActivity.this,
							XUtil.setMethod("/preferential.action?action=update"), paramsMap,
							new XUtil.PostCallbackIA() {

						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String jsonData = (String) responseInfo.result;
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(jsonData,
									ResultModel.class);
							// Only code "200" counts as success: it shows the save message, sets
							// RESULT_OK and finishes. Any other code shows the response's content
							// text.
							if(resultModel.getCode().equals("200")){
								baseUtil.makeText(PreferentialPackageUpdateActivity.this,Constant.SAVE_SUCCESS);
								Intent intent = new Intent(PreferentialPackageUpdateActivity.this,LessonModifyPriceActivity.class);
								setResult(RESULT_OK, intent);
								finish();
							}else{
								baseUtil.makeText(PreferentialPackageUpdateActivity.this,resultModel.getContent());
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}    			
					});
				}else{
					baseUtil.makeText(this,"请选择开始时间");
				}
			}
		}
	}
	
	public void delete(View v){
		// Nothing is sent until the dialog's confirm callback runs; cancel only dismisses it.
		ConfirmDialog confirmDialog = new ConfirmDialog(PreferentialPackageUpdateActivity.this,"提示", "确定删除该套餐包？", "删除", "返回");
		confirmDialog.setCancelable(false);
		confirmDialog.setCallback(new ConfirmDialog.DialogCallback(){

			@Override
			public void doConfirm() {
				confirmDialog.dismiss();
				Map<String,Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("pid", pid);
				paramsMap.put("viewName",this.getClass().getName());
				xUtil.sendRequestByPost(PreferentialPackageUpdateActivity.this,
						XUtil.setMethod("/preferential.action?action=remove"), paramsMap,
						new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						// On success no message is shown, unlike save; the result is RESULT_OK and
						// the activity finishes.
						if(resultModel.getCode().equals("200")){
							Intent intent = new Intent(PreferentialPackageUpdateActivity.this,LessonModifyPriceActivity.class);
							setResult(RESULT_OK, intent);
							finish();
						}else{
							baseUtil.makeText(PreferentialPackageUpdateActivity.this,resultModel.getContent());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}    			
				});
			}

			@Override
			public void doCancel() {
				confirmDialog.dismiss();
			}			
		});
		confirmDialog.show();
	}
	
	public void minusHour(View v){
		double hour = Double.valueOf(tvCourseHours.getText().toString());
		// Steps by half an hour and stops at exactly one. From 2.0, two presses give 1.0, and a
		// third shows the message instead.
		if(hour==1){
			baseUtil.makeText(this,"优惠课时不能低于一小时");
		}else{
			tvCourseHours.setText(String.valueOf(hour-0.5));
		}
	}
	
	public void plusHour(View v){
		double hour = Double.valueOf(tvCourseHours.getText().toString());
		// Has no upper bound.
		tvCourseHours.setText(String.valueOf(hour+0.5));
	}
	
	public void minusCount(View v){
		int count = Integer.parseInt(tvPackageCount.getText().toString());
		// Keeps the count at zero or above; a press at zero does nothing.
		if(count==0){
		}else{
			tvPackageCount.setText(String.valueOf(count-1));
		}
	}
	
	public void plusCount(View v){
		int count = Integer.parseInt(tvPackageCount.getText().toString());
		tvPackageCount.setText(String.valueOf(count+1));
	}
	
	public void chooseStartDate(View v){
		// chooseDate already writes the chosen date into the view; this listener also stores it in
		// startDate as yyyy-MM-dd.
		chooseDate(tvStartDate,new DatePickerPopup.OnDateChangeListener(){

			@Override
			public void onDateChange(int year, int month, int day) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				// The picker reports months from 1, while Calendar counts them from 0.
				cal.set(Calendar.MONTH, month-1);
				cal.set(Calendar.DAY_OF_MONTH, day);    	        	
		        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		        startDate = df.format(cal.getTime());
			}    			
		});
	}

	public void chooseEndDate(View v){
		chooseDate(tvEndDate,new DatePickerPopup.OnDateChangeListener(){

			@Override
			public void onDateChange(int year, int month, int day) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month-1);
				cal.set(Calendar.DAY_OF_MONTH, day);    	        	
		        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		        endDate = df.format(cal.getTime());
			}    			
		});
	}
	
	/**
	 * Opens the picker at the date shown in tvDate and uses today's value for any part whose digit
	 * run is missing. The chosen date is formatted with unit characters into tvDate, then passed
	 * on to the given listener.
	 */
	private void chooseDate(final TextView tvDate,final DatePickerPopup.OnDateChangeListener listener) {
		Calendar localCalendar = Calendar.getInstance();
    	int defaultYear = localCalendar.get(Calendar.YEAR);
    	// Adding 1 makes the default month 1-based, like the text and the picker.
    	int defaultMonth = localCalendar.get(Calendar.MONTH)+1;
    	int defaultDay = localCalendar.get(Calendar.DAY_OF_MONTH);
    	
    	String dateText  = tvDate.getText().toString();
    	Pattern pattern = Pattern.compile("\\d+");  
    	Matcher ma = pattern.matcher(dateText);
    	for(int i=0;i<3;i++){
    		if(ma.find()){
    			if(i==0) defaultYear = Integer.parseInt(ma.group());
    			if(i==1) defaultMonth = Integer.parseInt(ma.group());
    			if(i==2) defaultDay = Integer.parseInt(ma.group());
    		}else
    			break;
    	}
    
		DatePickerPopup datePicker = new DatePickerPopup(this, defaultYear,defaultMonth,defaultDay, false,
				new DatePickerPopup.OnDateChangeListener(){

			@Override
			public void onDateChange(int year, int month, int day) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month-1);
				cal.set(Calendar.DAY_OF_MONTH, day);    	        	
		        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		        String date = df.format(cal.getTime());
		        tvDate.setText(date);

				if(listener!=null)
					listener.onDateChange(year, month, day);
			}    			
		});
		datePicker.setCanChooseDay(true);
		datePicker.setOutsideTouchable(false);
		// Dims the window while the popup is open; the dismiss listener restores full opacity.
		setBackgroundAlpha(0.7f);
		datePicker.showAtLocation(tvDate.getRootView(), Gravity.BOTTOM, 0, 0);
		datePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f);
			}
		});
	}
	
    /**
     * Sets the alpha of the whole activity window; 1 is fully opaque.
     */
    public void setBackgroundAlpha(float bgAlpha) {
    	WindowManager.LayoutParams lp = getWindow().getAttributes();
    	lp.alpha = bgAlpha;
    	getWindow().setAttributes(lp);
	}
}
