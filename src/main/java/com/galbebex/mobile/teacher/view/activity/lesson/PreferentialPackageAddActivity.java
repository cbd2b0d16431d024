/*
 * Screen where a teacher builds a discounted lesson package and submits it to the server. A course
 * must be chosen first through LessonListMineActivity; its result fills courseId and lessonPrice
 * and enables the steppers, price field and date rows. The hour and count steppers and the price
 * field hold their values as text. The two date popups write a display string into a TextView and
 * a yyyy-MM-dd string into startDate or endDate. save reads all of this, validates it in order and
 * posts it, closing the screen when the reply code is "200".
 */
package com.galbebex.mobile.teacher.view.activity.lesson;

import android.content.Context;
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
import com.galbebex.mobile.teacher.widget.DatePickerPopup;
import com.galbebex.mobile.teacher.widget.EmojiEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PreferentialPackageAddActivity extends BaseActivity {
	/**
	 * Request code for the course chooser; onActivityResult acts only on results carrying this
	 * code.
	 */
	private static final int REQUEST_CHOOSE_COURSE=	1;
	
	@ViewInject(R.id.tvCourseHours) private TextView tvCourseHours;
	@ViewInject(R.id.tvPackageCount) private TextView tvPackageCount;
	@ViewInject(R.id.etPackagePrice) private EmojiEditText etPackagePrice;
	@ViewInject(R.id.tvStartDate) private TextView tvStartDate;
	@ViewInject(R.id.tvEndDate) private TextView tvEndDate;
	@ViewInject(R.id.rlStartDate) private RelativeLayout rlStartDate;
	@ViewInject(R.id.rlEndDate) private RelativeLayout rlEndDate;
	@ViewInject(R.id.tvCourseName) private TextView tvCourseName;
	@ViewInject(R.id.tvPlusHour) private TextView tvPlusHour;
	@ViewInject(R.id.tvMinusHour) private TextView tvMinusHour;
	@ViewInject(R.id.tvPlusCount) private TextView tvPlusCount;
	@ViewInject(R.id.tvMinusCount) private TextView tvMinusCount;
	
	/**
	 * Date values in yyyy-MM-dd form, set only by the listeners in chooseStartDate and
	 * chooseEndDate. They stay null until a date is picked, and save rejects a null value.
	 */
	private String startDate;
	private String endDate;
	/**
	 * Both are filled from the course chooser's result. lessonPrice is parsed as a float in save
	 * to give the upper price bound.
	 */
	private String courseId;
	private String lessonPrice;
	/**
	 * Lowest allowed package price, read from the launching intent.
	 */
	private float startPrice;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_preferential_package_add);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		// Defaults to 100 when the intent carries no "startPrice", and prefills the price field.
		startPrice=getIntent().getFloatExtra("startPrice", 100);
		etPackagePrice.setText(BaseUtil.getDecimalTwo(String.valueOf(startPrice)));
		etPackagePrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE)
				{
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//强制隐藏键盘
					// On Done, an empty field or a lone "." is replaced by startPrice, then both
					// paths are normalised with getDecimalTwo.
					String text=etPackagePrice.getText().toString();
					if(text.length()==0||text.equals("."))
						text=String.valueOf(startPrice);
					text=BaseUtil.getDecimalTwo(text);
					etPackagePrice.setText(text);
					return true;
	            }
				return false;
			}
		});
		
		etPackagePrice.setNoEmojiTextWatcher(new EmojiEditText.NoEmojiTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Accepts digits with an optional dot and at most two decimals: "12." and ".5"
				// match, "12.345" does not. On a mismatch the character at start is removed and
				// the cursor goes to the end.
				Pattern pattern=Pattern.compile("^\\d*(\\.\\d{0,2})?$");
				Matcher ma=pattern.matcher(s.toString());
				if(!ma.find()&&s.length()>0)
				{
					StringBuffer buffer=new StringBuffer(s);
					buffer.deleteCharAt(start);
					etPackagePrice.setText(buffer.toString());
					etPackagePrice.setSelection(buffer.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable editable) {}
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
	
	/**
	 * Leaves without saving anything.
	 */
	public void back(View v)
	{
		finish();
	}
	
	public void save(View v)
	{
		// Checks run in a fixed order and stop at the first failure: course, price present, price
		// numeric, price bounds, dates chosen, date order. Only then is the request sent.
		if(courseId==null)
		{
			baseUtil.makeText(PreferentialPackageAddActivity.this, "请先选择课程");
			return;
		}
		final String courseHours=tvCourseHours.getText().toString();
		final String packageCount=tvPackageCount.getText().toString();
		String packagePrice=etPackagePrice.getText().toString();
		if(packagePrice.length()==0)
		{
			baseUtil.makeText(PreferentialPackageAddActivity.this, "请填写优惠后价格");
			return;
		}
		try
		{
			// The parse result is dropped: this only checks that the text is numeric before the
			// float comparisons below.
			Float.parseFloat(packagePrice);
		}
		catch(Exception e)
		{
			baseUtil.makeText(PreferentialPackageAddActivity.this, "请填写优惠后价格");
			return;
		}
		// With startPrice 100 and lessonPrice "150", "99.5" fails the lower bound and "160" fails
		// the upper bound; "100" and "150" both pass.
		if(Float.parseFloat(packagePrice)<startPrice)
		{
			baseUtil.makeText(PreferentialPackageAddActivity.this, "优惠后价格不能低于"+BaseUtil.getDecimalTwo(String.valueOf(startPrice))+"元");
			return;
		}
		else if(Float.parseFloat(packagePrice)>Float.parseFloat(lessonPrice))
		{
			baseUtil.makeText(PreferentialPackageAddActivity.this, "优惠后价格不能高于正课课时费");
			return;
		}
		if(startDate==null)
		{
			baseUtil.makeText(PreferentialPackageAddActivity.this, "请选择开始时间");
			return;
		}
		else if(endDate==null)
		{
			baseUtil.makeText(PreferentialPackageAddActivity.this, "请选择结束时间");
			return;
		}
		else//检查时间
		{
			// The first three digit runs of a yyyy-MM-dd string give year, month and day. The same
			// Calendar is set for both dates, so its time-of-day fields match and the comparison
			// is by day only; equal dates pass.
			int[] date=new int[3];
			Calendar localCalendar = Calendar.getInstance();
			long startTime,endTime;
			Pattern pattern=Pattern.compile("\\d+");
			Matcher ma=pattern.matcher(startDate);
			int i;
			
			for(i=0;i<3&&ma.find();i++)
				date[i]=Integer.parseInt(ma.group());
			// Calendar months are zero-based
			localCalendar.set(date[0], date[1]-1, date[2]);
			startTime=(localCalendar.getTime()).getTime();
			
			// Reset so that if endDate yields fewer than three numbers, no value is left over from
			// startDate.
			for(i=0;i<3;i++)
				date[i]=0;
			ma=pattern.matcher(endDate);
			for(i=0;i<3&&ma.find();i++)
				date[i]=Integer.parseInt(ma.group());
			localCalendar.set(date[0], date[1]-1, date[2]);
			endTime=(localCalendar.getTime()).getTime();
			if(startTime>endTime)
			{
				baseUtil.makeText(PreferentialPackageAddActivity.this, "开始时间不能大于结束时间");
				return;
			}
		}
		
		// The price is sent as the text in the field, so it is in two-decimal form only if Done
		// reformatted it. The dates go in yyyy-MM-dd form.
		Map<String, Object> paramsMap=new HashMap<String,Object>();
		paramsMap.put("sumId", courseId);
		paramsMap.put("duration", courseHours);
		paramsMap.put("price", packagePrice);
		paramsMap.put("preferentialSum", packageCount);
		paramsMap.put("startTime", startDate);
		paramsMap.put("endTime", endDate);
		paramsMap.put("viewName", getClass().getName());
		// No message is shown from onFailure.
		xUtil.sendRequestByPost(this, XUtil.setMethod("/preferential.action?action=add"), paramsMap,
				new XUtil.PostCallbackIA() {
			
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData=(String) responseInfo.result;
				Gson gson=new Gson();
				ResultModel resultModel=gson.fromJson(jsonData, ResultModel.class);
				// Code "200" means saved, so the screen closes; any other code shows the server's
				// content text and stays open.
				if(resultModel.getCode().equals("200"))
				{
					baseUtil.makeText(PreferentialPackageAddActivity.this, Constant.SAVE_SUCCESS);
					finish();
				}
				else
					baseUtil.makeText(PreferentialPackageAddActivity.this, resultModel.getContent());
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
		
	}
	
	public void minusHour(View v)
	{
		// Hours step by 0.5 and cannot go below 1. From "1.5" minus gives "1.0", which parses to 1
		// and blocks any further decrease. No upper limit is checked in plusHour.
		double hour=Double.valueOf(tvCourseHours.getText().toString());
		if(hour==1)
			baseUtil.makeText(PreferentialPackageAddActivity.this, "优惠课时不能低于一小时");
		else
			tvCourseHours.setText(String.valueOf(hour-0.5));
	}
	
	public void plusHour(View v)
	{
		double hour=Double.valueOf(tvCourseHours.getText().toString());
		tvCourseHours.setText(String.valueOf(hour+0.5));
	}
	
	public void minusCount(View v)
	{
		// The count stops at 0 and has no upper bound.
		int count=Integer.parseInt(tvPackageCount.getText().toString());
		if(count!=0)
			tvPackageCount.setText(String.valueOf(count-1));
	}
	
	public void plusCount(View v)
	{
		int count=Integer.parseInt(tvPackageCount.getText().toString());
		tvPackageCount.setText(String.valueOf(count+1));
	}
	
	public void chooseCouse(View v)
	{
		// The chosen course comes back through onActivityResult under REQUEST_CHOOSE_COURSE.
		Intent intent=new Intent(PreferentialPackageAddActivity.this,LessonListMineActivity.class);
		startActivityForResult(intent, REQUEST_CHOOSE_COURSE);
	}
	
	public void chooseStartDate(View v)
	{
		// The picker does not open until a course is chosen.
		if(courseId!=null)
			chooseDate(tvStartDate, new DatePickerPopup.OnDateChangeListener() {
				
				@Override
				public void onDateChange(int year, int month, int day) {
					// The picker's month is 1-based, so it is shifted to Calendar's 0-based month
					// before formatting.
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, month-1);
					cal.set(Calendar.DATE, day);
					SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
					startDate=df.format(cal.getTime());
				}
			});
	}
	
	public void chooseEndDate(View v)
	{
		// Same flow as chooseStartDate, but it writes tvEndDate and endDate.
		if(courseId!=null)
			chooseDate(tvEndDate, new DatePickerPopup.OnDateChangeListener() {
				
				@Override
				public void onDateChange(int year, int month, int day) {
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, month-1);
					cal.set(Calendar.DATE, day);
					SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
					endDate=df.format(cal.getTime());
				}
			});
	}
	
	private void chooseDate(final TextView tvDate,final DatePickerPopup.OnDateChangeListener listener)
	{
		// The picker starts at today, or at the date already shown in tvDate. Its "yyyy年MM月dd日"
		// text gives three digit runs, so reopening resumes at the last choice.
		Calendar localCalendar = Calendar.getInstance();
		int defaultYear = localCalendar.get(Calendar.YEAR);
		int defaultMonth = localCalendar.get(Calendar.MONTH) + 1;
		int defaultDay = localCalendar.get(Calendar.DATE);
		String dateText=tvDate.getText().toString();
		Pattern pattern=Pattern.compile("\\d+");
		Matcher ma=pattern.matcher(dateText);
		for(int i=0;i<3&&ma.find();i++)
		{
			if(i==0)
				defaultYear=Integer.parseInt(ma.group());
			if(i==1)
				defaultMonth=Integer.parseInt(ma.group());
			if(i==2)
				defaultDay=Integer.parseInt(ma.group());
		}
		
		// This inner listener writes the display form into tvDate and then forwards the same year,
		// month and day to the caller's listener, which stores the yyyy-MM-dd form.
		DatePickerPopup datePicker = new DatePickerPopup(PreferentialPackageAddActivity.this, defaultYear, defaultMonth, defaultDay, false, 
				new DatePickerPopup.OnDateChangeListener() {
			
			@Override
			public void onDateChange(int year, int month, int day) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month-1);
				cal.set(Calendar.DATE, day);
				SimpleDateFormat df=new SimpleDateFormat("yyyy年MM月dd日");
				String date=df.format(cal.getTime());
				tvDate.setText(date);
				if(listener!=null)
					listener.onDateChange(year, month, day);
			}
		});
		datePicker.setCanChooseDay(true);
		datePicker.setOutsideTouchable(false);
		// The window is dimmed to 0.7 while the popup shows; the dismiss listener restores it to
		// 1.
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
     * 设置背景透明度
     * @param bgAlpha 透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
    	// Changes the whole window's alpha through its layout attributes, which must be set again
    	// to take effect.
    	WindowManager.LayoutParams lp = getWindow().getAttributes();
    	lp.alpha = bgAlpha;
    	getWindow().setAttributes(lp);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A cancelled or unrelated result leaves all state unchanged. The course name is shown as
    	// subject followed directly by year.
    	if(resultCode==RESULT_OK&&requestCode==REQUEST_CHOOSE_COURSE)
    	{
    		courseId=data.getStringExtra("courseId");
    		lessonPrice=data.getStringExtra("price");
    		String subject=data.getStringExtra("subject");
    		String year=data.getStringExtra("year");
    		tvCourseName.setText(subject+year);
    		// Turns on the stepper buttons, date rows and price field once a course is known.
    		tvMinusHour.setEnabled(true);
    		tvPlusHour.setEnabled(true);
    		tvMinusCount.setEnabled(true);
    		tvPlusCount.setEnabled(true);
    		rlStartDate.setClickable(true);
    		rlEndDate.setClickable(true);
    		etPackagePrice.setEnabled(true);
    		
    	}
    }
}
