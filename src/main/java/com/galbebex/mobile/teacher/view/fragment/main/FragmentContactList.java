/*
 * Shows the teacher's students as a list that can be searched and jumped through with a letter
 * sidebar; tapping a row opens that student's details. When the view is created it sets isPrepared
 * and calls operation, which starts queryList if the fragment is visible. queryList sends the
 * stored user id and teacher id through xUtil and replaces the shared mListItems with the returned
 * "list", sorted by pinyin. An empty result shows an empty hint; a failure shows an error with a
 * retry button that calls queryList again.
 */
package com.galbebex.mobile.teacher.view.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chatuidemo.widget.Sidebar;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.ContactListAdapter;
import com.galbebex.mobile.teacher.base.BaseFragment;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.activity.home.StudentDetailActivity;
import com.galbebex.mobile.teacher.widget.NoDataView;
import com.galbebex.mobile.teacher.widget.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页第三个标签：联系人（老师的学生），按姓名拼音首字母排序，可搜索、按字母索引，点击进入学生详情
 */
public class FragmentContactList extends BaseFragment {

	@ViewInject(R.id.searchView)
	private SearchView searchView;
	@ViewInject(R.id.lvStudents)
	ListView lvStudents;
	@ViewInject(R.id.sidebar)
	Sidebar sidebar;
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;

	/**
	 * This is the same list object the adapter was given. Results are cleared and refilled in
	 * place so the adapter keeps seeing it.
	 */
	private List<StringMap> mListItems = new ArrayList<StringMap>();
	private ContactListAdapter mAdapter;
	// 视图注入后才可加载
	private boolean isPrepared;

	@Override
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_contact_list2, container, false);
		ViewUtils.inject(this, view);
		// 标签页没有返回
		view.findViewById(R.id.btnBack).setVisibility(View.GONE);
		// Set before operation is called on the next line, because both operation and queryList
		// return early while it is false.
		isPrepared = true;
		// Loads as soon as the views exist if the fragment is already visible; otherwise nothing
		// is requested here.
		operation();
		return view;
	}

	@Override
	public void init() {
		mAdapter = new ContactListAdapter(getActivity(), R.layout.item_contact, mListItems);
		lvStudents.setAdapter(mAdapter);

		((EditText) searchView.findViewById(R.id.etSearch)).setHint("按学生姓名或手机号搜索");
		searchView.setSearchCallback(new SearchView.SearchCallback() {
			@Override
			public void complete(String key) {
				// Filtering runs through the adapter's own Filter, so the list shows a subset
				// without changing mListItems.
				mAdapter.getFilter().filter(key);
			}
		});

		// Binds the letter index to the list so tapping a letter scrolls the list.
		sidebar.setListView(lvStudents);

		lvStudents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is taken from the adapter, not from mListItems, because after filtering
				// a position refers to the filtered rows.
				StringMap sm = (StringMap) mAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), StudentDetailActivity.class);
				intent.putExtra("sid", (String) sm.get("sid"));
				intent.putExtra("uid", (String) sm.get("uid"));
				startActivity(intent);
			}
		});
	}

	@Override
	public void operation() {
		// Both conditions must hold: the views must be injected, and the fragment must be shown,
		// so hidden tabs do not query.
		if (isPrepared && isVisible) {
			queryList();
		}
	}

	/**
	 * 查询联系人列表
	 */
	public void queryList() {
		// Guards calls that come before the view is created, since the fields used below are
		// injected only then.
		if (!isPrepared) {
			return;
		}
		// The ids come from the "SYSTEM_INFORMATION_TEACHER" preferences; either one is null if it
		// has not been stored.
		String uid = baseUtil.getStringSharedPreferences(getActivity(), "SYSTEM_INFORMATION_TEACHER", "userid", null);
		String tid = baseUtil.getStringSharedPreferences(getActivity(), "SYSTEM_INFORMATION_TEACHER", "tid", null);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("viewName", this.getClass().getName());
		xUtil.initializeContacts(getActivity(), uid, tid, paramsMap, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				// The response's datas field is untyped, so Gson returns it as a StringMap, with
				// nested objects as StringMap and arrays as ArrayList.
				ResultModel resultModel = new Gson().fromJson((String) responseInfo.result, ResultModel.class);
				StringMap datas = (StringMap) resultModel.getDatas();
				mListItems.clear();
				mListItems.addAll((ArrayList<StringMap>) datas.get("list"));
				// Sorting happens before notifyDataSetChanged, so the list and the sidebar letters
				// see the ordered rows.
				ContactListAdapter.sortByPinyin(mListItems, baseUtil);
				mAdapter.notifyDataSetChanged();
				// Decides between the empty hint without retry and hiding the hint in favour of
				// the list.
				if (mListItems.isEmpty()) {
					showNoDataView(Constant.NO_CONTACTS, false);
				} else {
					nodataView.hide(lvStudents);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Any request failure shows the network error with a retry button.
				showNoDataView(Constant.NETWORK_ERROR, true);
			}
		});
	}

	/**
	 * 刷新列表显示
	 */
	public void refresh() {
		// mAdapter is null until init has run, so the call is skipped before then.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 无数据或出错时的提示，出错时可再试一次
	 */
	private void showNoDataView(String content, boolean retry) {
		nodataView.setHint(content);
		if (retry) {
			// On error the hint gets a "try again" button that reruns queryList with the same
			// stored ids.
			nodataView.visbleButton();
			nodataView.setBtnText("再试一次");
			nodataView.setCallbackListener(new NoDataView.CallbackListener() {
				@Override
				public void onSearch() {
					queryList();
				}
			});
		} else {
			// The empty case hides the button, so the retry callback from an earlier failure can
			// no longer be triggered.
			nodataView.invisbleButton();
		}
		nodataView.show(lvStudents);
	}
}
