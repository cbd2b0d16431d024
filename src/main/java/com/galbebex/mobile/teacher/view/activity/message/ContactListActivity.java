/*
 * Displays the current teacher's student contacts in a searchable list sorted by the first letter
 * of each name's pinyin, and opens a student's detail page when a row is tapped. init() binds the
 * adapter to mListItems, wires search and the index sidebar, then calls queryList(), which fetches
 * contacts with the stored user and teacher ids. On success queryList() refills mListItems in
 * place, adds a pinyin sort key to each row, sorts, and notifies the adapter. Empty results and
 * failures go through showNoDataView(), whose retry button calls queryList() again.
 */
package com.galbebex.mobile.teacher.view.activity.message;

import android.content.Context;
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
import com.galbebex.mobile.teacher.view.activity.home.StudentDetailActivity;
import com.galbebex.mobile.teacher.widget.NoDataView;
import com.galbebex.mobile.teacher.widget.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactListActivity extends BaseActivity {
    @ViewInject(R.id.searchView)private SearchView searchView;
    @ViewInject(R.id.lvStudents)
    ListView lvStudents;
    @ViewInject(R.id.sidebar)
    Sidebar sidebar;
    @ViewInject(R.id.nodataView)
    NoDataView nodataView;

    /**
     * Rows are raw JSON maps. The same list object is handed to the adapter in init() and is only
     * cleared and refilled by queryList(), never reassigned, until onDestroy().
     */
    private List<StringMap> mListItems = new ArrayList<>();
    private ContactListAdapter mAdapter;
    private TeacherPagerBean pagerBean = new TeacherPagerBean();
    /**
     * Codes passed as btnType to showNoDataView(); only NO_DATA (0) hides the retry button, while
     * SYS_ERROR and NET_ERROR both show it.
     */
    private final int NO_DATA = 0;
    private final int SYS_ERROR = 1;
    private final int NET_ERROR = 2;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact_list2);
        ViewUtils.inject(this);
    }

    @Override
    public void init() {
        mAdapter = new ContactListAdapter(this, R.layout.item_contact, mListItems);
        lvStudents.setAdapter(mAdapter);

        //将默认的提示改为按学生姓名或手机号搜索
        ((EditText)searchView.findViewById(R.id.etSearch)).setHint("按学生姓名或手机号搜索");

        searchView.setSearchCallback(new SearchView.SearchCallback() {
            @Override
            public void complete(String s) {
                // Filtering is delegated to the adapter's own filter with the typed text, so
                // mListItems itself is not changed by a search.
                mAdapter.getFilter().filter(s);
            }
        });

        sidebar.setListView(lvStudents);
        // Runs after the adapter is attached, so the rows the query loads into mListItems show
        // once notifyDataSetChanged() is called.
        queryList();

        //设置监听、点击联系人列表item，跳转到学生详情页面
        lvStudents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The row comes from the adapter rather than mListItems, so the tapped position is
                // read against whatever the adapter currently shows after a search.
                StringMap m = (StringMap) mAdapter.getItem(position);
                Intent StudentDetailActivity = new Intent(ContactListActivity.this, StudentDetailActivity.class);
                StudentDetailActivity.putExtra("sid", (String) m.get("sid"));
                StudentDetailActivity.putExtra("uid", (String) m.get("uid"));
                startActivity(StudentDetailActivity);
            }
        });
    }

    /**
     * 查询联系人列表，按姓名拼音首字母排序
     */
    private void queryList(){
        SharedPreferences sp = getSharedPreferences("SYSTEM_INFORMATION_TEACHER", Context.MODE_PRIVATE);
        // Both ids are null if they were never stored under this preferences file.
        String userID = sp.getString("userid",null);
        String tid = sp.getString("tid",null);
        Map<String,String> paramsMap = new HashMap<>();
        // The request carries this activity's fully qualified class name as viewName.
        paramsMap.put("viewName",this.getClass().getName());
        new XUtil().initializeContacts(this, userID, tid, paramsMap, new XUtil.PostCallbackIA() {
            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                String jsonData = (String)responseInfo.result;
                Gson gson = new Gson();
                ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                // Only the string code "200" counts as success; any other code shows the server's
                // content text with a retry button.
                if(resultModel.getCode().equals("200")) {
                    StringMap m = (StringMap) resultModel.getDatas();
                    // totalCount arrives as a string inside the data map and is parsed. It alone
                    // later decides whether the empty view is shown.
                    int totalCount = Integer.parseInt((String) m.get("totalCount"));

                    mListItems.clear();
                    mListItems.addAll((ArrayList<StringMap>) m.get("list"));
                    for(StringMap item:mListItems){
                        String name = (String) item.get("studentName");
                        if(!TextUtils.isEmpty(name)) {
                            // The sort key is the first character of the converted name, so all
                            // names whose pinyin starts with the same letter share a key.
                            String pinyin = baseUtil.converterToPinYin(name).substring(0, 1);
                            item.put("pinyin", pinyin);
                        }else{
                            // Null or empty names get the key "匿名". String.compareTo compares
                            // UTF-16 units, and '匿' is above every ASCII letter, so these rows
                            // sort after any row keyed by an ASCII letter.
                            item.put("pinyin","匿名");
                        }
                    }
                    // Collections.sort is stable, so rows that share a first letter keep the order
                    // the server returned them in.
                    Collections.sort(mListItems,new Comparator<StringMap>() {
                        @Override
                        public int compare(StringMap lhs, StringMap rhs) {
                            int a = ((String)lhs.get("pinyin")).compareTo((String)rhs.get("pinyin"));
                            return a;
                        }
                    });

                    pagerBean.setTotalCount(totalCount);
                    mAdapter.notifyDataSetChanged();

                    // Example: totalCount "0" shows the no-contacts hint with no button, even if
                    // the list were non-empty; any other count hides the empty view.
                    if (totalCount == 0) {
                        showNoDataView(Constant.NO_CONTACTS, NO_DATA);
                    } else {
                        hideNoDataView();
                    }
                }else{
                    showNoDataView(resultModel.getContent(), SYS_ERROR);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Any HTTP failure shows the network error text with a retry button.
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
    }

    @Override
    protected void onDestroy() {
        if(mListItems!=null){
            mListItems.clear();
        }
        // Drops references to the list, adapter and views once the list has been emptied.
        lvStudents = null;
        mListItems=null;
        mAdapter=null;
        pagerBean=null;
        nodataView=null;
        System.gc();
        super.onDestroy();
    }

    @OnClick({R.id.btnBack})
    public void click(View v) {
        // Only the back button is bound to this handler, and it just closes the activity.
        switch(v.getId()){
            case R.id.btnBack:
                finish();
                break;
        }
    }

    private void showNoDataView(String msg,int btnType){
        nodataView.setHint(msg);
        // For SYS_ERROR or NET_ERROR the button reads "再试一次" and re-runs queryList(). A later
        // success then calls hideNoDataView() if totalCount is non-zero.
        if(btnType == 0){
            nodataView.invisbleButton();
        }else{
            nodataView.visbleButton();
            nodataView.setBtnText("再试一次");
            nodataView.setCallbackListener(new NoDataView.CallbackListener() {
                @Override
                public void onSearch() {
                    queryList();
                }
            });
        }
        // The list view is handed to the no-data widget together with the hint and button set
        // above.
        nodataView.show(lvStudents);
    }

    private void hideNoDataView(){
        nodataView.hide(lvStudents);
    }
}
