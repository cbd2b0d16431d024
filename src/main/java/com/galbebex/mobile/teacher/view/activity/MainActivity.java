/*
 * Hosts the teacher's three-page main screen (home, class and contact fragments) in a view pager
 * with a bottom tab bar, and connects the push, chat and analytics libraries around it. init
 * builds the pager, sets JPush tags, registers chat listeners and logs in to the Easemob chat
 * service, and registers four broadcast receivers; it then defers queryInitData until the window
 * has been posted. queryInitData caches subject, grade and teacher data in shared preferences and
 * merges new server messages into the local database. Once a batch has been saved, refreshUI
 * recomputes the two badges from that database and refreshes one page. The static pageIndex
 * records the current page and is shared by init, resetTabBtn and refreshUI; onDestroy removes the
 * listeners and receivers that init and initEMChat add.
 */
package com.galbebex.mobile.teacher.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMGroupChangeListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.UserProfileManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.GroupsActivity;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.util.HanziToPinyin;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.GalbeBexApplication;
import com.galbebex.mobile.teacher.adapter.MyPagerAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.base.ViewPagerScroller;
import com.galbebex.mobile.teacher.model.business.CalendarCourse;
import com.galbebex.mobile.teacher.model.business.LearningCard;
import com.galbebex.mobile.teacher.model.business.OrderMessage;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.SystemMessage;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.DbUtil;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.fragment.main.FragmentClass;
import com.galbebex.mobile.teacher.view.fragment.main.FragmentContactList;
import com.galbebex.mobile.teacher.view.fragment.main.FragmentHome;
import com.galbebex.mobile.teacher.widget.MyViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Besides its own lifecycle hooks, the activity serves as the hub that fragments reach through
 * getActivity(): they read the pager and adapter, register touch listeners, and toggle the two
 * badges through the public methods below.
 */
