/*
 * Lists the teacher's students page by page from the teacherStudent action, with search, pull-down
 * reload, pull-up paging and a retry view. Each list request is built from one shared
 * StudentPagerBean that holds the query, start offset, rows and total count. Search and pull-down
 * send start 0 and replace the list; pull-up advances start by rows and appends the results.
 * mListItems is the single list the adapter holds, so reloads clear and refill it in place rather
 * than swap it. Tapping a row opens StudentDetailActivity with that student's sid and uid.
 */
package com.galbebex.mobile.teacher.activity.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.StudentListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.substance.StudentPagerBean;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.NoDataView;
import com.galbebex.mobile.teacher.view.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 学生列表
 */
public class StudentListActivity extends BaseActivity {
	@ViewInject(R.id.btnBack)
	private LinearLayout btnBack;
	@ViewInject(R.id.searchView)
	private SearchView searchView;
	/**
	 * A pull-to-refresh wrapper; getRefreshableView returns the inner ListView that carries the
	 * adapter.
	 */
	@ViewInject(R.id.lvStudents)
	PullToRefreshListView lvStudents;
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;

	/**
	 * Shared paging state; every request reads its parameters from here, so changes to start carry
	 * over to later requests.
	 */
	private StudentPagerBean pagerBean;
	private StudentListAdapter mAdapter;
	/**
	 * Stays null until the first successful load, then becomes the same list object the adapter
	 * reads from.
	 */
	private List<StringMap> mListItems;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_student_list);
		// Fills the @ViewInject fields from the layout that was just set.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		pagerBean = new StudentPagerBean();
		searchView.setSearchCallback(new SearchView.SearchCallback() {
			@Override
			public void complete(String value) {
				// reset runs before setQuery, so the new query is not undone by the reset.
				pagerBean.reset();
				pagerBean.setQuery(value);
				Map paramsMap = pagerBean.genRequestParams();
				xUtil.sendRequestByPost(StudentListActivity.this, XUtil
						.setMethod("/teacherStudent.action"), paramsMap,
						new XUtil.PostCallbackIA() {
							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								String jsonData = (String) responseInfo.result;
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson(
										jsonData, ResultModel.class);
								if (resultModel.getCode().equals("200")) {
									StringMap datas = (StringMap) resultModel
											.getDatas();
									List<StringMap> list = (List<StringMap>) datas
											.get("list");
									pagerBean
											.setTotalCount(Integer
													.parseInt((String) datas
															.get("totalCount")));
									// Search results replace the current list rather than being
									// appended.
									refreshListView(list);
								} else {
									showNoDataView(resultModel.getContent());
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								showNoDataView(Constant.NETWORK_ERROR);
							}
						});
			}
		});
		// Resets paging before the first load, so the initial request uses the bean's starting
		// values.
		pagerBean.reset();
		render();
		lvStudents
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Builds an abbreviated date-and-time label for the pull header's
						// last-updated text.
						String label = DateUtils.formatDateTime(
								StudentListActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A pull-down always reloads from offset 0 with the current query.
						pagerBean.setStart(0);
						Map paramsMap = pagerBean
								.genRequestParams();
						xUtil.sendRequestByPost(StudentListActivity.this, XUtil
								.setMethod("/teacherStudent.action"), paramsMap,
								new XUtil.PostCallbackIA() {
									@Override
									public <T> void onSuccess(
											ResponseInfo<T> responseInfo) {
										// Stops the refresh spinner before parsing, so it ends
										// whatever the reply holds.
										lvStudents.onRefreshComplete();
										String jsonData = (String) responseInfo.result;
										Gson gson = new Gson();
										ResultModel resultModel = gson.fromJson(
												jsonData, ResultModel.class);
										if (resultModel.getCode()
												.equals("200")) {
											StringMap datas = (StringMap) resultModel
													.getDatas();
											List<StringMap> list = (List<StringMap>) datas
													.get("list");
											pagerBean
													.setTotalCount(Integer
															.parseInt((String) datas
																	.get("totalCount")));
											refreshListView(list);
										} else {
											showNoDataView(resultModel.getContent());
										}
									}

									@Override
									public void onFailure(
											HttpException error, String msg) {
										lvStudents.onRefreshComplete();
										showNoDataView(Constant.NETWORK_ERROR);
									}
								});
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								StudentListActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Moves to the next page; for example, start 20 with rows 10 requests from
						// 30.
						pagerBean.setStart(pagerBean.getStart()
								+ pagerBean.getRows());
						Map paramsMap = pagerBean
								.genRequestParams();
						xUtil.sendRequestByPost(StudentListActivity.this, XUtil
								.setMethod("/teacherStudent.action"), paramsMap,
								new XUtil.PostCallbackIA() {
									@Override
									public <T> void onSuccess(
											ResponseInfo<T> responseInfo) {
										lvStudents.onRefreshComplete();
										String jsonData = (String) responseInfo.result;
										Gson gson = new Gson();
										ResultModel resultModel = gson.fromJson(
												jsonData, ResultModel.class);
										if (resultModel.getCode()
												.equals("200")) {
											StringMap datas = (StringMap) resultModel
													.getDatas();
											List<StringMap> list = (List<StringMap>) datas
													.get("list");
											pagerBean
													.setTotalCount(Integer
															.parseInt((String) datas
																	.get("totalCount")));
											// Appends the page, unlike the replace done by search
											// and pull-down.
											appendListView(list);
										} else {
											showNoDataView(resultModel.getContent());
										}
									}

									@Override
									public void onFailure(
											HttpException error, String msg) {
										lvStudents.onRefreshComplete();
										// Rolls the offset back after a failed page, for example
										// from 30 to 20, so the next pull-up asks for the same
										// page again.
										pagerBean.setStart(pagerBean.getStart()
												- pagerBean.getRows());
										showNoDataView(Constant.NETWORK_ERROR);
									}
								});
					}
				});
		lvStudents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list positions count the pull-to-refresh header row, so the first student is
				// at position 1 and needs an offset of one.
				StringMap map = mListItems.get(position - 1);
				Intent intent = new Intent(StudentListActivity.this, StudentDetailActivity.class);
				intent.putExtra("sid", (String) map.get("sid"));
				intent.putExtra("uid", (String) map.get("uid"));
				startActivity(intent);
			}
		});

		// 初始化联系人
		SharedPreferences sharedPreferences = getSharedPreferences(
				"SYSTEM_INFORMATION_TEACHER",
				MODE_PRIVATE);
		// getString returns null when a key is absent, and that null is passed to
		// initializeContacts unchanged.
		String userid = sharedPreferences.getString("userid", null);
		String tid = sharedPreferences.getString("tid", null);
		// Uses a fresh XUtil rather than the shared xUtil.
		new XUtil().initializeContacts(this, userid, tid, null);
	}

	private void render() {
		// Loads the first page; the retry button in the no-data view also calls this.
		Map paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(this, XUtil
				.setMethod("/teacherStudent.action"), paramsMap,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel
									.getDatas();
							List<StringMap> list = (List<StringMap>) datas
									.get("list");
							// The first success adopts the parsed list object itself. Later loads
							// clear and refill it, so the adapter created with that object sees
							// the new rows.
							if (mListItems == null) {
								mListItems = list;
							} else {
								mListItems.clear();
								mListItems.addAll(list);
							}
							pagerBean
									.setTotalCount(Integer.parseInt((String) datas
											.get("totalCount")));
							ListView actualListView = lvStudents
									.getRefreshableView();
							// Registers the inner ListView for a context menu on every successful
							// load.
							registerForContextMenu(actualListView);
							if (mAdapter == null) {
								mAdapter = new StudentListAdapter(
										StudentListActivity.this, mListItems,
										R.layout.item_student,
										getSupportFragmentManager());
								actualListView.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
							// Pull-up is enabled only while more pages remain; on the last page
							// only pull-down stays available.
							if (!pagerBean.isLastPage()) {
								lvStudents.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								lvStudents.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							// An empty first page shows the no-student hint; otherwise the hint is
							// hidden, but only if it is on screen.
							if (mListItems.size() == 0) {
								showNoDataView(Constant.NO_STUDENT);
							} else if (nodataView.isShown()) {
								hideNoDataView();
							}
						} else {
							// A non-200 reply here only shows a toast, while search and refresh
							// show the no-data view instead.
							baseUtil.makeText(StudentListActivity.this,
									resultModel.getContent());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showNoDataView(Constant.NETWORK_ERROR);
					}
				});
	}

	private void refreshListView(List<StringMap> datas) {
		// 首次加载失败时列表尚未创建
		if (mListItems == null) {
			mListItems = new ArrayList<StringMap>();
		}
		mListItems.clear();
		mListItems.addAll(datas);
		if (mAdapter == null) {
			mAdapter = new StudentListAdapter(this, mListItems,
					R.layout.item_student,
					getSupportFragmentManager());
			lvStudents.getRefreshableView().setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		// Also ends the spinner for search results, which never started a pull.
		lvStudents.onRefreshComplete();
		if (!pagerBean.isLastPage()) {
			lvStudents.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			lvStudents.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		// Decides on the page just received, which after a replace equals the whole list.
		if (datas.size() == 0) {
			showNoDataView(Constant.NO_STUDENT);
		} else {
			hideNoDataView();
		}
	}

	/**
	 * Assumes mListItems and mAdapter already exist, as created by render or refreshListView.
	 */
	private void appendListView(List<StringMap> datas) {
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		lvStudents.onRefreshComplete();
		if (!pagerBean.isLastPage()) {
			lvStudents.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			lvStudents.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	@Override
	public void operation() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@OnClick({R.id.btnBack})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Replaces the retry listener on each call, so only one callback is registered.
	 */
	private void showNoDataView(String msg) {
		nodataView.setHint(msg);
		nodataView.setBtnText("再试一次");
		nodataView.setCallbackListener(new NoDataView.CallbackListener() {
			@Override
			public void onSearch() {
				// Retry starts from offset 0 but keeps any search query stored in pagerBean.
				pagerBean.setStart(0);
				render();
			}
		});
		nodataView.show(lvStudents);
	}

	private void hideNoDataView() {
		// Passes the list to the no-data view, which restores it when the hint is hidden.
		nodataView.hide(lvStudents);
	}
}
