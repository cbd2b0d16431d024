/*
 * Shows a pull-to-refresh, paged list of courses for one student id, fetched from the courseInfo
 * index action. operation() builds a fresh CoursePagerBean holding the sid once the view is
 * inflated and the fragment is visible, and then refreshListView() loads the first page and
 * replaces mListItems. Swipe gestures on the RefreshLayout either restart at offset 0 or, while
 * pagerBean reports more pages, call appendListView() to move the offset forward by one page and
 * append. Both requests decode the JSON reply with Gson, turn its course maps into Course objects
 * through getCourses, and stop the matching spinner when they finish.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.CourseListAdapter;
import com.galbebex.mobile.teacher.base.BaseFragment;
import com.galbebex.mobile.teacher.base.RefreshLayout;
import com.galbebex.mobile.teacher.model.business.Course;
import com.galbebex.mobile.teacher.model.business.CoursePagerBean;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The sid arrives through the constructor and is kept in the arguments, so a fragment the system
 * recreates on its own reads it again.
 */
@SuppressLint("ValidFragment")
public class FragmentStudentClass extends BaseFragment {

	
	@ViewInject(R.id.lvClass)
	ListView lvClass;

	@ViewInject(R.id.swipeLayout)
	private RefreshLayout swipeLayout;

	/**
	 * Handed to mAdapter when it is built in init; the request callbacks clear or extend this same
	 * list and then call notifyDataSetChanged.
	 */
	private List<Course> mListItems = new ArrayList<Course>();
	private CourseListAdapter mAdapter;
	/**
	 * Paging state: sid, start offset, page size and total count. It is replaced in operation()
	 * and read by both swipe listeners, so those gestures rely on operation() having run first.
	 */
	private CoursePagerBean pagerBean;
	/**
	 * Set only after onCreateViewImpl has injected the views, so operation() sends no request
	 * before lvClass and swipeLayout exist.
	 */
	private boolean isPrepared;
	private String sid;

	public FragmentStudentClass() {
	}

	public FragmentStudentClass(String sid) {
		this.sid = sid;
		Bundle arguments = new Bundle();
		arguments.putString("sid", sid);
		setArguments(arguments);
	}

