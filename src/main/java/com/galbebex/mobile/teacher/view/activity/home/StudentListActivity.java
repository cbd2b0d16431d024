/*
 * Lists the teacher's students, sorted by the first pinyin letter of each name, with a search box
 * that filters through the adapter and a side index bar bound to the list. queryList reads the
 * user and teacher ids from shared preferences and asks XUtil.initializeContacts for the contacts.
 * On success it refills mListItems in place, adds a pinyin key to each entry, sorts the list and
 * notifies the adapter. Empty results, server errors and network failures all show the no-data
 * view, and the last two also get a retry button that calls queryList again. Tapping a row opens
 * the detail screen with that row's sid and uid.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.ContactListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.TeacherPagerBean;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.NoDataView;
import com.galbebex.mobile.teacher.widget.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *@Description 学员列表页面
 */

public class StudentListActivity extends BaseActivity{
	
	@ViewInject(R.id.lvStudents)		 		ListView lvStudents;
	@ViewInject(R.id.searchView)				private SearchView searchView;
	@ViewInject(R.id.sidebar)					Sidebar sidebar;
	@ViewInject(R.id.nodataView)				NoDataView nodataView;
	private ContactListAdapter mAdapter;
	/**
	 * The adapter was built over this same list, so it is cleared and refilled in place, never
	 * replaced.
	 */
	private List<StringMap> mListItems = new ArrayList<StringMap>();
	private TeacherPagerBean pagerBean = new TeacherPagerBean();
	/**
	 * Type codes for showNoDataView; its callers pass the matching literals 0, 1 and 2.
	 */
	private final int NO_DATA = 0;
	private final int SYS_ERROR = 1;
	private final int NET_ERROR = 2;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contact_list2);
		
		// 注入界面对象
		ViewUtils.inject(this);
	}
	
	@Override
	public void init() {
		mAdapter = new ContactListAdapter(this, R.layout.item_student, mListItems);
		lvStudents.setAdapter(mAdapter);
		
		// 值改变回调
		EditText etSearch = ((EditText)searchView.findViewById(R.id.etSearch));
		etSearch.setHint("按学生姓名或手机号搜索");
		searchView.setSearchCallback(new SearchView.SearchCallback() {
			@Override
			public void complete(String key) {
				// Filtering is done by the adapter's own Filter, so the rows shown can differ from
				// mListItems.
				mAdapter.getFilter().filter(key);
			}
		});
		
		// 边栏
		sidebar.setListView(lvStudents);
		
		// 学员列表
		queryList();
		
		// 学员列表监听
		lvStudents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				// position is a row of the adapter, which shows the filtered list.
				StringMap sm = (StringMap) mAdapter.getItem(position);
				Intent intent = new Intent(StudentListActivity.this, StudentDetailActivity.class);
				intent.putExtra("sid", (String)sm.get("sid"));
				intent.putExtra("uid", (String)sm.get("uid"));
				startActivity(intent);
			}
		});
	}
	
	private void queryList() {
		SharedPreferences sp = getSharedPreferences("SYSTEM_INFORMATION_TEACHER", MODE_PRIVATE);
		String uid = sp.getString("userid", null);
		String tid = sp.getString("tid", null);
		
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("viewName", this.getClass().getName());
		XUtil xUtil = new XUtil();
		xUtil.initializeContacts(StudentListActivity.this, uid, tid, paramsMap, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String)responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if (resultModel.getCode().equals("200")) {
					StringMap datas = (StringMap)resultModel.getDatas();
					// totalCount arrives as a string and is parsed; it decides whether the empty
					// view is shown, not the list size.
					int totalCount = Integer.parseInt((String)datas.get("totalCount"));
					mListItems.clear();
					mListItems.addAll((ArrayList<StringMap>)datas.get("list"));
					
					// 处理拼音
					for(StringMap sm : mListItems) {
						String studentName = (String)sm.get("studentName");
						if (!TextUtils.isEmpty(studentName)) {
							// Only the first character of the converted name is kept as the sort
							// key.
							String pinyin = baseUtil.converterToPinYin(studentName).substring(0, 1);
							sm.put("pinyin", pinyin);
						} else {
							// Entries without a name get the literal 匿名 (anonymous) as key;
							// String.compareTo compares char codes, so this key sorts after every
							// Latin letter.
							sm.put("pinyin", "匿名");
						}
					}
					
					// 重新排序(按首字母)
					Collections.sort(mListItems, new Comparator<StringMap>() {
						@Override
						public int compare(StringMap lhs, StringMap rhs) {
							// compareTo is case-sensitive: an uppercase key such as "Z" sorts
							// before a lowercase "a".
							int result = ((String)lhs.get("pinyin")).compareTo((String)rhs.get("pinyin"));
							return result;
						}
					});
					pagerBean.setTotalCount(totalCount);
					mAdapter.notifyDataSetChanged();
					// Zero students shows the no-contacts text without a retry button (type 0).
					if(totalCount == 0) {
						showNoDataView(Constant.NO_CONTACTS, 0);
					} else {
						hideNoDataView();
					}
					
				} else {
					// A non-200 code shows the server's own message with a retry button (type 1).
					showNoDataView(resultModel.getContent(), 1);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showNoDataView(Constant.NETWORK_ERROR, 2);
			}
		});
	}

	@Override
	public void operation() {
		
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	}
	
	@Override
	protected void onDestroy() {
	    // The list is cleared and the fields set to null before super.onDestroy, so the adapter's
	    // data and views are no longer held once the screen closes.
	    if(mListItems != null)
	         mListItems.clear();

	    lvStudents = null;
	    mListItems = null;
	    mAdapter = null;
	    pagerBean = null;
	    nodataView = null;
	    System.gc();
	    super.onDestroy();
	}
	
	@OnClick({R.id.btnBack})
	public void click(View v) {
		switch(v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 显示无数据时的界面
	 * @param content
	 * @param type
	 */
	private void showNoDataView(String content, int type) {
		nodataView.setHint(content);
		// Only NO_DATA hides the button; any other type shows a retry button whose callback runs
		// queryList again.
		if(type == NO_DATA) {
			nodataView.invisbleButton();
		} else {
			nodataView.visbleButton();
			nodataView.setBtnText("再试一次");
			nodataView.setCallbackListener(new NoDataView.CallbackListener() {
				@Override
				public void onSearch() {
					queryList();
				}
			});
		}
		nodataView.show(lvStudents);
	}
	
	/**
	 * 隐藏无数据时的界面
	 */
	private void hideNoDataView() {
		nodataView.hide(lvStudents);
	}
}
