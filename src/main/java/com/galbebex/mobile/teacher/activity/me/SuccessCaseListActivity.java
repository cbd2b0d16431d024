/*
 * Shows the teacher's success cases, fetched with a parameterless POST to "/case.action", and adds
 * new ones through an editable dialog that posts to the same path with action=add. queryList sends
 * the request, render parses the ResultModel reply and rebinds the ListView, and showNoDataView
 * swaps the list for a placeholder whose button either opens the add dialog or retries the query,
 * depending on its message. A successful add calls queryList again, so the list is refetched from
 * the server and not changed locally. The header's add button and the empty-list placeholder both
 * lead into the same addCase flow.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.SuccessCaseListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.ConfirmEditableDialog;
import com.galbebex.mobile.teacher.view.HeaderHasOtherButtonView;
import com.galbebex.mobile.teacher.view.NoDataView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuccessCaseListActivity extends BaseActivity {

    @ViewInject(R.id.header)
    private HeaderHasOtherButtonView header;
    @ViewInject(R.id.lvSuccessCase)
    private ListView lvSuccessCase;
    /**
     * Rows are Gson StringMap objects taken from the "list" entry of the response data; each
     * successful query replaces the whole list.
     */
    private List<StringMap> mListItems;
    private SuccessCaseListAdapter mAdapter;
    @ViewInject(R.id.nodataView)
    NoDataView nodataView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_success_case_list);
        ViewUtils.inject(this);
    }

    @Override
    public void init() {
        header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {
            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(SuccessCaseListActivity.this, R.string.success_case));
            }

            @Override
            public void goBack(LinearLayout btnBack) {
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SuccessCaseListActivity.this.finish();
                    }
                });
            }

            @Override
            public void otherButton(TextView btnOther) {
                btnOther.setText(ResourceUtil.getStringByID(SuccessCaseListActivity.this, R.string.add));
                btnOther.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCase();
                    }
                });
            }
        });

        queryList();
    }

    private void queryList() {
        // Both outcomes end in the UI: the response body goes to render, and any HTTP failure
        // shows the network-error placeholder, whose button calls queryList again.
        xUtil.sendRequestByPost(this, XUtil.setMethod("/case.action"), null, new XUtil.PostCallbackIA() {
            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                String jsonData = (String) responseInfo.result;

                render(jsonData);
            }

            @Override
            public void onFailure(HttpException error, String message) {
                showNoDataView(Constant.NETWORK_ERROR);
            }
        });
    }

    private void render(String jsonData) {
        Gson gson = new Gson();
        ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);

        // Only code "200" counts as success; any other code puts the server's content text in the
        // placeholder, and that text matches neither constant tested in showNoDataView.
        if (resultModel.getCode().equals("200")) {
            // The data object is read as a StringMap; for example, {"list":[a,b]} gives a two-row
            // list.
            mListItems = (List<StringMap>) ((StringMap)resultModel.getDatas()).get("list");

            // each response brings a new list, so the adapter is rebuilt around it
            mAdapter = new SuccessCaseListAdapter(this, mListItems, R.layout.item_success_case);
            lvSuccessCase.setAdapter(mAdapter);

            // An empty list shows the placeholder that offers to add a first case, while a
            // non-empty one hides the placeholder, including after a retry or an add that
            // succeeded.
            if (mListItems.size() == 0) {
                showNoDataView(Constant.NO_SUCCESS_CASE);
            } else {
                hideNoDataView();
            }
        } else {
            showNoDataView(resultModel.getContent());
        }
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
        // Closes any loading dialog the request helper still shows before the fields are cleared.
        xUtil.dimissLoadingDialog();
        header = null;
        lvSuccessCase = null;
        mListItems = null;
        mAdapter = null;
        nodataView = null;
        System.gc();
        super.onDestroy();
    }

    @OnClick(R.id.btnBack)
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    /**
     * The message sets both the button label and the button's action, and it is final so the
     * listener below can capture it. Any message other than the two constants leaves the label as
     * it was before, and onSearch takes neither branch.
     */
    public void showNoDataView(final String msg) {
        nodataView.setHint(msg);
        if (msg.equals(Constant.NO_SUCCESS_CASE)) {
            nodataView.setBtnText("添加成功案例");
        } else if(msg.equals(Constant.NETWORK_ERROR)) {
            nodataView.setBtnText("再试一次");
        }

        // The listener is replaced on every call, so only the action for the latest message
        // applies.
        nodataView.setCallbackListener(new NoDataView.CallbackListener() {
            @Override
            public void onSearch() {
                if (msg.equals(Constant.NO_SUCCESS_CASE)) {
                    addCase();
                } else if(msg.equals(Constant.NETWORK_ERROR)) {
                    queryList();
                }
            }
        });

        nodataView.show(lvSuccessCase);
    }

    public void hideNoDataView() {
        nodataView.hide(lvSuccessCase);
    }

    private void addCase() {
        final ConfirmEditableDialog confirmDialog = new ConfirmEditableDialog(this, "成功案例", "", "保存", "取消");
        confirmDialog.setCancelable(false);
        confirmDialog.setCallback(new ConfirmEditableDialog.DialogCallback() {
            @Override
            public void doConfirm(String content) {

                // Empty content keeps the dialog open with a toast, and because the dialog is not
                // cancelable, only Cancel or a non-empty save closes it.
                if (StringUtils.isEmpty(content)) {
                    baseUtil.makeText(SuccessCaseListActivity.this, "内容不能为空");
                } else {
                    confirmDialog.dismiss();

                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("content", content);

                    xUtil.sendRequestByPost(SuccessCaseListActivity.this, XUtil.setMethod("/case.action?action=add"), paramsMap, new XUtil.PostCallbackIA() {
                        @Override
                        public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                            String jsonData = (String)responseInfo.result;

                            Gson gson = new Gson();
                            ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);

                            // On success the whole list is queried again; any other code shows the
                            // server's content as a toast and leaves the list unchanged.
                            if (resultModel.getCode().equals("200")) {
                                baseUtil.makeText(SuccessCaseListActivity.this, "添加成功");
                                queryList();
                            } else {
                                baseUtil.makeText(SuccessCaseListActivity.this, resultModel.getContent());
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String message) {
                            // A network failure while adding replaces the list with the retry
                            // placeholder, whose button queries the list again and does not resend
                            // the case.
                            showNoDataView(Constant.NETWORK_ERROR);
                        }
                    });
                }
            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show();
    }
}
