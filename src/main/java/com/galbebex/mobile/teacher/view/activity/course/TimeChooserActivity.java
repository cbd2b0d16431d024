/*
 * Lets the user pick a day and a time range on it, then hands the choice back to the calling
 * screen; when a course id is given, it first saves the new start time to the server. A week pager
 * and a day-panel pager share localCalendar as the chosen day. Selecting a panel page syncs the
 * week pager and the title, while week clicks and the date popup move the panel. Each newly
 * reported panel page goes through queryData, which clears that page's TimeChooser and asks the
 * server for the day's busy sections, split by state into two lists the widget draws. Touch
 * callbacks from the widget fill fromTime and toTime, setDateResult shows them with an hour count,
 * and the OK button sends them on.
 */
package com.galbebex.mobile.teacher.view.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quarera.netacalendar.AutoHeightViewPager;
import com.quarera.netacalendar.TimeChooser;
import com.quarera.netacalendar.adapter.PanelAdapter;
import com.quarera.netacalendar.adapter.WeekCalendarAdapter;
import com.quarera.netacalendar.adapter.helper.PanelAdapterHelper;
import com.quarera.netacalendar.adapter.helper.WeekCalendarAdapterHelper;
import com.quarera.netacalendar.listener.OnCalendarClickListener;
import com.quarera.netacalendar.listener.OnChangeCalendarListener;
import com.quarera.netacalendar.listener.OnChangePanelListener;
import com.quarera.netacalendar.util.DateManager;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.FunctionalFormat;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.AlertDialog;
import com.galbebex.mobile.teacher.widget.DatePickerPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类名: TimeChooserActivity
 * <p/>
 * @功能描述: 友约时间选择
 */
public class TimeChooserActivity extends BaseActivity {

    /**
     * Fields marked ViewInject are filled by ViewUtils.inject in onCreateImpl; mWeekViewPager,
     * mChooserViewPager and btnOk are looked up again in initViewPager.
     */
    @ViewInject(R.id.btnBack)
    private LinearLayout btnBack;

    @ViewInject(R.id.btnOk)
    private Button btnOk;

    @ViewInject(R.id.vp_panel)
    private AutoHeightViewPager mChooserViewPager;

    @ViewInject(R.id.vp_week)
    private ViewPager mWeekViewPager;

    @ViewInject(R.id.tv_date)
    private TextView tvDate;

    @ViewInject(R.id.tvDateResult)
    private TextView tvDateResult;

    @ViewInject(R.id.tvHourCountResult)
    private TextView tvHourCountResult;
    /**
     * Built in initViewPager and shared with the week adapter, which takes its dates from it.
     */
    private DateManager mDateManager;
    private WeekCalendarAdapter mWeekAdapter;
    private PanelAdapter mPanelAdapter;

    @ViewInject(R.id.ivArrow)
    private ImageView ivArrow;

    /**
     * Sent as the "sid" parameter of every busy-time query.
     */
    private String sid;
    /**
     * Raw "startTime" extra, in the same form as the server's startTime values. When it and
     * courseId are set, queryData skips the server entry with this exact start so the course's own
     * slot is not drawn as busy. The dialogs also use it to choose which result intent to build.
     */
    private String startTime;
    /**
     * Selected range as "HH:mm" with a two-digit hour, or null while nothing is chosen; the OK
     * button does nothing while fromTime is null.
     */
    private String fromTime;
    private String toTime;
    private String courseId;
    /**
     * Date format of the "day" extra, reused to format the day in the result sent back when there
     * is no courseId.
     */
    private String pattern;
    /**
     * Taken from the intent and returned unchanged with the result.
     */
    private int index;

    /**
     * Last panel position for which queryData ran; starts at 0 and is compared in the panel change
     * listener.
     */
    private int oldPanelPosition;
    private PanelAdapterHelper mPanelHelper;
    private WeekCalendarAdapterHelper mWeekHelper;
    /**
     * The chosen day, shared by all listeners; they set only year, month and day, so the time of
     * day stays as parsed from the "day" extra.
     */
    private Calendar localCalendar = Calendar.getInstance();

