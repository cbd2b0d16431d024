/*
 * Renders income-filter rows, each backed by a HashMap with a string "type" and a Boolean
 * "isSelected". getView reuses recycled rows through a ViewHolder stored as the view tag, maps the
 * type code to a fixed label and highlights the selected row with a colored label and a visible
 * icon. getCount and getView read the caller's list directly, so edits to it take effect the next
 * time the list view redraws.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

import java.util.HashMap;
import java.util.List;

class Adapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<HashMap> mData;
    private Context mContext;

    public Adapter(Context context, List<HashMap> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.simple_list_item_center, null);
            holder.text1 = (TextView) convertView.findViewById(R.id.text1);
            holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so findViewById runs once per inflated
            // row.
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, ?> item = mData.get(position);
        String type = (String) item.get("type");
        // Unboxing throws NullPointerException if an item has no isSelected entry.
        boolean isSelected = (Boolean) item.get("isSelected");

        // Codes other than -1, 0, 1 and 2 set no text, so a reused row keeps the label it last
        // showed; a missing type throws here.
        if (type.equals("-1")) {
            holder.text1.setText("全部");
        } else if (type.equals("2")) {
            holder.text1.setText("学咖生源收入");
        } else if (type.equals("0")) {
            holder.text1.setText("我的生源收入");
        } else if (type.equals("1")) {
            holder.text1.setText("我的推荐收入");
        }

        // Both branches set color and icon visibility, so a recycled row never keeps the previous
        // row's highlight.
        if (isSelected) {
            holder.text1.setTextColor(mContext.getResources().getColor(R.color.lightbluegreen));
            holder.iv1.setVisibility(View.VISIBLE);
        } else {
            holder.text1.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.iv1.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView text1;
        ImageView iv1;
    }
}
