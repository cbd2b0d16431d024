/*
 * Binds student records, held as Gson StringMap entries, to list rows that show a profile picture,
 * name, year, mobile number and a sex icon. getView inflates the layout once per row, caches its
 * child views in a ViewHolder kept in the row's tag, and on every bind fills them from the map
 * keys pic, mobile, sex, studentName and year.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.XUtil;

import java.util.List;
import java.util.Map;

public class StudentListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference; every entry needs a numeric string under sex, or getView throws for that
     * row.
     */
    private List<StringMap> mData;
    private Context mContext;
    private int mResource;
    private XUtil xUtil;

    private FragmentManager fragmentManager;

    public StudentListAdapter(Context context,
                              List<StringMap> data, int resource, FragmentManager fragmentManager) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        this.fragmentManager = fragmentManager;
        mResource = resource;
        xUtil = new XUtil();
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(mResource, null);

            viewHolder.ivHeader = (ImageView) convertView
                    .findViewById(R.id.ivHeader);
            viewHolder.ivSex = (ImageView) convertView
                    .findViewById(R.id.ivSex);
            viewHolder.tvName = (TextView) convertView
                    .findViewById(R.id.tvName);
            viewHolder.tvGrade = (TextView) convertView
                    .findViewById(R.id.tvGrade);
            viewHolder.tvMobile = (TextView) convertView
                    .findViewById(R.id.tvMobile);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Values are cast straight to String: a missing key yields null, and a non-string JSON
        // value, such as a number Gson parsed as Double, fails the cast.
        Map<String, ?> map = mData.get(position);

        String headerPicture = (String) map.get("pic");
        String mobile = (String) map.get("mobile");
        // sex must parse as an integer; null or non-numeric text throws NumberFormatException. The
        // parsed value is also passed to displayImage as its fourth argument.
        int sex = Integer.parseInt((String) map.get("sex"));

        // 图片
        if (!StringUtils.isEmpty(headerPicture)) {
            xUtil.displayImage(mContext, viewHolder.ivHeader,
                    headerPicture, sex, 0);
        } else {
            viewHolder.ivHeader.setImageResource(R.drawable.default_head4);
        }

        viewHolder.tvName.setText((String) map.get("studentName"));
        viewHolder.tvGrade.setText((String) map.get("year"));
        viewHolder.tvMobile.setText(mobile);

        // 0 picks the man icon; any other value, such as 1 or -1, picks the woman icon.
        if (sex == 0) {
            viewHolder.ivSex.setImageResource(R.drawable.ic_man);
        } else {
            viewHolder.ivSex.setImageResource(R.drawable.ic_woman);
        }

        // Looked up on each bind instead of through the holder, then made visible every time.
        ImageView ivBaseline = (ImageView) convertView.findViewById(R.id.ivBaseline);
        ivBaseline.setVisibility(View.VISIBLE);
        return convertView;

    }

    /**
     * Holds the row's views found once at inflation, so later binds skip findViewById for them.
     */
    class ViewHolder {
        ImageView ivHeader;

        ImageView ivSex;
        TextView tvName;
        TextView tvGrade;
        TextView tvMobile;
    }
}
