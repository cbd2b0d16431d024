/*
 * Acts as a picker: it loads the teacher's lessons from the same teacherTimeSum endpoint and hands
 * the chosen one back to the screen that opened it. refresh() posts the request and, on a "200"
 * reply, refills the shared row list in place. It reads only the lesson list, not the level price
 * bounds. A row click returns the lesson's id, subject, year and price as result extras and closes
 * the screen.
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
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonListMineActivity extends BaseActivity {

    @ViewInject(R.id.header)
    private HeaderOnlyBackButtonView header;

    @ViewInject(R.id.lvLessons)
    private ListView lvLessons;

    /**
     * The adapter holds this same list, so refresh() must change it in place and then call
     * notifyDataSetChanged.
     */
    private List<StringMap> mListItems = new ArrayList<StringMap>();

    private LessonListAdapter mAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_lesson_list_mine);
        // Injection must precede init(), which uses header and lvLessons.
        ViewUtils.inject(this);
    }

    @Override
    public void init() {
        header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(LessonListMineActivity.this, R.string.my_course));
            }

            @Override
            public void goBack(LinearLayout btnBack) {
                btnBack.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LessonListMineActivity.this.finish();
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
                // Each row is the item the adapter returns for that position, cast to the same
                // StringMap shape that refresh() loads.
                StringMap map = (StringMap) mAdapter.getItem(position);
                Intent mIntent = new Intent(LessonListMineActivity.this, PreferentialPackageAddActivity.class);
                mIntent.putExtra("courseId", (String) map.get("id"));
                mIntent.putExtra("subject", (String) map.get("subject"));
                mIntent.putExtra("year", (String) map.get("year"));
                mIntent.putExtra("price", (String) map.get("price"));
                // The result is set before finish() so that it reaches the caller. The caller
                // receives it only if it started this screen with startActivityForResult.
                setResult(RESULT_OK, mIntent);
                LessonListMineActivity.this.finish();
            }
        });
        refresh();
    }

    private void refresh() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("viewName", getClass().getName());
        // Same endpoint as the priced lesson list; here the teacherSumLevel part of the reply is
        // ignored.
        xUtil.sendRequestByPost(this, XUtil.setMethod("/teacherTimeSum.action"), paramsMap, new XUtil.PostCallbackIA() {

            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                String jsonData = (String) responseInfo.result;
                Gson gson = new Gson();
                ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                // Any code other than "200" shows the server's content text and keeps the old
                // rows.
                if (resultModel.getCode().equals("200")) {
                    mListItems.clear();
                    StringMap result = (StringMap) resultModel.getDatas();
                    // The rows arrive as a list of StringMap because Gson parses the untyped JSON
                    // array that way.
                    List<StringMap> list = (ArrayList<StringMap>) result.get("teacherTimeSum");
                    mListItems.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    baseUtil.makeText(LessonListMineActivity.this, resultModel.getContent());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                baseUtil.makeText(LessonListMineActivity.this, Constant.NETWORK_ERROR);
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
        // Reloads on any return, whatever the request or result code.
        refresh();
    }
    
    @Override
    protected void onDestroy() {
        // Dismisses any leftover loading dialog and releases the row list and adapter before the
        // activity is destroyed.
        xUtil.dimissLoadingDialog();
        if (mListItems!=null) {
            mListItems.clear();
            mListItems=null;
        }
        mAdapter=null;
        super.onDestroy();
    }

}
