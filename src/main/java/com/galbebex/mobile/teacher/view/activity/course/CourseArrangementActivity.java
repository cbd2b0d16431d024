/*
 * Lets a teacher schedule the lessons of one order, either as a weekly series built from one
 * chosen start or as separately picked times, and posts them to the course-add action. Each lesson
 * is a slot string held in both a week list and a once list, and a placeholder marks a slot with
 * no time yet. Tapping a slot, or the weekly time row, opens TimeChooserActivity, and
 * onActivityResult writes the returned time into the slots. On OK the slots of the current mode
 * are checked and joined into one startTime parameter. Slots that fail the checks, or that the
 * server rejects, have their indexes put in notData for the adapters to flag.
 */
package com.galbebex.mobile.teacher.view.activity.course;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.FunctionalFormat;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.activity.order.OrderDetailActivity;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.galbebex.mobile.teacher.widget.HeaderHasOtherButtonView;
import com.galbebex.mobile.teacher.widget.LongClickButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseArrangementActivity extends BaseActivity {
	@ViewInject(R.id.header) private HeaderHasOtherButtonView header;
	@ViewInject(R.id.tvShowNumber) private TextView tvShowNumber;
	@ViewInject(R.id.tvNumber) private TextView tvNumber;
	@ViewInject(R.id.btMinus) private LongClickButton btMinus;
	@ViewInject(R.id.btAdd) private LongClickButton btAdd;
	@ViewInject(R.id.tvCourseName) TextView tvCourseName;
	@ViewInject(R.id.btWeekTimes) TextView btWeekTimes;
	@ViewInject(R.id.btOnceTimes) TextView btOnceTimes;
	@ViewInject(R.id.tvTime) TextView tvTime;
	@ViewInject(R.id.lvTimes) ListView lvTimes;
	/**
	 * Number of lessons being scheduled, and always the size of both slot lists, because add() and
	 * sub() change the count and both lists together.
	 */
	private int showNumber;
	/**
	 * Lesson count requested by the caller before the preference cap is applied; add() never
	 * raises showNumber past it.
	 */
	private int maxNumber;
	
	private String oid ,sid;			//订单id,学生id
	private String studentMobile;		//学生电话
	private TimeListAdapter weekAdapter,onceAdapter;
	private List<String> weekListItems = new ArrayList<>();
	private List<String> onceListItems = new ArrayList<>();
	/**
	 * Indexes, stored as strings, of slots to flag as invalid. Both adapters share this one list,
	 * so it is cleared whenever the mode switches or a slot is re-chosen, which keeps old indexes
	 * from marking the wrong list.
	 */
	private List<String> notData=new ArrayList<>();
	/**
	 * True shows the week list and the weekly start row; false shows the once list.
	 */
	private boolean isWeek=true;//是否是固定时间授课

	/**
	 * Placeholder for an unchosen slot. It is 7 characters long, so the checks "length > 7" and
	 * "length < 8" tell a chosen time apart from it.
	 */
	private final String noChoiceWords = "请选择您的时间";
	/**
	 * Cap on lessons per submission, read from shared preferences with 10 as the default.
	 */
	private int maxCanNumber = 10;
	/**
	 * Lesson length in hours. It is also the smallest gap allowed between two start times.
	 */
	private float timeLong=1.5f;
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_course_arrangement);
		ViewUtils.inject(this);

		Intent intent = getIntent();
		showNumber = intent.getIntExtra("showNumber", 5);
		timeLong = Float.parseFloat(intent.getStringExtra("timeLong"));
		oid = intent.getStringExtra("oid");
		sid = intent.getStringExtra("sid");
		studentMobile = intent.getStringExtra("studentMobile");

		maxCanNumber=baseUtil.getIntegerSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "courseMax", 10);
		tvCourseName.setText(intent.getStringExtra("courseName"));
		// Example: a request for 12 lessons with a cap of 10 shows 12 as the total and starts with
		// 10 slots.
		maxNumber = showNumber;
		if (showNumber > maxCanNumber){
			showNumber = maxCanNumber;
		}
		tvShowNumber.setText(new StringBuilder().append(maxNumber).toString());
		tvNumber.setText(new StringBuilder().append(showNumber).toString());

		tvTime.setText(noChoiceWords);

		// Both adapters get the same notData list, so flags set during validation show on
		// whichever list is displayed.
		weekAdapter=new TimeListAdapter(this ,weekListItems ,notData ,R.layout.item_time ,true);
		onceAdapter=new TimeListAdapter(this ,onceListItems ,notData ,R.layout.item_time ,true);

		lvTimes.setAdapter(weekAdapter); //初始固定时间

		// Both lists begin with one placeholder per lesson, so a later switch of mode needs no
		// resizing.
		for(int i = 0 ;i<showNumber ;i++){
			weekListItems.add(noChoiceWords);
		}
		for(int i = 0 ;i<showNumber ;i++){
			onceListItems.add(noChoiceWords);
		}
		weekAdapter.notifyDataSetChanged();


		//为lvTimes设置列表选项监听器
		lvTimes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Date defaultDate;
				Intent intent = new Intent(CourseArrangementActivity.this ,TimeChooserActivity.class);
				intent.putExtra("timeLong",timeLong+"");
				intent.putExtra("sid", sid);
				String pattern = "yyyy年MM月dd日";
				if (isWeek){
					// A chosen slot reads "yyyy年MM月dd日 HH:mm" plus one separator character and the
					// end "HH:mm". Characters 0-11 hold the date, 0-17 the start, and 18-23 the
					// end time. These offsets turn it into dash-separated start and end times for
					// the chooser.
					if (weekListItems.get(position).toString().length()>7){
						defaultDate = FunctionalFormat.stringToDate(weekListItems.get(position).substring(0, 11),pattern);
						intent.putExtra("startTime",weekListItems.get(position).substring(0,17).replace("年","-").replace("月","-").replace("日",""));
						intent.putExtra("endTime",weekListItems.get(position).substring(0,11).replace("年","-").replace("月","-").replace("日","") +" "+ weekListItems.get(position).substring(18,23));
					}else{
						defaultDate = new Date();
					}
				}else{
					if (onceListItems.get(position).toString().length()>7){
						defaultDate = FunctionalFormat.stringToDate(onceListItems.get(position).substring(0, 11),pattern);
						intent.putExtra("startTime",onceListItems.get(position).substring(0,17).replace("年","-").replace("月","-").replace("日",""));
						intent.putExtra("endTime",onceListItems.get(position).substring(0,11).replace("年","-").replace("月","-").replace("日","") +" "+ onceListItems.get(position).substring(18,23));
					}else{
						defaultDate = new Date();
					}
				}
				// An unchosen slot opens the chooser on today; a chosen one opens it on the slot's
				// own day.
				String day = FunctionalFormat.currentDate(pattern ,defaultDate);
				intent.putExtra("index",position);
				intent.putExtra("day", day);
				intent.putExtra("pattern", pattern);
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * 时间选择返回选择时间
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 数据
	 */
	@Override
	protected void onActivityResult(int requestCode ,int resultCode  ,Intent data){
		// Only request code 0 is used, by both the slot list and the weekly start row.
		if (resultCode == RESULT_OK){
			switch (requestCode){
				case 0:
					String time = data.getStringExtra("time");
					int index = data.getIntExtra("index", 0);

					// Index -1 comes from the weekly start row. There the time reads "yyyy.MM.dd
					// HH:mm" plus a separator and the end time.
					if (index == -1){  //固定时间,只选择一次
						tvTime.setText(time);
						Date date;
						date = FunctionalFormat.stringToDate(time.substring(0, 10), "yyyy.MM.dd");
						// Keeps everything from the space onward, so joining it to an 11-character
						// Chinese date gives the usual slot format.
						String hourPart = time.substring(10, time.length());
						for (int i = 0; i < weekListItems.size(); i++) {
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(date);
							// Slot i falls i weeks after the chosen day. With 3 lessons the slots
							// are that day, 7 days later and 14 days later, all at the same hours.
							calendar.add(Calendar.DATE, i * 7);
							Date weekDate = calendar.getTime();
							time = FunctionalFormat.currentDate("yyyy年MM月dd日", weekDate) + hourPart;
							weekListItems.set(i, time);
						}
						weekAdapter.notifyDataSetChanged();
					}else {
						// A newly chosen time clears every flag; the next OK press will flag
						// again.
						notData.clear();
						if (isWeek){	//固定时间
							weekListItems.set(index,time);
							weekAdapter.notifyDataSetChanged();
						}else {
							onceListItems.set(index,time);
							onceAdapter.notifyDataSetChanged();
						}
					}

					break;
			}
		}
	}

	@Override
	public void init() {
		header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("排课"); 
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
				btnOther.setText("联系家长");
			}
		});

		// The contact button is looked up from the header after the callback has set its text.
		TextView btnContact = (TextView) header.findViewById(R.id.btnOther) ;
		btnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(CourseArrangementActivity.this ,"拨打家长电话"
						,studentMobile, "拨打" ,"返回");
				confirmDialog.setCancelable(false);
				confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {
					@Override
					public void doConfirm() {
						confirmDialog.dismiss();
						// ACTION_DIAL only opens the dialer with the number filled in, so the user
						// still has to place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + studentMobile));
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



		// Holding a button repeats sub() or add(), with 50 passed to LongClickButton as the repeat
		// setting; plain taps below do one step.
		btMinus.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
			@Override
			public void repeatAction() {
				sub();
			}
		}, 50);

		btAdd.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
			@Override
			public void repeatAction() {
				add();
			}
		}, 50);

		btMinus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				sub();
			}
		});

		btAdd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				add();
			}
		});

	}

	@Override
	public void operation() {
	}

	@OnClick({R.id.btOK ,R.id.tvTime ,R.id.btWeekTimes ,R.id.btOnceTimes})
	public void onClick(View v){
		switch (v.getId()){
			// In once mode this row is greyed and does nothing, because times are picked slot by
			// slot.
			case R.id.tvTime :	//时间设置
				if (isWeek){
					Intent intent = new Intent(CourseArrangementActivity.this ,TimeChooserActivity.class);
					intent.putExtra("timeLong",timeLong+"");
					intent.putExtra("sid", sid);
					String pattern = "yyyy.MM.dd";
					Date defaultDate;
					if (tvTime.getText().toString().length()>7){
						defaultDate = FunctionalFormat.stringToDate(tvTime.getText().toString().substring(0, 10), pattern);
						// The row text uses the same offsets as a slot string, with dots in place
						// of 年/月/日: 0-16 for the start and 17-22 for the end time.
						intent.putExtra("startTime", tvTime.getText().toString().substring(0,16).replace(".","-"));
						intent.putExtra("endTime", tvTime.getText().toString().substring(0,11).replace(".","-") + tvTime.getText().toString().substring(17,22));
					}else{
						defaultDate = new Date();
					}
					String day = FunctionalFormat.currentDate(pattern, defaultDate);
					// Index -1 tells onActivityResult to fill every weekly slot from this one
					// choice.
					intent.putExtra("index", -1);
					intent.putExtra("day", day);
					intent.putExtra("pattern", pattern);
					startActivityForResult(intent, 0);
				}
				break;
			case R.id.btWeekTimes:	//固定时间
				if (!isWeek){
					isWeek=true;
					tvTime.setTextColor(getResources().getColor(R.color.black));

					btOnceTimes.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_black_stroke_corners_button));
					btOnceTimes.setTextColor(getResources().getColor(R.color.black));
					btWeekTimes.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_orange_stroke_corners_button));
					btWeekTimes.setTextColor(getResources().getColor(R.color.orange));
					lvTimes.setAdapter(weekAdapter);
					notData.clear();
					weekAdapter.notifyDataSetChanged();
				}
				break;

			case R.id.btOnceTimes :	//临时时间
				if (isWeek){
					isWeek=false;
					// On switching to once mode, a chosen weekly start is copied into the first
					// once slot, changed to the Chinese date format, but only while that slot is
					// still empty.
					if (!tvTime.getText().toString().equals("请选择您的时间")){
						if (onceListItems.get(0).toString().equals("请选择您的时间")){
							Date date = FunctionalFormat.stringToDate(tvTime.getText().toString().substring(0, 10), "yyyy.MM.dd");
							String time = FunctionalFormat.currentDate("yyyy年MM月dd日", date) + tvTime.getText().toString().substring(10, tvTime.getText().toString().length());
							onceListItems.set(0,time);
						}
					}
					tvTime.setTextColor(getResources().getColor(R.color.gray));

					btOnceTimes.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_orange_stroke_corners_button));
					btOnceTimes.setTextColor(getResources().getColor(R.color.orange));
					btWeekTimes.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_black_stroke_corners_button));
					btWeekTimes.setTextColor(getResources().getColor(R.color.black));
					notData.clear();
					lvTimes.setAdapter(onceAdapter);
					onceAdapter.notifyDataSetChanged();
				}
				break;

			case R.id.btOK : //提交

				Map<String ,Object> paramsMap = new HashMap<>();
				paramsMap.put("oid",oid);
				StringBuffer startTimes = new StringBuffer();
				if (isWeek){
					// In weekly mode, every slot must be chosen, no start may be in the past, and
					// any two starts must be at least timeLong apart. The first failure shows a
					// message and stops the submission.
					long[] datesLong = new long[weekListItems.size()];
					for (int i=0;i<weekListItems.size();i++){
						if (weekListItems.get(i).length()<8){
							baseUtil.makeText(this ,"请选择您的时间！");
							return;
						}
						// Only the first 17 characters are parsed, so the end time after the
						// separator is ignored.
						Date date = FunctionalFormat.stringToDate(weekListItems.get(i).substring(0,17) ,"yyyy年MM月dd日 HH:mm");
						datesLong[i] = date.getTime();
						startTimes.append(FunctionalFormat.currentDate("yyyy-MM-dd HH:mm" ,date)+",");
					}
					for (int i=0;i<weekListItems.size();i++){
						// Only the first slot found in the past is flagged before returning.
						if (datesLong[i]<new Date().getTime()){
							baseUtil.makeText(this ,"选择时间过期，请检查后再试");
							notData.add(i+"");
							weekAdapter.notifyDataSetChanged();
							return;
						}
					}
					for (int i=0;i<weekListItems.size();i++){
						for (int j=0;j<weekListItems.size();j++){
							if (i==j) continue;
							// With timeLong 1.5 the limit is 5,400,000 ms. Starts at 14:00 and
							// 15:00 on one day differ by 3,600,000 ms, so both slots are flagged.
							if (Math.abs(datesLong[i] - datesLong[j])<(long) (timeLong*60f*60f*1000f))
							{
								baseUtil.makeText(this , "选择时间异常，请检查后再试");
								notData.add(j+"");
								notData.add(i+"");
								weekAdapter.notifyDataSetChanged();
								return;
							}
						}
					}
				}else{
					// The once branch checks that every slot is chosen and that the gaps are wide
					// enough, with no check for past times.
					long[] datesLong = new long[onceListItems.size()];
					for (int i=0;i<onceListItems.size();i++){
						if (onceListItems.get(i).length()<8){
							baseUtil.makeText(this ,"请选择时间！");
							return;
						}
						Date date = FunctionalFormat.stringToDate(onceListItems.get(i).substring(0,17) ,"yyyy年MM月dd日 HH:mm");
						startTimes.append(FunctionalFormat.currentDate("yyyy-MM-dd HH:mm" ,date)+",");
						datesLong[i] = date.getTime();
					}
					for (int i=0;i<onceListItems.size();i++){
						for (int j=0;j<onceListItems.size();j++){
							if (i==j) continue;
							if (Math.abs(datesLong[i]-datesLong[j])<(long) (timeLong*60f*60f*1000f))
							{
								baseUtil.makeText(this ,"选择时间异常，请检查后再试");
								notData.add(j + "");
								notData.add(i + "");
								onceAdapter.notifyDataSetChanged();
								return;
							}
						}
					}
				}


				// Removes the trailing comma left by the append loop, giving "yyyy-MM-dd
				// HH:mm,yyyy-MM-dd HH:mm".
				paramsMap.put("startTime",startTimes.toString().substring(0,startTimes.toString().length()-1)); //任何时间类型都使用这个参数传递
				paramsMap.put("viewName" ,getClass().getName());
				xUtil.sendRequestByPost(this,XUtil.setMethod("/courseInfo.action?action=add"), paramsMap, new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						Gson gson = new Gson();
						ResultModel resultModel= gson.fromJson((String) responseInfo.result, ResultModel.class);
						if (!resultModel.getCode().equals("200")){
							baseUtil.makeText(CourseArrangementActivity.this ,"选择时间异常，请检查后再试");
							// A non-200 reply lists the rejected start times, separated by commas.
							// They are matched against the slots of the current mode, to the hour (the first
							// 14 chars, "yyyy年MM月dd日 HH"), so the minutes are ignored.
							List<String> listItems = isWeek ? weekListItems : onceListItems;
							String[] canNotTime = resultModel.getContent().split(",");
							for (int i=0;i<canNotTime.length;i++){
								Date date = FunctionalFormat.stringToDate(canNotTime[i], "yyyy-MM-dd HH:mm");
								for (int j=0;j<listItems.size();j++){
									if (listItems.get(j).length()>7 && listItems.get(j).substring(0,14)
											.equals(FunctionalFormat.currentDate("yyyy年MM月dd日 HH",date))){
										notData.add(j + "");
									}
								}
							}
							(isWeek ? weekAdapter : onceAdapter).notifyDataSetChanged();
							return;
						}
						baseUtil.makeText(CourseArrangementActivity.this , "约课成功");
						Intent intent=new Intent(CourseArrangementActivity.this,OrderDetailActivity.class);
						// Returns the total hours scheduled to OrderDetailActivity as a string;
						// for example, 4 lessons of 1.5 hours give "6.0".
						intent.putExtra("timeLong", timeLong*showNumber+"");
						setResult(RESULT_OK,intent);
						finish();
					}
					@Override
					public void onFailure(HttpException error ,String msg) {
						// A network failure keeps every slot and flag, so the user can press OK
						// again.
						baseUtil.makeText(CourseArrangementActivity.this, Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}
				});
				break;
		}
	}

	/**
	 * 授课时间添加
	 */
	private void add() {
		// The count only grows while it is below the requested total. One new placeholder is added
		// to each list, at the end.
		if (showNumber < maxNumber ){
			showNumber++;
			// maxNumber can be above the preference cap, so reaching the cap shows a limit message
			// and leaves the lists unchanged.
			if (showNumber>maxCanNumber){
				showNumber = maxCanNumber;
				baseUtil.makeText(this, "单次操作最多操作" + maxCanNumber + "节课！");
			}else {
				tvNumber.setText("" + showNumber);
				weekListItems.add(noChoiceWords);
				onceListItems.add(noChoiceWords);

				weekAdapter.notifyDataSetChanged();
				onceAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
     * 授课时间移除
     */
	private void sub() {
		// At least one lesson is kept. The last slot of each list is removed, chosen or not.
		if (showNumber > 1){
			showNumber--;
			tvNumber.setText(""+showNumber);
			weekListItems.remove(weekListItems.size()-1);
			onceListItems.remove(onceListItems.size()-1);

			weekAdapter.notifyDataSetChanged();
			onceAdapter.notifyDataSetChanged();
		}
	}
}
