/*
 * Supplies a ViewPager with one page per day over a long date range while creating only seven
 * TimeChooser views, reusing them by position modulo seven. The page count is the number of weeks
 * from CalendarAdapterHelper.STARTYEAR to ENDYEAR times seven. Setters store the touch listener,
 * change listener and time per course, and setTimePerCourse also pushes its value to every pooled
 * panel. While the touch flag is set, primary-page changes are not reported.
 */
package com.quarera.netacalendar.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.quarera.netacalendar.TimeChooser;
import com.quarera.netacalendar.adapter.helper.CalendarAdapterHelper;
import com.quarera.netacalendar.adapter.helper.PanelAdapterHelper;
import com.quarera.netacalendar.listener.OnChangePanelListener;
import com.quarera.netacalendar.util.DateUtil;

public class PanelAdapter extends PagerAdapter {

    /**
     * When true, setPrimaryItem skips notifying the change listener.
     */
    private boolean isTouch = false;

    /**
     * Pool size, read by the constructor and by setTimePerCourse to walk the panel array.
     */
    public static int VIEW_LENGTH = 7;
    private Handler mHandler = new Handler();
    public TimeChooser[] mPanelViews;

    private TimeChooser.OnTouchListener onTouchListener;
    private float timePerCourse = 1.5f;

    public Context mContext;

    private PanelAdapterHelper mHelper;
    private OnChangePanelListener onChangeListener;

    public PanelAdapter(Context context) {
        mContext = context;
        mHelper = new PanelAdapterHelper();
        mPanelViews = new TimeChooser[VIEW_LENGTH];
        for (int i = 0; i < VIEW_LENGTH; i++) {
            mPanelViews[i] = new TimeChooser(mContext,null);
        }
    }

    public void setTouch(boolean touch) {
        isTouch = touch;
    }

    public void setOnTouchListener(TimeChooser.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public void setOnChangeListener(OnChangePanelListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public PanelAdapterHelper getHelper() {
        return mHelper;
    }

    public void setTimePerCourse(float timePerCourse) {
        this.timePerCourse = timePerCourse;
        for (int i = 0; i < VIEW_LENGTH; i++) {
            mPanelViews[i].setTimePerCourse(timePerCourse);
        }
    }

    @Override
    public int getCount() {
        // One page per day, so a range of 52 weeks gives 364 pages.
        return DateUtil.getWeekOfYears(CalendarAdapterHelper.STARTYEAR, CalendarAdapterHelper.ENDYEAR) * 7;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == o;
    }

    /**
     * Left empty because pooled views stay in the pager until instantiateItem detaches them for
     * reuse.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The panel views are recycled, so detach the view before adding it again
        if (mPanelViews[position%mPanelViews.length].getParent() != null) {
            ((ViewPager) container).removeView(mPanelViews[position%mPanelViews.length]);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        // Position 15 maps to 15 % 7 = 1, the same view as positions 1 and 8, so the current
        // listener is reattached on each reuse.
        mPanelViews[position%mPanelViews.length].setOnTouchListener(onTouchListener);
        mPanelViews[position%mPanelViews.length].setClickable(true);
        ((ViewPager) container).addView(mPanelViews[position%mPanelViews.length]);
        return mPanelViews[position%mPanelViews.length];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (!isTouch) {
            if (onChangeListener != null) {
                // The object is the TimeChooser returned by instantiateItem, so this cast holds.
                onChangeListener.changed(position,(TimeChooser)object);
            }
        }
    }


}
