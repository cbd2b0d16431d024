/*
 * Shows a list of teachers sorted by the kind passed in the "type" extra, and opens a teacher's
 * detail page when a row is tapped. init picks the title from the sort kind, sets up a pager and
 * calls render. render posts the pager's parameters and takes mListItems from the "list" field of
 * a "200" reply. An empty list, a non-200 code or a network failure each go to showNoDataView,
 * whose retry button calls render again. The views that init uses are injected by ViewUtils.inject
 * in onCreateImpl.
 */
package com.galbebex.mobile.teacher.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.galbebex.mobile.teacher.adapter.TeacherListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.substance.TeacherPagerBean;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.view.NoDataView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherListActivity extends BaseActivity {
	@ViewInject(R.id.header)
    private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.lvTeachers)
    PullToRefreshListView lvTeachers;
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;
	/**
	 * 列表条目数据
	 */
	private List<StringMap> mListItems;
	/**
	 * 列表适配器
	 */
	private TeacherListAdapter mAdapter;
	/**
	 * Title
	 */
	private String title = "";
	/**
	 * 排序类型
	 */
	private int sortType;
	/**
	 * 无数据提示界面类型
	 */
	private final int NO_DATA = 0;
	/**
	 * 无数据提示界面类型
	 */
	private final int SYS_ERROR = 1;
	/**
	 * 无数据提示界面类型
	 */
	private final int NET_ERROR = 2;
	/**
	 * 分页
	 */
	private TeacherPagerBean pagerBean;

	@Override 
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_list);
		/** 初始化数据*/
		mListItems = new ArrayList<StringMap>();
		/** 初始化注解 */
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		/** 接受传回排序类型 */
		sortType = getIntent().getIntExtra("type", Constant.SORT_BY_MOST_POPULAR);
		// With no "type" extra the sort falls back to most popular; a value matching none of the
		// three constants leaves the title as the empty string.
		if(sortType==Constant.SORT_BY_MOST_POPULAR){
			title = ResourceUtil.getStringByID(TeacherListActivity.this, R.string.most_popular);
		}else if(sortType==Constant.SORT_BY_HIGHEST_MONTH_INCOME){
			title = ResourceUtil.getStringByID(TeacherListActivity.this, R.string.highest_month_income);
		}else if(sortType==Constant.SORT_BY_RAVE_REVIEWS){
			title = ResourceUtil.getStringByID(TeacherListActivity.this, R.string.rave_reviews);
		}
		/** 通过回调处理header */
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
        	// The header asks for its title through this callback, so title must be set above
        	// before the callback is registered.
        	public void setTitle(TextView tvTitle) {
				tvTitle.setText(title);
			}
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		});
		/** 初始化分页参数 */
		pagerBean = new TeacherPagerBean();
		// The pager is configured before render because render builds its request parameters from
		// it.
		pagerBean.reset();
		pagerBean.setRows(5);
		pagerBean.setType(sortType);
		/** 获取网络数据 */
		render();
		/** 条目选中事件：进入老师详情 */
        lvTeachers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracting one maps the clicked row onto mListItems, so position 1 reads index
				// 0.
				StringMap itemMap = mListItems.get(position - 1);
				// isHidePhoto is true only when picHide is exactly "1"; isSelf needs logged-in
				// user info and compares tutorId with its third element, and with no user info it
				// is false.
				String[] userInfo = baseUtil.getLoginUserInfo(TeacherListActivity.this);
				// 是否隐藏相册
				boolean isHidePhoto = itemMap.get("picHide").equals("1") ? true : false;
				// 是否是当前登录用户本人
				boolean isSelf = ((null != userInfo) && (itemMap.get("tutorId").equals(userInfo[2]))) ? true : false;
                Intent intent = new Intent(TeacherListActivity.this, TeacherDetailActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen receives the tutor id and both flags in one Bundle.
				bundle.putString("tutorId", (String) itemMap.get("tutorId"));
				bundle.putBoolean("isHidePhoto", isHidePhoto);
				bundle.putBoolean("isSelf", isSelf);
                intent.putExtras(bundle);
                startActivity(intent);
			}
		});
	}
	
	/**
	 * 无操作事件
	 */
	@Override
	public void operation() {}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
    protected void onDestroy() {
        /** 关闭加载对话框 */
        xUtil.dimissLoadingDialog();
        /** 清空列表数据 */
        if(mListItems != null){
			mListItems.clear();
		}
		/** 释放引用 */
		header = null;
		// The list view is emptied and then, with the other views and data, unreferenced before
		// the superclass teardown.
		lvTeachers.removeAllViews();
        lvTeachers = null;
		mListItems = null;
		mAdapter = null;
		pagerBean = null;
		nodataView = null;
        System.gc();
        /** 超类 */
        super.onDestroy();
    }
	
	/**
	 * 触发View事件的集中监听实现——点击事件
	 */
	@OnClick({ R.id.btnBack })
	public void click(View v){
		// Back is handled both here and by the header callback; both paths only call finish.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
    }
	
	/**
	 * 加载XUtils网络请求
	 */
	private void render(){
		/** 初始参数设置 */
		Map paramsMap = pagerBean.genRequestParams();
		/** 提交参数 */
		xUtil.sendRequestByPost(this, XUtil.setMethod("/teacherList.action?action=type")
				, paramsMap, new XUtil.PostCallbackIA() {
			
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				/** 返回结果 */
				String jsonData = (String) responseInfo.result;
				/** 解析返回JSON串 */
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				/** 判断返回结果 */
				if(resultModel.getCode().equals("200")){
					// The cast relies on Gson having built the untyped datas field as a StringMap,
					// whose "list" entry holds one StringMap per teacher.
					StringMap datas = (StringMap) resultModel.getDatas();
					// The field is reassigned rather than filled, and the click handler reads this
					// field, so taps index into the latest reply.
					mListItems = (ArrayList<StringMap>) datas.get("list");
					ListView actualListView = lvTeachers.getRefreshableView();
			        registerForContextMenu(actualListView);
					// The first successful reply creates the adapter with the list, row layout and
					// sort type; later replies only notify the existing adapter.
					if(mAdapter == null){
						mAdapter = new TeacherListAdapter(TeacherListActivity.this
								, mListItems
								, R.layout.item_teacher
								, sortType);
						actualListView.setAdapter(mAdapter);
					}else{
						mAdapter.notifyDataSetChanged();
					}
					/** 设置禁用刷新 */
			        lvTeachers.setMode(PullToRefreshBase.Mode.DISABLED);
					// An empty list shows the no-teacher hint with the button hidden; a non-empty
					// list removes any placeholder shown by an earlier call.
					if(mListItems.size()==0){
						showNoDataView(Constant.NO_TEACHER, NO_DATA);
					}
					else{
						hideNoDataView();
					}
				}else{
					/** 显示空页面 */
					showNoDataView(resultModel.getContent(), SYS_ERROR);
				}
			}
			
			// A transport failure shows the network message with a retry button.
			@Override
			public void onFailure(HttpException error, String msg) {
				/** 显示空页面 */
				showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
			}
		});
	}
	
	/*------------------------------------------显示空页面并添加监听:begin------------------------------------*/
	/**
	 * 显示空页面
	 */
	private void showNoDataView(String msg, final int btnType){
		/** 加载提示文字 */
		nodataView.setHint(msg);
		/** 判断如果是“没有老师”情况设置文字按钮 */
		if(btnType==NO_DATA){
			((Button)nodataView.findViewById(R.id.btnSearch)).setVisibility(View.GONE);
		}else{
			((Button)nodataView.findViewById(R.id.btnSearch)).setVisibility(View.VISIBLE);
			/** 加载按钮文字 */
			nodataView.setBtnText("再试一次");
		}
		/** 添加点击回调监听 */
		nodataView.setCallbackListener(new NoDataView.CallbackListener() {
			
			// Only the NO_DATA case resets paging, then restores the five-row size that init set;
			// the two error cases retry with the pager unchanged. Each call to showNoDataView
			// replaces this listener, so btnType is always the latest case shown.
			@Override
			public void onSearch() {
				/** 判断如果是“没有老师”情况进行重置查询 */
				if(btnType==NO_DATA){
					/** 重置分页 */
					pagerBean.reset();
					pagerBean.setRows(5);
				}
				/** 重新加载数据 */
				render();
			}
		});
		/** 加载到当前页面 */
		nodataView.show(lvTeachers);
	}
	
	/**
	 * 隐藏空页面
	 */
	private void hideNoDataView(){
		// Hides the placeholder shown over lvTeachers by showNoDataView.
		nodataView.hide(lvTeachers);
	}
	/*------------------------------------------显示空页面并添加监听:end--------------------------------------*/
}
