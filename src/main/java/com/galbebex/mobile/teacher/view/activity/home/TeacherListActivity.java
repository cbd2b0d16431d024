/*
 * Shows teachers ranked by the sort type from the launching intent, requesting a page of five
 * rows, and opens a teacher's detail screen on tap. init reads the sort type, sets the header
 * title, binds the adapter to mListItems and configures pagerBean before calling render. render
 * posts the paging parameters and appends the returned rows to mListItems, the same list the
 * adapter was built with. Empty results and request errors show nodataView in place of the list,
 * and on errors its retry button calls render again.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.TeacherListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.TeacherPagerBean;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.NoDataView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherListActivity extends BaseActivity {

	@ViewInject(value = R.id.header)
	private HeaderOnlyBackButtonView header ;
	@ViewInject(value = R.id.lvTeachers)
	ListView lvTeachers;
	@ViewInject(value = R.id.nodataView)
	NoDataView nodataView;
	/**
	 * Backing list shared with mAdapter. onCreateImpl replaces this instance before init builds
	 * the adapter, so the adapter gets the list that render later fills.
	 */
	private List<StringMap> mListItems = new ArrayList<StringMap>();
	private TeacherListAdapter mAdapter;
	private TeacherPagerBean pagerBean;
	private String title = "";
	private int sortType;//排序类型
	/**
	 * Button modes for showNoDataView: NO_DATA hides the retry button, while SYS_ERROR and
	 * NET_ERROR show it.
	 */
	private final int NO_DATA = 0;
	private final int SYS_ERROR = 1;
	private final int NET_ERROR = 2;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_list);
		mListItems = new ArrayList<StringMap>();
		// Injection comes after setContentView because the @ViewInject fields are looked up by id
		// in this layout, and init relies on them.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		// Defaults to most-popular when no "type" extra is given. An unmatched value leaves the
		// title empty but is still sent as the request type.
		sortType = intent.getIntExtra("type", Constant.SORT_BY_MOST_POPULAR);
		if(sortType == Constant.SORT_BY_MOST_POPULAR){
			title = ResourceUtil.getStringByID(this, R.string.most_popular);
		}else if(sortType == Constant.SORT_BY_HIGHEST_MONTH_INCOME){
			title = ResourceUtil.getStringByID(this, R.string.highest_month_income);
		}else if(sortType == Constant.SORT_BY_RAVE_REVIEWS){
			title = ResourceUtil.getStringByID(this, R.string.rave_reviews);
		}
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(title);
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
		mAdapter = new TeacherListAdapter(this, mListItems, R.layout.item_teacher, sortType);
		lvTeachers.setAdapter(mAdapter);
		
		pagerBean = new TeacherPagerBean();
		// The request parameters built in render come from this bean's state, so rows and type are
		// set after the reset.
		pagerBean.reset();
		pagerBean.setRows(5);
		pagerBean.setType(sortType);
		render();
		lvTeachers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows come from the server JSON. A picHide of "1" hides the photo on the detail
				// screen, and a tutorId equal to element 2 of the login info marks the teacher as
				// the current user.
				StringMap itemMap = mListItems.get(position);
				String[] userInfo = baseUtil.getLoginUserInfo(TeacherListActivity.this);
				boolean isHidePhoto = false;// 头像是否隐藏
				boolean isSelf = false;// 该老师是否是自己
				if (itemMap.get("picHide").equals("1")) {
					isHidePhoto = true;
				}
				if (userInfo != null && itemMap.get("tutorId").equals(userInfo[2])) {
					isSelf = true;
				}
				
				Intent intent = new Intent(TeacherListActivity.this, TeacherDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tutorId", (String)itemMap.get("tutorId"));
				bundle.putBoolean("isHidePhoto", isHidePhoto);
				bundle.putBoolean("isSelf", isSelf);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void render() {
		// viewName is added on top of the paging parameters for each request.
		Map<String, Object> paramsMap = pagerBean.genRequestParams();
		paramsMap.put("viewName", this.getClass().getName());
		xUtil.sendRequestByPost(this, XUtil.setMethod("/teacherList.action?action=type"), paramsMap, new XUtil.PostCallbackIA() {

			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String)responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				// Only code "200" counts as success. Any other code shows the server's content
				// text with a retry button.
				if(resultModel.getCode().equals("200")){
					StringMap datas = (StringMap) resultModel.getDatas();
					// Appends rather than replaces, so each successful call adds its rows after
					// those already shown. notifyDataSetChanged then redraws the list.
					mListItems.addAll((ArrayList<StringMap>)datas.get("list"));
					mAdapter.notifyDataSetChanged();
					if(mListItems.size() == 0){
						showNoDataView(Constant.NO_TEACHER, NO_DATA);
					}
					else{
						hideNoDataView();
					}
				}else{
					showNoDataView(resultModel.getContent(), SYS_ERROR);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure shows the retry button, and the list keeps whatever rows it
				// already had.
				showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
			}
		});
	}
	
	@Override
	public void operation() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	};

	@Override
	protected void onDestroy() {
		// Teardown dismisses any loading dialog, then clears the list and drops the view, adapter
		// and pager references before the superclass runs.
		xUtil.dimissLoadingDialog();
		
		if(null != mListItems){
			mListItems.clear();
		}
		header = null;
		lvTeachers = null;
		mListItems = null;
		mAdapter = null;
		pagerBean = null;
		nodataView = null;
		System.gc();// 强制启动GC
		super.onDestroy();
	}
	
	/**
	 * 显示无数据View
	 * @param msg
	 * @param btnType 按钮要执行的操作
	 */
	private void showNoDataView(String msg, final int btnType) {
		nodataView.setHint(msg);
		if(btnType == NO_DATA){
			nodataView.invisbleButton();
		}else{
			nodataView.visbleButton();
			nodataView.setBtnText("再试一次");
			// The retry callback is only installed for error modes. It sends the same paging
			// request again through render.
			nodataView.setCallbackListener(new NoDataView.CallbackListener() {
				@Override
				public void onSearch() {
					if(btnType == NO_DATA){
						pagerBean.setStart(0);
					}
					render();
				}
			});
		}
		nodataView.show(lvTeachers);
	}
	
	/**
	 * 隐藏无数据元素
	 */
	private void hideNoDataView() {
		nodataView.hide(lvTeachers);
	}
}
