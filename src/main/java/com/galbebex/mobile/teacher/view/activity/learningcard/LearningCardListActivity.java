package com.galbebex.mobile.teacher.view.activity.learningcard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.LearningCardListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.base.RefreshLayout;
import com.galbebex.mobile.teacher.model.business.LearningCard;
import com.galbebex.mobile.teacher.model.business.PagerBean;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.DbUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.CircularImageView;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.galbebex.mobile.teacher.widget.HeaderHasOtherButtonView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LearningCardListActivity extends BaseActivity {
    
    @ViewInject(R.id.swipeLayout)
    private RefreshLayout swipeLayout;
    
    @ViewInject(R.id.list)
    ListView list;
    
    @ViewInject(R.id.header)
    private HeaderHasOtherButtonView header;

    @ViewInject(R.id.ivHeader)
    private CircularImageView ivHeader;
    
    @ViewInject(R.id.tvName)
    private TextView tvName;

    @ViewInject(R.id.tvGrade)
    private TextView tvGrade;
    
    private static final int LEARNING_CARD_REQUEST_CODE = 100;
    
    private List<LearningCard> mListItems = new ArrayList<LearningCard>();
    private LearningCardListAdapter mAdapter;
    
    private PagerBean pagerBean = new PagerBean();
    
    private String sid;
    private String headerPic;
    
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_learning_card_list);
        ViewUtils.inject(this);
        this.addBrodcastAction();
    }

    @Override
    public void init() {
        sid = this.getIntent().getStringExtra("sid");
        
        header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {

            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText("学情卡");
            }

            @Override
            public void goBack(LinearLayout btnBack) {
                btnBack.setOnClickListener(new View.OnClickListener(){
                    
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                    
                });
            }

            @Override
            public void otherButton(TextView btnOther) {
                btnOther.setText("联系家长");
            }

        });
        
        /** 设置可刷新 */
        swipeLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // The one-second delay keeps the refresh indicator visible before the request
                // starts.
                swipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView();
                    }
                }, 1000);
            }

        });
        /** 设置可加载更多 */
        swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener(){

            @Override
            public void onLoad() {
                // Posting with no delay runs the check on a later pass of the UI thread, outside
                // the load callback.
                swipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // On the last page no request is sent; the loading indicator is just
                        // cleared.
                        if (!pagerBean.isLastPage())
                            appendListView();
                        else
                            swipeLayout.setLoading(false);
                    }
                }, 0);
            }

            @Override
            public void getFirstVisibleItem(int firstVisibleItem) {}
        });
        
        mAdapter = new LearningCardListAdapter(this, mListItems, R.layout.item_learning_card);
        list.setAdapter(mAdapter);
        
        this.refreshListView();
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                // Clicking a card deletes its stored row before opening it, so later loadListData
                // calls find no match for this courseId. The in-memory item is marked read at
                // once, so the list updates without a new request.
                DbUtils dbUtils = DbUtil.create(LearningCardListActivity.this);
                try {
                    // The delete uses the list item itself; if it fails, the read flag is left
                    // unchanged and the error is reported, but the detail screen still opens.
                    dbUtils.delete(mListItems.get(position));
                    mListItems.get(position).setRead(true);
                    mAdapter.notifyDataSetChanged();
                } catch (DbException e) {
                  BaseUtil.reportError(LearningCardListActivity.this, e.getMessage());
                }finally{
                    dbUtils.close();
                }
                
                Intent intent = new Intent(LearningCardListActivity.this,
                        LearningCardActivity.class);
                intent.putExtra("courseId", mListItems.get(position).getCourseId());
                LearningCardListActivity.this.startActivityForResult(intent, LEARNING_CARD_REQUEST_CODE);
            }

        });
        
    }
    
    /**
     * 刷新列表
     */
    private void refreshListView(){
        // A refresh always starts again from the first page and replaces the whole list, so any
        // appended pages are dropped.
        pagerBean.setStart(0);
        Map map = pagerBean.genRequestParams();
        map.put("sid", sid);
        // The class name is sent with every list request, the same for refresh and append.
        map.put("viewName", this.getClass().getName());
        xUtil.sendRequestByPost(this, 
                XUtil.setMethod("/studyCondition.action?action=list"), 
                map, new XUtil.PostCallbackIA(){

                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                        try {
                            String jsonData = (String) responseInfo.result;
                            Gson gson = new Gson();
                            ResultModel respJsonData = gson.fromJson(jsonData, ResultModel.class);
                            if (respJsonData.getCode().equals("200")) {
                               // The cast assumes Gson deserialized datas into its internal
                               // StringMap, which is what an untyped object field becomes in this
                               // Gson version.
                               Map datasMap = (StringMap)respJsonData.getDatas();
                               // 构造个人信息界面Item
                               final String mobile = (String)datasMap.get("mobile");
                               headerPic = (String)datasMap.get("pic");
                               xUtil.displayImage(LearningCardListActivity.this, ivHeader, headerPic, 2, 0);
                               tvName.setText((String)datasMap.get("studentName"));
                               tvGrade.setText((String)datasMap.get("year"));
                               
                               // The contact button gets its listener only after the first
                               // successful load, because it needs the mobile number from the
                               // reply. Until then, tapping it does nothing here; each refresh
                               // replaces the listener.
                               TextView btnContact = (TextView)header.findViewById(R.id.btnOther);
                               btnContact.setOnClickListener(new View.OnClickListener(){

                                @Override
                                public void onClick(View v) {
                                    final ConfirmDialog confirmDialog = new ConfirmDialog(LearningCardListActivity.this, "拨打家长电话", mobile, "拨打", "返回");
                                    confirmDialog.setCancelable(false);
                                    confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {

                                        @Override
                                        public void doConfirm() {
                                            confirmDialog.dismiss();
                                            // Uses the dial action, which opens the dialer with
                                            // the number filled in rather than placing the call
                                            // directly.
                                            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+mobile));
                                            LearningCardListActivity.this.startActivity(intent);
                                        }

                                        @Override
                                        public void doCancel() {
                                            confirmDialog.dismiss();
                                        }
                                    });
                                    confirmDialog.show();
                                }
                                   
                               });
                               
                               // The list is cleared only after a 200 reply, so a failed refresh
                               // keeps the old items on screen.
                               mListItems.clear();
                               List<StringMap> list = (List<StringMap>)datasMap.get("course");
                               if (list!=null && list.size()>0){
                                   for(StringMap item : list){
                                       LearningCard learningCard = new LearningCard();
                                       learningCard.setCourseId((String)item.get("courseId"));
                                       learningCard.setUserId((String)item.get("studentId"));
                                       learningCard.setTutorName((String)item.get("tutorName"));
                                       learningCard.setCourseName((String)item.get("courseName"));
                                       learningCard.setStartTime((String)item.get("startTime"));
                                       learningCard.setEndTime((String)item.get("endTime"));
                                       mListItems.add(learningCard);
                                   }
                               }
                               
                               // totalCount arrives as a string and is parsed here; isLastPage
                               // depends on it. A missing or non-numeric value throws outside the
                               // ParseException catch, although the finally block still stops the
                               // spinner.
                               pagerBean.setTotalCount(
                                       Integer.parseInt((String)datasMap.get("totalCount")));
                               
                               loadListData();
                            } 
                        } catch (ParseException e) {
                            BaseUtil.reportError(LearningCardListActivity.this, e.getMessage());
                        }finally{
                            // Always stops the refresh spinner, whether the reply was accepted,
                            // rejected or failed to parse.
                            swipeLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        swipeLayout.setRefreshing(false);
                    }
            
        });
    }
    
    /**
     * 加载列表
     */
    private void appendListView() {
        // Advances by one page before the request; for example, with start 0 and rows 10 the next
        // request asks for start 10.
        pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
        Map map = pagerBean.genRequestParams();
        map.put("sid", sid);
        map.put("viewName", this.getClass().getName());
        xUtil.sendRequestByPost(
            this,
            XUtil.setMethod("/studyCondition.action?action=list"),
            map,
            new XUtil.PostCallbackIA() {

                @Override
                public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                    try {
                        String jsonData = (String) responseInfo.result;
                        Gson gson = new Gson();
                        ResultModel respJsonData = gson.fromJson(jsonData, ResultModel.class);
                        if (respJsonData.getCode().equals("200")) {
                            Map datasMap = (StringMap) respJsonData.getDatas();
                            List<StringMap> list = (List<StringMap>)datasMap.get("course");
                            if (list!=null && list.size()>0){
                                for(StringMap item : list){
                                    LearningCard learningCard = new LearningCard();
                                    learningCard.setCourseId((String)item.get("courseId"));
                                    learningCard.setUserId((String)item.get("studentId"));
                                    learningCard.setTutorName((String)item.get("tutorName"));
                                    learningCard.setCourseName((String)item.get("courseName"));
                                    learningCard.setStartTime((String)item.get("startTime"));
                                    learningCard.setEndTime((String)item.get("endTime"));
                                    mListItems.add(learningCard);
                                }
                            }
                            
                            loadListData();
                        }
                    } catch (ParseException e) {
                        BaseUtil.reportError(LearningCardListActivity.this, e.getMessage());
                    }finally{
                        // Always clears the loading state so another load-more can start.
                        swipeLayout.setLoading(false);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Rolls back the offset advanced in appendListView, so the next load-more
                    // retries the same page instead of skipping it. A non-200 reply or a parse
                    // error does not roll back, and that page is then skipped.
                    pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
                    swipeLayout.setLoading(false);
                }

            });
    }
    
    /**
     * 加载ListData数据
     */
    private void loadListData() {
        
        DbUtils dbUtils = DbUtil.create(this);
        try {
            // Cards are stored per logged-in teacher and per student, so both keys filter the
            // stored rows.
            String userId = (String)baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "userid", null);
            List<LearningCard> localMessageList = dbUtils.findAll(Selector.from(LearningCard.class)
                    .where("userId", "=", userId)
                    .and("sid", "=", sid)
                    );
            // findAll can return null when nothing is stored; an empty list keeps the match loop
            // uniform.
            if (localMessageList == null){
                localMessageList = new ArrayList<LearningCard>();
            }
            // A course counts as unread when a stored row with the same courseId exists for this
            // user and sid; matching rows flip the flag to false and the inner loop stops at the
            // first match. Cards with no stored row keep whatever read value they were built with.
            // A null courseId from the server throws here.
            for (LearningCard remoteCard : mListItems) {
                for (LearningCard localCard : localMessageList) {
                    if (remoteCard.getCourseId().equals(localCard.getCourseId())){
                        remoteCard.setRead(false);
                        break;
                    }
                }
            }
        } catch (DbException e) {
            BaseUtil.reportError(LearningCardListActivity.this, e.getMessage());
        }finally{
            dbUtils.close();
        }
        
        // Called even after a database error, so the newly fetched items still appear with their
        // default read state.
        mAdapter.notifyDataSetChanged();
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
        // The loading dialog is closed before the activity goes away so it is not left attached to
        // a dead window.
        xUtil.dimissLoadingDialog();
        if (mListItems!=null){
            mListItems.clear();
        }
        mListItems.clear();
        
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Reloads only when the detail screen reports RESULT_OK; a plain back press keeps the
        // current list.
        if (resultCode==Activity.RESULT_OK && requestCode==LEARNING_CARD_REQUEST_CODE) {
            this.refreshListView();
        }
    }
    
    private void addBrodcastAction() {
        // Any system-message broadcast triggers a full refresh from the first page, so new cards
        // show up without a manual pull.
        this.addCanReceiveAction(new Intent("com.galbebex.mobile.teacher.SYS_MSG_RECEIVER"), new BaseActivity.OnActionResponse() {

            @Override
            public void onResponse(Intent intent) {
                LearningCardListActivity.this.refreshListView();
            }
            
        });
    }

}
