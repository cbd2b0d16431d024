/*
 * Shows the teacher's system messages as a paged, pull-to-refresh list whose rows open a detail
 * screen. operation starts the first load through queryList and render. Pulling down reloads the
 * first page through refreshListView, and pulling up fetches the next page and adds it through
 * appendListView. All three paths post the paging parameters from pagerBean, which keeps the start
 * offset, page size and total count across requests, and they all fill the single mListItems list
 * that the adapter reads. Error replies and network failures switch to the no-data view, whose
 * retry button runs queryList again. The views used in init and the callbacks are filled by
 * ViewUtils.inject in onCreateImpl, so that injection has to run first.
 */
package com.galbebex.mobile.teacher.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.MessageListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.PagerBean;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.view.NoDataView;

import java.util.List;
import java.util.Map;

public class MessageListActivity extends BaseActivity {
	@ViewInject(R.id.header) private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.lvMsg) private PullToRefreshListView lvMsg;
	private MessageListAdapter mAdapter;	//列表适配器
	/**
	 * Each entry is one message that Gson decoded as a string-keyed map; item clicks read its "id"
	 * value.
	 */
	private List<StringMap> mListItems;		//列表数据
	/**
	 * The start offset moves forward by the page size on pull-up and goes back to 0 on pull-down
	 * or reset; the total count from each reply decides whether more pages remain.
	 */
	private PagerBean pagerBean = new PagerBean();	//分页
	@ViewInject(R.id.nodataView) NoDataView nodataView;	//无数据视图
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message_list);
		ViewUtils.inject(this);
	}
	
	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(MessageListActivity.this, R.string.system_msg));
			}
			
			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MessageListActivity.this.finish();	//返回
					}
				});
			}
		});
		
		lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// pos is offset by the refreshable list's header row, so pos 1 maps to index 0 of
				// mListItems.
				StringMap data = mListItems.get(pos-1);
				Intent msgDetailIntent = new Intent(MessageListActivity.this, MessageDetailActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen receives only the message id, as a string extra under "id".
				bundle.putString("id", (String)data.get("id"));
				msgDetailIntent.putExtras(bundle);
				MessageListActivity.this.startActivity(msgDetailIntent);	//到消息详情
			}
		});
		
		//下拉刷新、上拉加载更多
		lvMsg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(MessageListActivity.this, 
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);	//设置更新时间
				
				// A pull-down always asks again from offset 0, whatever page was loaded last.
				pagerBean.setStart(0);
				Map<String, Object> paramsMap = pagerBean.genRequestParams();	//查询条件
				xUtil.sendRequestByPost(MessageListActivity.this, XUtil.setMethod("/message.action?action=all"), paramsMap, new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						// The pull indicator is stopped first so that it closes on every reply,
						// including error codes.
						lvMsg.onRefreshComplete();
						String jsonData = (String)responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						if(resultModel.getCode().equals("200")) {
							StringMap datsMap = (StringMap) resultModel.getDatas();
							// totalCount must arrive as a JSON string, because it is cast to
							// String before parseInt.
							int totalCount = Integer.parseInt((String)datsMap.get("totalCount"));
							List<StringMap> msgList = (List<StringMap>)datsMap.get("message");
							pagerBean.setTotalCount(totalCount);
							// With no messages the old rows are left in mListItems and only the
							// no-data view is shown.
							if(totalCount == 0) {
								showNoDataView(Constant.NO_MSG);
							} else {
								hideNoDataView();
								refreshListView(msgList);
							}
						} else {
							showNoDataView(resultModel.getContent());
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						lvMsg.onRefreshComplete();
						showNoDataView(Constant.NETWORK_ERROR);
					}
				});
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(MessageListActivity.this, 
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);	//设置更新时间
				
				// Moves to the next page: with start 0 and a page size of 10, this request asks
				// from offset 10.
				pagerBean.setStart(pagerBean.getStart()+pagerBean.getRows());
				Map<String, Object> paramsMap = pagerBean.genRequestParams();	//查询条件
				xUtil.sendRequestByPost(MessageListActivity.this, XUtil.setMethod("/message.action?action=all"), paramsMap, new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						lvMsg.onRefreshComplete();
						String jsonData = (String)responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						if(resultModel.getCode().equals("200")) {
							StringMap datsMap = (StringMap) resultModel.getDatas();
							List<StringMap> msgList = (List<StringMap>)datsMap.get("message");
							pagerBean.setTotalCount(Integer.parseInt((String)datsMap.get("totalCount")));
							appendListView(msgList);
						} else {
							showNoDataView(resultModel.getContent());
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						lvMsg.onRefreshComplete();
						// Rolls the offset back so the next pull-up asks for the same page again,
						// for example from 10 back to 0.
						pagerBean.setStart(pagerBean.getStart()-pagerBean.getRows());
						showNoDataView(Constant.NETWORK_ERROR);
					}
				});
			}
		});
	}
	
	@Override
	public void operation() {
		// pagerBean is set to null only in onDestroy, so no load starts once the screen has been
		// torn down.
		if(pagerBean != null) {
			queryList();
		}
	}
	/**
	 * 查询列表
	 */
	private void queryList() {
		// A retry from the no-data view also comes here, so it loads the first page and render
		// replaces the rows instead of adding to them.
		pagerBean.reset();	//重置页数
		Map<String, Object> paramsMap = pagerBean.genRequestParams();	//查询条件
		xUtil.sendRequestByPost(this, XUtil.setMethod("/message.action?action=all"), paramsMap, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String)responseInfo.result;
				render(jsonData);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				showNoDataView(Constant.NETWORK_ERROR);
			}
		});
	}
	
	/**
	 * 渲染视图
	 * @param jsonData
	 */
	private void render(String jsonData){
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
		if(resultModel.getCode().equals("200")) {
			StringMap msgMap = (StringMap) resultModel.getDatas();
			// On the first load mListItems holds the list object from the parsed reply itself; later
			// loads, refresh and append change this same list, and the adapter reads from it.
			List<StringMap> msgList = (List<StringMap>)msgMap.get("message");
			if(mAdapter == null) {
				mListItems = msgList;
			} else {
				mListItems.clear();
				mListItems.addAll(msgList);
			}
			// Stored before the mode check below, which reads it through isLastPage.
			pagerBean.setTotalCount(Integer.parseInt((String)msgMap.get("totalCount")));
			ListView listView = lvMsg.getRefreshableView();
			registerForContextMenu(listView);
			// The adapter is built only once; after that, a reload only tells it the data changed.
			if(mAdapter == null) {
				mAdapter = new MessageListAdapter(this, mListItems, R.layout.item_msg);
				listView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			// Pull-up stays enabled only while pagerBean reports more pages; on the last page only
			// pull-down remains.
			if(!pagerBean.isLastPage()) {
				lvMsg.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				lvMsg.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			// This check comes after the adapter update, so an empty reply still clears the old
			// rows before the no-data view appears.
			if(mListItems.size() == 0) {
				showNoDataView(Constant.NO_MSG);
			} else {
				hideNoDataView();
			}
		} else {
			showNoDataView(resultModel.getContent());
		}
	}
	
	/**
	 * 刷新列表
	 */
	private void refreshListView(List<StringMap> datas) {
		// mListItems must already have been set by render; the rows are replaced in place so the
		// adapter keeps the same list object.
		mListItems.clear();
		mListItems.addAll(datas);
		if(mAdapter == null) {
			mAdapter = new MessageListAdapter(this, mListItems, R.layout.item_msg);
			lvMsg.getRefreshableView().setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		if(!pagerBean.isLastPage()) {
			lvMsg.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			lvMsg.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	/**
	 * 追加数据到列表
	 * @param datas
	 */
	private void appendListView(List<StringMap> datas) {
		// mAdapter must already have been built by render or refreshListView; the new rows go
		// after the existing ones.
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		if(!pagerBean.isLastPage()) {
			lvMsg.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			lvMsg.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	@Override
	public void onDestroy() {
		xUtil.dimissLoadingDialog();
		// The list is emptied before its reference is dropped, because the adapter holds the same
		// list object.
		if(mListItems != null) 
			mListItems.clear();
		lvMsg.removeAllViews();
		
		header = null;
		lvMsg = null;
		mListItems = null;
		mAdapter = null;
		pagerBean = null;
		nodataView = null;
		System.gc();	//系统回收垃圾
		super.onDestroy();
	}

	/**
	 * 显示无数据视图
	 */
	private void showNoDataView(String msg) {
		// The hint, button text and retry listener are set again on every call, so the latest
		// message is the one shown; the retry reloads from the first page through queryList.
		nodataView.setHint(msg);
		nodataView.setBtnText("再试一次");
		nodataView.setCallbackListener(new NoDataView.CallbackListener(){
			@Override
			public void onSearch() {
				queryList();
			}
		});
		nodataView.show(lvMsg);
	}
	
	/**
	 * 隐藏无数据视图
	 */
	private void hideNoDataView(){
		nodataView.hide(lvMsg);
	}
}