    /**
     * Sections with server state 1 (tSectionList) and state 2 (sSectionList). Each map holds
     * "startTime" and "endTime" as "HH:mm", with midnight as "24:00". queryData replaces both
     * lists on every successful reply.
     */
    private List<Map<String, String>> tSectionList;
    private List<Map<String, String>> sSectionList;
    /**
     * Preselected range from the intent's startTime and endTime; it stays null when either is
     * missing and is given to the widget only on the first query.
     */
    private Map<String, String> selSectionMap;
    /**
     * True until the first queryData call. While true, the panel change listener shows the
     * preselected range instead of clearing the result texts.
     */
    private boolean isFirst = true;

    enum MONTH_STATE {PREV, CURRENT, NEXT}

    /**
     * Height of the first week page's first child, measured after layout and used as the week
     * pager's height.
     */
    private int childHeight;

    public ViewPager getmWeekViewPager() {
        return mWeekViewPager;
    }

    /**
     * Injection must follow setContentView so the ViewInject fields can find their views in the
     * inflated layout.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_time_chooser);
        ViewUtils.inject(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Order matters. initViewPager creates the adapters and helpers that the later steps use;
     * initView calls mPanelAdapter. addEventListener runs last, so its OK handler replaces the
     * empty one set in initViewPager.
     */
    @Override
    public void init() {
        // 初始化viewpager
        initViewPager();
        // 初始化viewpager监听器
        initViewPagerListener();
        // 获取传递的日期参数
        initView();
        addEventListener();
    }

    @Override
    public void operation() {

    }

    private void initView() {

        // The "day" extra is a string parsed with the pattern extra. The int extras year, month
        // and day, read below, override its parts only when present.
        String strTime = getIntent().getStringExtra("day");
        String timeLong = getIntent().getStringExtra("timeLong");
        sid = getIntent().getStringExtra("sid");
        pattern = getIntent().getStringExtra("pattern");
        index = getIntent().getIntExtra("index", 0);
        Date date = FunctionalFormat.stringToDate(strTime, pattern);
        courseId = getIntent().getStringExtra("courseId");

        startTime = getIntent().getStringExtra("startTime");
        String endTime = getIntent().getStringExtra("endTime");
        // An existing range is known only when both extras are given. Both are parsed as
        // "yyyy-MM-dd HH:mm" and reduced to "HH:mm".
        if (startTime != null && endTime != null) {
            selSectionMap = new HashMap<String, String>();
            Date startDate = FunctionalFormat.stringToDate(startTime, "yyyy-MM-dd HH:mm");
            Date endDate = FunctionalFormat.stringToDate(endTime, "yyyy-MM-dd HH:mm");
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            selSectionMap.put("startTime", sdf.format(startDate));
            endTime = sdf.format(endDate);
            // Midnight as an end becomes "24:00", so a range such as 22:00 to 00:00 reads 22:00 to
            // 24:00 and setDateResult counts 24 - 22 = 2 hours.
            if (endTime.equals("00:00")) {
                endTime = "24:00";
            }
            selSectionMap.put("endTime", endTime);
            // Seeding fromTime and toTime lets OK work and lets the first panel change show this
            // range without a new touch.
            fromTime = selSectionMap.get("startTime");
            toTime = endTime;
        }
        // 友约时间段map容器
        tSectionList = new ArrayList<Map<String, String>>();
        // 友约预约时间段map容器
        sSectionList = new ArrayList<Map<String, String>>();
        localCalendar.setTime(date);
        // Month is 0-based like Calendar's; the title gets month + 1.
        int defaultYear = getIntent().getIntExtra("year", localCalendar.get(Calendar.YEAR));
        int defaultMonth = getIntent().getIntExtra("month", localCalendar.get(Calendar.MONTH));
        int defaultDay = getIntent().getIntExtra("day", localCalendar.get(Calendar.DAY_OF_MONTH));
        localCalendar.set(defaultYear, defaultMonth, defaultDay);
        setTitle(defaultYear, defaultMonth + 1, defaultDay);
        // 一节课多少小时
        mPanelAdapter.setTimePerCourse(Float.parseFloat(timeLong));
    }

