/*
 * Shows a pull-to-refresh list of courses for the student id `sid`, loaded page by page from the
 * courseInfo index action. `onCreateViewImpl` injects the views, sets `isPrepared` and calls
 * `operation`, which builds a fresh `pagerBean` and requests the first page. Its success path
 * calls `render` once to build the adapter and register the click and pull listeners. Later,
 * pull-down (or the adapter's `query` callback) replaces the list through `refreshListView`, and
 * pull-up appends through `appendListView`. All these requests share `pagerBean`, whose start and
 * total count decide which page is fetched and whether pull-up stays enabled.
 */
package com.galbebex.mobile.teacher.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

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
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.activity.course.CourseDetailActivity;
import com.galbebex.mobile.teacher.adapter.CourseListAdapter;
import com.galbebex.mobile.teacher.base.BaseFragment;
import com.galbebex.mobile.teacher.substance.Course;
import com.galbebex.mobile.teacher.substance.CoursePagerBean;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.tools.XUtil.PostCallbackIA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The lint check is suppressed because of the one-argument constructor; when the system recreates
 * the fragment through the empty constructor, `sid` is recovered from the arguments in
 * `onCreateViewImpl`.
 */
@SuppressLint("ValidFragment")
public class FragmentStudentClass extends BaseFragment {

	@ViewInject(R.id.lvClass)
	PullToRefreshListView lvClass;

	private CourseListAdapter mAdapter;
	private List<Course> mListItems = new ArrayList<Course>(); // 数据集合
	/**
	 * Paging state shared by every request below: the start offset, the page size, the total count
	 * and `sid`; `operation` replaces it with a new instance.
	 */
	private CoursePagerBean pagerBean;

	/**
	 * Set only after the layout is inflated and injected, so `operation` does not touch `lvClass`
	 * before it exists.
	 */
	private boolean isPrepared;

	public FragmentStudentClass() {
	}

	/**
	 * `sid` is also stored in the arguments bundle so that it survives recreation of the fragment,
	 * which goes through the empty constructor.
	 */
	public FragmentStudentClass(String sid) {
		this.sid = sid;
		Bundle arguments = new Bundle();
		arguments.putString("sid", sid);
		setArguments(arguments);
	}

	private String sid;

	@Override
	public void init() {

	}

	/**
	 * Copies each JSON object from the response into a `Course`, keeping the server order; an
	 * empty array gives an empty list.
	 */
	private List<Course> getCourses(ArrayList<StringMap> maps) {
		List<Course> listCourse = new ArrayList<>();
		for (int i = 0; i < maps.size(); i++) {
			String courseId = (String) maps.get(i).get("courseId");
			String seriesNumber = (String) maps.get(i).get("seriesNumber");
			String tutorId = (String) maps.get(i).get("tutorId");
			String tutorName = (String) maps.get(i).get("tutorName");
			String studentId = (String) maps.get(i).get("studentId");
			String studentName = (String) maps.get(i).get("studentName");
			// Gson turns JSON numbers in a `StringMap` into `Double`, so a value of 2 arrives as
			// 2.0 and `intValue` yields 2; the key must be present, since unboxing null throws.
			int courseState = ((Double) maps.get(i).get("courseState")).intValue();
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

			Course course = new Course(courseId, seriesNumber, tutorId, tutorName, studentId, studentName, courseState, courseName,
					coursePrice, buyTime, courseTime, address, payName, orderNumber, orderPrice, pictureAddress, roomId, roomName, parentMobile, feedback,
					timeType);
			listCourse.add(course);
		}
		return listCourse;
	}

