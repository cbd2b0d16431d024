/*
 * Shows a teacher's courses in two modes: a paged pull-to-refresh list loaded from
 * "/courseInfo.action?action=index" and a weekly schedule loaded from "/teachTime.action" and
 * drawn by MyBitmap. refreshView sends both requests once the views are injected and the fragment
 * is visible. The course response goes through render, which builds the adapter and wires the list
 * listeners; later pull-down, pull-up, filter and retry requests reuse the paging state in
 * pagerBean. Touch events come from MainActivity through a listener registered in init and removed
 * in onDestroy, where swipes change the schedule week and taps open a lesson dialog. The flags
 * isList, isShowTask and isYMove are shared between the tab clicks and that touch handler.
 */
package com.galbebex.mobile.teacher.view.fragment.main;

import static com.galbebex.mobile.teacher.tools.Constant.NETWORK_ERROR;
import static com.galbebex.mobile.teacher.tools.Constant.NO_CLASS;
import static com.galbebex.mobile.teacher.tools.ResourceUtil.getStringByID;
import static com.galbebex.mobile.teacher.tools.XUtil.setMethod;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.view.activity.MainActivity;
import com.galbebex.mobile.teacher.view.activity.course.CourseDetailActivity;
import com.galbebex.mobile.teacher.adapter.CourseListAdapter;
import com.galbebex.mobile.teacher.base.BaseFragment;
import com.galbebex.mobile.teacher.canvas.MyBitmap;
import com.galbebex.mobile.teacher.canvas.MyPaint;
import com.galbebex.mobile.teacher.canvas.Render;
import com.galbebex.mobile.teacher.model.business.Course;
import com.galbebex.mobile.teacher.model.business.CoursePagerBean;
import com.galbebex.mobile.teacher.model.business.PartTime;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.TeacherTime;
import com.galbebex.mobile.teacher.tools.FunctionalFormat;
import com.galbebex.mobile.teacher.tools.XUtil.PostCallbackIA;
import com.galbebex.mobile.teacher.widget.AlertLesson;
import com.galbebex.mobile.teacher.widget.AlertLesson.AlertLessonListener;
import com.galbebex.mobile.teacher.widget.HeaderOnlyTitleView;
import com.galbebex.mobile.teacher.widget.MyScrollView;
import com.galbebex.mobile.teacher.widget.NoDataView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentClass extends BaseFragment {
	@ViewInject(R.id.header)
	HeaderOnlyTitleView header;
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;
	
	@ViewInject(R.id.llayout)
	LinearLayout llayout;
	@ViewInject(R.id.llbtn1)
	LinearLayout llbtn1;
	@ViewInject(R.id.ivlist)
	ImageView ivlist;
	@ViewInject(R.id.llbtn2)
	LinearLayout llbtn2;
	@ViewInject(R.id.ivdate)
	ImageView ivdate;
	@ViewInject(R.id.llbtn3)
	LinearLayout llbtn3;
	@ViewInject(R.id.tv3)
	TextView tv3;
	@ViewInject(R.id.llbtn4)
	LinearLayout llbtn4;
	@ViewInject(R.id.tv4)
	TextView tv4;
	@ViewInject(R.id.llbtn5)
	LinearLayout llbtn5;
	@ViewInject(R.id.tv5)
	TextView tv5;
	@ViewInject(R.id.llbtn6)
	LinearLayout llbtn6;
	@ViewInject(R.id.tv6)
	TextView tv6;
	@ViewInject(R.id.lvClass)
	PullToRefreshListView lvClass;

	/**
	 * Becomes true only after injection; refreshView requires it together with isVisible, so no
	 * request runs against views that do not exist yet.
	 */
	private boolean isPrepared;
	/**
	 * Holds the paging and filter state (start, rows, totalCount, status) from which every
	 * course-list request builds its parameters; it is created in onCreateViewImpl before the
	 * first load.
	 */
	private CoursePagerBean pagerBean;
	private CourseListAdapter mAdapter;
	/**
	 * True while the list tab is selected. The touch handler acts only when it is false, and the
	 * empty-list message is shown only when it is true.
	 */
	private boolean isList = true;
	/**
	 * Selected status filter tab, 0 to 3; it starts at 0 to match llbtn3, and clicking the tab
	 * that is already selected does not reload.
	 */
	private int index = 0;
	private MainActivity.MyTouchListener mTouchListener;
	@ViewInject(R.id.llayoutMax)
	LinearLayout llayoutMax;
	@ViewInject(R.id.scrollView)
	MyScrollView scrollView;
	/**
	 * Coordinates of the last ACTION_DOWN, which MOVE and UP compare against to tell a swipe from
	 * a tap.
	 */
	private float downX, downY;
	@ViewInject(R.id.rlView)
	RelativeLayout rlView;
	/**
	 * Passed to every doPaint call; nothing in this class assigns it, so it stays 0 unless set
	 * elsewhere.
	 */
	public static int fontSize = 0;
	/**
	 * Target views for doPaint; the tap hit-testing below also derives column width and row
	 * offsets from viewTest's size.
	 */
	@ViewInject(R.id.viewTest)
	public static View viewTest;
	@ViewInject(R.id.viewTest2)
	public static View viewTest2;

	/**
	 * Created only by the schedule callback in refreshView and replaced on every successful load,
	 * so any week navigation done before that load is discarded.
	 */
	public static MyBitmap myBitmap;
	/**
	 * Set once a gesture drifts more than 20 px vertically, so that neither a week swipe nor a tap
	 * is taken from it; reset on every ACTION_UP.
	 */
	private boolean isYMove;
	private boolean isLock;
	/**
	 * True while a lesson dialog is open, which blocks further taps from opening another one; the
	 * dialog callbacks and the calendar tab clear it.
	 */
	private boolean isShowTask;

	/**
	 * Holds the last decoded tab icon so onDestroy can recycle it; each tab click overwrites it
	 * twice, so only the second decode stays referenced.
	 */
	private Bitmap bitmap;
	/**
	 * ARGB colour of the selected filter tab's text; the unselected tabs are set to opaque black.
	 */
	private int checkColor = 0xff00bab6;
	/**
	 * Shared by reference with mAdapter, so refreshListView and appendListView change it in place
	 * and notify; render replaces both the list and the adapter.
	 */
	private List<Course> mListItems = new ArrayList<Course>();
	/**
	 * Swipe direction recorded during MOVE: 1 for the next week, -1 for the previous week, 0 for
	 * none. It is acted on at UP and then cleared.
	 */
	private int next = 0;
	/**
	 * Created in init and handed to Render before any schedule is drawn; every doPaint call in
	 * this class passes it.
	 */
	public static Paint paint;
	public static Canvas canvas;

	/**
	 * Empties the shared list and notifies the adapter when the fragment is hidden; the data comes
	 * back through the next refreshView.
	 */
	@Override
	protected void onInvisible() {
		if (mListItems != null)
			mListItems.removeAll(mListItems);
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		System.gc();
	}

	@Override
	public void init() {
		// Supplies the header title from the string resource instead of setting it directly.
		header.setCallback(new HeaderOnlyTitleView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(getStringByID(getActivity(), R.string.my_class));
			}
		});

		// Must exist before refreshView, because the schedule callback passes this Paint to
		// doPaint.
		paint = new Paint();
		Render.setPaint(paint);

		// Does nothing unless onCreateViewImpl has already set isPrepared and the fragment is
		// visible.
		this.refreshView();

		mTouchListener = new MainActivity.MyTouchListener() {

			@Override
			public void onTouchEvent(MotionEvent event) {
				// The schedule only reacts to touches while the main page index is 1, the calendar
				// view is selected, nothing holds the lock, and the schedule bitmap exists.
				if (MainActivity.pageIndex == 1 && !isList && !isLock && myBitmap != null) {
					// A new gesture starts with no direction; isLock is already false here because
					// the guard above requires it.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						isLock = false;
						next = 0;
						downX = event.getX();
						downY = event.getY();
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// A move more than 150 px to the left is a forward swipe. For example,
						// down at x=600 and now at x=400 gives 600 > 550, so next=1 and the
						// preview is drawn with offset -200.
						if (downX > event.getX() + 150 && !isYMove) {
							next = 1;
							MyPaint.offY = 0;
							myBitmap.doPaint(paint, viewTest, viewTest2,
									fontSize, (int) (event.getX() - downX));
						} else if (downX < event.getX() - 150 && !isYMove) {
							// Mirror case: a move more than 150 px to the right marks a backward
							// swipe and draws the preview with a positive offset.
							next = -1;
							MyPaint.offY = 0;
							myBitmap.doPaint(paint, viewTest, viewTest2,
									fontSize, (int) (event.getX() - downX));
						} else if (downY > event.getY() + 20
								|| downY < event.getY() - 20) {
							// Reached only while the horizontal thresholds are not met; after
							// this, later moves in the same gesture no longer count as swipes.
							isYMove = true;
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// On release after a forward swipe, the painter advances one week first,
						// and then that week's schedule is requested.
						if (next == 1 && !isYMove) {
							myBitmap.myPaint.nextWeek();
							Map<String, Object> paramsMap = new HashMap<String, Object>();

							Calendar calendar = Calendar.getInstance();
							// Takes the painter's day 1 and moves it to the Monday of the week
							// Calendar considers current. The first day of the week depends on the
							// default locale, so in a Sunday-first locale a Sunday moves forward
							// to the next day.
							calendar.setTime(myBitmap.myPaint.getWeekDay(1));
							calendar.set(Calendar.DAY_OF_WEEK,
									Calendar.MONDAY);
							Date date = calendar.getTime();

							// The server receives the week's Monday formatted as year-month-day.
							paramsMap.put("time", FunctionalFormat.currentDate(
									"yyyy-MM-dd", date));
							xUtil.sendRequestByPost(getActivity(),
									setMethod("/teachTime.action"), paramsMap,
									new PostCallbackIA() {

										@Override
										public <T> void onSuccess(
												ResponseInfo<T> responseInfo) {
											String strResult = (String) responseInfo.result;
											Gson gson = new Gson();
											ResultModel resultModel = gson
													.fromJson(strResult,
															ResultModel.class);
											// As in the other schedule loads, the result code is
											// checked before reading the data.
											if (resultModel.getCode().equals("200")) {
												List<TeacherTime> list = getList((ArrayList<StringMap>) resultModel
														.getDatas());
												// The new data is loaded into the painter and
												// redrawn with offset 0, which replaces the dragged
												// swipe preview.
												myBitmap.myPaint.DoMyPaint(list);
												myBitmap.doPaint(paint, viewTest,
														viewTest2, fontSize, 0);
											} else {
												// A non-200 code shows the server's content text,
												// and the schedule keeps whatever it last drew.
												baseUtil.makeText(getActivity(),
														resultModel.getContent());
											}
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {
											// A failed request shows the network error constant
											// and logs the library's message.
											baseUtil.makeText(getActivity(),
													NETWORK_ERROR);
											baseUtil.infoLog(msg);
										}
									});
						} else if (next == -1 && !isYMove) {
							// Same flow as the forward swipe, but one week back.
							myBitmap.myPaint.lastWeek();
							Map<String, Object> paramsMap = new HashMap<String, Object>();
							
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(myBitmap.myPaint.getWeekDay(1));
							calendar.set(Calendar.DAY_OF_WEEK,
									Calendar.MONDAY);
							Date date = calendar.getTime();

							paramsMap.put("time", FunctionalFormat.currentDate(
									"yyyy-MM-dd", date));
							xUtil.sendRequestByPost(getActivity(),
									setMethod("/teachTime.action"), paramsMap,
									new PostCallbackIA() {

										@Override
										public <T> void onSuccess(
												ResponseInfo<T> responseInfo) {
											String strResult = (String) responseInfo.result;
											Gson gson = new Gson();
											ResultModel resultModel = gson
													.fromJson(strResult,
															ResultModel.class);
											if (resultModel.getCode().equals("200")) {
												List<TeacherTime> list = getList((ArrayList<StringMap>) resultModel
														.getDatas());
												myBitmap.myPaint.DoMyPaint(list);
												myBitmap.doPaint(paint, viewTest,
														viewTest2, fontSize, 0);
											} else {
												baseUtil.makeText(getActivity(),
														resultModel.getContent());
											}
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {
											baseUtil.makeText(getActivity(),
													NETWORK_ERROR);
											baseUtil.infoLog(msg);
										}
									});
						} else if (downX <= event.getX() + viewTest.getWidth()
								/ 8
								&& downX >= event.getX() - viewTest.getWidth()
										/ 8
								&& event.getY() < llayoutMax.getHeight()
										+ viewTest.getHeight() * 25 / 1485
								&& !isYMove) {
							// Column index from the x position, using eight equal columns; with
							// width 800, x=250 gives column 2, which maps to MyPaint index 1 after
							// the -1 below.
							int _indexX = (int) event.getX()
									/ (viewTest.getWidth() / 8);
							// Row index: the y position minus two header offsets plus the scroll
							// position, divided by one of 33 rows, minus 1. With height and
							// bitmapHight both 1485, y=500 and scroll 0 give (500-45-85)/45 = 8,
							// minus 1 = row 7.
							int _indexY = (int) (event.getY()
									- viewTest.getHeight()
									/ 33
									+ scrollView.getScrollY() - viewTest
									.getHeight() * 85 / 1485)
									/ (MyPaint.bitmapHight / 33) - 1;
							// Column 0 and rows outside 1 to 31 are rejected, both indexes are
							// bounds-checked against MyPaint.isCan, and only cells whose isCan
							// entry is false can open a dialog.
							if (_indexX > 0 && _indexY > 0 && _indexY < 32
									&& !isLock && !isShowTask
									&& _indexX - 1 >= 0
									&& _indexX - 1 < MyPaint.isCan.length
									&& _indexY >= 0
									&& _indexY < MyPaint.isCan[_indexX - 1].length
									&& !MyPaint.isCan[_indexX - 1][_indexY]) {
								String strTitle = "";
								String strContent = "";
								// teacherTimeIndex lists, per cell, indexes into listTeacherTime,
								// and the last entry wins. partTimeIndex picks the time slot the
								// same way. If the cell has no entry, the title stays empty and no
								// dialog opens.
								if (MyPaint.teacherTimeIndex[_indexX - 1][_indexY] != null) {
									strTitle = myBitmap.myPaint
											.getTitle(MyPaint.listTeacherTime
													.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
															.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
																	.size() - 1))
													.getState());
									// The content shows the slot's start time and end time, in
									// that order, each after its label.
									strContent += "开始时间"
											+ ((PartTime) MyPaint.listTeacherTime
													.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
															.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
																	.size() - 1))
													.getPartTimeList()
													.get(MyPaint.partTimeIndex[_indexX - 1][_indexY]
															.get(MyPaint.partTimeIndex[_indexX - 1][_indexY]
																	.size() - 1)))
													.getStartTime()
											+ "\n结束时间"
											+ ((PartTime) MyPaint.listTeacherTime
													.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
															.get(MyPaint.teacherTimeIndex[_indexX - 1][_indexY]
																	.size() - 1))
													.getPartTimeList()
													.get(MyPaint.partTimeIndex[_indexX - 1][_indexY]
															.get(MyPaint.partTimeIndex[_indexX - 1][_indexY]
																	.size() - 1)))
													.getEndTime();
								}

								// isShowTask is set before the dialog shows, so taps that arrive
								// while it opens are already blocked. The dialog cannot be closed
								// by touching outside it and has one button labelled OK.
								if (!StringUtils.isEmpty(strTitle)) {
									isShowTask = true;
									final AlertLesson alertLesson = AlertLesson.createBuilder(
											getActivity(),
											getActivity()
													.getSupportFragmentManager())
											.setDialogTitle(strTitle)
											.setDialogContent(
													strContent)
											.setCancelButtonTitle("确定")
											.setCancelableOnTouchOutside(false)
											.show();
									// Both the button and dismissal clear the flag, so the next
									// tap can open a dialog again.
									alertLesson
											.setAlertLessonListener(new AlertLessonListener() {

												@Override
												public void onOtherButtonClick(
														final AlertLesson inputDialog,
														int index) {
													isShowTask = false;
												}

												@Override
												public void onDismiss(
														AlertLesson inputDialog,
														boolean isCancel) {
													isShowTask = false;
												}
											});
								}
							}
						}

						// Runs after every release, whichever branch handled it, so each gesture
						// starts clean.
						next = 0;
						isYMove = false;
					}
				}
			}
		};
		((MainActivity) getActivity()).registerMyTouchListener(mTouchListener);
	}

	@Override
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course, container, false);

		// Injection has to come before isPrepared is set and before operation, because refreshView
		// touches the injected views.
		ViewUtils.inject(this, view);

		isPrepared = true;
		// pagerBean must exist before operation, since refreshView resets it and builds parameters
		// from it.
		pagerBean = new CoursePagerBean();

		operation();

		return view;
	}

	@Override
	public void onStartImpl() {

		// Reloads on every start; the visibility check inside refreshView decides whether anything
		// is sent.
		refreshView();
	}

	@Override
	public void operation() {
		refreshView();
	}

	// 有新消息时重新加载课程列表和课程表
	public void refresh(boolean reload) {
		// With false this does nothing; with true it runs the full refreshView, which reloads the
		// course list and creates a new schedule bitmap.
		if (reload) {
			refreshView();
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses any loading dialog, recycles the last icon and unregisters the touch listener
		// so MainActivity stops forwarding events. getActivity() must still be attached here.
		xUtil.dimissLoadingDialog();
		baseUtil.recycleBitmap(bitmap);
		((MainActivity) getActivity())
				.unRegisterMyTouchListener(mTouchListener);
		mTouchListener = null;
		super.onDestroy();
	}

	/**
	 * Used by the filter tabs. Unlike refreshView it does not reset pagerBean, so the status and
	 * start just set by the tab take effect; success rebuilds the view through render.
	 */
	private void reloadData() {
		Map<String, Object> paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(getActivity(),
				setMethod("/courseInfo.action?action=index"), paramsMap,
				new PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String strResult = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(strResult,
								ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							render(datas);
						} else {
							showNoDataView(resultModel.getContent());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showNoDataView(NETWORK_ERROR);
					}
				});
	}

	/**
	 * totalCount must arrive as a JSON string: the cast fails for any other type, and parseInt
	 * throws if the text is not an integer.
	 */
	private void render(StringMap datas) {
		pagerBean.setTotalCount(Integer
				.parseInt((String) datas.get("totalCount")));

		// Each render creates a new list and adapter and registers every list listener again.
		mListItems = getCourses((ArrayList<StringMap>) datas.get("course"));
		// The adapter's query callback reloads the first page and replaces the list contents in
		// place, keeping this adapter.
		mAdapter = new CourseListAdapter(getActivity(), mListItems,
				R.layout.item_course, getFragmentManager(),
				new CourseListAdapter.Callback() {

					@Override
					public void query() {
						pagerBean.setStart(0);
						Map<String, Object> paramsMap = pagerBean
								.genRequestParams();
						xUtil.sendRequestByPost(getActivity(),
								setMethod("/courseInfo.action?action=index"),
								paramsMap, new PostCallbackIA() {

									@Override
									public <T> void onSuccess(
											ResponseInfo<T> responseInfo) {
										Gson gson = new Gson();
										ResultModel resultModel = gson
												.fromJson(
														(String) responseInfo.result,
														ResultModel.class);
										if (resultModel.getCode().equals("200")) {
											StringMap datas = (StringMap) resultModel
													.getDatas();
											pagerBean
													.setTotalCount(Integer
															.parseInt((String) datas
																	.get("totalCount")));
											refreshListView(getCourses((ArrayList<StringMap>) datas
													.get("course")));
										} else {
											showNoDataView(resultModel
													.getContent());
										}
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										showNoDataView(NETWORK_ERROR);
									}
								});
					}
				});
		ListView actualListView = lvClass.getRefreshableView();
		// The context menu and adapter attach to the inner ListView that PullToRefreshListView
		// wraps.
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mAdapter);

		// Pull-up paging is enabled only while pagerBean reports more pages; otherwise only
		// pull-down refresh is allowed.
		if (!pagerBean.isLastPage()) {
			lvClass.setMode(Mode.BOTH);
		} else {
			lvClass.setMode(Mode.PULL_FROM_START);
		}
		lvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						CourseDetailActivity.class);
				// The code treats position 1 as the first course because one row comes before the
				// items, so arg2 - 1 indexes mListItems.
				intent.putExtra("course", (Serializable) mListItems
						.get(arg2 - 1));
				startActivity(intent);
				
			}
		});
		
		lvClass.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			// Pull-down restarts paging at 0 and replaces the list with the first page, updating
			// totalCount so the pull mode is recomputed.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				pagerBean.setStart(0);
				Map<String, Object> paramsMap = pagerBean
						.genRequestParams();
				xUtil.sendRequestByPost(getActivity(),
						setMethod("/courseInfo.action?action=index"),
						paramsMap, new PostCallbackIA() {

							@Override
							public <T> void onSuccess(
									ResponseInfo<T> responseInfo) {
								Gson gson = new Gson();
								ResultModel resultModel = gson
										.fromJson((String) responseInfo.result,
												ResultModel.class);
								if (resultModel.getCode().equals("200")) {
									StringMap datas = (StringMap) resultModel
											.getDatas();
									pagerBean.setTotalCount(Integer
											.parseInt((String) datas
													.get("totalCount")));
									refreshListView(getCourses((ArrayList<StringMap>) datas
											.get("course")));
								} else {
									showNoDataView(resultModel.getContent());
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Stops the refresh spinner on failure; on success refreshListView
								// stops it.
								lvClass.onRefreshComplete();
								showNoDataView(NETWORK_ERROR);
							}
						});
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
				Map<String, Object> paramsMap = pagerBean
						.genRequestParams();
				xUtil.sendRequestByPost(getActivity(),
						setMethod("/courseInfo.action?action=index"),
						paramsMap, new PostCallbackIA() {

							@Override
							public <T> void onSuccess(
									ResponseInfo<T> responseInfo) {
								Gson gson = new Gson();
								ResultModel resultModel = gson
										.fromJson((String) responseInfo.result,
												ResultModel.class);
								if (resultModel.getCode().equals("200")) {
									StringMap datas = (StringMap) resultModel
											.getDatas();
									// The page is appended without updating totalCount, so
									// isLastPage is judged against the count from the last full
									// load.
									appendListView(getCourses((ArrayList<StringMap>) datas
											.get("course")));
								} else {
									showNoDataView(resultModel.getContent());
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								lvClass.onRefreshComplete();
								// Rolls start back on failure, so the next pull-up asks for the
								// same page again.
								pagerBean
										.setStart(pagerBean.getStart()
												- pagerBean.getRows());
								showNoDataView(NETWORK_ERROR);
							}
						});
			}
		});

		// An empty result shows the no-class message only in list mode; a non-empty result hides
		// the message if it is showing.
		if (mListItems.size() == 0) {
			if (isList) {
				showNoDataView(NO_CLASS);
			}
		} else {
			if (nodataView.isShown())
				hideNoDataView();
		}
	}

	/**
	 * The hint text and a "try again" button are set on every call. Retrying re-sends the current
	 * pagerBean parameters and rebuilds the view through render.
	 */
	private void showNoDataView(String msg) {
		nodataView.setHint(msg);
		nodataView.setBtnText("再试一次");
		nodataView.setCallbackListener(new NoDataView.CallbackListener() {
			@Override
			public void onSearch() {
				Map<String, Object> paramsMap = pagerBean
						.genRequestParams();
				xUtil.sendRequestByPost(getActivity(),
						setMethod("/courseInfo.action?action=index"),
						paramsMap, new PostCallbackIA() {

							@Override
							public <T> void onSuccess(
									ResponseInfo<T> responseInfo) {
								String strResult = (String) responseInfo.result;
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson(
										strResult, ResultModel.class);
								if (resultModel.getCode().equals("200")) {
									StringMap datas = (StringMap) resultModel
											.getDatas();
									render(datas);
								} else {
									showNoDataView(resultModel.getContent());
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								showNoDataView(NETWORK_ERROR);
							}
						});
			}
		});

		List<View> list = new ArrayList<View>();
		list.add(lvClass);
		list.add(rlView);
		// Both the list and the schedule container are handed to the no-data view; hideNoDataView
		// passes only the list.
		nodataView.show(list);
	}

	private void hideNoDataView() {
		nodataView.hide(lvClass);
	}

	private void refreshView() {
		if (isPrepared && isVisible) {
			// Resets paging before sending, then issues two independent requests: the course list
			// and the current week's schedule.
			pagerBean.reset();
			Map<String, Object> paramsMap = pagerBean
					.genRequestParams();
			xUtil.sendRequestByPost(getActivity(),
					setMethod("/courseInfo.action?action=index"), paramsMap,
					new PostCallbackIA() {

						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String strResult = (String) responseInfo.result;
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(strResult,
									ResultModel.class);
							if (resultModel.getCode().equals("200")) {
								StringMap datas = (StringMap) resultModel
										.getDatas();
								render(datas);
							} else {
								showNoDataView(resultModel.getContent());
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							showNoDataView(NETWORK_ERROR);
						}
					});

			Map<String, Object> paramsMap1 = new HashMap<String, Object>();
			
			// Today moved to the Monday of its locale week, the same way the swipe handler
			// computes its week.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.set(Calendar.DAY_OF_WEEK,
					Calendar.MONDAY);
			Date date = calendar.getTime();

			paramsMap1.put(
					"time",
					FunctionalFormat.currentDate(
							"yyyy-MM-dd", date));

			xUtil.sendRequestByPost(getActivity(),
					setMethod("/teachTime.action"), paramsMap1,
					new PostCallbackIA() {

						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String strResult = (String) responseInfo.result;
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(strResult,
									ResultModel.class);
							if (resultModel.getCode().equals("200")) {
								List<TeacherTime> list = getList((ArrayList<StringMap>) resultModel
										.getDatas());
								// myBitmap is created only here, so the week buttons and swipe
								// handlers do nothing until this request has succeeded.
								myBitmap = new MyBitmap(getActivity(), list);
								myBitmap.doPaint(paint, viewTest, viewTest2,
										fontSize, 0);

								scrollView.setNeed((MainActivity) getActivity());
							} else {
								baseUtil.makeText(getActivity(),
										resultModel.getContent());
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							baseUtil.makeText(getActivity(), NETWORK_ERROR);
							baseUtil.infoLog(msg);
						}
					});
		}
	}

	/**
	 * Builds one Course per entry. String fields are cast and are null when absent. courseState is
	 * a Double, because Gson stores JSON numbers that way in a StringMap, and it is truncated to
	 * int; a missing courseState throws on unboxing.
	 */
	private List<Course> getCourses(ArrayList<StringMap> maps) {
		List<Course> listCourse = new ArrayList<Course>();
		for (int i = 0; i < maps.size(); i++) {
			String courseId = (String) maps.get(i).get("courseId");
			String seriesNumber = (String) maps.get(i).get("seriesNumber");
			String tutorId = (String) maps.get(i).get("tutorId");
			String tutorName = (String) maps.get(i).get("tutorName");
			String studentId = (String) maps.get(i).get("studentId");
			String studentName = (String) maps.get(i).get("studentName");
			int courseState = ((Double) maps.get(i).get("courseState"))
					.intValue();
			String courseName = (String) maps.get(i).get("courseName");
			String coursePrice = (String) maps.get(i).get("coursePrice");
			String buyTime = (String) maps.get(i).get("buyTime");
			String courseTime = (String) maps.get(i).get("courseTime");
			String address = (String) maps.get(i).get("address");
			String payName = (String) maps.get(i).get("payName");
			String orderNumber = (String) maps.get(i).get("orderNumber");
			String orderPrice = (String) maps.get(i).get("orderPrice");
			String pictureAddress = (String) maps.get(i).get("pictureAddress");
			String roomId = (String) maps.get(i).get("roomId");
			String roomName = (String) maps.get(i).get("roomName");
			String parentMobile = (String) maps.get(i).get("parentMobile");
			String feedback = (String) maps.get(i).get("feedback");
			String timeType = (String) maps.get(i).get("timeType");
			Course course = new Course(courseId, seriesNumber, tutorId,
					tutorName, studentId, studentName, courseState, courseName,
					coursePrice, buyTime, courseTime, address, payName,
					orderNumber, orderPrice, pictureAddress, roomId, roomName,
					parentMobile, feedback, timeType, (String) maps.get(i).get("startTime"),
					(String) maps.get(i).get("endTime"));
			listCourse.add(course);
		}
		return listCourse;
	}

	/**
	 * Each entry must carry numeric state and week values and a partTimeList. Entries whose
	 * partTimeList is empty are dropped, so the result can be shorter than the input.
	 */
	private List<TeacherTime> getList(ArrayList<StringMap> maps) {
		List<TeacherTime> teacherTimeList = new ArrayList<TeacherTime>();
		for (int i = 0; i < maps.size(); i++) {
			ArrayList<StringMap> partTimeList = (ArrayList<StringMap>) maps
					.get(i).get("partTimeList");
			int state = ((Double) maps.get(i).get("state")).intValue();
			int week = ((Double) maps.get(i).get("week")).intValue();

			List<PartTime> _partTimeList = new ArrayList<PartTime>();
			for (int j = 0; j < partTimeList.size(); j++) {
				String startTime = (String) partTimeList.get(j)
						.get("startTime");
				String endTime = (String) partTimeList.get(j).get("endTime");
				_partTimeList.add(new PartTime(startTime, endTime));
			}

			if (_partTimeList.size() > 0) {
				TeacherTime teacherTime = new TeacherTime(state, week,
						_partTimeList);
				teacherTimeList.add(teacherTime);
			}
		}
		return teacherTimeList;
	}

	/**
	 * Replaces the contents of the adapter's own list, ends the pull animation, recomputes the
	 * pull mode and shows or hides the empty message.
	 */
	private void refreshListView(List<Course> datas) {
		mListItems.clear();
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		lvClass.onRefreshComplete();
		if (!pagerBean.isLastPage()) {
			lvClass.setMode(Mode.BOTH);
		} else {
			lvClass.setMode(Mode.PULL_FROM_START);
		}
		if (datas.size() == 0) {
			if (isList) {
				showNoDataView(NO_CLASS);
			}
		} else
			hideNoDataView();
	}

	/**
	 * Appends a page to the same list; an empty page leaves the view as it is and shows no
	 * message.
	 */
	private void appendListView(List<Course> datas) {
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		lvClass.onRefreshComplete();
		if (!pagerBean.isLastPage()) {
			lvClass.setMode(Mode.BOTH);
		} else {
			lvClass.setMode(Mode.PULL_FROM_START);
		}
	}

	@OnClick({ R.id.llbtn1, R.id.llbtn2, R.id.llbtn3, R.id.llbtn4, R.id.llbtn5,
			R.id.llbtn6, R.id.llbtn7, R.id.llbtn8, R.id.llbtn9 })
	public void clickTab(View v) {
		// llbtn1 and llbtn2 switch between list and calendar, llbtn3 to llbtn6 set the status
		// filter, and llbtn7 and llbtn8 move the schedule back or forward a week.
		switch (v.getId()) {
		case R.id.llbtn1:
			// Returning to the list always reloads both the course list and the schedule through
			// refreshView.
			this.refreshView();
			llayout.setVisibility(View.VISIBLE);
			lvClass.setVisibility(View.VISIBLE);
			rlView.setVisibility(View.GONE);
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.my_class_les);
			ivlist.setImageBitmap(bitmap);
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.data);
			ivdate.setImageBitmap(bitmap);
			isList = true;
			llbtn1.setBackgroundColor(0xffffffff);
			llbtn2.setBackgroundColor(0xfff3f3f3);
			break;
		case R.id.llbtn2:
			// Opening the calendar clears isShowTask, so a flag left set cannot keep blocking
			// taps.
			hideNoDataView();
			rlView.setVisibility(View.VISIBLE);
			isShowTask = false;
			llayout.setVisibility(View.GONE);
			lvClass.setVisibility(View.GONE);
			bitmap = BitmapFactory
					.decodeResource(getResources(), R.drawable.my_class);
			ivlist.setImageBitmap(bitmap);
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.data_les);
			ivdate.setImageBitmap(bitmap);
			isList = false;
			llbtn1.setBackgroundColor(0xfff3f3f3);
			llbtn2.setBackgroundColor(0xffffffff);
			break;
		case R.id.llbtn3:
			// Each filter tab runs only when its index changes: it recolours the four labels,
			// restarts at the first page, sets its status list string and reloads.
			if (index != 0) {
				index = 0;
				tv3.setTextColor(checkColor);
				tv4.setTextColor(0xff000000);
				tv5.setTextColor(0xff000000);
				tv6.setTextColor(0xff000000);

				pagerBean.setStart(0);
				pagerBean.setStatus("[0,1,2,3,4,5,6,7,8]");
				reloadData();
			}
			break;
		case R.id.llbtn4:
			if (index != 1) {
				index = 1;
				tv3.setTextColor(0xff000000);
				tv4.setTextColor(checkColor);
				tv5.setTextColor(0xff000000);
				tv6.setTextColor(0xff000000);

				pagerBean.setStart(0);
				pagerBean.setStatus("[0]");
				reloadData();
			}
			break;
		case R.id.llbtn5:
			if (index != 2) {
				index = 2;
				tv3.setTextColor(0xff000000);
				tv4.setTextColor(0xff000000);
				tv5.setTextColor(checkColor);
				tv6.setTextColor(0xff000000);

				pagerBean.setStart(0);
				pagerBean.setStatus("[0,1,2,4]");
				reloadData();
			}
			break;
		case R.id.llbtn6:
			if (index != 3) {
				index = 3;
				tv3.setTextColor(0xff000000);
				tv4.setTextColor(0xff000000);
				tv5.setTextColor(0xff000000);
				tv6.setTextColor(checkColor);

				pagerBean.setStart(0);
				pagerBean.setStatus("[3,7,8]");
				reloadData();
			}
			break;
		case R.id.llbtn7:
			if (myBitmap == null)
				break;
			// Unlike the swipe path, the button sends getWeekDay(1) as it is, without moving it to
			// Monday.
			myBitmap.myPaint.lastWeek();
			Map<String, Object> paramsMap = new HashMap<String, Object>();

			Date date = myBitmap.myPaint.getWeekDay(1);

			paramsMap.put("time", FunctionalFormat.currentDate("yyyy-MM-dd",
					date));
			xUtil.sendRequestByPost(getActivity(),
					setMethod("/teachTime.action"), paramsMap,
					new PostCallbackIA() {

						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String strResult = (String) responseInfo.result;
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(strResult,
									ResultModel.class);
							if (resultModel.getCode().equals("200")) {
								List<TeacherTime> list = getList((ArrayList<StringMap>) resultModel
										.getDatas());
								myBitmap.myPaint.DoMyPaint(list);
								myBitmap.doPaint(paint, viewTest, viewTest2,
										fontSize, 0);
							} else {
								baseUtil.makeText(getActivity(),
										resultModel.getContent());
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							baseUtil.makeText(getActivity(), NETWORK_ERROR);
							baseUtil.infoLog(msg);
						}
					});
			break;
		case R.id.llbtn8:
			if (myBitmap == null)
				break;
			// Forward counterpart of llbtn7, also sending day 1 unchanged; both week buttons do
			// nothing before the first schedule load has created myBitmap.
			myBitmap.myPaint.nextWeek();
			Map<String, Object> paramsMap2 = new HashMap<String, Object>();

			Date date2 = myBitmap.myPaint.getWeekDay(1);

			paramsMap2.put("time", FunctionalFormat.currentDate("yyyy-MM-dd", date2));
			
			xUtil.sendRequestByPost(getActivity(),
					setMethod("/teachTime.action"), paramsMap2,
					new PostCallbackIA() {

						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String strResult = (String) responseInfo.result;
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(strResult,
									ResultModel.class);
							if (resultModel.getCode().equals("200")) {
								List<TeacherTime> list = getList((ArrayList<StringMap>) resultModel
										.getDatas());
								myBitmap.myPaint.DoMyPaint(list);
								myBitmap.doPaint(paint, viewTest, viewTest2,
										fontSize, 0);
							} else {
								baseUtil.makeText(getActivity(),
										resultModel.getContent());
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							baseUtil.makeText(getActivity(), NETWORK_ERROR);
							baseUtil.infoLog(msg);
						}
					});
			break;
		default:
			break;
		}
	}
}
