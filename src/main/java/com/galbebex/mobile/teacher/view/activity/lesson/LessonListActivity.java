/*
 * Shows the teacher's lessons fetched from the teacherTimeSum endpoint and lets the teacher open
 * one for price editing or start adding a preferential package. refresh() posts the request and,
 * on a "200" reply, refills the shared row list in place and stores the level price bounds from
 * teacherSumLevel. The header's add button forwards startPrice, and a row click forwards the level
 * bounds with the chosen lesson. Whenever a started screen returns, the list is reloaded.
 */
package com.galbebex.mobile.teacher.view.activity.lesson;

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
import com.galbebex.mobile.teacher.adapter.LessonListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.LessonNeed;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderHasOtherButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonListActivity extends BaseActivity {
    @ViewInject(R.id.lvLessons)
    private ListView lvLessons;

    @ViewInject(R.id.header)
    private HeaderHasOtherButtonView otherButtonView;

    /**
     * Rows backing the adapter; the adapter is built on this same list, so refresh() mutates it
     * with clear and addAll instead of assigning a new list, then notifies the adapter.
     */
    private List<StringMap> mListItems = new ArrayList<StringMap>();
    
    private LessonListAdapter mAdapter;
    
    /**
     * Lower price bound parsed from teacherSumLevel; it stays 0.0 until the first successful
     * refresh, so pressing the add button before that sends 0.0.
     */
    private float startPrice;
    
    /**
     * Text copies of the level bounds, passed as String extras to the price editor.
     */
    private String levelStartPrice;
    
    private String levelEndPrice;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_lesson_list);
        // Fills the @ViewInject fields; it must run before init() touches otherButtonView or
        // lvLessons, or they are still null.
        ViewUtils.inject(this);
    }

    @Override
    public void init() {
        otherButtonView.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {

            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(LessonListActivity.this, R.string.lesson_set_list));
            }

            @Override
            public void goBack(LinearLayout btnBack) {
                btnBack.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LessonListActivity.this.finish();
                    }
                });
            }

            @Override
            public void otherButton(TextView btnOther) {
                btnOther.setText(ResourceUtil.getStringByID(LessonListActivity.this, R.string.package_add));
                btnOther.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LessonListActivity.this, PreferentialPackageAddActivity.class);
                        // Sent as a float extra, so the receiving screen has to read it with a
                        // float getter.
                        intent.putExtra("startPrice", startPrice);
                        startActivity(intent);
                    }
                });
            }
        });
        mAdapter = new LessonListAdapter(this, mListItems, R.layout.item_lesson);
        registerForContextMenu(lvLessons);
        lvLessons.setAdapter(mAdapter);
        lvLessons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent(LessonListActivity.this, LessonModifyPriceActivity.class);
                mIntent.putExtra("state", "query");
                // Title is subject and year concatenated with no separator; subject "Math" and
                // year "3" give "Math3".
                String name = (String) mListItems.get(position).get("subject") + mListItems.get(position).get("year");
                LessonNeed lesson = new LessonNeed((String) mListItems.get(position).get("id"), name, (String) mListItems.get(position).get("price"));
                mIntent.putExtra("lessonNeed", lesson);
                mIntent.putExtra("levelStartPrice", levelStartPrice);
                mIntent.putExtra("levelEndPrice", levelEndPrice);
                // The request code is never checked; onActivityResult reloads on any return.
                startActivityForResult(mIntent, 0);
            }
        });
        refresh();
    }

    private void refresh() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("viewName", getClass().getName());
        xUtil.sendRequestByPost(this, XUtil.setMethod("/teacherTimeSum.action"), paramsMap, new XUtil.PostCallbackIA() {

            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                String jsonData = (String) responseInfo.result;
                Gson gson = new Gson();
                ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                // Only the code "200" counts as success; any other code shows the server's content
                // text and leaves the current rows unchanged.
                if (resultModel.getCode().equals("200")) {
                    mListItems.clear();
                    StringMap result = (StringMap) resultModel.getDatas();
                    // Gson parses untyped JSON, so the teacherTimeSum array arrives as a list
                    // whose items are StringMap rows.
                    List<StringMap> list = (ArrayList<StringMap>) result.get("teacherTimeSum");
                    mListItems.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    StringMap teacherSumLevelMap = (StringMap) result.get("teacherSumLevel");
                    // Gson reads an untyped JSON number as a Double, so a numeric 120 becomes the
                    // text "120.0" and then 120.0f. A missing key gives the text "null", which
                    // Float.valueOf rejects with NumberFormatException.
                    startPrice = Float.valueOf(String.valueOf(teacherSumLevelMap.get("startPrice")));
                    levelStartPrice = String.valueOf(teacherSumLevelMap.get("startPrice"));
                    levelEndPrice = String.valueOf(teacherSumLevelMap.get("endPrice"));
                } else {
                    baseUtil.makeText(LessonListActivity.this, resultModel.getContent());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                baseUtil.makeText(LessonListActivity.this, Constant.NETWORK_ERROR);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after every return, whatever the result code, so a price change or a new package
        // shows at once.
        refresh();
    }
    
    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog still shown from a pending request before the window goes
        // away, then drops the row list and view references.
        xUtil.dimissLoadingDialog();
        if (mListItems!=null) {
            mListItems.clear();
            mListItems=null;
        }
        mAdapter=null;
        otherButtonView=null;
        System.gc();
        super.onDestroy();
    }
}