	@SuppressWarnings("unchecked")
	private void render(StringMap datas) {
		// The server sends `totalCount` as a string, so it must hold digits or `parseInt` throws;
		// it has to be set before `isLastPage` is checked further down.
		pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
		mListItems = getCourses((ArrayList<StringMap>) datas.get("course"));
		// `mListItems` was just replaced by a new list, and the adapter is given that same list;
		// the refresh and append methods later change it in place.
		mAdapter = new CourseListAdapter(getActivity(), mListItems, R.layout.item_course, getFragmentManager(), new CourseListAdapter.Callback() {
			@Override
			public void query() {
				// Resets the offset to the first page, so a `query` from the adapter reloads the
				// list from the top and replaces its contents.
				pagerBean.setStart(0);
				Map<String, String> paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=index"), paramsMap, new PostCallbackIA() {

					@SuppressWarnings("unchecked")
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
							refreshListView(getCourses((ArrayList<StringMap>) datas.get("course")));
						} else {
							baseUtil.makeText(getActivity(), resultModel.getContent());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}

				});

			}
		});
		ListView actualListView = lvClass.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mAdapter);

		// `BOTH` keeps pull-up loading enabled while more pages remain; on the last page only
		// pull-down refresh is allowed.
		if (!pagerBean.isLastPage()) {
			lvClass.setMode(Mode.BOTH);
		} else {
			lvClass.setMode(Mode.PULL_FROM_START);
		}
		lvClass.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
				// Positions from the list count its header row, so position 1 maps to `mListItems`
				// index 0.
				intent.putExtra("course", (Serializable) mListItems.get(position - 1));
				startActivity(intent);
			}

		});

		lvClass.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down always refetches from offset 0 and refreshes `totalCount`, so the
				// last-page check reflects the server's current count.
				pagerBean.setStart(0);
				Map<String, String> paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=index"), paramsMap, new PostCallbackIA() {
					@SuppressWarnings("unchecked")
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
							refreshListView(getCourses((ArrayList<StringMap>) datas.get("course")));
						} else {
							lvClass.onRefreshComplete();
							baseUtil.makeText(getActivity(), resultModel.getContent());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						lvClass.onRefreshComplete();
						baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}

				});
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The offset is moved one page forward before the request; for example, with
				// `start` 0 and `rows` 10, the request asks for offset 10.
				pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
				Map<String, String> paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=index"), paramsMap, new PostCallbackIA() {
					@SuppressWarnings("unchecked")
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							// `totalCount` is not updated on an append, so the last-page mode uses
							// the count from the most recent full load.
							appendListView(getCourses((ArrayList<StringMap>) datas.get("course")));
						} else {
							lvClass.onRefreshComplete();
							// Undoes the advance made before the request (for example, 10 back to
							// 0), so the next pull-up asks for the same page again.
							pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
							baseUtil.makeText(getActivity(), resultModel.getContent());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						lvClass.onRefreshComplete();
						pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
						baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}
				});
			}
		});
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void operation() {
		// Loads only once the view exists and the fragment is visible; `isVisible` is read here
		// but not set in this class.
		if (isPrepared && isVisible) {
			// 查询列表
			pagerBean = new CoursePagerBean();
			Gson gson = new Gson();
			lvClass.onRefreshComplete();
			pagerBean.reset();
			// sid comes from the arguments and is carried in every request that genRequestParams
			// builds from this bean.
			pagerBean.setSid(sid);
			Map<String, String> paramsMap = pagerBean.genRequestParams();
			xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/courseInfo.action?action=index"), paramsMap, new PostCallbackIA() {

				@Override
				public <T> void onSuccess(ResponseInfo<T> responseInfo) {
					String strResult = (String) responseInfo.result;
					Gson gson = new Gson();
					ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
					if (resultModel.getCode().equals("200")) {
						StringMap datas = (StringMap) resultModel.getDatas();
						render(datas);
					} else {
						baseUtil.makeText(getActivity(), resultModel.getContent());
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
					baseUtil.infoLog(msg);
				}

			});
		}
	}

	/**
	 * Clears and refills the same list object instead of assigning a new one, so the list given to
	 * the adapter in `render` stays the one that is changed and redrawn.
	 */
	private void refreshListView(List<Course> datas) {
		mListItems.clear();
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		// Ends the refresh animation and then picks the pull mode from the updated `totalCount`.
		lvClass.onRefreshComplete();
		if (!pagerBean.isLastPage()) {
			lvClass.setMode(Mode.BOTH);
		} else {
			lvClass.setMode(Mode.PULL_FROM_START);
		}
	}

	/**
	 * Adds the new page after the existing rows; `onRefreshComplete` stops the pull-up indicator
	 * whether or not the page was empty.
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

	@Override
	public void onDestroy() {
		// Closes any loading dialog still showing from a pending request before the fragment is
		// torn down.
		xUtil.dimissLoadingDialog();
		super.onDestroy();
	}

	@Override
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_student_course, container, false);
		ViewUtils.inject(this, view);
		// Reading `sid` from the arguments covers both the constructor path and recreation through
		// the empty constructor; it must be set before `operation` passes it to `pagerBean`.
		sid = getArguments().getString("sid");
		isPrepared = true;
		// Loads immediately after the view is ready, provided the fragment is also visible at this
		// point.
		operation();
		return view;
	}
}
