/*
 * Shows the signed-in teacher's student contacts as a sorted, searchable list. queryList reads the
 * user and teacher ids from shared preferences and asks XUtil for the contacts. It adds a "pinyin"
 * sort key to each returned entry, sorts the list and binds it to a ContactListAdapter. Search
 * text filters that adapter locally, and the sidebar is attached to the same ListView. Tapping a
 * row opens StudentDetailActivity with the row's sid and uid. Empty, server-error and
 * network-failure outcomes all go through showNoDataView. init uses views that ViewUtils.inject
 * fills in onCreateImpl.
 */
package com.galbebex.mobile.teacher.activity.message;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.chatuidemo.widget.Sidebar;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.activity.home.StudentDetailActivity;
import com.galbebex.mobile.teacher.adapter.ContactListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.substance.TeacherPagerBean;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.NoDataView;
import com.galbebex.mobile.teacher.view.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 我的通讯录
 */
public class ContactListActivity extends BaseActivity {

	@ViewInject(R.id.lvStudents)
	ListView lvStudents;
	@ViewInject(R.id.searchView)
	private SearchView searchView;
	@ViewInject(R.id.nodataView)
	NoDataView nodataView;
	@ViewInject(R.id.btnBack)
	private LinearLayout btnBack;
	@ViewInject(R.id.sidebar)
	Sidebar sidebar;

	private TeacherPagerBean pagerBean = new TeacherPagerBean();

	private ContactListAdapter mAdapter;

	/**
	 * Codes passed as btnType to showNoDataView for the empty, server-error and network-failure
	 * cases.
	 */
	private final int NO_DATA = 0, SYS_ERROR = 1, NET_ERROR = 2;

	/**
	 * Rows behind the list; queryList replaces the whole list with the server's "list" array, and
	 * item clicks index into it.
	 */
	private List<StringMap> mListItems;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contact_list2);
		mListItems = new ArrayList<StringMap>();
		// Injection runs after setContentView, because the annotated ids are looked up in the
		// inflated layout.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		((EditText) searchView.findViewById(R.id.etSearch))
				.setHint("\u6309\u5b66\u751f\u59d3\u540d\u6216\u624b\u673a\u53f7\u641c\u7d22");

		searchView.setSearchCallback(new SearchView.SearchCallback() {
			@Override
			public void complete(String value) {
				 // 在本地列表中过滤
				if (mAdapter != null) {
					mAdapter.getFilter().filter(value);
				}
			}
		});
		sidebar.setListView(lvStudents);
		queryList();
		lvStudents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					  // The click position is used directly as an index into mListItems.
					  StringMap maps = mListItems.get(position);
					  Intent intent = new Intent(ContactListActivity.this, StudentDetailActivity.class);
					  intent.putExtra("sid", (String) maps.get("sid"));
					  intent.putExtra("uid", (String) maps.get("uid"));
					  startActivity(intent);
			}
		});
	}

	/**
	 * 加载列表
	 */
	@SuppressWarnings("unchecked")
	private void queryList() {
		// Mode 0 is Context.MODE_PRIVATE; uid and tid are null if they were never stored.
		SharedPreferences sharedPreferences = getSharedPreferences("SYSTEM_INFORMATION_TEACHER", 0);
		String uid = sharedPreferences.getString("userid", null);
		String tid = sharedPreferences.getString("tid", null);
		// 查询通讯录
		new XUtil().initializeContacts(this, uid, tid, new XUtil.PostCallbackIA() {
			String message = null;

			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String datas = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(datas, ResultModel.class);
				// The code is compared as the string "200"; any other code shows the server's
				// content text as the error hint.
				if (resultModel.getCode().equals("200")) {

					StringMap map = (StringMap) resultModel.getDatas();
					// totalCount arrives as a string, and Integer.parseInt throws if it is missing
					// or not numeric.
					int totalCount = Integer.parseInt((String) map.get("totalCount"));
					mListItems = (ArrayList<StringMap>) map.get("list");
					for (StringMap stringMap : mListItems) {
						// 处理数据
						String studentName = (String) stringMap.get("studentName");
						if (! TextUtils.isEmpty(studentName)) {
							// Only the first character of the converted name is kept, so a name
							// whose pinyin starts "zh" gets the key "z".
							String pinyin = baseUtil.converterToPinYin(studentName).substring(0, 1);
							stringMap.put("pinyin", pinyin);
						} else {
							// With no name, the whole mobile number becomes the key, or "" if
							// there is no number; "" sorts first.
							String mobile = (String) stringMap.get("mobile");
							stringMap.put("pinyin", mobile == null ? "" : mobile);
						}
					}

					// 排序
					Collections.sort(mListItems, new Comparator<StringMap>() {
						@Override
						public int compare(StringMap lhs, StringMap rhs) {
							// String.compareTo compares by char code, so digit keys from mobile
							// numbers sort before ASCII letter keys.
							int result = ((String) lhs.get("pinyin")).compareTo((String) rhs.get("pinyin"));
							return result;
						}
					});
					
					pagerBean.setTotalCount(totalCount);
					// The adapter is built once; later calls only notify it.
					if (mAdapter == null) {
						mAdapter = new ContactListAdapter(ContactListActivity.this, R.layout.item_contact, mListItems);
						lvStudents.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}

					// The empty view depends on the server's totalCount rather than on the size of
					// the list.
					if (totalCount == 0) {
						showNoDataView(Constant.NO_CONTACTS, NO_DATA);
					} else {
						hideNoDataView();
					}
				} else {
					message = resultModel.getContent();
					showNoDataView(message, SYS_ERROR);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showNoDataView(Constant.NETWORK_ERROR, NET_ERROR);
			}

		});
	}

	@OnClick({ R.id.btnBack })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the view's search button, installs a callback that does nothing, and shows the message
	 * in place of the list.
	 */
	private void showNoDataView(String message, int btnType) {
		nodataView.setHint(message);
		Button btnSearch = (Button) nodataView.findViewById(R.id.btnSearch);
		btnSearch.setVisibility(View.GONE);
		nodataView.setCallbackListener(new NoDataView.CallbackListener() {
			@Override
			public void onSearch() {
			}
		});
		nodataView.show(lvStudents);
	}

	private void hideNoDataView() {
		nodataView.hide(lvStudents);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clears the list and drops references to views, adapter and data as the activity is
		// destroyed.
		if (mListItems != null) {
			mListItems.clear();
		}
		lvStudents = null;
		mListItems = null;
		mAdapter = null;
		pagerBean = null;
		nodataView = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void operation() {
	}
}
