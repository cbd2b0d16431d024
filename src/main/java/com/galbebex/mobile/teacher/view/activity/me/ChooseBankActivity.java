/*
 * Fetches a list of bank names from the "/bank.action" endpoint and lets the user pick one,
 * returning it to the caller. init sets up the header back button, then posts the request. On a
 * "200" reply, each entry in the reply's "list" becomes a row whose "name" is shown through the
 * "tvName" key bound to R.id.tvName. A tap looks up the same row by position and returns its name
 * as the "bank" extra with RESULT_OK. mListItems is built only after a successful reply, and rows
 * exist only after that, so taps always find a populated list.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.galbebex.mobile.teacher.R;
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

/**
 * 选择开户行
 *
 */

public class ChooseBankActivity extends BaseActivity {
    @ViewInject(R.id.header)
    private HeaderOnlyBackButtonView header;
    @ViewInject(R.id.lvFilterItem)
    ListView lvFilterItem;

    /**
     * One map per row with the single key "tvName", in the same order as the rows the adapter
     * shows.
     */
    private List<HashMap<String, ?>> mListItems;
    private SimpleAdapter mAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_filter_single);
        ViewUtils.inject(this);
    }

    @Override
    public void init() {
        baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "bankList", null);

        header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(ChooseBankActivity.this, R.string.bank_card_bind));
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

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("viewName", getClass().getName());
        xUtil.sendRequestByPost(ChooseBankActivity.this, XUtil.setMethod("/bank.action"), paramsMap, new XUtil.PostCallbackIA() {
            @Override
            public <T> void onSuccess(ResponseInfo<T> data) {
                String jsonData = (String) data.result;
                Gson gson = new Gson();
                ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                if (resultModel.getCode().equals("200")) {
                    mListItems = new ArrayList<>();
                    // Assumes datas parsed to a map whose "list" entry is a list of maps; any
                    // other shape fails this cast, and an entry with no "name" gives a row with
                    // null text.
                    List<StringMap> list = (List<StringMap>) ((StringMap) resultModel.getDatas()).get("list");
                    for (StringMap datas : list) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("tvName", (String) datas.get("name"));
                        mListItems.add(map);
                    }
                    // The "tvName" key is copied into the R.id.tvName view of item_text for each
                    // row.
                    mAdapter = new SimpleAdapter(ChooseBankActivity.this, mListItems, R.layout.item_text,
                            new String[]{"tvName"}, new int[]{R.id.tvName});
                    lvFilterItem.setAdapter(mAdapter);
                } else {
                    baseUtil.makeText(ChooseBankActivity.this, resultModel.getContent());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request only shows the network error message; the list stays empty.
                baseUtil.makeText(ChooseBankActivity.this, Constant.NETWORK_ERROR);
            }
        });
    }

    @OnItemClick(R.id.lvFilterItem)
    public void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position indexes mListItems directly because the adapter was built from this
        // same list, so row 3 on screen is mListItems.get(3).
        HashMap<String, Object> map = (HashMap<String, Object>) mListItems.get(position);
        Intent intent = new Intent(ChooseBankActivity.this, MyWalletBindBankCardActivity.class);
        Bundle b = new Bundle();
        b.putString("bank", (String) map.get("tvName"));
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
        // Dismisses any loading dialog still open from the bank request before references are
        // dropped.
        xUtil.dimissLoadingDialog();
        header = null;
        lvFilterItem = null;
        mListItems = null;
        mAdapter = null;
        System.gc();
        super.onDestroy();
    }
}