    private void addEventListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until a range has been chosen or preset.
                if (fromTime != null) {
                    // With a course id, the change is saved on the server before returning;
                    // without one, the range is only passed back to the caller.
                    if (courseId != null) {
                        Map<String, Object> paramsMap = new HashMap<String, Object>();
                        paramsMap.put("courseId", courseId);
                        Date date = localCalendar.getTime();
                        // Builds "yyyy-MM-dd " plus fromTime, e.g. "yyyy-MM-dd 09:30"; only the
                        // start is sent.
                        String startTime = FunctionalFormat.currentDate("yyyy-MM-dd ", date) + fromTime;
                        paramsMap.put("startTime", startTime);
                        paramsMap.put("viewName", getClass().getName());
                        xUtil.sendRequestByPost(TimeChooserActivity.this, XUtil.setMethod("/courseUpdate.action"),
                                paramsMap, new XUtil.PostCallbackIA() {
                                    @Override
                                    public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                                        Gson gson = new Gson();
                                        ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
                                        // Only code "200" counts as success; any other code shows
                                        // the server's content text and keeps the screen open.
                                        if (resultModel.getCode().equals("200")) {
                                            baseUtil.makeText(TimeChooserActivity.this, "修改成功！");
                                            Date date = localCalendar.getTime();
                                            // Result text uses dots in the date and joins the
                                            // range with a dash, e.g. "yyyy.MM.dd 09:30-11:00".
                                            String backTime = FunctionalFormat.currentDate("yyyy.MM.dd ", date) + fromTime + "-" + toTime;
                                            Intent intent = new Intent(TimeChooserActivity.this, CourseActivity.class);
                                            intent.putExtra("backTime", backTime);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else {
                                            baseUtil.makeText(TimeChooserActivity.this, resultModel.getContent());
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        baseUtil.makeText(TimeChooserActivity.this, Constant.NETWORK_ERROR);
                                        baseUtil.infoLog(msg);
                                    }
                                });
                    } else {
                        Intent intent = new Intent(TimeChooserActivity.this, CourseArrangementActivity.class);
                        Date date = localCalendar.getTime();
                        // Day in the caller's own pattern, a space, then "from-to"; pattern and
                        // index go back so the caller can parse and place it.
                        intent.putExtra("time", FunctionalFormat.currentDate(pattern, date) + " " + fromTime + "-" + toTime);
                        intent.putExtra("pattern", pattern);
                        intent.putExtra("index", index);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

            }
        });

    }

    /**
     * Opens a bottom date popup at the current day, with the arrow turned and the window dimmed
     * while it is shown; both are restored on dismiss.
     */
    private void showDatePicker() {
        ivArrow.setRotation(180);
        DatePickerPopup datePicker = new DatePickerPopup(this, localCalendar.get(Calendar.YEAR),
                localCalendar.get(Calendar.MONTH) + 1, localCalendar.get(Calendar.DAY_OF_MONTH), true, new DatePickerPopup.OnDateChangeListener() {
            @Override
            public void onDateChange(int year, int month, int day) {
                int mYear = year;
                // The picker works with months 1 to 12, while Calendar uses 0 to 11. setTitle
                // receives the 1-based month; setSelectView and the helpers receive the 0-based
                // one.
                int mMonth = month - 1;
                int mDay = day;
                // A new day drops any chosen range, because the old selection belongs to the
                // previous day.
                localCalendar.set(mYear, mMonth, mDay);
                setTitle(year, month, day);
                mWeekAdapter.setSelectView(mYear, mMonth, mDay);
                int weekPosition = mWeekHelper.getWeekPosition(mYear, mMonth, mDay);
                mWeekViewPager.setCurrentItem(weekPosition, false);
                int position = mPanelHelper.getDayPosition(mYear, mMonth, mDay);
                // Moving the panel also fires its page listener, which sets the week selection
                // again from the panel position.
                mChooserViewPager.setCurrentItem(position, false);
                fromTime = null;
                toTime = null;
                tvDateResult.setText("");
                tvHourCountResult.setText("");
            }
        });
        // Outside touches do not close the popup, so the dismiss listener below is what restores
        // alpha and arrow.
        datePicker.setOutsideTouchable(false);
        setBackgroundAlpha(0.7f);
        datePicker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        datePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
                ivArrow.setRotation(0);
            }
        });
    }

    /**
     * Resets the given panel widget, points it at localCalendar and loads busy sections for that
     * day. The reply is split into two lists by state, and the widget is redrawn once they are
     * filled. A failed call or non-200 code opens a dialog that always ends the screen with
     * RESULT_CANCELED.
     */
    private void queryData(final TimeChooser timeChooser) {
        timeChooser.clean();
        timeChooser.invalidate();
        // The preset range is shown only on the first query; later days start empty.
        if (selSectionMap != null && isFirst) {
            timeChooser.setSelSectionMap(selSectionMap);
        }
        isFirst = false;
        timeChooser.setSelCalendar(localCalendar);
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("sid", sid);
        // Day sent as "yyyy-MM-dd" from localCalendar, which the panel listener has already set to
        // this page's day.
        paramsMap.put("time", FunctionalFormat.currentDate("yyyy-MM-dd", localCalendar.getTime()));
        paramsMap.put("viewName", getClass().getName());
        xUtil.sendRequestByPost(this, XUtil.setMethod("/teachTime.action?action=busy"), paramsMap, new XUtil.PostCallbackIA() {
            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                Gson gson = new Gson();
                final ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
                if (resultModel.getCode().equals("200")) {
                    // 友约时间段集合
                    tSectionList = new ArrayList<Map<String, String>>();
                    // 设置非预约时间段
                    timeChooser.settTimeSectionList(tSectionList);
                    // 预约时间段集合
                    sSectionList = new ArrayList<Map<String, String>>();
                    // Gson maps untyped JSON objects to StringMap and numbers to Double, hence the
                    // casts here and for state.
                    List<StringMap> list = (List<StringMap>) resultModel.getDatas();
                    // 设置预约时间段
                    timeChooser.setsTimeSectionList(sSectionList);
                    for (StringMap courseMap : list) {
                        // Server numbers come back as Double, so the value is unboxed as double
                        // and then truncated to int; states other than 1 and 2 are ignored.
                        int state = (int) ((double) (courseMap.get("state")));
                        switch (state) {
                            case 1:
                                // When editing a course, the entry starting exactly at the
                                // course's own start is left out so its slot stays free to
                                // re-pick.
                                if (courseId != null && startTime.equals(courseMap.get("startTime"))) {
                                    break;
                                }
                                Map<String, String> timeSection = new HashMap<String, String>();
                                // Characters 11 to 15 of a "yyyy-MM-dd HH:mm..." string are the
                                // "HH:mm" part.
                                timeSection.put("startTime", ((String) courseMap.get("startTime")).substring(11, 16));
                                String endTime = ((String) courseMap.get("endTime")).substring(11, 16);
                                // Same midnight rule as initView: "00:00" as an end becomes
                                // "24:00".
                                if (endTime.equals("00:00")) {
                                    endTime = "24:00";
                                }
                                timeSection.put("endTime", endTime);
                                tSectionList.add(timeSection);
                                break;
                            case 2:
                                // Same skip and same "HH:mm" extraction as state 1, but the
                                // section goes into the state-2 list.
                                if (courseId != null && startTime.equals(courseMap.get("startTime"))) {
                                    break;
                                }
                                Map<String, String> timeSection2 = new HashMap<String, String>();
                                timeSection2.put("startTime", ((String) courseMap.get("startTime")).substring(11, 16));
                                String endTime2 = ((String) courseMap.get("endTime")).substring(11, 16);
                                if (endTime2.equals("00:00")) {
                                    endTime2 = "24:00";
                                }
                                timeSection2.put("endTime", endTime2);
                                sSectionList.add(timeSection2);

                                break;
                            default:
                                break;
                        }
                    }
                    // HashMap equality compares contents, so a state-2 section whose start and end
                    // match a state-1 section is dropped and kept only as state 1.
                    sSectionList.removeAll(tSectionList);
                    timeChooser.invalidate();
                } else {
                    // Non-200 reply: a non-cancelable dialog shows the server's message, and
                    // either button closes the screen.
                    final AlertDialog alertDialog = new AlertDialog(TimeChooserActivity.this, "提示", resultModel.getContent(), "返回");
                    alertDialog.setCancelable(false);
                    alertDialog.setCallback(new AlertDialog.DialogCallback() {

                        @Override
                        public void doConfirm() {
                            alertDialog.dismiss();
                            // The result intent's class depends on whether startTime was given;
                            // both branches return RESULT_CANCELED.
                            if (startTime != null) {
                                Intent intent = new Intent(TimeChooserActivity.this, CourseActivity.class);
                                setResult(RESULT_CANCELED, intent);
                                finish();
                            } else {
                                Intent intent = new Intent(TimeChooserActivity.this, CourseArrangementActivity.class);
                                setResult(RESULT_CANCELED, intent);
                                finish();
                            }
                        }

                        @Override
                        public void doCancel() {
                            alertDialog.dismiss();
                            if (startTime != null) {
                                Intent intent = new Intent(TimeChooserActivity.this, CourseActivity.class);
                                setResult(RESULT_CANCELED, intent);
                                finish();
                            } else {
                                Intent intent = new Intent(TimeChooserActivity.this, CourseArrangementActivity.class);
                                setResult(RESULT_CANCELED, intent);
                                finish();
                            }
                        }
                    });
                    alertDialog.show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failure: same closing dialog as above, but showing the constant network
                // error text.
                final AlertDialog alertDialog = new AlertDialog(TimeChooserActivity.this, "提示", Constant.NETWORK_ERROR, "返回");
                alertDialog.setCancelable(false);
                alertDialog.setCallback(new AlertDialog.DialogCallback() {

                    @Override
                    public void doConfirm() {
                        alertDialog.dismiss();
                        if (startTime != null) {
                            Intent intent = new Intent(TimeChooserActivity.this, CourseActivity.class);
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        } else {
                            Intent intent = new Intent(TimeChooserActivity.this, CourseArrangementActivity.class);
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        }
                    }

                    @Override
                    public void doCancel() {
                        alertDialog.dismiss();
                        if (startTime != null) {
                            Intent intent = new Intent(TimeChooserActivity.this, CourseActivity.class);
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        } else {
                            Intent intent = new Intent(TimeChooserActivity.this, CourseArrangementActivity.class);
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        }
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * 设置窗口背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole window, used to dim the screen behind the date popup and
        // restore it to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    private void initViewPager() {
        {
            // Date range for the week adapter; initDate must run before the adapter is built from
            // it.
            mDateManager = new DateManager(5);
            mDateManager.initDate();
            mWeekViewPager = (ViewPager) findViewById(R.id.vp_week);
            mWeekAdapter = new WeekCalendarAdapter(this, mDateManager);
            mWeekHelper = mWeekAdapter.getHelper();
            mWeekViewPager.setAdapter(mWeekAdapter);
            // Runs after the pager is laid out, when its first page and child exist. The measured
            // child height becomes the pager height, and the pager is moved to the week of
            // localCalendar. Any exception is reported rather than thrown.
            mWeekViewPager.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        ViewGroup child = (ViewGroup) mWeekViewPager.getChildAt(0);
                        childHeight = child.getChildAt(0).getHeight();
                        ViewGroup.LayoutParams weekParams = mWeekViewPager.getLayoutParams();
                        weekParams.height = childHeight;
                        mWeekViewPager.setLayoutParams(weekParams);
                        int year = localCalendar.get(Calendar.YEAR);
                        int month = localCalendar.get(Calendar.MONTH);
                        int day = localCalendar.get(Calendar.DAY_OF_MONTH);
                        int weekPosition = mWeekHelper.getWeekPosition(year, month, day);
                        mWeekViewPager.setCurrentItem(weekPosition, false);
                        mWeekAdapter.setSelectView(year, month, day);
                        setTitle(year, month + 1, day);
                    } catch (Exception e) {
                        BaseUtil.reportError(TimeChooserActivity.this, e.getMessage());
                    }
                }
            });
            // The week adapter's change callback does nothing here.
            mWeekAdapter.setOnChangeCalendarListener(new OnChangeCalendarListener() {

                @Override
                public void changed() {
                }
            });
        }
        {
            mChooserViewPager = (AutoHeightViewPager) findViewById(R.id.vp_panel);
            // Keeps one page on each side alive, so a neighbour panel can already exist when its
            // day is selected.
            mChooserViewPager.setOffscreenPageLimit(1);
            mPanelAdapter = new PanelAdapter(this);
            mPanelHelper = mPanelAdapter.getHelper();
            mPanelAdapter.setOnTouchListener(new TimeChooser.OnTouchListener() {

                @Override
                public <T> void onClick(String errorMsg, String mFromTime, String mToTime) {
                    // Marks the panel as touched; onPageSelected sets this back to false.
                    TimeChooserActivity.this.mPanelAdapter.setTouch(true);
                    if (errorMsg == null) {
                        // The widget may give hours without a leading zero. "9:30" splits to "9",
                        // one digit, and becomes "09:30"; "10:00" stays as is.
                        fromTime = mFromTime.split(":")[0].length() == 1 ? "0" + mFromTime : mFromTime;
                        toTime = mToTime.split(":")[0].length() == 1 ? "0" + mToTime : mToTime;
                        setDateResult();
                    } else {
                        // A non-null errorMsg means the touch did not form a valid range; fromTime
                        // and toTime keep their old values.
                        baseUtil.makeText(TimeChooserActivity.this, errorMsg);
                    }
                }
            });
            mPanelAdapter.setOnChangeListener(new OnChangePanelListener() {

                @Override
                public void changed(int position, TimeChooser widget) {
                    // Runs only when the reported position differs from the last one handled. The
                    // first time, it shows the preset range; afterwards it clears the result
                    // texts. Either way it then loads that day's busy sections.
                    if (oldPanelPosition != position) {
                        if (!isFirst) {
                            cleanText();
                        } else {
                            setDateResult();
                        }
                        queryData(widget);
                        oldPanelPosition = position;
                    }

                }
            });

            mChooserViewPager.setAdapter(mPanelAdapter);
            // After layout, jumps the panel to localCalendar's day; exceptions are reported
            // instead of thrown.
            mChooserViewPager.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        int position = mPanelHelper.getDayPosition(localCalendar.get(Calendar.YEAR), localCalendar
                                .get(Calendar.MONTH), localCalendar.get(Calendar.DAY_OF_MONTH));
                        mChooserViewPager.setCurrentItem(position, false);
                    } catch (Exception e) {
                        BaseUtil.reportError(TimeChooserActivity.this, e.getMessage());
                    }
                }
            });
            // This listener is replaced later in init by addEventListener, which sets the real OK
            // handler.
            btnOk = (Button) findViewById(R.id.btnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    private void initViewPagerListener() {
        // Swiping weeks only marks the page; localCalendar keeps its day, so the title does not
        // change its date.
        mWeekViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mWeekAdapter.selectMarkView(position);
                int year = localCalendar.get(Calendar.YEAR);
                int month = localCalendar.get(Calendar.MONTH);
                int day = localCalendar.get(Calendar.DAY_OF_MONTH);
                setTitle(year, month + 1, day);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }


        });
        mWeekAdapter.setOnCalendarClickListener(new OnCalendarClickListener() {

            @Override
            public void click(View v, int year, int month, int day) {
                // A tapped day becomes the chosen day, and the panel jumps to it; the panel's own
                // listener then syncs the week selection.
                localCalendar.set(year, month, day);
                setTitle(year, month + 1, day);
                int position = mPanelHelper.getDayPosition(year, month, day);
                mChooserViewPager.setCurrentItem(position, false);
            }
        });
        mChooserViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPageSelected(int arg0) {
                // Each new panel page starts untouched, until the widget's touch callback sets it
                // again.
                mPanelAdapter.setTouch(false);
                // Helper returns year, 0-based month and day for the position; the month is
                // shifted by one only for the title.
                int[] dates = mPanelHelper.getDateByPosition(arg0);
                localCalendar.set(dates[0], dates[1], dates[2]);
                setTitle(dates[0], dates[1] + 1, dates[2]);
                mWeekAdapter.setSelectView(dates[0], dates[1], dates[2]);
                int weekPosition = mWeekHelper.getWeekPosition(dates[0], dates[1], dates[2]);
                // Without smooth scrolling, so moving the panel past several weeks jumps straight
                // to the matching week page.
                mWeekViewPager.setCurrentItem(weekPosition, false);
            }

        });
    }

    /**
     * Clears the chosen range and its texts; used when the panel moves to another day after the
     * first load.
     */
    private void cleanText() {
        fromTime = null;
        toTime = null;
        tvDateResult.setText("");
        tvHourCountResult.setText("");
    }

    /**
     * Fills the day template with a 1-based month; callers holding a Calendar month add 1 first.
     */
    private void setTitle(int year, int month, int day) {
        String template = getResources().getString(R.string.calendar_year_month_day);
        String str = String.format(template, year, month, day);
        tvDate.setText(str);
    }

    /**
     * Shows the chosen day and range, then the span in hours. Only ":30" counts as half an hour;
     * any other minutes count as zero. For "09:30" to "11:00", 11 - 9.5 = 1.5. Any exception, such
     * as a null or malformed time, is caught and reported, and the texts already set stay on
     * screen.
     */
    private void setDateResult() {
        try {
            String template = getResources().getString(R.string.calendar_time_section);
            String str = String.format(template, localCalendar.get(Calendar.YEAR),
                    localCalendar.get(Calendar.MONTH) + 1, localCalendar.get(Calendar.DAY_OF_MONTH),
                    (fromTime.split(":")[0].length() == 1) ? "0" + fromTime : fromTime, (toTime
                            .split(":")[0].length() == 1) ? "0" + toTime : toTime);
            tvDateResult.setText(str);
            // Times are split at ":" into hour and minute parts; the hour is parsed as an int.
            String[] minTime = fromTime.split(":");
            String[] maxTime = toTime.split(":");
            float minVal = Integer.parseInt(minTime[0]) + (minTime[1].equals("30") ? 0.5f : 0);
            float maxVal = Integer.parseInt(maxTime[0]) + (maxTime[1].equals("30") ? 0.5f : 0);
            template = getResources().getString(R.string.hour_count);
            str = String.format(template, maxVal - minVal);
            tvHourCountResult.setText(str);
        } catch (Exception e) {
            BaseUtil.reportError(TimeChooserActivity.this, e.getMessage());
        }
    }
}
