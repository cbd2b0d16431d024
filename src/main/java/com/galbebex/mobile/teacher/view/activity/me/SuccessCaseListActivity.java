/*
 * Shows the teacher's list of success cases from the server and lets them add, edit and delete
 * entries. init wires the header's back and add buttons, binds the adapter to mListItems and loads
 * rows through queryList. Add and edit open InputMultiTextActivity for a result, and
 * onActivityResult posts the returned text. deleteCase asks for confirmation first, then posts the
 * removal. Every reply is parsed by Gson into ResultModel, where code "200" means success.
 * mListItems is changed in place and each change is followed by notifyDataSetChanged, while the
 * no-data view stands in for the list when there is nothing to show or a request fails.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.content.Intent;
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
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.SuccessCaseListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.galbebex.mobile.teacher.widget.HeaderHasOtherButtonView;
import com.galbebex.mobile.teacher.widget.NoDataView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuccessCaseListActivity extends BaseActivity {
    /**
     * Request codes that tell onActivityResult whether the editor was opened for a new case or for
     * an existing row.
     */
    public static final int REQUEST_ADD_CASE = 1;
    public static final int REQUEST_UPDATE_CASE = 2;

    @ViewInject(R.id.header)
    private HeaderHasOtherButtonView header;

    @ViewInject(R.id.lvSuccessCase)
    private ListView lvSuccessCase;

    /**
     * Rows as Gson StringMaps, one per case, read by key ("content", "status"); the adapter
     * receives this list in init, so edits made here show after notifyDataSetChanged.
     */
    private List<StringMap> mListItems = new ArrayList<StringMap>();
    private SuccessCaseListAdapter mAdapter;

    @ViewInject(R.id.nodataView)
    NoDataView nodataView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_success_case_list);
        // Injection must come after setContentView so the @ViewInject fields can be found in the
        // inflated layout.
        ViewUtils.inject(this);
    }

    @Override
    public void init() {
        // The header passes its title, back and extra buttons to this callback; the extra button
        // becomes the entry point to addCase.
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
                        finish();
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

        // The adapter is attached before queryList runs, so the asynchronous reply always has a
        // list to fill.
        mAdapter = new SuccessCaseListAdapter(this, mListItems, R.layout.item_success_case);
        lvSuccessCase.setAdapter(mAdapter);
        queryList();

    }

    @Override
    public void operation() {
    }

    /**
     * Posts to /case.action and, on code "200", reads datas.list. An empty list shows the no-data
     * view with the NO_SUCCESS_CASE hint, whose button then opens addCase. A non-empty list
     * replaces all rows. Any other code uses the server's message as the hint.
     */
    private void queryList() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("viewName", getClass().getName());
        xUtil.sendRequestByPost(this, XUtil.setMethod("/case.action"), paramsMap, new XUtil.PostCallbackIA() {

            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                String jsonData = (String) responseInfo.result;
                Gson gson = new Gson();
                ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                if (resultModel.getCode().equals("200")) {
                    // The cast expects datas to be a JSON object holding a "list" array; Gson
                    // turns untyped JSON objects into StringMap, so each element is a StringMap
                    // row.
                    List<StringMap> list = (List<StringMap>) ((StringMap) resultModel.getDatas()).get("list");
                    if (list.size() == 0) {
                        showNoDataView(Constant.NO_SUCCESS_CASE);
                    } else {
                        hideNoDataView();
                        // Clearing before addAll makes a refresh after an add replace the rows
                        // rather than append a second copy of them.
                        mListItems.clear();
                        mListItems.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    showNoDataView(resultModel.getContent());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // With the NETWORK_ERROR hint, showNoDataView labels the button as a retry that
                // calls queryList again.
                showNoDataView(Constant.NETWORK_ERROR);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a loading dialog that a request may still be showing before the window goes
        // away.
        xUtil.dimissLoadingDialog();
        header = null;
        lvSuccessCase = null;
        mListItems = null;
        mAdapter = null;
        nodataView = null;
        System.gc();
        super.onDestroy();
    }

    /**
     * msg sets both the hint and what the button does. NO_SUCCESS_CASE opens the add editor, and
     * NETWORK_ERROR retries the query. Any other message, such as a server error text, leaves the
     * button text as it was, and a click then does nothing.
     */
    public void showNoDataView(final String msg) {
        nodataView.setHint(msg);
        if (msg.equals(Constant.NO_SUCCESS_CASE)) {
            nodataView.setBtnText("添加成功案例");
        } else if (msg.equals(Constant.NETWORK_ERROR)) {
            nodataView.setBtnText("再试一次");
        }
        // msg is final so the listener can compare it when clicked; each call replaces the
        // previous listener.
        nodataView.setCallbackListener(new NoDataView.CallbackListener() {

            @Override
            public void onSearch() {
                if (msg.equals(Constant.NO_SUCCESS_CASE)) {
                    addCase();
                } else if (msg.equals(Constant.NETWORK_ERROR)) {
                    queryList();
                }

            }
        });
        // show and hide take the ListView, so the no-data view is displayed in its place and the
        // list returns on hide.
        nodataView.show(lvSuccessCase);
    }

    public void hideNoDataView() {
        nodataView.hide(lvSuccessCase);
    }

    /**
     * The editor opens with empty content and REQUEST_ADD_CASE, so its result goes to the add
     * branch of onActivityResult.
     */
    public void addCase() {
        Intent intent = new Intent(SuccessCaseListActivity.this, InputMultiTextActivity.class);
        intent.putExtra("title", getResources().getString(R.string.add_success_case));
        intent.putExtra("content", "");
        intent.putExtra("otherButtonText", getResources().getString(R.string.login_complete));
        startActivityForResult(intent, REQUEST_ADD_CASE);
    }

    /**
     * id and position are put in the intent so that onActivityResult can read them from the
     * returned data and target both the server record and the local row.
     */
    public void updateCase(String id, String content, int position) {
        Intent intent = new Intent(SuccessCaseListActivity.this, InputMultiTextActivity.class);
        intent.putExtra("title", getResources().getString(R.string.update_success_case));
        intent.putExtra("id", id);
        intent.putExtra("successCase", content);
        intent.putExtra("position", position);
        intent.putExtra("otherButtonText", getResources().getString(R.string.save));
        startActivityForResult(intent, REQUEST_UPDATE_CASE);
    }

    /**
     * Because the dialog is not cancelable, only the yes or no buttons close it. On success the
     * row is removed locally by position instead of reloading. For example, deleting row 1 of 3
     * leaves 2 rows, and removing the last row brings back the no-data view with its add button.
     */
    public void deleteCase(final String id, final int position) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(SuccessCaseListActivity.this, "确认提示",
                "确认删除该条成功案例吗？", "是", "否");
        confirmDialog.setCancelable(false);
        confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {
            @Override
            public void doConfirm() {
                confirmDialog.dismiss();
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                paramsMap.put("id", id);
                // Inside this anonymous callback getClass() returns the callback's own class, so
                // viewName here differs from the activity name sent by the other requests.
                paramsMap.put("viewName", getClass().getName());
                xUtil.sendRequestByPost(SuccessCaseListActivity.this, XUtil.setMethod("/case.action?action=remove"),
                        paramsMap, new XUtil.PostCallbackIA() {

                            @Override
                            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                                String jsonData = (String) responseInfo.result;
                                Gson gson = new Gson();
                                ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                                if (resultModel.getCode().equals("200")) {
                                    baseUtil.makeText(SuccessCaseListActivity.this, "删除成功");
                                    mListItems.remove(position);
                                    mAdapter.notifyDataSetChanged();
                                    if (mListItems.size() == 0) {
                                        showNoDataView(Constant.NO_SUCCESS_CASE);
                                    }
                                } else {
                                    baseUtil.makeText(SuccessCaseListActivity.this, resultModel.getContent());
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // A failed delete only shows a toast and leaves the list as it is.
                                baseUtil.makeText(SuccessCaseListActivity.this, Constant.NETWORK_ERROR);
                            }
                        });
            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Only RESULT_OK results are handled, and content must not be empty for either request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            final String content = data.getStringExtra("content");
            switch (requestCode) {
            // A new case has no local id, so after a successful add the whole list is fetched
            // again rather than inserting a row.
            case REQUEST_ADD_CASE:
                if (StringUtils.isEmpty(content)) {
                    baseUtil.makeText(SuccessCaseListActivity.this, "内容不能为空");
                } else {
                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("content", content);
                    paramsMap.put("viewName", getClass().getName());
                    xUtil.sendRequestByPost(this, XUtil.setMethod("/case.action?action=add"), paramsMap,
                            new XUtil.PostCallbackIA() {

                                @Override
                                public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                                    String jsonData = (String) responseInfo.result;
                                    Gson gson = new Gson();
                                    ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                                    if (resultModel.getCode().equals("200")) {
                                        baseUtil.makeText(SuccessCaseListActivity.this, "添加成功");
                                        queryList();
                                    } else {
                                        baseUtil.makeText(SuccessCaseListActivity.this, resultModel.getContent());
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // Unlike the update and delete failures, a failed add replaces
                                    // the list with the retry view.
                                    showNoDataView(Constant.NETWORK_ERROR);
                                }
                            });
                }
                break;
            // An update patches the row at the returned position without a reload. The position is
            // read with a default of -1, so the editor must send it back.
            case REQUEST_UPDATE_CASE:
                if (StringUtils.isEmpty(content)) {
                    baseUtil.makeText(SuccessCaseListActivity.this, "内容不能为空");
                } else {
                    final String id = data.getStringExtra("id");
                    final int position = data.getIntExtra("position", -1);
                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("id", id);
                    paramsMap.put("content", content);
                    paramsMap.put("viewName", getClass().getName());
                    xUtil.sendRequestByPost(SuccessCaseListActivity.this, XUtil.setMethod("/case.action?action=update"),
                            paramsMap, new XUtil.PostCallbackIA() {

                                @Override
                                public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                                    String jsonData = (String) responseInfo.result;
                                    Gson gson = new Gson();
                                    ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                                    if (resultModel.getCode().equals("200")) {
                                        baseUtil.makeText(SuccessCaseListActivity.this, "修改成功");
                                        mListItems.get(position).put("content", content);
                                        // status is set to "0" locally so the edited row is shown
                                        // with that status without another fetch.
                                        mListItems.get(position).put("status", "0");
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        baseUtil.makeText(SuccessCaseListActivity.this, resultModel.getContent());
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    baseUtil.makeText(SuccessCaseListActivity.this, Constant.NETWORK_ERROR);
                                }
                            });
                }
                break;
            default:
                break;
            }
        }
    }
}
