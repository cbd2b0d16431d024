/*
 * Shows a one-row week calendar above a pager of per-day time panels and keeps the two pagers
 * pointing at the same day. onCreate records today's year, 0-based month and day, builds both
 * pagers, then attaches their listeners. Tapping a day in the week moves the panel pager to that
 * day. Swiping the panel pager selects that day in the week row and scrolls the week pager to it.
 * The week adapter reports changes through queryWeekData, which marks days, and the panel adapter
 * reports changes through queryData, which fills a TimeChooser.
 */
package com.quarera.netacalendar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.quarera.netacalendar.adapter.PanelAdapter;
import com.quarera.netacalendar.adapter.WeekCalendarAdapter;
import com.quarera.netacalendar.adapter.helper.PanelAdapterHelper;
import com.quarera.netacalendar.adapter.helper.WeekCalendarAdapterHelper;
import com.quarera.netacalendar.listener.OnCalendarClickListener;
import com.quarera.netacalendar.listener.OnChangeCalendarListener;
import com.quarera.netacalendar.listener.OnChangePanelListener;
import com.quarera.netacalendar.util.DateManager;
import com.quarera.netacalendar.util.ViewPagerModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WeekCalendarActivity extends Activity {

    private ViewPager mWeekViewPager;
    private WeekCalendarAdapterHelper mWeekHelper;
    private WeekCalendarAdapter mWeekAdapter;


    private PanelAdapter mPanelAdapter;
    private AutoHeightViewPager mChooserViewPager;
    private PanelAdapterHelper mPanelHelper;

    private DateManager mDateManager;
    private int childHeight;

    /**
     * Current selection; the month is 0-based as returned by Calendar.MONTH, and both helpers
     * receive it in that form.
     */
    private int mCurrYear, mCurrMonth, mCurrDay;

    public ViewPager getmWeekViewPager() {
        return mWeekViewPager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_calendar);
        Calendar cal = Calendar.getInstance();
        mCurrYear = cal.get(Calendar.YEAR);
        mCurrMonth = cal.get(Calendar.MONTH);
        mCurrDay = cal.get(Calendar.DAY_OF_MONTH);
        initViewPager();
        initViewPagerListener();
    }

    /**
     * 初始化控件
     */
    private void initViewPager() {
        mDateManager = new DateManager(5);
        mDateManager.initDate();

        mWeekViewPager = (ViewPager) findViewById(R.id.vp_week);
        mWeekAdapter = new WeekCalendarAdapter(this, mDateManager);
        mWeekHelper = mWeekAdapter.getHelper();
        mWeekViewPager.setAdapter(mWeekAdapter);
        //动态设置高度
        mWeekViewPager.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewGroup groupView = (ViewGroup) mWeekViewPager.getChildAt(0);
                    childHeight = groupView.getChildAt(0).getHeight();
                    ViewGroup.LayoutParams params = mWeekViewPager.getLayoutParams();
                    params.height = childHeight;
                    mWeekViewPager.setLayoutParams(params);
                    int weekPosition = mWeekHelper.getWeekPosition(mCurrYear, mCurrMonth, mCurrDay);
                    mWeekViewPager.setCurrentItem(weekPosition, false);
                    mWeekAdapter.setSelectView(mCurrYear, mCurrMonth , mCurrDay);
                } catch (Exception e) {
                }
            }
        });

        mWeekAdapter.setOnChangeCalendarListener(new OnChangeCalendarListener() {
            @Override
            public void changed() {
                queryWeekData();
            }
        });



        mChooserViewPager = (AutoHeightViewPager) findViewById(R.id.vp_panel);
        mPanelAdapter = new PanelAdapter(this);
        // Length of one course in the panels; 1.5 here.
        mPanelAdapter.setTimePerCourse(1.5f);
        mPanelHelper = mPanelAdapter.getHelper();
        mPanelAdapter.setOnTouchListener(new TimeChooser.OnTouchListener() {
            @Override
            public <T> void onClick(String errorMsg, String fromTime, String toTime) {
                System.out.println(fromTime);
            }

        });
        mPanelAdapter.setOnChangeListener(new OnChangePanelListener() {
            @Override
            public void changed(int position, TimeChooser timeChooser) {
                // Compares with the last position handled, so repeated reports for the same panel
                // fill it only once.
                if (oldPanelPosition != position) {
                    queryData(timeChooser);
                    oldPanelPosition = position;
                }
            }
        });
        mChooserViewPager.setAdapter(mPanelAdapter);
        // Posted for the same reason as the week pager: the jump to today's panel waits until the
        // pager has been laid out.
        mChooserViewPager.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int pos = mPanelHelper.getDayPosition(mCurrYear, mCurrMonth, mCurrDay);
                    mChooserViewPager.setCurrentItem(pos, false);
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * 初始化监听器
     */
    private void initViewPagerListener() {

        mWeekViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Refreshes the day markers on the newly selected week page.
                mWeekAdapter.selectMarkView(position);//设置标记
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        mWeekAdapter.setOnCalendarClickListener(new OnCalendarClickListener() {
            @Override
            public void click(View v, int year, int month, int day) {
                mCurrYear = year;
                mCurrMonth = month;
                mCurrDay = day;
                // Only the panel pager is moved here; its onPageSelected then selects the day in
                // the week row and aligns the week pager.
                int position = mPanelHelper.getDayPosition(year,month,day);
                mChooserViewPager.setCurrentItem(position,false);
            }
        });
        mChooserViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The helper turns a panel position back into {year, 0-based month, day}, the same
                // form the week helper expects.
                int[] day = mPanelHelper.getDateByPosition(position);
                mWeekAdapter.setSelectView(day[0],day[1],day[2]);
                int pos = mWeekHelper.getWeekPosition(day[0],day[1],day[2]);
                mWeekViewPager.setCurrentItem(pos,false);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    enum MONTH_STATE {PREV, CURRENT, NEXT}

    /**
     * Position of the week page last marked by queryWeekData; a page already handled is skipped.
     */
    private int oldPosition;
    private int oldPanelPosition;

    /**
     * Builds "year-month-day" strings, with a 1-based month, for the seven days of the week page
     * currently shown, then sets each day cell's circle and triangle markers from them.
     */
    private void queryWeekData() {
        ViewPagerModel vpm = mWeekAdapter.getPrimaryItem();
        int position = vpm.getPosition();
        int[] date = mWeekHelper.getDateByPosition(position);
        // days holds the seven day-of-month numbers of the week that contains the page's date.
        int[] days = mDateManager.getWeekDays(date[0], date[1], date[2]);
        String[] sets = new String[7];
        if (oldPosition != position) {
            int year = date[0];
            int thisYear = date[0];
            int month = date[1] + 1;
            int tMonth = date[1] + 1;
            // A first day above 15 and a last day below 15 means the week starts in the previous
            // month, so year and month are stepped back one month, wrapping from 1 to 12 with year
            // minus one. For example, month index 0 in year Y gives month 12 in year Y-1 for the
            // leading days.
            if ((days[0] > 15) && (days[6] < 15)) {
                if (month > 1) {
                    month = month - 1;
                } else {
                    month = 12;
                    year = year - 1;
                }
            }
            // Days count as the previous month until a day numbered 1 is seen, and as the page's
            // month from then on. For days 28, 29, 30, 31, 1, 2, 3, the first four use the
            // stepped-back year and month. If no day 1 appears, year and month were never changed,
            // so every day still gets the page's own month.
            MONTH_STATE state = MONTH_STATE.PREV;
            for (int i = 0; i < 7; i++) {
                StringBuffer sb = new StringBuffer();
                if (days[i] == 1) {
                    state = MONTH_STATE.CURRENT;
                }
                if (state == MONTH_STATE.CURRENT) {
                    sets[i] = sb.append(thisYear).append("-").append(tMonth).append("-").append(days[i]).toString();
                } else {
                    sets[i] = sb.append(year).append("-").append(month).append("-").append(days[i]).toString();
                }
            }
            oldPosition = position;

            ViewGroup vg = vpm.getViewGroup();
            for (int i = 0; i < 7; i++) {
                ViewGroup childGroup = (ViewGroup) vg.getChildAt(i);
                TriangleView triangleView = (TriangleView) childGroup.findViewById(R.id.triangleView);
                CircleImageView circleView = (CircleImageView) childGroup.findViewById(R.id.circleView);

                // Both markers are hidden first, so a reused cell shows none unless its date
                // string matches below.
                circleView.setVisibility(View.GONE);
                triangleView.setVisibility(View.GONE);
                if (sets[i].equals("2016-1-2")) {
                    triangleView.setColor(Color.parseColor("#fba02a"));
                    triangleView.setVisibility(View.VISIBLE);
                    circleView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void queryData(TimeChooser timeChooser) {
        // Clears and redraws the chooser before handing it a new section list, which then receives
        // one section with a start and end time.
        timeChooser.clean();
        timeChooser.invalidate();
        ArrayList<Map<String, String>> tSectionList = new ArrayList<Map<String, String>>();
        timeChooser.settTimeSectionList(tSectionList);
        Map<String, String> tSectionMap = new HashMap<String, String>();
        tSectionMap.put("startTime", "10:00");
        tSectionMap.put("endTime", "12:00");
        tSectionList.add(tSectionMap);
    }

}