public class MainActivity extends BaseActivity implements EMEventListener
{
    private final String pageName = "MainActivity";
    @ViewInject(R.id.ivMenu1)
    private ImageView ivMenu1;
    @ViewInject(R.id.ivMenu2)
    private ImageView ivMenu2;
    @ViewInject(R.id.ivMenu3)
    private ImageView ivMenu3;
    @ViewInject(R.id.tvMenu1)
    private TextView tvMenu1;
    @ViewInject(R.id.tvMenu2)
    private TextView tvMenu2;
    @ViewInject(R.id.tvMenu3)
    private TextView tvMenu3;
    @ViewInject(R.id.pager)
    private MyViewPager pager;
    @ViewInject(R.id.rlMsgCount)
    private RelativeLayout rlMsgCount;
    @ViewInject(R.id.rlMsgCount2)
    private RelativeLayout rlMsgCount2;
    /**
     * Static, so it outlives this instance and is shared by any other instance of the activity.
     * init and resetTabBtn write it, and refreshUI falls back to it when it is called without a
     * position.
     */
    public static int pageIndex;
    private MyPagerAdapter adapter;
    private ViewPagerScroller viewPagerScroller = null;
    private XUtil xUtil = new XUtil();
    private BaseUtil baseUtil = new BaseUtil();
    /**
     * Time of the last back press that showed the exit toast. It is zero until then, so the very
     * first back press is always more than two seconds after it and only shows the toast.
     */
    private long mExitTime;
    /**
     * Action of the broadcast sent on the confirming back press; ExitReceiver answers it by
     * finishing the activity.
     */
    private static final String EXIT_RECEIVER_ACTION = "com.galbebex.mobile.teacher.EXIT_RECEIVER";
    /**
     * Public so other screens can send it; NewFriendReceiver reacts by making the contact page
     * reload its list.
     */
    public static final String NEW_FRIEND_RECEIVER_ACTION = "com.galbebex.mobile.teacher.NEW_FRIEND_RECEIVER";
    /**
     * Kept in a field so onDestroy can remove exactly the listener that initEMChat added.
     */
    private BaseActivity.MyConnectionListener connectionListener = null;
    private MyGroupChangeListener groupChangeListener = null;
    /**
     * Tab that resetTabBtn highlighted last. It starts at 0, the same as the default page, so a
     * first call for page 0 changes nothing.
     */
    private int oldTabPosition = 0;
    private ExitReceiver exitReceiver = new ExitReceiver();
    private GalbeBexApplication appCtx = null;
    private InviteMessgeDao inviteMessgeDao;
    private UserDao userDao;
    /**
     * Written to the saved instance state and checked in onResume before the chat manager is told
     * the activity resumed.
     */
    private boolean isCurrentAccountRemoved = false;
    private NewFriendReceiver newFriendReceiver = new NewFriendReceiver();
    private DateChangeReceiver dateChangeReceiver = new DateChangeReceiver();
    private SysMsgReceiver sysMsgReceiver = new SysMsgReceiver();
    private Handler noticeHandler = new Handler();
    /**
     * Fragments add and remove themselves through registerMyTouchListener and
     * unRegisterMyTouchListener; dispatchTouchEvent only ever forwards to the first entry.
     */
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();
    /**
     * Posted once from the end of init, so the network requests in queryInitData run on the main
     * thread's queue after the activity is set up.
     */
    private Runnable noticeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            queryInitData();
        }
    };

    /**
     * Lets fragments read the account-removed flag that this activity keeps and saves.
     */
    public boolean getCurrentAccountRemoved()
    {
        return isCurrentAccountRemoved;
    }

    /**
     * Fragments use this to switch pages or read the current item.
     */
    public MyViewPager getPager()
    {
        return pager;
    }

    public MyPagerAdapter getPagerAdapter()
    {
        return adapter;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
    }

    @Override
    public void init()
    {
        // The application object stores the time of the newest processed notice; queryInitData
        // reads it to build startTime and advances it after saving a batch.
        appCtx = (GalbeBexApplication) getApplicationContext();
        appCtx.getNoticeUpdateTime();

        // Creates the adapter field. This must come before setAdapter; otherwise the pager would
        // be handed a null adapter.
        loadFragment();
        // A launching intent may name the start page; without the extra it opens page 0, the home
        // page.
        final int currentIndex = getIntent().getIntExtra("currentIndex", 0);
        pageIndex = currentIndex;
        pager.setAdapter(adapter);
        // With three pages and a limit of three, no page is torn down while the user swipes
        // between them.
        pager.setOffscreenPageLimit(3);
        // Highlights the tab before showing the page. For index 0 this does nothing, because
        // oldTabPosition already equals 0.
        resetTabBtn(currentIndex);
        pager.setCurrentItem(currentIndex);
        //用反射思想来取代滑动时的值
        viewPagerScroller = new ViewPagerScroller(this);
        viewPagerScroller.initViewPagerScroll(pager);
        //设置pager边距
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        // The 4 dp margin is converted to pixels with the screen density. For example, a density
        // of 2.0 gives 8 px and a density of 3.0 gives 12 px.
        pager.setPageMargin(pageMargin);
        //设置滑动监听
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Selecting a page sets the scroll duration back to 500 after clickTab set it to
                // 0. Swipes then animate, while the next tab tap jumps again. The tab bar follows
                // both swipes and taps through resetTabBtn here.
                viewPagerScroller.setScrollDuration(500);
                resetTabBtn(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {

            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }
        });
        // Both steps read the user id stored under SYSTEM_INFORMATION_TEACHER, so that data must
        // be saved before this activity starts; with no id, no push tags are set.
        initJpush();
        initEMChat();
        // Each receiver registered from here down is unregistered in onDestroy; the receivers
        // reach into pager and call methods of this activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction(EXIT_RECEIVER_ACTION);
        registerReceiver(exitReceiver, filter);
        IntentFilter mNewFriendIntentFilter = new IntentFilter(
                NEW_FRIEND_RECEIVER_ACTION);
        registerReceiver(newFriendReceiver, mNewFriendIntentFilter);
        IntentFilter mDateChangeIntentFilter = new IntentFilter(
                Intent.ACTION_DATE_CHANGED);
        registerReceiver(dateChangeReceiver, mDateChangeIntentFilter);
        IntentFilter sysMsgIntentFilter = new IntentFilter("com.galbebex.mobile.teacher.SYS_MSG_RECEIVER");
        registerReceiver(sysMsgReceiver, sysMsgIntentFilter);
        // Posting through the decor view delays the handler post until the view hierarchy is
        // attached and has run its queue, so the requests in queryInitData begin after init and
        // the first layout rather than during them.
        getWindow().getDecorView().post(new Runnable()
        {
            @Override
            public void run()
            {
                noticeHandler.post(noticeRunnable);
            }
        });
    }

    /**
     * This hook from BaseActivity has nothing to do here; all setup happens in init.
     */
    @Override
    public void operation()
    {

    }

    /**
     * 把需要加入的Fragment保存到菜单适配器里面
     */
    private void loadFragment()
    {
        // The fragments are added after the list is passed to the adapter. Their add order (home,
        // class, contacts) fixes positions 0, 1 and 2, which clickTab, resetTabBtn, refreshUI and
        // the receivers all rely on.
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        adapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList);

        Fragment homeFragment = new FragmentHome();
        fragmentList.add(homeFragment);

        Fragment classFragment = new FragmentClass();
        fragmentList.add(classFragment);

        Fragment contactFragment = new FragmentContactList();
        fragmentList.add(contactFragment);

    }

    private void initJpush()
    {
        // Created lazily in case the field was cleared; the field initialiser also creates one.
        if (baseUtil == null)
        {
            baseUtil = new BaseUtil();
        }
        // Null when no user id has been stored; then the whole block is skipped and the device
        // keeps whatever push alias and tags it had.
        String userId = baseUtil.getStringSharedPreferences(this,
                "SYSTEM_INFORMATION_TEACHER", "userid", null);
        if (!StringUtils.isEmpty(userId))
        {
            // The device gets two tags, the fixed role tag and the user's own id, and the user id
            // as its alias.
            Set<String> tags = new HashSet<String>();
            tags.add("teacher");
            tags.add(userId);
            //恢复Push的状态
            if (JPushInterface.isPushStopped(getApplicationContext()))
            {
                JPushInterface.resumePush(getApplicationContext());
            }
            //每次登录都初始化一次tag或alias
            JPushInterface.setAliasAndTags(getApplicationContext(), "", new HashSet<String>());
            JPushInterface.setAliasAndTags(getApplicationContext(), userId, tags);
        }
    }

    /**
     * One handler for all three tab areas. It only moves the pager; highlighting happens
     * afterwards in onPageSelected through resetTabBtn.
     */
    @OnClick({R.id.rlMenu1, R.id.rlMenu2, R.id.rlMenu3})
    public void clickTab(View v)
    {
        // A duration of zero makes a tab tap switch pages without the sliding animation.
        // onPageSelected restores 500 for later swipes.
        viewPagerScroller.setScrollDuration(0);
        switch (v.getId())
        {
            case R.id.rlMenu1:
                pager.setCurrentItem(0);
                break;
            case R.id.rlMenu2:
                pager.setCurrentItem(1);
                break;
            case R.id.rlMenu3:
                pager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * Puts the previously highlighted tab back to its plain icon with gray-black text, and gives
     * the newly selected tab its selected icon with light blue-green text; the colours are looked
     * up by resource name. Example: moving from 2 to 0 resets the students icon, selects the home
     * icon and sets pageIndex to 0. A position outside 0..2 resets the old tab and selects
     * nothing, but is still stored.
     */
    public void resetTabBtn(int selectedTabPosition)
    {
        // Calling it for the tab that is already highlighted changes nothing, not even pageIndex.
        if (oldTabPosition != selectedTabPosition)
        {
            if (oldTabPosition == 0)
            {
                ivMenu1.setBackgroundResource(R.drawable.ic_home);
                tvMenu1.setTextColor(ResourceUtil.getColorByColorId(this,
                        "grayblack"));
            }
            else if (oldTabPosition == 1)
            {
                ivMenu2.setBackgroundResource(R.drawable.ic_class);
                tvMenu2.setTextColor(ResourceUtil.getColorByColorId(this,
                        "grayblack"));
            }
            else if (oldTabPosition == 2)
            {
                ivMenu3.setBackgroundResource(R.drawable.ic_students);
                tvMenu3.setTextColor(ResourceUtil.getColorByColorId(this,
                        "grayblack"));
            }
            // Stored here so that refreshUI called without an argument refreshes the page that was
            // just chosen.
            pageIndex = selectedTabPosition;
            if (selectedTabPosition == 0)
            {
                ivMenu1.setBackgroundResource(R.drawable.ic_home_sel);
                tvMenu1.setTextColor(ResourceUtil.getColorByColorId(this,
                        "lightbluegreen"));
            }
            else if (selectedTabPosition == 1)
            {
                ivMenu2.setBackgroundResource(R.drawable.ic_class_sel);
                tvMenu2.setTextColor(ResourceUtil.getColorByColorId(this,
                        "lightbluegreen"));
            }
            else if (selectedTabPosition == 2)
            {
                ivMenu3.setBackgroundResource(R.drawable.ic_students_sel);
                tvMenu3.setTextColor(ResourceUtil.getColorByColorId(this,
                        "lightbluegreen"));
            }
            // Remembered so the next call knows which tab to put back to its plain state.
            oldTabPosition = selectedTabPosition;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true lets the inflated menu be shown.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Back needs two presses within two seconds to leave the screen. Menu is consumed and nothing
     * happens. Every other key goes to the default handling, and its result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 按两次返回键退出程序
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Example: a first press at time t shows the toast and stores t. A second press at
            // t+1500 ms is not more than 2000 ms later, so it exits. A press at t+2500 ms shows
            // the toast again and restarts the two-second window from that moment.
            if ((System.currentTimeMillis() - mExitTime) > 2000)
            {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            }
            else
            {
                // Lets the analytics library save its session before the exit. The activity is
                // then started again and the exit broadcast is sent; ExitReceiver answers it by
                // calling finish().
                MobclickAgent.onKillProcess(this);
                startActivity(new Intent(this, MainActivity.class));
                Intent intent = new Intent(EXIT_RECEIVER_ACTION);
                sendBroadcast(intent);
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {

        }
        else
        {
            // Only keys other than back and menu reach the default handling. Those two return
            // true, which marks the event as consumed.
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    protected void onSaveInstanceState(
            Bundle outState)
    {
        // Saves the application-wide conflict flag and this activity's account-removed flag under
        // the keys isConflict and account_removed.
        outState.putBoolean("isConflict", GalbeBexApplication.isConflict);
        outState.putBoolean("account_removed", isCurrentAccountRemoved);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(
            Bundle savedInstanceState)
    {
        // Only the default restore runs; the two saved flags are not read back here.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 获取不常用初始化数据
     */
    private void queryInitData()
    {
        // Sends four POST requests one after another, and each callback handles only its own
        // response. The first three overwrite cached values in shared preferences. The fourth
        // merges server messages newer than the last stored notice time into the local database
        // and then refreshes the UI.
        if (baseUtil == null)
        {
            baseUtil = new BaseUtil();
        }
        if (xUtil == null)
        {
            xUtil = new XUtil();
        }
        // One map serves the first three requests, and each time it gets the same viewName, the
        // class name of this activity.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        //获取所有学科
        paramsMap.put("viewName", getClass().getName());
        xUtil.sendRequestByPost(this, XUtil.setMethod("/subjectYear.action?action=subject"),
                paramsMap, new XUtil.PostCallbackIA()
                {
                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo)
                    {
                        // The body is parsed into a ResultModel. A code of "200" means success.
                        // Any other code shows the server's content text to the user and leaves
                        // the cached value untouched.
                        String jsonData = (String) responseInfo.result;
                        Gson gson = new Gson();
                        ResultModel resultModel = gson.fromJson(jsonData,
                                ResultModel.class);
                        if (resultModel.getCode().equals("200"))
                        {
                            // For subjects, datas comes back from Gson as a list of StringMaps. It
                            // is turned back into JSON and stored under the key "subject".
                            List<StringMap> list = (List<StringMap>) resultModel.getDatas();
                            String listJson = gson.toJson(list);
                            baseUtil.setStringSharedPreferences(MainActivity.this,
                                    "SYSTEM_INFORMATION_TEACHER", "subject", listJson);
                            // The list is cleared only after toJson has produced the stored
                            // string, so the saved JSON still holds every entry.
                            list.clear();
                        }
                        else
                        {
                            baseUtil.makeText(MainActivity.this, resultModel.getContent());
                        }
                    }

                    // A network failure is ignored; shared preferences keep whatever subject list
                    // was stored before.
                    @Override
                    public void onFailure(HttpException error, String msg)
                    {

                    }
                });
        //获取所有年级
        paramsMap.put("viewName", getClass().getName());
        xUtil.sendRequestByPost(this, XUtil.setMethod("/subjectYear.action?action=year"),
                paramsMap, new XUtil.PostCallbackIA()
                {
                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo)
                    {
                        String jsonData = (String) responseInfo.result;
                        Gson gson = new Gson();
                        ResultModel resultModel = gson.fromJson(jsonData,
                                ResultModel.class);
                        if (resultModel.getCode().equals("200"))
                        {
                            // Same handling as the subjects, stored under the key "grade".
                            List<StringMap> list = (List<StringMap>) resultModel.getDatas();
                            String listJson = gson.toJson(list);
                            baseUtil.setStringSharedPreferences(MainActivity.this,
                                    "SYSTEM_INFORMATION_TEACHER", "grade", listJson);
                            list.clear();
                        }
                        else
                        {
                            baseUtil.makeText(MainActivity.this, resultModel.getContent());
                        }
                    }

                    // Failures are ignored here as well; the previous grade list stays cached.
                    @Override
                    public void onFailure(HttpException error, String msg)
                    {

                    }
                });
        //获取老师信息
        paramsMap.put("viewName", getClass().getName());
        xUtil.sendRequestByPost(this, XUtil.setMethod("/info.action?action=info"),
                paramsMap, new XUtil.PostCallbackIA()
                {
                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo)
                    {
                        String jsonData = (String) responseInfo.result;
                        Gson gson = new Gson();
                        ResultModel resultModel = gson.fromJson(jsonData,
                                ResultModel.class);
                        if (resultModel.getCode().equals("200"))
                        {
                            // For teacher info, datas is a single object rather than a list. It is
                            // stored as JSON under "teacherInfo".
                            StringMap datas = (StringMap) resultModel.getDatas();
                            String datasJson = gson.toJson(datas);
                            baseUtil.setStringSharedPreferences(MainActivity.this,
                                    "SYSTEM_INFORMATION_TEACHER", "teacherInfo", datasJson);
                        }
                        else
                        {
                            baseUtil.makeText(MainActivity.this, resultModel.getContent());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg)
                    {

                    }
                });
        //获取最新未读消息
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // One minute is added to the last notice time, and seconds are dropped by the minute-only
        // format. For example, a stored time of 09:30:40 becomes 09:31:40 and is sent as 09:31, so
        // messages from minute 09:30 are not fetched again.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(appCtx.getNoticeUpdateTime() + 60 * 1000);
        Map<String, Object> msgParamsMap = new HashMap<String, Object>();
        msgParamsMap.put("viewName", getClass().getName());
        msgParamsMap.put("startTime", sdf.format(cal.getTime()));
        xUtil.sendRequestByPost(this, XUtil.setMethod("/message.action?action=all"),
                msgParamsMap, new XUtil.PostCallbackIA()
                {
                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo)
                    {
                        String jsonData = (String) responseInfo.result;
                        Gson gson = new Gson();
                        ResultModel resultModel = gson.fromJson(jsonData,
                                ResultModel.class);
                        if (resultModel.getCode().equals("200"))
                        {
                            // In this response, datas is an object whose "message" entry holds the
                            // list of message maps.
                            StringMap datas = (StringMap) resultModel.getDatas();
                            List<StringMap> list = (List<StringMap>) datas.get("message");
                            SharedPreferences preferences = getSharedPreferences(
                                    "SYSTEM_INFORMATION_TEACHER", 0);
                            // If no user id is stored this is an empty string; every row built
                            // below is tagged with it either way, and refreshUI later counts rows
                            // by it.
                            String userId = preferences.getString("userid", "");

                            // The handle is closed in the finally block on every path after this
                            // line, including when an exception is caught.
                            DbUtils dbUtils = DbUtil.create(MainActivity.this);
                            try
                            {
                                // The four lists are saved together after the loop. If an
                                // exception is thrown while any message is read, the catch reports
                                // it, and none of these lists is saved and the notice time does
                                // not move. Type "7" rows are written inside the loop, so they
                                // persist even then.
                                List<SystemMessage> systemList = new ArrayList<SystemMessage>();
                                List<CalendarCourse> courseList = new ArrayList<CalendarCourse>();
                                List<LearningCard> cardList = new ArrayList<LearningCard>();
                                List<OrderMessage> orderList = new ArrayList<OrderMessage>();
                                // Walks the messages from the last element to the first; element 0
                                // is processed last.
                                for (int j = list.size() - 1; j >= 0; j--)
                                {
                                    StringMap map = list.get(j);
                                    String id = (String) map.get("id");
                                    String msgContent = (String) map.get("msgContent");
                                    String msgType = (String) map.get("msgType");
                                    String sendTime = (String) map.get("sendTime");
                                    String senderName = (String) map.get("senderName");
                                    //插入系统消息列表数据库
                                    if (msgType.equals("0"))
                                    {
                                        // Type "0" messages become SystemMessage rows marked
                                        // unread with "0"; the sender name serves as both title
                                        // and sender.
                                        SystemMessage msgBean = new SystemMessage();
                                        msgBean.setId(id);
                                        msgBean.setUserId(userId);
                                        msgBean.setMsgTitle(senderName);
                                        msgBean.setMsgContent(msgContent);
                                        msgBean.setSenderName(senderName);
                                        msgBean.setSendTime(sendTime);
                                        msgBean.setMsgType(msgType);
                                        msgBean.setRead("0");
                                        systemList.add(msgBean);
                                    }
                                    else
                                    {
                                        // Every type other than "0" is handled only when msgExtras
                                        // is an object. Otherwise the message adds nothing to the
                                        // database.
                                        if (map.get("msgExtras") instanceof StringMap)
                                        {
                                            StringMap extraData = (StringMap) map.get("msgExtras");
                                            // businessId is read as a list of id strings. sid, and
                                            // for type "7" also oid, come from the same extras
                                            // object.
                                            List<String> businessIds = (List<String>) extraData.get("businessId");
                                            String sid = (String) extraData.get("sid");
                                            /**
                                             * 将新的系统通知插入到未读消息数据库中
                                             */
                                            //新的预约课推送
                                            //续费“请求”
                                            //取消课程
                                            if (msgType.equals("2") || msgType.equals("3") || msgType.equals("4"))
                                            {
                                                // Types "2", "3" and "4" add one CalendarCourse row
                                                // for each business id, each carrying the student id
                                                // and the message type.
                                                for (int i = 0, len = businessIds.size(); i < len; i++)
                                                {
                                                    CalendarCourse courseBean = new CalendarCourse();
                                                    courseBean.setCourseId(businessIds.get(i));
                                                    courseBean.setUserId(userId);
                                                    courseBean.setStudentId(sid);
                                                    courseBean.setMsgType(msgType);
                                                    courseList.add(courseBean);
                                                }
                                                if (msgType.equals("2"))
                                                {
                                                    // Type "2" also adds a single LearningCard for the
                                                    // first business id only. An empty id list throws
                                                    // here, and the whole batch ends in the catch below.
                                                    LearningCard cardBean = new LearningCard();
                                                    cardBean.setCourseId(businessIds.get(0));
                                                    cardBean.setUserId(userId);
                                                    cardBean.setSid(sid);
                                                    cardList.add(cardBean);
                                                }
                                            }
                                            //删除某个预定的
                                            if (msgType.equals("7"))
                                            {
                                                // Type "7" writes straight to the database. It
                                                // deletes the LearningCard whose id equals each
                                                // course id, saves the courses with the order id,
                                                // and saves one OrderMessage for the order with type
                                                // "12".
                                                String orderId = (String) extraData.get("oid");
                                                List<CalendarCourse> orderCourseList = new ArrayList<CalendarCourse>();
                                                for (int i = 0, len = businessIds.size(); i < len; i++)
                                                {
                                                    CalendarCourse courseBean = new CalendarCourse();
                                                    String courseId = businessIds.get(i);
                                                    courseBean.setCourseId(courseId);
                                                    courseBean.setUserId(userId);
                                                    courseBean.setStudentId(sid);
                                                    courseBean.setOrderId(orderId);
                                                    courseBean.setMsgType(msgType);
                                                    orderCourseList.add(courseBean);
                                                    dbUtils.deleteById(LearningCard.class, courseId);
                                                }
                                                dbUtils.saveOrUpdateAll(orderCourseList);
                                                OrderMessage orderBean = new OrderMessage();
                                                orderBean.setOrderId(orderId);
                                                orderBean.setMsgType("12");
                                                orderBean.setUserId(userId);
                                                orderBean.setSid(sid);
                                                dbUtils.saveOrUpdate(orderBean);
                                            }
                                            //续费“请求”已发送
                                            //续费“请求”被拒绝
                                            //续费“请求”被接受
                                            if (msgType.equals("11")
                                                    || msgType.equals("12") || msgType.equals("13"))
                                            {
                                                OrderMessage orderBean = new OrderMessage();
                                                // Types "11", "12" and "13" add one OrderMessage and
                                                // use the first business id as the order id.
                                                orderBean.setOrderId(businessIds.get(0));
                                                orderBean.setMsgType(msgType);
                                                orderBean.setUserId(userId);
                                                orderBean.setSid(sid);
                                                orderList.add(orderBean);
                                            }
                                        }
                                    }
                                }

                                //插入新的系统消息列表
                                dbUtils.saveOrUpdateAll(systemList);

                                //插入新的日历课程信息
                                dbUtils.saveOrUpdateAll(courseList);

                                //插入新的学习卡信息
                                dbUtils.saveOrUpdateAll(cardList);

                                //插入新的订单信息
                                dbUtils.saveOrUpdateAll(orderList);

                                // The sendTime of element 0 becomes the new notice update time,
                                // and the next query starts one minute after it. An empty list
                                // leaves the time unchanged. A sendTime that does not parse in the
                                // minute format throws after the rows are already saved, which
                                // also skips refreshUI.
                                if (list.size() > 0)
                                {
                                    String sendTime = (String) list.get(0).get("sendTime");
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    long millis = format.parse(sendTime).getTime();
                                    appCtx.setNoticeUpdateTime(millis);
                                }
                                // Updates both badges and the current page from the rows just
                                // saved.
                                refreshUI();
                            }
                            catch (Exception e)
                            {
                                // Any failure in parsing or saving is passed to reportError with
                                // the exception message.
                                BaseUtil.reportError(MainActivity.this, e.getMessage());
                            }
                            finally
                            {
                                dbUtils.close();
                            }
                        }
                        else
                        {
                            // A code other than "200" shows the server's content text, and no rows
                            // or times change.
                            baseUtil.makeText(MainActivity.this, resultModel.getContent());
                        }
                    }


                    // A failed request leaves the database and the notice time as they were; the
                    // same window is asked for again the next time queryInitData runs.
                    @Override
                    public void onFailure(HttpException error, String msg)
                    {

                    }
                });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(pageName); //统计页面，"MainActivity"为页面名称，可自定义
        MobclickAgent.onResume(this);       //统计时长
        // The chat manager hears about the resume only when no login conflict is flagged and the
        // account has not been removed.
        if (!GalbeBexApplication.isConflict && !isCurrentAccountRemoved)
        {
            EMChatManager.getInstance().activityResumed();
        }
        // The helper's pushActivity here is paired with popActivity in onDestroy, which runs only
        // when no conflict is flagged.
        DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
        sdkHelper.pushActivity(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Ends the page and session tracking that onResume started.
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Closes any loading dialog that an xUtil request left open, so it does not outlive the
        // activity.
        xUtil.dimissLoadingDialog();
        // When a conflict is flagged, the event listener stays registered and the activity is not
        // popped from the helper; only the steps after this block run.
        if (!GalbeBexApplication.isConflict)
        {
            EMChatManager.getInstance().unregisterEventListener(this);
            DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
            sdkHelper.popActivity(this);
            if (groupChangeListener != null)
            {
                EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);
            }
        }
        if (groupChangeListener != null)
        {
            EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);
        }
        // Removes the connection listener that initEMChat added, if initEMChat got that far.
        if (connectionListener != null)
        {
            EMChatManager.getInstance().removeConnectionListener(connectionListener);
        }
        // The four receivers registered in init are unregistered from here on.
        if (exitReceiver != null)
        {
            unregisterReceiver(exitReceiver);
        }
        if (newFriendReceiver != null)
        {
            unregisterReceiver(newFriendReceiver);
        }
        if (dateChangeReceiver != null)
        {
            unregisterReceiver(dateChangeReceiver);
        }
        if (sysMsgReceiver != null)
        {
            unregisterReceiver(sysMsgReceiver);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space in the layout. refreshUI drives this
     * badge from the CalendarCourse row count.
     */
    public void showNewClassIcon(boolean isHasNewMsg)
    {
        if (isHasNewMsg)
        {
            rlMsgCount.setVisibility(View.VISIBLE);
        }
        else
        {
            rlMsgCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The second badge, driven by refreshUI from OrderMessage and LearningCard rows; it also keeps
     * its space when hidden.
     */
    public void showNewMsgIcon(boolean isHasNewMsg)
    {
        if (isHasNewMsg)
        {
            rlMsgCount2.setVisibility(View.VISIBLE);
        }
        else
        {
            rlMsgCount2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Implemented by fragments that need raw touch events from the whole activity.
     */
    public interface MyTouchListener
    {
        public void onTouchEvent(MotionEvent event);
    }

    /**
     * 保存提供给fragment注册的listener
     */
    public void registerMyTouchListener(MyTouchListener listener)
    {
        // The list allows duplicates, so registering the same listener twice keeps two entries.
        myTouchListeners.add(listener);
    }

    /**
     * 提供给Fragment通过getActivity()方法来注销自己的触摸事件
     */
    public void unRegisterMyTouchListener(MyTouchListener listener)
    {
        // Removes the first matching entry; a listener that was never added changes nothing.
        myTouchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // isOK stays false, so the first listener gets the event and the method returns at once;
        // later listeners never see it. With no listeners the event goes straight to the default
        // dispatch.
        boolean isOK = false;
        // 只通知第一个注册的listener
        for (MyTouchListener listener : myTouchListeners)
        {
            if (!isOK)
            {
                listener.onTouchEvent(ev);
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 聊天模块初始化
     */
    private void initEMChat()
    {
        // Registers the connection, group, contact and message-event listeners whether or not the
        // user is logged in. It then logs in to chat only when baseUtil reports a login. account,
        // userid and tid may be null if they were never stored.
        if (baseUtil == null)
        {
            baseUtil = new BaseUtil();
        }
        if (xUtil == null)
        {
            xUtil = new XUtil();
        }
        final String mobile = baseUtil.getStringSharedPreferences(this,
                "SYSTEM_INFORMATION_TEACHER", "account", null);
        final String uid = baseUtil.getStringSharedPreferences(this,
                "SYSTEM_INFORMATION_TEACHER", "userid", null);
        final String tid = baseUtil.getStringSharedPreferences(this,
                "SYSTEM_INFORMATION_TEACHER", "tid", null);

        // Stored in a field so onDestroy can remove this same instance.
        connectionListener = new BaseActivity.MyConnectionListener();
        EMChatManager.getInstance().addConnectionListener(connectionListener);
        groupChangeListener = new MyGroupChangeListener();
        // 注册群聊相关的listener
        EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);
        // 注册联系人变动的listener
        EMContactManager.getInstance().setContactListener(new MyContactListener());
        // 注册message event listener
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{
                        EMNotifierEvent.Event.EventNewMessage,
                        EMNotifierEvent.Event.EventOfflineMessage,
                        EMNotifierEvent.Event.EventConversationListChanged,});

        // Chat login uses the stored user id as both the user name and the password.
        if (baseUtil.isLogin(this))
        {
            EMChatManager.getInstance().login(uid, uid, new EMCallBack()
            {
                @Override
                public void onSuccess()
                {
                    // The outer try covers loading groups and conversations and the nickname
                    // update. A failure while loading contacts is reported by the inner catch and
                    // does not reach the outer one.
                    try
                    {
                        // ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
                        // ** manually load all local groups and
                        // conversations in case we are auto login
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                        // The stored account, not the user id, becomes the application's user
                        // name.
                        GalbeBexApplication.getInstance().setUserName(mobile);
                        // 更新当前用户的nickname
                        String nickName = baseUtil.getStringSharedPreferences(MainActivity.this,
                                "SYSTEM_INFORMATION_TEACHER", "nickname", null);
                        // An empty or missing nickname falls back to the account, so the chat
                        // nickname is never empty while an account is stored.
                        EMChatManager.getInstance().updateCurrentUserNick(
                                TextUtils.isEmpty(nickName) ? mobile : nickName);
                        // 第一次登陆加载联系人信息
                        UserProfileManager userProfileManager = ((DemoHXSDKHelper) HXSDKHelper
                                .getInstance()).getUserProfileManager();
                        try
                        {
                            userProfileManager.asyncGetCurrentUserInfo();
                            Map<String, Object> paramsMap = new HashMap<String, Object>();
                            paramsMap.put("viewName", getClass().getName());
                            // Contacts are loaded with the user id and tid, and no callback is
                            // passed.
                            xUtil.initializeContacts(MainActivity.this, uid, tid, paramsMap, null);
                            // The two DAOs are created only here, after a successful chat login.
                            // saveInviteMsg and MyContactListener use them, so contact and invite
                            // events that arrive before this point find them null.
                            inviteMessgeDao = new InviteMessgeDao(MainActivity.this);
                            userDao = new UserDao(MainActivity.this);
                        }
                        catch (Exception e)
                        {
                            BaseUtil.reportError(MainActivity.this, e.getMessage());
                        }
                    }
                    catch (Exception e)
                    {
                        BaseUtil.reportError(MainActivity.this, e.getMessage());
                    }
                }

                @Override
                public void onProgress(int progress, String status)
                {

                }

                // Login errors are ignored, and the DAOs stay unset.
                @Override
                public void onError(int code, String message)
                {

                }
            });
        }
    }

    /**
     * Reacts to group events. It stores notice messages for invitations and accepted applications,
     * passes join applications to notifyNewIviteMessage, and refreshes the groups list only when
     * GroupsActivity is the top activity, by calling onResume on its static instance.
     */
    public class MyGroupChangeListener implements EMGroupChangeListener
    {

        @Override
        public void onInvitationReceived(String groupId, String groupName,
                                         String inviter, String reason)
        {
            // An invitation is handled only if the group is already in the local group list;
            // otherwise the callback returns without saving anything.
            boolean hasGroup = false;
            for (EMGroup group : EMGroupManager.getInstance().getAllGroups())
            {
                if (group.getGroupId().equals(groupId))
                {
                    hasGroup = true;
                    break;
                }
            }
            if (!hasGroup)
                return;

            // 被邀请
            String st3 = getResources().getString(R.string.Invite_you_to_join_a_group_chat);
            // Builds a received group text message from the inviter, using a random UUID as its
            // id. It is saved locally and the notifier plays its alert for it.
            EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            msg.setChatType(EMMessage.ChatType.GroupChat);
            msg.setFrom(inviter);
            msg.setTo(groupId);
            msg.setMsgId(UUID.randomUUID().toString());
            msg.addBody(new TextMessageBody(inviter + " " + st3));
            // 保存邀请消息
            EMChatManager.getInstance().saveMessage(msg);
            // 提醒新消息
            HXSDKHelper.getInstance().getNotifier()
                    .viberateAndPlayTone(msg);

            // The refresh runs on the UI thread and touches GroupsActivity only when its class
            // name matches the top activity.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // 刷新ui
                    if (CommonUtils.getTopActivity(MainActivity.this).equals(
                            GroupsActivity.class.getName()))
                    {
                        GroupsActivity.instance.onResume();
                    }
                }
            });
        }

        @Override
        public void onInvitationAccpted(String groupId, String inviter,
                                        String reason)
        {

        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee,
                                         String reason)
        {

        }

        @Override
        public void onUserRemoved(String groupId, String groupName)
        {
            // 提示用户被T了，demo省略此步骤
            // 刷新ui
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Of the group refreshes, only this one is wrapped in a try/catch that reports
                    // failures.
                    try
                    {
                        if (CommonUtils.getTopActivity(MainActivity.this).equals(
                                GroupsActivity.class.getName()))
                        {
                            GroupsActivity.instance.onResume();
                        }
                    }
                    catch (Exception e)
                    {
                        BaseUtil.reportError(MainActivity.this, e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onGroupDestroy(String groupId, String groupName)
        {
            // 群被解散
            // 提示用户群被解散,demo省略
            // 刷新ui
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (CommonUtils.getTopActivity(MainActivity.this).equals(
                            GroupsActivity.class.getName()))
                    {
                        GroupsActivity.instance.onResume();
                    }
                }
            });

        }

        @Override
        public void onApplicationReceived(String groupId, String groupName,
                                          String applyer, String reason)
        {
            // 用户申请加入群聊
            InviteMessage msg = new InviteMessage();
            msg.setFrom(applyer);
            msg.setTime(System.currentTimeMillis());
            msg.setGroupId(groupId);
            msg.setGroupName(groupName);
            msg.setReason(reason);
            Log.d("MainActivity", applyer + " 申请加入群聊：" + groupName);
            msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
            notifyNewIviteMessage(msg);
        }

        @Override
        public void onApplicationAccept(String groupId, String groupName,
                                        String accepter)
        {
            // Handled like an invitation, but the accepter is the sender and the text is the
            // agreed-application string.
            String st4 = getResources().getString(R.string.Agreed_to_your_group_chat_application);
            // 加群申请被同意
            EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            msg.setChatType(EMMessage.ChatType.GroupChat);
            msg.setFrom(accepter);
            msg.setTo(groupId);
            msg.setMsgId(UUID.randomUUID().toString());
            msg.addBody(new TextMessageBody(accepter + " " + st4));
            // 保存同意消息
            EMChatManager.getInstance().saveMessage(msg);
            // 提醒新消息
            HXSDKHelper.getInstance().getNotifier()
                    .viberateAndPlayTone(msg);
            // 刷新ui
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (CommonUtils.getTopActivity(MainActivity.this).equals(
                            GroupsActivity.class.getName()))
                    {
                        GroupsActivity.instance.onResume();
                    }
                }
            });
        }

        @Override
        public void onApplicationDeclined(String groupId, String groupName,
                                          String decliner, String reason)
        {
            // 加群申请被拒绝，demo未实现
        }

    }

    /**
     * Saves the message and then plays the alert; null is passed because there is no chat message
     * for it.
     */
    private void notifyNewIviteMessage(InviteMessage msg)
    {
        saveInviteMsg(msg);
        // 提示有新消息
        HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(null);
    }

    /**
     * Runs on the UI thread. It counts the current user's rows to set both badges and then
     * refreshes a single page. Passing a position picks the page; without one, pageIndex is used.
     * Example: refreshUI(1) refreshes the class page even while the home page is shown.
     */
    public void refreshUI(final int... toShowPosition)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String userId = baseUtil.getStringSharedPreferences(MainActivity.this,
                        "SYSTEM_INFORMATION_TEACHER",
                        "userid", null);
                DbUtils dbUtils = DbUtil.create(MainActivity.this);
                try
                {
                    // The class badge counts CalendarCourse rows whose msgType is not "7", so rows
                    // written for type "7" messages never light it.
                    long countClass = dbUtils.count(Selector.from(CalendarCourse.class)
                            .where("userId", "=", userId)
                            .and("msgType", "!=", "7"));
                    if (countClass > 0)
                    {
                        showNewClassIcon(true);
                    }
                    else
                    {
                        showNewClassIcon(false);
                    }
                    // The second badge lights when the user has at least one OrderMessage or one
                    // LearningCard row.
                    long countMsg1 = dbUtils.count(Selector.from(OrderMessage.class)
                            .where("userId", "=", userId));
                    long countMsg2 = dbUtils.count(Selector.from(LearningCard.class)
                            .where("userId", "=", userId));
                    if (countMsg1 > 0 || countMsg2 > 0)
                    {
                        showNewMsgIcon(true);
                    }
                    else
                    {
                        showNewMsgIcon(false);
                    }
                }
                catch (Exception e)
                {
                    // A database error is reported, but the page refresh below still runs with the
                    // old badge state.
                    BaseUtil.reportError(MainActivity.this, e.getMessage());
                }
                finally
                {
                    dbUtils.close();
                }
                // Only the first argument is used; any further positions are ignored.
                int position = 0;
                if (toShowPosition.length > 0)
                {
                    position = toShowPosition[0];
                }
                else
                {
                    position = pageIndex;
                }
                // Positions outside 0..2 refresh no fragment. The adapter position order comes
                // from loadFragment.
                if (position == 0)
                {
                    FragmentHome fragment = (FragmentHome) (((MyPagerAdapter) pager.getAdapter())).getItem(0);
                    if (fragment != null)
                    {
                        fragment.refresh();
                    }
                }
                else if (position == 1)
                {
                    FragmentClass fragment = (FragmentClass) (((MyPagerAdapter) pager.getAdapter())).getItem(1);
                    if (fragment != null)
                    {
                        // The class page is the only one refreshed with an argument, here true.
                        fragment.refresh(true);
                    }
                }
                else if (position == 2)
                {
                    FragmentContactList fragment = (FragmentContactList) (((MyPagerAdapter) pager.getAdapter())).getItem(2);
                    if (fragment != null)
                    {
                        fragment.refresh();
                    }
                }
            }
        });
    }

    /**
     * 保存提示新消息
     */
    private void saveInviteMsg(InviteMessage msg)
    {
        // 保存msg
        inviteMessgeDao.saveMessage(msg);
        // 未读数为0时加1
        User user = (User) ((DemoHXSDKHelper) (HXSDKHelper.getInstance())).getContactList()
                .get("item_new_friends");
        // The unread count on the item_new_friends entry acts as a flag: 0 becomes 1 and any
        // higher count stays as it is, so two invites in a row still leave it at 1. That entry
        // must exist in the contact list, or user is null here.
        if (user.getUnreadMsgCount() == 0)
            user.setUnreadMsgCount(user.getUnreadMsgCount() + 1);
    }

    /**
     * 设置hearder属性，方便通讯中对联系人按header分类显示，以及通过右侧ABCD。。。字母栏快速定位联系人
     */
    User setUserHead(String username)
    {
        // Builds a new User for the name and chooses its index header: the nickname if it is set,
        // otherwise the user name, is the source of the header letter.
        User user = new User();
        user.setUsername(username);
        String headerName = null;
        if (!TextUtils.isEmpty(user.getNick()))
        {
            headerName = user.getNick();
        }
        else
        {
            headerName = user.getUsername();
        }
        // The new-friends entry gets an empty header instead of a letter.
        if (username.equals("item_new_friends"))
        {
            user.setHeader("");
        }
        else if (Character.isDigit(headerName.charAt(0)))
        {
            // A leading digit files the name under "#"; for example, "8xyz" gets "#". An empty
            // name would throw at charAt(0), so callers pass non-empty names.
            user.setHeader("#");
        }
        else
        {
            // Otherwise the first character is converted to pinyin, and the first letter of the
            // result, upper-cased, becomes the header. If that letter falls outside a to z once
            // lower-cased, the header is "#".
            user.setHeader(((HanziToPinyin.Token) HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0)).target.substring(0, 1)
                    .toUpperCase());
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z')
            {
                user.setHeader("#");
            }
        }
        return user;
    }

    /**
     * Keeps the helper's in-memory contact map, the contact table and the invite messages in step
     * with chat contact events.
     */
    public class MyContactListener implements EMContactListener
    {
        @Override
        public void onContactAdded(List<String> usernameList)
        {
            // 保存增加的联系人
            Map<String, User> localUsers = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
            // A name is written to the database only if it is missing from the in-memory map.
            // Every name is then put into the map, replacing existing entries with the newly built
            // User objects.
            Map<String, User> toAddUsers = new HashMap<String, User>();
            for (String username : usernameList)
            {
                User user = setUserHead(username);
                if (!localUsers.containsKey(username))
                {
                    userDao.saveContact(user);
                }
                toAddUsers.put(username, user);
            }
            localUsers.putAll(toAddUsers);
        }

        @Override
        public void onContactDeleted(final List<String> usernameList)
        {
            // 被删除
            Map<String, User> localUsers = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
            for (String username : usernameList)
            {
                // Each deleted name is removed from the map, the contact table and the stored
                // invite messages, in that order.
                localUsers.remove(username);
                userDao.deleteContact(username);
                inviteMessgeDao.deleteMessage(username);
            }
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // 如果正在与此用户的聊天页面
                    String st10 = getResources().getString(R.string.have_you_removed);
                    // If the open chat is with one of the removed users, a toast is shown and that
                    // chat is closed. A duration of 1 equals Toast.LENGTH_LONG.
                    if (ChatActivity.activityInstance != null && usernameList.contains(ChatActivity.activityInstance.getToChatUsername()))
                    {
                        Toast.makeText(MainActivity.this, ChatActivity.activityInstance.getToChatUsername() + st10, 1).show();
                        ChatActivity.activityInstance.finish();
                    }
                }
            });
        }

        @Override
        public void onContactInvited(String username, String reason)
        {
            // 删除该用户之前的好友邀请
            List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();

            // Earlier friend invitations from the same user, meaning those with no group id, are
            // deleted before the new one is stored. The group check only decides whether
            // deleteMessage is called with the user name.
            for (InviteMessage inviteMessage : msgs)
            {
                if (inviteMessage.getGroupId() == null && inviteMessage.getFrom().equals(username))
                {
                    inviteMessgeDao.deleteMessage(username);
                }
            }
            // 自己封装的javebean
            InviteMessage msg = new InviteMessage();
            msg.setFrom(username);
            msg.setTime(System.currentTimeMillis());
            msg.setReason(reason);
            Log.d("MainActivity", username + "请求加你为好友,reason: " + reason);
            // 设置相应status
            msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
            notifyNewIviteMessage(msg);
        }

        @Override
        public void onContactAgreed(String username)
        {
            List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
            // Any stored message from this user, from a group or not, stops the agreed notice from
            // being created.
            for (InviteMessage inviteMessage : msgs)
            {
                if (inviteMessage.getFrom().equals(username))
                {
                    return;
                }
            }
            // 自己封装的javebean
            InviteMessage msg = new InviteMessage();
            msg.setFrom(username);
            msg.setTime(System.currentTimeMillis());
            Log.d("MainActivity", username + "同意了你的好友请求");
            msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);
            notifyNewIviteMessage(msg);
        }

        @Override
        public void onContactRefused(String username)
        {
            // 参考同意，被邀请实现此功能,demo未实现
            Log.d(username, username + "拒绝了你的好友请求");
        }

    }

    @Override
    protected void onStop()
    {
        // Only the default stop handling runs.
        super.onStop();
    }

    /*****************************************
     * 日期变换时广播接收器
     *****************************************/
    private class DateChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // When the date changes, the class page's init runs again. This relies on the class
            // fragment sitting at position 1.
            if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED))
            {
                FragmentClass fragment = (FragmentClass) ((MyPagerAdapter)
                        pager.getAdapter()).getItem(1);
                if (fragment != null)
                {
                    fragment.init();
                }
            }
        }
    }

    /*****************************************
     * 退出程序广播接收器
     *****************************************/
    class ExitReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Finishes this activity whenever the exit action arrives, including the broadcast
            // that onKeyDown sends.
            finish();
        }
    }

    /*****************************************
     * 添加新的朋友广播接收器
     *****************************************/
    private class NewFriendReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Makes the contact page at position 2 query its list again.
            if (intent.getAction().equals(NEW_FRIEND_RECEIVER_ACTION))
            {
                FragmentContactList fragment = (FragmentContactList) ((MyPagerAdapter)
                        pager.getAdapter()).getItem(2);
                if (fragment != null)
                {
                    fragment.queryList();
                }
            }
        }
    }

    /*****************************************
     * 系统通知广播接收器
     *****************************************/
    private class SysMsgReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Calls refreshUI with no position, so it updates the badges and refreshes the page in
            // pageIndex.
            if (intent.getAction().equals("com.galbebex.mobile.teacher.SYS_MSG_RECEIVER"))
            {
                refreshUI();
            }
        }
    }
}