	@Override
	public void init() {

		mAdapter = new CourseListAdapter(getActivity(), mListItems,
				R.layout.item_course, getFragmentManager());

		lvClass.setAdapter(mAdapter);

		lvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});

		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// 刷新
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After a one-second delay the list is reloaded from offset 0.
				swipeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						pagerBean.setStart(0);
						refreshListView();
					}
				}, 1000);
			}
		});

		// 加载更多
		swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				swipeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						// When pagerBean reports that the last page is already shown, no request
						// is sent and only the footer's loading state is cleared.
						if (!pagerBean.isLastPage()) {
							appendListView();
						} else {
							swipeLayout.setLoading(false);
						}
					}
				}, 0);
			}

			@Override
			public void getFirstVisibleItem(int firstVisibleItem) {
			}
		});

	}

	/**
	 * 把从后台获取的数据转成列表
	 */
	private List<Course> getCourses(ArrayList<StringMap> maps) {

		// Each map value is cast straight to String. An absent key gives a null field, but a
		// number or other non-string value throws ClassCastException.
		List<Course> listCourse = new ArrayList<Course>();
		for (int i = 0; i < maps.size(); i++) {
			String courseId = (String) maps.get(i).get("courseId");
			String seriesNumber = (String) maps.get(i).get("seriesNumber");
			String tutorId = (String) maps.get(i).get("tutorId");
			String tutorName = (String) maps.get(i).get("tutorName");
			String studentId = (String) maps.get(i).get("studentId");
			String studentName = (String) maps.get(i).get("studentName");
			// courseState is a JSON number, which Gson's untyped maps hold as Double; intValue()
			// drops the fraction, so 2.0 becomes 2. A missing courseState throws a
			// NullPointerException here.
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
			String startTime = (String) maps.get(i).get("startTime");
			String endTime = (String) maps.get(i).get("endTime");
			
			// The arguments must stay in the order the Course constructor takes them, so a new
			// field has to be added on both sides together.
			Course course = new Course(courseId, seriesNumber, tutorId,
					tutorName, studentId, studentName, courseState, courseName,
					coursePrice, buyTime, courseTime, address, payName,
					orderNumber, orderPrice, pictureAddress, roomId, roomName,
					parentMobile, feedback, timeType, startTime, endTime);
			listCourse.add(course);
		}
		return listCourse;
	}

	@Override
	public void operation() {

		// Loads only when the views are injected and the inherited isVisible flag is set. Each
		// call discards the previous pager, so paging restarts from the first page.
		if (isPrepared && isVisible) {
			pagerBean = new CoursePagerBean();
			pagerBean.reset();
			pagerBean.setSid(sid);
			refreshListView();
		}
	}

	/**
	 * 刷新
	 */
	private void refreshListView() {

		pagerBean.setStart(0);
		Map paramsMap = pagerBean.genRequestParams();
		// Every request also carries this class's fully qualified name under viewName.
		paramsMap.put("viewName", this.getClass().getName());
		xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=index"),
				paramsMap, new XUtil.PostCallbackIA() {
					
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {

						Gson gson = new Gson();

						ResultModel resultModel = gson.fromJson(
								(String) responseInfo.result, ResultModel.class);
						// Any code other than the string "200" leaves the list untouched and shows
						// the server's content message instead.
						if (resultModel.getCode().equals("200")) {

							StringMap datas = (StringMap) resultModel
									.getDatas();
							// datas must hold a course array and a totalCount string;
							// Integer.parseInt below throws NumberFormatException if totalCount is
							// not numeric.
							List<Course> list = getCourses((ArrayList<StringMap>) datas
									.get("course"));

							// 设置最新的总记录数
							pagerBean.setTotalCount(Integer.parseInt((String) datas
									.get("totalCount")));

							// A refresh replaces the whole list, so rows from earlier appended
							// pages are dropped.
							mListItems.clear();
							mListItems.addAll(list);
							mAdapter.notifyDataSetChanged();

						} else {
							baseUtil.makeText(getActivity(),
									resultModel.getContent());
						}

						// The spinner is stopped on both branches, whether the code is 200 or an
						// error.
						swipeLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the list keeps its previous rows; only the spinner
						// stops and a generic network error is shown.
						swipeLayout.setRefreshing(false);
						baseUtil.makeText(getActivity(),
								Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}

				});
	}

	/**
	 * 加载
	 */
	private void appendListView() {

		// Advances the offset by one page before sending: with start 0 and rows 10 the request
		// asks for items from 10. The error paths below subtract rows again, so the next load
		// retries the same page.
		pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
		Map paramsMap = pagerBean.genRequestParams();
		paramsMap.put("viewName", this.getClass().getName());
		xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=index"),
				paramsMap, new XUtil.PostCallbackIA() {
					
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						Gson gson = new Gson();

						ResultModel resultModel = gson.fromJson(
								(String) responseInfo.result, ResultModel.class);
						if (resultModel.getCode().equals("200")) {

							StringMap datas = (StringMap) resultModel
									.getDatas();
							List<Course> list = getCourses((ArrayList<StringMap>) datas
									.get("course"));

							// Appends rather than replaces, so earlier pages stay above the new
							// rows.
							mListItems.addAll(list);
							mAdapter.notifyDataSetChanged();

						} else {
							pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
							baseUtil.makeText(getActivity(),
									resultModel.getContent());
						}

						// The footer loading state is cleared on both branches of a reply.
						swipeLayout.setLoading(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						swipeLayout.setLoading(false);

						pagerBean.setStart(pagerBean.getStart()
								- pagerBean.getRows());
						baseUtil.makeText(getActivity(),
								Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}

				});
	}

	@Override
	public void onDestroy() {
		// Closes any loading dialog xUtil may still be showing before the fragment goes away.
		xUtil.dimissLoadingDialog();

		super.onDestroy();
	}

	@Override
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_student_course,
				container, false);
		ViewUtils.inject(this, view);
		// Must run before operation() below, which copies sid into the new pager.
		sid = getArguments().getString("sid");
		isPrepared = true;
		// The first load is triggered here, still gated inside operation() by isVisible.
		operation();
		return view;
	}
}
