/*
 * Lists time exception entries, each a Gson StringMap with a start and end time, in
 * ViewHolder-backed rows. Tapping a row's llSub area asks for confirmation, then posts the entry's
 * id to a removal action. The JSON reply is read as a ResultModel. Code "200" makes the adapter
 * call the Callback passed in, so the caller can reload; any other code shows the reply content,
 * and a network failure shows a fixed error text.
 */
package com.galbebex.mobile.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.tools.XUtil.PostCallbackIA;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.galbebex.mobile.teacher.widget.ConfirmDialog.DialogCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExceptionListAdapter extends BaseAdapter {
    private XUtil xUtil;
    private int mResource;

    private Context mContext;
    private LayoutInflater mInflater;
    private BaseUtil baseUtil = new BaseUtil();

    private List<StringMap> mData;
    /**
     * The constructor stores this without checking it, and a successful removal calls refreshList
     * on it, so it must not be null.
     */
    private Callback cb;
    private FragmentManager fragmentManager;

    public ExceptionListAdapter(Context context, List<StringMap> data, int resource, Callback cb, FragmentManager fragmentManager) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        mResource = resource;
        xUtil = new XUtil();
        this.cb = cb;
        this.fragmentManager = fragmentManager;
    }

    public interface Callback {
        /**
         * Called after the server returns code "200" for a removal; the implementer reloads the
         * data itself.
         */
        void refreshList();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the id 0, so ids cannot tell rows apart.
        return 0;
    }

    private static class ViewHolder {
        TextView tv_startTime;
        TextView tv_endTime;
        ImageView ivBaseline;
        LinearLayout llSub;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final int index = position;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled row has its baseline image made visible again before it is rebound.
            viewHolder.ivBaseline.setVisibility(View.VISIBLE);
        } else {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(mResource, null);
            viewHolder.tv_startTime = (TextView)convertView.findViewById(R.id.tv_starttime);
            viewHolder.tv_endTime = (TextView)convertView.findViewById(R.id.tv_endtime);
            viewHolder.ivBaseline = (ImageView)convertView.findViewById(R.id.ivBaseline);
            viewHolder.llSub = (LinearLayout)convertView.findViewById(R.id.llSub);
            convertView.setTag(viewHolder);
        }

        Map<String, ?> map = mData.get(position);
        // String concatenation turns a missing key into the text "null" rather than failing.
        viewHolder.tv_startTime.setText("开始时间：" + map.get("startTime"));
        viewHolder.tv_endTime.setText("终止时间：" + map.get("endTime"));

        // The listener is attached to llSub only, so taps elsewhere on the row do not start a
        // deletion.
        viewHolder.llSub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(mContext,Constant.CONFIRM_DELETE_TITLE,
                        Constant.CONFIRM_DELETE_CONTENT,Constant.BUTTON_DELETE,Constant.BUTTON_CANCEL);
                // The dialog is non-cancelable; doConfirm and doCancel each dismiss it.
                confirmDialog.setCancelable(false);
                confirmDialog.setCallback(new DialogCallback() {
                    @Override
                    public void doConfirm() {
                        confirmDialog.dismiss();
                        Map<String, Object> paramsMap = new HashMap<String, Object>();
                        // The id is read from mData at confirm time, so it belongs to whatever
                        // entry sits at index at that moment.
                        paramsMap.put("id",mData.get(index).get("id"));
                        // getClass() runs on the anonymous DialogCallback, so "viewName" holds
                        // that inner class's name.
                        paramsMap.put("viewName", getClass().getName());
                        xUtil.sendRequestByPost(mContext, XUtil.setMethod("/teacherTimeException.action?action=remove"), paramsMap, new PostCallbackIA() {
                            @Override
                            public <T> void onSuccess(
                                    ResponseInfo<T> responseInfo) {
                                Gson gson = new Gson();
                                // responseInfo.result must be a String holding JSON for a
                                // ResultModel, or the cast fails.
                                ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
                                // The code is compared as the string "200", and getCode() must not
                                // be null.
                                if(resultModel.getCode().equals("200")) {
                                        cb.refreshList();

                                } else {
                                    baseUtil.makeText(mContext, resultModel.getContent());
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // The library's msg is not shown; the fixed network error text
                                // from Constant is used instead.
                                baseUtil.makeText(mContext, Constant.NETWORK_ERROR);
                            }
                        });
                    }
                    @Override
                    public void doCancel() { confirmDialog.dismiss();}
                }	);
                confirmDialog.show();
            }
        });
        return convertView;
    }

}
