/*
 * Shows the grades cached as JSON under the "grade" key of the SYSTEM_INFORMATION_TEACHER
 * preferences and returns the chosen one to the caller. init parses that JSON into mListItems with
 * no network call and binds it through GradeListAdapter. A tap reads the same entry by position
 * and returns its "schoolYearId" and "year" values as the "gradeCode" and "gradeName" extras with
 * RESULT_OK.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.app.Activity;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.GradeListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择年级
 *
 */

public class ChooseGradeActivity extends BaseActivity {
    @ViewInject(R.id.header)
    private HeaderOnlyBackButtonView header;
    @ViewInject(R.id.lvFilterItem)
    ListView lvFilterItem;

    private List<StringMap> mListItems;
    private GradeListAdapter mAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_filter_single);
        ViewUtils.inject(this);
    }

    @Override
    public void init() {
        header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(ChooseGradeActivity.this, R.string.grade));
            }

            @Override
            public void goBack(LinearLayout btnBack) {
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
        Gson gson = new Gson();
        String gradeJson = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "grade", null);
        // The raw ArrayList class gives Gson no element type, so each JSON object becomes whatever
        // map type Gson builds by default; the later get calls depend on that.
        Type type = new ArrayList<StringMap>().getClass();
        // With no stored "grade" value, gradeJson is null and Gson returns null, so the adapter
        // receives a null list.
        mListItems = gson.fromJson(gradeJson, type);
        mAdapter = new GradeListAdapter(ChooseGradeActivity.this, mListItems);
        lvFilterItem.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 点击选择年级
     */
    @OnItemClick(R.id.lvFilterItem)
    public void itemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(ChooseGradeActivity.this, TeacherInfoActivity.class);
        Bundle b = new Bundle();
        // Both values are cast to String, so they must be JSON strings; Gson parses JSON numbers
        // as Double, and those would fail the cast.
        b.putString("gradeCode", (String) mListItems.get(position).get("schoolYearId"));
        b.putString("gradeName", (String) mListItems.get(position).get("year"));
        intent.putExtras(b);
        setResult(Activity.RESULT_OK, intent);
        finish();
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
        header = null;
        lvFilterItem = null;
        mListItems = null;
        mAdapter = null;
        System.gc();
        super.onDestroy();
    }
}
