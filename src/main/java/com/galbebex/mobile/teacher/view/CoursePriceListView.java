/*
 * Wraps a CustomListView of course prices. The layout is inflated at construction, and the data
 * arrives later through setmListItems, which builds a new CoursePriceListAdapter on each call. A
 * tap is mapped back to the map at the same position in mListItems and passed to the
 * ItemClickCallback when one is set.
 */
package com.galbebex.mobile.teacher.view;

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
 * CoursePriceListView
 */
public class CoursePriceListView extends LinearLayout {
    private List<HashMap<String, ?>> mListItems;
    private Context mContext;
    private CustomListView lvCoursePrice;
    private CoursePriceListAdapter adapter;
    private ItemClickCallback callback;

    public List<HashMap<String, ?>> getmListItems() {
        return mListItems;
    }
    /**
     * The list is kept in a field as well as handed to the adapter, because the click handler
     * looks up items in this field by position; to change the data, call this again.
     */
    public void setmListItems(List<HashMap<String, ?>> mListItems) {
        this.mListItems = mListItems;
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
        mContext = context;
        //获取布局对象
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.widget_course_price_list, this);
        lvCoursePrice = (CustomListView)convertView.findViewById(R.id.lvCoursePrice);
        render();
    }

    private void render() {
        // The listener is attached once, during init, and reads mListItems only when a tap
        // happens, so it keeps working across later setmListItems calls; until an adapter is set
        // the list has no rows to tap.
        lvCoursePrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    HashMap<String,?> item = mListItems.get(position);
                    callback.onItemClick(item);
                }
            }
        });
    }

    public void setItemClickCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    public interface ItemClickCallback {
        /**
         * Receives the map instance held at the tapped position of the list given to
         * setmListItems.
         */
        public void onItemClick(HashMap item);
    }
}
