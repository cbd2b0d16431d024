/*
 * Lets a teacher pick a free half-hour slot in a weekly timetable, either to book a course or to
 * move one. onCreate posts the Monday of the current week to /teachTime.action, turns the reply
 * into TeacherTime lists through getList and has MyBitmap draw them into viewTest and viewTest2.
 * onTouchEvent turns horizontal swipes into week changes that refetch and redraw, and turns taps
 * into either a bottom panel for a free slot or a dialog for a taken one. While the panel is open,
 * the state in isLock, startTime, week and timeLong is adjusted in clickTab, whose OK button
 * either returns the choice to the caller or posts it to /courseUpdate.action.
 */
package com.galbebex.mobile.teacher.view.activity.course;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.canvas.MyBitmap;
import com.galbebex.mobile.teacher.canvas.MyPaint;
import com.galbebex.mobile.teacher.canvas.Render;
import com.galbebex.mobile.teacher.model.business.PartTime;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.TeacherTime;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.FunctionalFormat;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.AlertLesson;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.MyScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 我的课表详情
 * 
 */
public class GetCourseTimeActivity extends BaseActivity {

	/**
	 * Bottom selection panel; it is visible exactly while isLock is true.
	 */
	@ViewInject(R.id.fragment_course_time)
	LinearLayout fragment;
	@ViewInject(R.id.lloutGetCourseTime)
	LinearLayout lloutGetCourseTime;
	@ViewInject(R.id.scrollView)
	MyScrollView scrollView;
	
	@ViewInject(R.id.tvTime) TextView tvTime;
	@ViewInject(R.id.tvTimes) TextView tvTimes;
	@ViewInject(R.id.tvDay) TextView tvDay;
	@ViewInject(R.id.tvStart) TextView tvStart;
	
	/**
	 * Static, so these views are held by the class rather than by one activity; viewTest's width
	 * and height also set the grid geometry used to hit-test taps.
	 */
	@ViewInject(R.id.viewTest) public static View viewTest;
	@ViewInject(R.id.viewTest2) public static View viewTest2;

	/**
	 * Stays null until the first week's reply arrives, so touches are ignored until then.
	 */
	public static MyBitmap myBitmap;
	public static Paint paint;
	
	/**
	 * startTime is a half-hour slot index counted from 07:00 (0 is 07:00, 5 is 09:30); timeLong is
	 * the chosen length in half-hours.
	 */
	private int startTime, timeLong;
	/**
	 * Tapped column, 1 to 7; it indexes MyPaint.isCan as week - 1 and goes to getWeekDay
	 * unchanged.
	 */
	private int week;
	/**
	 * An empty courseId means booking mode; otherwise OK sends an update for this course.
	 */
	private String courseId;
	
	/**
	 * isLock blocks all touch handling while the panel is open; isYMove marks a gesture that
	 * drifted vertically, which then counts as neither swipe nor tap until ACTION_UP clears it.
	 */
	private boolean isLock, isYMove;
	private float downX,downY;
	
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	BaseUtil baseUtil = new BaseUtil();
	
	/**
	 * surplusTime is set by getList from strTime when a course is moved, and from the order's hours
	 * left (the surplusTime extra) when a course is booked.
	 */
	private int surplusTime;	//本约课单时长（以半小时计）
	/**
	 * Chosen from viewTest's width in onCreate and passed to every doPaint call.
	 */
	private int fontSize = 0;
	/**
	 * getList reads this as two equal-length "yyyy-MM-dd HH:mm" stamps joined by one separator
	 * character: a 33-character string splits into characters 0 to 16 and 17 to 33.
	 */
	private String strTime;	////时间识别
	
