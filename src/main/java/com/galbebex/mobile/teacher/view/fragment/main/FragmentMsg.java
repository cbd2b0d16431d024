/*
 * Shows the teacher's message list with pull-down refresh, pull-up paging, a retry view and a
 * read-status call that updates the main screen's new-message icon. onStartImpl runs queryList,
 * which posts the first page and hands the JSON to render. render builds the adapter and registers
 * the click and refresh listeners. The refresh listeners then reuse pagerBean and change
 * mListItems in place. The adapter reads mListItems through asMessages, so refreshListView and
 * appendListView need only notifyDataSetChanged to show new rows. Every path that fails or returns
 * no rows goes through showNoDataView, whose button calls queryList again.
 */
package com.galbebex.mobile.teacher.view.fragment.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.galbebex.mobile.teacher.view.activity.MainActivity;
import com.galbebex.mobile.teacher.view.activity.message.MessageDetailActivity;
import com.galbebex.mobile.teacher.adapter.MessageListAdapter;
import com.galbebex.mobile.teacher.base.BaseFragment;
import com.galbebex.mobile.teacher.model.business.PagerBean;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.SystemMessage;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyTitleView;
import com.galbebex.mobile.teacher.widget.NoDataView;

import java.util.AbstractList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class FragmentMsg extends BaseFragment {
	
	@ViewInject(R.id.header)
	private HeaderOnlyTitleView header;// 表头
	
	@ViewInject(R.id.lvMsg)
	private PullToRefreshListView lvMsg;
	
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;
	
	//listview对应的集合item列表
	private List<StringMap> mListItems;
	private MessageListAdapter mAdapter;
	/**
	 * Paging state shared by the first load and both refresh directions. It is created in
	 * onCreateViewImpl, so queryList and the listeners must not run before the view has been
	 * built.
	 */
	private PagerBean pagerBean;
	@Override
	public void init() {
		header.setCallback(new HeaderOnlyTitleView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(getActivity(), R.string.menu_msg));
			}
			
		});
		
	}

	
	
	@Override
	public void onStartImpl() {
		// Each start of the fragment reloads from the first page, so coming back to it shows
		// current messages.
		queryList();
	}

	@Override
	public void operation() {
		
	}
	
	@Override
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View  view = inflater.inflate(R.layout.fragment_msg, container, false);
		// Fills the @ViewInject fields from the inflated view; header, lvMsg and nodataView are
		// null until this runs.
		ViewUtils.inject(this, view);
		pagerBean = new PagerBean();
		return view;
	}
	
	
	private void queryList() {
		// Resets before building the parameters, so the request asks for the first page whatever
		// offset an earlier pull-up left behind.
		pagerBean.reset();
		Map<String, Object> paramsMap = pagerBean.genRequestParams();
		xUtil.sendRequestByPost(getActivity(), XUtil
				.setMethod("teacher/message.action?action=all"), paramsMap, new XUtil.PostCallbackIA() {
				
				@Override
				public <T> void onSuccess(ResponseInfo<T> responseInfo) {
					String jsonData = (String) responseInfo.result;
					render(jsonData);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					showNoDataView(Constant.NETWORK_ERROR);
				}
		});
	}
	
	private void render(String jsonData) {
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(jsonData,ResultModel.class);
		// Any code other than "200" skips the list setup entirely and shows the server's content
		// text in the no-data view.
		if(resultModel.getCode().equals("200")) {
			StringMap datas = (StringMap) resultModel.getDatas();
			// This list object is kept as the single backing store: the click handler indexes it,
			// and refresh and append clear and fill it in place.
			mListItems = (List<StringMap>) datas.get("message");
			// The server sends totalCount as a JSON string, so it is cast to String and parsed
			// rather than read as a number.
			pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
			// A new adapter is built on each render, that is, on each queryList, while pull
			// refreshes keep this one and only notify it.
			mAdapter = new MessageListAdapter(getActivity(), asMessages(mListItems), R.layout.item_msg);
			ListView actualListView = lvMsg.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(mAdapter);
			
			// Pull-up is enabled only while pagerBean says more rows remain; on the last page only
			// pull-down refresh is left.
			if(!pagerBean.isLastPage()) {//如果还有数据
				lvMsg.setMode(PullToRefreshBase.Mode.BOTH);
			}else{
				lvMsg.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			
			//对消息进行点击
			lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position counts one row ahead of mListItems, so one is subtracted; the
					// first message arrives as position 1 and maps to index 0.
					StringMap map = mListItems.get(position - 1);
					Intent msgDetailIntent = new Intent(getActivity(),MessageDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", (String) map.get("id"));
					msgDetailIntent.putExtras(bundle);
					getActivity().startActivity(msgDetailIntent);
				}
				
			});
			
			// OnRefreshListener2 gives separate callbacks for pulling from the top (reload) and
			// from the bottom (next page).
			lvMsg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					
					String label = DateUtils.formatDateTime(getActivity(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);

					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					
					// Pull-down always restarts from the first page, like queryList, but keeps the
					// existing adapter.
					pagerBean.reset();
					Map<String, Object> paramsMap = pagerBean.genRequestParams();
					xUtil.sendRequestByPost(getActivity(), XUtil
							.setMethod("teacher/message.action?action=all"), paramsMap, new XUtil.PostCallbackIA() {

							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								// The refresh animation is stopped before parsing, so it ends even
								// when the response carries an error code.
								lvMsg.onRefreshComplete();
								String jsonData = (String) responseInfo.result;
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
								if(resultModel.getCode().equals("200")){
									StringMap datas = (StringMap) resultModel.getDatas();
									
									int totalCount = Integer.parseInt((String) datas.get("totalCount"));
									List<StringMap> msgList = (List<StringMap>) datas.get("message");
									pagerBean.setTotalCount(totalCount);
									// An empty result shows the no-message hint instead of the
									// list; otherwise the rows replace the old ones in place.
									if(totalCount == 0){
										showNoDataView(Constant.NO_MSG);
									}else{
										hideNoDataView();
										refreshListView(msgList);
									}
								}else {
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
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getActivity(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);

					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// The offset moves forward by one page before the request. For example, with
					// rows 10, start goes from 0 to 10, and the failure branch moves it back to 0
					// so the same page can be pulled again.
					pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
					Map<String, Object> paramsMap = pagerBean.genRequestParams();
					xUtil.sendRequestByPost(getActivity(), XUtil
							.setMethod("teacher/message.action?action=all"), paramsMap, new XUtil.PostCallbackIA() {

							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								lvMsg.onRefreshComplete();
								String jsonData = (String) responseInfo.result;
								Gson gson = new Gson();
								ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
								if(resultModel.getCode().equals("200")){
									StringMap datas = (StringMap) resultModel.getDatas();
									List<StringMap> msgList = (List<StringMap>) datas.get("message");
									pagerBean.setTotalCount(Integer.parseInt((String) datas.get("totalCount")));
									// Appended rows show up through the same backing list, and the
									// mode check afterwards turns pull-up off once the last page
									// is reached.
									appendListView(msgList);
								}else {
									showNoDataView(resultModel.getContent());
								}
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								lvMsg.onRefreshComplete();
								pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
								showNoDataView(Constant.NETWORK_ERROR);
							}
					});
					
				}
				
			});
			
			if(mListItems.size() == 0) {
				showNoDataView(Constant.NO_MSG);
			}else {
				// The read request is sent only when there is at least one message, and it posts
				// no parameters.
				hideNoDataView();
				//发送请求将消息读去
				xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("teacher/message.action?action=read"), null, new XUtil.PostCallbackIA() {
					
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						if(resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							// The cast requires the host activity to be MainActivity.
							MainActivity mainActivity = (MainActivity) getActivity();
							// Gson stores untyped JSON numbers as Double, so notReadCount is cast
							// to Double; any count above zero keeps the new-message icon on.
							if((Double) datas.get("notReadCount") > 0){
									mainActivity.showNewMsgIcon(true);
							}else {
								mainActivity.showNewMsgIcon(false);
							}
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				});
			}
		}else {
			showNoDataView(resultModel.getContent());
		}
	}
	
	/**
	 * Clears and refills the same list object instead of assigning a new one, because the adapter
	 * reads through mListItems via asMessages and would otherwise keep the old rows.
	 */
	private void refreshListView(List<StringMap> datas) {
		mListItems.clear();
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		
		if(!pagerBean.isLastPage()) {//如果还有数据
			lvMsg.setMode(PullToRefreshBase.Mode.BOTH);
		}else{
			lvMsg.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	/**
	 * Adds the next page after the existing rows and updates the pull mode in the same way as
	 * refreshListView.
	 */
	private void appendListView(List<StringMap> datas) {
		mListItems.addAll(datas);
		mAdapter.notifyDataSetChanged();
		
		if(!pagerBean.isLastPage()) {//如果还有数据
			lvMsg.setMode(PullToRefreshBase.Mode.BOTH);
		}else{
			lvMsg.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@Override
	public void onDestroy() {
		// Drops the references to views, list and paging state before the superclass teardown,
		// then asks for a garbage collection.
		header = null;
		lvMsg = null;
		mListItems = null;
		mAdapter = null;
		pagerBean = null;
		nodataView = null;
		System.gc();
		super.onDestroy();
	}
	
	private void showNoDataView(String msg) {
		nodataView.setHint(msg);
		// Sets the retry button text; pressing it reruns queryList from the first page.
		nodataView.setBtnText("再试一次");
		nodataView.setCallbackListener(new NoDataView.CallbackListener() {

			@Override
			public void onSearch() {
				queryList();
			}
			
		});
		
		// The no-data view is shown in relation to the list view, which is passed in.
		nodataView.show(lvMsg);
	}
	
	private void hideNoDataView() {
		nodataView.hide(lvMsg);
	}

	/**
	 * The rows as the adapter takes them, read through from the list that refresh and append
	 * change in place.
	 */
	private static List<SystemMessage> asMessages(final List<StringMap> rows) {
		return new AbstractList<SystemMessage>() {
			@Override
			public SystemMessage get(int index) {
				Gson gson = new Gson();
				// Each access turns the raw map into a SystemMessage by serialising it back to
				// JSON and parsing it with a new Gson, so no converted rows are cached and each
				// read reflects the current contents of rows.
				return gson.fromJson(gson.toJson(rows.get(index)), SystemMessage.class);
			}

			@Override
			public int size() {
				return rows.size();
			}
		};
	}
}
