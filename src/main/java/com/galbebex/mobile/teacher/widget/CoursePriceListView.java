/*
 * Wraps a CustomListView of course prices from widget_course_price_list and reports row taps as
 * that row's HashMap. The click listener is attached once during construction, while setmListItems
 * supplies the data and builds a new CoursePriceListAdapter with the item_course_price row layout
 * on each call. Taps are forwarded only when an ItemClickCallback is set.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.CoursePriceListAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 课程价格列表
 */
public class CoursePriceListView extends LinearLayout {

    private CustomListView lvCoursePrice;
    private Context mContext;
    private List<HashMap<String, ?>> mListItems;
    private CoursePriceListAdapter adapter;
    private ItemClickCallback callback;

    public List<HashMap<String, ?>> getmListItems() {
        // Null until setmListItems is called.
        return mListItems;
    }

    public void setmListItems(List<HashMap<String, ?>> mListItems) {
        this.mListItems = mListItems;
        // A new adapter replaces the old one on every call, so getAdapter returns the one for the
        // latest list.
        adapter = new CoursePriceListAdapter(mContext, mListItems, R.layout.item_course_price);
        lvCoursePrice.setAdapter(adapter);
    }

    public CoursePriceListAdapter getAdapter() {
        return adapter;
    }

    public CoursePriceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CoursePriceListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // mContext must be set here, before any setmListItems call passes it to the adapter.
        this.mContext = context;
        View convertView = LayoutInflater.from(context).inflate(R.layout.widget_course_price_list, this);
        this.lvCoursePrice = (CustomListView) convertView.findViewById(R.id.lvCoursePrice);
        this.render();
    }

    private void render() {
        // 监听ListItem
        this.lvCoursePrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CoursePriceListView.this.callback != null) {
                    // The tap position indexes mListItems, the same list the current adapter was
                    // built from.
                    HashMap<String, ?> map = mListItems.get(position);
                    CoursePriceListView.this.callback.onItemClick(map);
                }
            }
        });
    }

    public void setItemClickCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    public interface ItemClickCallback {
        /**
         * Receives the raw row map, so callers read its keys themselves.
         */
        void onItemClick(HashMap map);
    }

}