	private XUtil xUtil = new XUtil();
	private int next = 0;	//滑动翻周方向：1 下一周，-1 上一周

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_time);
		ViewUtils.inject(this);
		// 8 is View.GONE.
		fragment.setVisibility(8);	//隐藏底部弹出选择框
		
		Intent intent = this.getIntent();
		strTime = intent.getStringExtra("strTime");
		
		courseId = intent.getStringExtra("courseId");
		if (StringUtils.isEmpty(courseId)) {	//约课：时长为本约课单剩余课时
			// Example: "1.5课时" becomes 1.5, times 2 gives 3 half-hours. In booking mode the extra
			// must be present and numeric once the suffix is removed.
			surplusTime = (int) (Double.parseDouble(intent.getStringExtra("surplusTime").replace("课时", "")) * 2);
		}
		
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						GetCourseTimeActivity.this, R.string.course_teacher));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GetCourseTimeActivity.this.finish();
					}
				});
			}
		});
		
		paint = new Paint();		
		
		// Text size by width: 1000 px or more gives 40, 700 or more gives 30, anything smaller
		// gives 20.
		if (viewTest.getWidth() >= 1000) {
			fontSize = 40;
		} else if (viewTest.getWidth() >= 700) {
			fontSize = 30;
		} else if (viewTest.getWidth() >= 500) {
			fontSize = 20;
		} else {
			fontSize = 20;
		}
		paint.setTextSize(fontSize); //设置字体大小
		Render.setPaint(paint);
		
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Setting Monday as the first day before setting DAY_OF_WEEK lands on the Monday of the
		// week containing today, so a Sunday maps back six days, not forward one.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); //设置为星期的第一天
		Date 周一 = cal.getTime();
		// The server keys each week by its Monday in yyyy-MM-dd form.
		paramsMap.put("time", FunctionalFormat.currentDate("yyyy-MM-dd", 周一));
		xUtil.sendRequestByPost(GetCourseTimeActivity.this, XUtil.setMethod("/teachTime.action"), paramsMap, new XUtil.PostCallbackIA() {

			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String strResult = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
				List<TeacherTime> list = getList((ArrayList<StringMap>) resultModel.getDatas(), strTime);
				// The first reply creates the bitmap; later week changes reuse it through
				// DoMyPaint.
				myBitmap = new MyBitmap(GetCourseTimeActivity.this, list);
				// The last argument is the horizontal offset; 0 draws the grid in place.
				myBitmap.doPaint(paint, viewTest, viewTest2, fontSize, 0);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(GetCourseTimeActivity.this, Constant.NETWORK_ERROR);
				baseUtil.infoLog(msg);
			}
		});
		
		scrollView.setNeed(this);
		
	}

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
	}

	@Override
	public void init() {
	}

	@Override
	public void operation() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Nothing is handled before the first week's schedule has been drawn.
		if (isLock == false && myBitmap != null) {
			// A new gesture resets the swipe direction and records its origin.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isLock = false;
				next = 0;
				downX = event.getX();
				downY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// A left drag of more than 150 px without vertical drift selects the next week,
				// and the frame is redrawn shifted by the negative drag distance so the grid
				// follows the finger.
				if (downX > event.getX() + 150 && isYMove == false) {
					next = 1;
					MyPaint.offY=0;
					myBitmap.doPaint(paint, viewTest, viewTest2,
							fontSize, (int) (event.getX() - downX));
				} else if (downX < event.getX() - 150 && isYMove == false) {
					next = -1;
					MyPaint.offY=0;
					myBitmap.doPaint(paint, viewTest, viewTest2,
							fontSize, (int) (event.getX() - downX));
				} else if ((downY > event.getY() + 20) || (downY < event.getY() - 20)) {
					isYMove = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (next == 1 && isYMove == false) {
					// Advances the painter's week first, so getWeekDay(1) below already belongs to
					// the new week.
					myBitmap.myPaint.nextWeek();
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					Calendar cal = Calendar.getInstance();
					// Snapping the new week's first day to Monday gives the same request key as
					// onCreate.
					cal.setTime(myBitmap.myPaint.getWeekDay(1));
					cal.setFirstDayOfWeek(Calendar.MONDAY);
					cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); //设置为星期的第一天
					Date 周一 = cal.getTime();
					paramsMap.put("time", FunctionalFormat.currentDate("yyyy-MM-dd", 周一));
					xUtil.sendRequestByPost(this, XUtil.setMethod("/teachTime.action"), paramsMap, new XUtil.PostCallbackIA() {

						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String strResult = (String) responseInfo.result;
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
							List<TeacherTime> list = getList((ArrayList<StringMap>) resultModel.getDatas(), strTime);
							// DoMyPaint loads the new list into the existing painter before the
							// redraw at offset 0.
							myBitmap.myPaint.DoMyPaint(list);
							myBitmap.doPaint(paint, viewTest, viewTest2, fontSize, 0);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							baseUtil.makeText(GetCourseTimeActivity.this, Constant.NETWORK_ERROR);
							baseUtil.infoLog(msg);
						}
					});
				} else if (next == -1 && isYMove == false) {
					// Mirror of the next-week branch for a right swipe.
					myBitmap.myPaint.lastWeek();
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					Calendar cal = Calendar.getInstance();
					cal.setTime(myBitmap.myPaint.getWeekDay(1));
					cal.setFirstDayOfWeek(Calendar.MONDAY);
					cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); //设置为星期的第一天
					Date 周一 = cal.getTime();
					paramsMap.put("time", FunctionalFormat.currentDate("yyyy-MM-dd", 周一));
					xUtil.sendRequestByPost(this, XUtil.setMethod("/teachTime.action"), paramsMap, new XUtil.PostCallbackIA() {

						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String strResult = (String) responseInfo.result;
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
							List<TeacherTime> list = getList((ArrayList<StringMap>) resultModel.getDatas(), strTime);
							myBitmap.myPaint.DoMyPaint(list);
							myBitmap.doPaint(paint, viewTest, viewTest2, fontSize, 0);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							baseUtil.makeText(GetCourseTimeActivity.this, Constant.NETWORK_ERROR);
							baseUtil.infoLog(msg);
						}
					});
				} else {
					// A release counts as a tap only if the finger moved less than one column
					// width (width / 8) sideways and never drifted vertically.
					if (downX <= event.getX() + viewTest.getWidth() / 8 && downX >= event.getX() - viewTest.getWidth() / 8
							&& isYMove == false) {
						// The width is split into 8 columns; column 0 holds no slots (the check
						// below needs _indexX > 0), so columns 1 to 7 map to isCan[_indexX - 1].
						int _indexX = ((int) event.getX()) / (viewTest.getWidth() / 8);
						// viewTest.getHeight() / 33 and getHeight() * 45 / 1485 are equal integers
						// and cancel, leaving (y + scrollY) / (bitmapHight / 33) - 1, so the first
						// of 33 rows is a header. Example: bitmapHight 3300, y 250, scrollY 0
						// gives 250 / 100 - 1 = 1, which is 07:30.
						int _indexY = (int) (event.getY() - (viewTest.getHeight() / 33) - (-scrollView.getScrollY() - (viewTest.getHeight() * 45 / 1485))) / (MyPaint.bitmapHight / 33) - 1;
						// Only rows 0 to 31 (07:00 to 22:30) are slots.
						if (_indexX > 0 && _indexY >= 0 && _indexY < 32 && isLock == false) {
							if (MyPaint.isCan[_indexX - 1][_indexY] == true) {
								fragment.setVisibility(0);//设置显示
								isLock = true;
								// Arguments are (row, column), so week receives the column.
								setStartTime(_indexY, _indexX);

								tvStart.setText(getTime(startTime));
								timeLong = 0;
								try {
									// Counts free slots among the surplusTime slots starting at
									// startTime and skips any past the end of the day; the free
									// slots need not be adjacent. Example: surplusTime 3 starting
									// at row 30 of a 32-row day finds at most 2, so the choice is
									// rejected.
									for (int i = 0; i < surplusTime; i++) {
										if (startTime + i < MyPaint.isCan[week - 1].length) {
											if (MyPaint.isCan[week - 1][startTime + i] == true) {
												timeLong++;
											}
										}
									}
									// The panel stays open only if enough slots are free, and the
									// length is then capped at exactly surplusTime.
									if (timeLong >= surplusTime) {
										timeLong = surplusTime;	//控制课程时长
									} else {
										fragment.setVisibility(8);	//设置隐藏
										baseUtil.makeText(getApplicationContext(), "该时段时长小于本约课单时间长度");
										isLock = false;
									}
								} catch (Exception e) {
									System.out.println("超出时间范围");
								}
								tvTime.setText(getTime2(timeLong));
								tvTimes.setText(myBitmap.myPaint.getFreeTime(week));
								Date date = myBitmap.myPaint.getWeekDay(week);
								
								tvDay.setText("日期: " + FunctionalFormat.currentDate("yyyy-MM-dd", date));
							} else {
								String strTitle = "";
								String strContent = "";
								// For a taken cell, teacherTimeIndex and partTimeIndex hold lists
								// of indices into listTeacherTime and into its part list; the last
								// entry of each is the one described.
								if (MyPaint.teacherTimeIndex[_indexX - 1][_indexY] != null) {
									strTitle = myBitmap.myPaint.getTitle(MyPaint.listTeacherTime
											.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
													.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
															.size() - 1)).getState());
									strContent += "开始时间"
											+ MyPaint.listTeacherTime
													.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
															.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
																	.size() - 1))
													.getPartTimeList()
													.get(MyPaint.partTimeIndex[_indexX - 1][_indexY]
															.get(MyPaint.partTimeIndex[_indexX - 1][_indexY]
																	.size() - 1)).getStartTime()
											+ "\n结束时间"
											+ MyPaint.listTeacherTime
													.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
															.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
																	.size() - 1))
													.getPartTimeList()
													.get(MyPaint.partTimeIndex[_indexX - 1][_indexY]
															.get(MyPaint.partTimeIndex[_indexX - 1][_indexY]
																	.size() - 1)).getEndTime();
								}
								// A dialog appears only when getTitle returned text; both listener
								// callbacks do nothing.
								if (!StringUtils.isEmpty(strTitle)) {
									AlertLesson alertLesson = AlertLesson
											.createBuilder(this, getSupportFragmentManager())
											.setDialogTitle(strTitle)
											.setDialogContent(strContent)
											.setCancelButtonTitle("确定")
											.setCancelableOnTouchOutside(false)
											.show();
									alertLesson.setAlertLessonListener(new AlertLesson.AlertLessonListener() {
												@Override
												public void onDismiss(AlertLesson inputDialog, boolean isCancel) {
												}

												@Override
												public void onOtherButtonClick(
														AlertLesson inputDialog, int index) {

												}
											});
								}
							}
						}
					}
				}
				// Every ACTION_UP clears the direction and drift flags; returning false leaves
				// every event unconsumed.
				next = 0;
				isYMove = false;
			}
		}
		return false;
	}

	@OnClick({R.id.btnBack, R.id.tvOver, R.id.btMinusStart, R.id.btAddStart, R.id.btOk})
	public void clickTab(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.tvOver:
			// Closes the panel and re-enables touches without changing the selection.
			isLock = false;
			fragment.setVisibility(View.GONE);
			break;
		case R.id.btMinusStart:	//开始时间 -0.5h
			// Moves one slot earlier, clamps at 0 and steps back if the new slot is not free.
			// Example: start 10 with slot 9 taken stays at 10.
			startTime--;
			if (startTime < 0) {
				startTime = 0;
			}
			if (MyPaint.isCan[week - 1][startTime] != true) {
				startTime++;
			}
			tvStart.setText(getTime(startTime));
			break;
		case R.id.btAddStart:	//开始时间+0.5h
			// Moves one slot later and undoes the move if it passes the row count or
			// isCan[startTime - 1] is false. It undoes it again if the range's last slot,
			// startTime + timeLong - 1, is past the end or not free. Example: timeLong 3 moving
			// from 10 to 11 checks isCan[10] and isCan[13].
			startTime++;
			if (startTime >= MyPaint.isCan[week - 1].length) {
				startTime--;
			} else {
				if (MyPaint.isCan[week - 1][startTime-1] != true) {
					startTime--;
				}
			}
			if (startTime+timeLong > MyPaint.isCan[week - 1].length) {
				startTime--;
			} else {
				if (MyPaint.isCan[week - 1][startTime+timeLong-1] != true) {
					startTime--;
				}
			}
			if (startTime > 32) {
				startTime = 32;
			}
			tvStart.setText(getTime(startTime));
			tvTime.setText(getTime2(timeLong));
			break;
		case R.id.btOk:
			// Each stamp is the chosen day's yyyyMMdd plus getTime3's HHmm. Example: start 5 with
			// timeLong 3 gives a start suffix of "0930" and an end of getTime3(8), "1100";
			// timeLong becomes "1.5".
			String _startTime = FunctionalFormat.currentDate("yyyyMMdd", myBitmap.myPaint.getWeekDay(week)) + getTime3(startTime);
			String _endTime = FunctionalFormat.currentDate("yyyyMMdd", myBitmap.myPaint.getWeekDay(week)) + getTime3(startTime+timeLong);
			String _timeLong = "" + (Double.parseDouble("" +timeLong)/2);
			// Booking mode returns the stamps, the length and a readable summary built from the
			// panel texts.
			if (StringUtils.isEmpty(courseId)) {	//约课：选定的时间交回约课页
				setResult(RESULT_OK, new Intent().putExtra("startTime", _startTime).putExtra("endTime", _endTime)
						.putExtra("timeLong", _timeLong)
						.putExtra("showWords", tvDay.getText() + " " + tvStart.getText() + " " + tvTime.getText()));
				finish();
				break;
			}
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("courseId", courseId);
			paramsMap.put("startTime", _startTime);
			paramsMap.put("endTime", _endTime);
			paramsMap.put("timeLong", _timeLong);
			xUtil.sendRequestByPost(GetCourseTimeActivity.this, XUtil.setMethod("/courseUpdate.action?action=index"), paramsMap, new XUtil.PostCallbackIA() {

				@Override
				public <T> void onSuccess(ResponseInfo<T> responseInfo) {
					String strResult = (String) responseInfo.result;
					Gson gson = new Gson();
					ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
					// Only code "200" closes the activity; any other code shows the server's
					// content and keeps the panel.
					if (resultModel.getCode().equals("200")) {
						finish();
						baseUtil.makeText(GetCourseTimeActivity.this, "修改约课成功");
					} else {
						baseUtil.makeText(GetCourseTimeActivity.this, resultModel.getContent());
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					baseUtil.makeText(GetCourseTimeActivity.this, Constant.NETWORK_ERROR);
					baseUtil.infoLog(msg);
				}
			});
			break;
		}
	}

	//返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open panel first and leaves the activity only when none is open; false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isLock == true) {
				isLock = false;
				fragment.setVisibility(View.GONE);
			} else {
				finish();
			}
		}
		return false;
	}
	
	/**
	 * Takes the row, then the column; the second parameter is stored as week.
	 */
	public void setStartTime(int startTime,int week) {
		this.startTime = startTime;
		this.week = week;
	}
	
	/**
	 * Converts a slot index to "HH:mm" from 07:00, zero-padded below 10: 5 gives "09:30", 32 gives
	 * "23:00".
	 */
	private String getTime(int time) {
		String strMin;
		String strHour;
		if (time%2==0) {
			strMin = "00";
		} else {
			strMin = "30";
		}
		if (time/2+7 > 9) {
			strHour = "" + (time/2+7);
		} else {
			strHour = "0" + (time/2+7);
		}
		String _str = strHour + ":" + strMin;
		return _str;
	}
		/**
		 * Same conversion without the colon, for request stamps: 8 gives "1100".
		 */
		private String getTime3(int time) {
		String strMin;
		String strHour;
		if (time%2==0) {
			strMin = "00";
		} else {
			strMin = "30";
		}
		if (time/2+7 > 9) {
			strHour = "" + (time/2+7);
		} else {
			strHour = "0" + (time/2+7);
		}
		String _str = strHour + strMin;
		return _str; 
	}
	
	/**
	 * Formats a count of half-hours as an unpadded duration: 3 gives "1:30", 0 gives "0:00".
	 */
	private String getTime2(int time) {
		String strMin;
		if (time%2==0) {
			strMin = "00";
		} else {
			strMin = "30";
		}
		String _str = "" + (time/2) + ":" + strMin;
		return _str;
	}
	
	/**
	 * 获取返回的数据
	 */
	private List<TeacherTime> getList(ArrayList<StringMap> maps,String strTime) {
		List<TeacherTime> teacherTimeList = new ArrayList<>();
		String _strTimeStart = "";
		String _strTimeEnd ="";
		
		
		if (strTime != null) {
			_strTimeStart = strTime.substring(0,strTime.length()/2);
			_strTimeEnd = strTime.substring(strTime.length()/2+1, strTime.length());
			Date begin = FunctionalFormat.stringToDate(_strTimeStart, "yyyy-MM-dd HH:mm");
			Date end = FunctionalFormat.stringToDate(_strTimeEnd, "yyyy-MM-dd HH:mm");
			
			long between = (end.getTime() - begin.getTime())/1000;//除以1000是为了转换成秒
			
			// Only the part of the gap within one day counts. Example: 10:00 to 11:30 is 5400 s,
			// giving hour 1 and minute 30, which is 3 half-hours; leftover minutes under 30 are
			// dropped.
			long hour1 = between % (24 * 3600) / 3600;
			long minute1 = between % 3600 / 60;
			surplusTime = (int)(hour1*2+minute1/30);		
		}
		
		for (int i = 0; i < maps.size(); i++) {		//两级循环，得到课时计划-时间段对象的集合
			ArrayList<StringMap> partTimeList = (ArrayList<StringMap>) maps.get(i).get("partTimeList");
			int state = (int)(double)maps.get(i).get("state");
			int week = (int)(double)maps.get(i).get("week");
			List<PartTime> _partTimeList = new ArrayList<>();
			for (int j = 0; j < partTimeList.size(); j++) {
				String startTime = (String) partTimeList.get(j).get("startTime");
				String endTime = (String) partTimeList.get(j).get("endTime");
				
				// Both start and end must match; a part that shares only one end with the moved
				// course is kept.
				if (startTime.equals(_strTimeStart) && endTime.equals(_strTimeEnd)) {
					continue;
				} else {
					PartTime partTime = new PartTime(startTime, endTime);
					_partTimeList.add(partTime);
				}
			}
			if (_partTimeList.size() > 0) {
				TeacherTime teacherTime = new TeacherTime(state, week, _partTimeList);
				teacherTimeList.add(teacherTime);
			}
		}
		return teacherTimeList;
	}
	
}
