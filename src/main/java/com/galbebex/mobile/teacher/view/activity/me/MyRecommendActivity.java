/*
 * Shows the teacher's recommendation code and a paged list of recommended entries in two
 * categories chosen by isTeac. isTeac starts false, so pathQueryStu loads first. init binds the
 * adapter to mListItems, resets pagerBean, loads the first page, wires pull-to-refresh and
 * load-more, and then fetches the code. refreshListView restarts at offset 0 and replaces the
 * rows. appendListView moves the offset forward by one page and appends, and moves it back if the
 * request fails. A tab click flips isTeac, resets the pager and refreshes, and the no-data view's
 * retry button also calls refreshListView.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.RecommendAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.base.RefreshLayout;
import com.galbebex.mobile.teacher.model.business.RecommendPagerBean;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;
import com.galbebex.mobile.teacher.widget.NoDataView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我推荐的
 */
public class MyRecommendActivity extends BaseActivity
{
    @ViewInject(R.id.header)
    private HeaderOnlyBackButtonView header;
    
    // 推荐的老师
    private String pathQueryTeac = "/recommend.action?action=teacher";
    // 推荐的学生
    private String pathQueryStu = "/recommend.action?action=student";
    
    /**
     * Holds raw Gson StringMap rows taken from each response's "list" field. It is handed to
     * RecommendAdapter in init, and every success callback changes it and then calls
     * notifyDataSetChanged.
     */
    private List<StringMap> mListItems = new ArrayList<StringMap>();
    /**
     * Paging state shared by both load paths. The code reads start and rows, and sets start and
     * totalCount; genRequestParams turns it into the POST parameters, and isLastPage gates
     * load-more.
     */
    private RecommendPagerBean pagerBean;
    private RecommendAdapter mAdapter;
    /**
     * 无数据展示
     */
    @ViewInject(R.id.nodataView)
    NoDataView nodataView;
    
    @ViewInject(R.id.lvRecommend)
    ListView lvRecommend;
    
    @ViewInject(R.id.tvStu)
    TextView tvStu;
    @ViewInject(R.id.tvTeac)
    TextView tvTeac;
    @ViewInject(R.id.ivTeac)
    ImageView ivTeac;
    @ViewInject(R.id.ivStu)
    ImageView ivStu;
    
    /**
     * Starts as false, so the first load and the initially selected tab use pathQueryStu.
     */
    private boolean isTeac;
    
    @ViewInject(R.id.swipeLayout)
    private RefreshLayout swipeLayout;
    
    /**
     * Passed as the type to showNoDataView. Only NO_DATA hides the retry button; any other value
     * shows it.
     */
    private final int NO_DATA = 0;
    private final int SYS_ERROR = 1;
    /**
     * 推荐码
     */
    @ViewInject(R.id.recommend_code)
    private TextView recommend_code;
    
    @Override
    public void onCreateImpl(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_my_recommend);
        ViewUtils.inject(this);
        
    }
    
    @Override
    public void init()
    {
        header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback()
        {
            public void setTitle(TextView tvTitle)
            {
                tvTitle.setText(getResources().getText(R.string.my_recommend));
            }
            
            public void goBack(LinearLayout btnBack)
            {
                btnBack.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        finish();
                    }
                });
            }
        });
        
        // The adapter and pagerBean must exist before refreshListView. It calls pagerBean.setStart
        // at once, and its callbacks call mAdapter.notifyDataSetChanged.
        mAdapter = new RecommendAdapter(MyRecommendActivity.this, mListItems, R.layout.item_recommend);
        lvRecommend.setAdapter(mAdapter);
        pagerBean = new RecommendPagerBean();
        pagerBean.reset();
        refreshListView();
        
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            
            @Override
            public void onRefresh()
            {
                // The reload is posted with a 1000 ms delay on the swipe layout, so it runs on the
                // UI thread after the pull gesture.
                swipeLayout.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshListView();
                    }
                }, 1000);
            }
        });
        
        swipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener()
        {
            
            @Override
            public void onLoad()
            {
                swipeLayout.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // When the last page is already loaded, no request is made.
                        // setLoading(false) has to be called here, because no callback will clear
                        // the footer spinner.
                        if (!pagerBean.isLastPage())
                        {
                            appendListView();
                        }
                        else
                        {
                            swipeLayout.setLoading(false);
                        }
                    }
                }, 0);
            }
            
            @Override
            public void getFirstVisibleItem(int fisrtVisibleItem)
            {
                
            }
        });
        // Runs on its own, separate from the list requests; a failure here only shows a toast and
        // leaves the list alone.
        getMyRecommendCode();
    }
    
    @Override
    public void operation()
    {
        
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    protected void onDestroy()
    {
        xUtil.dimissLoadingDialog();
        // Dismisses the loading dialog first, then empties the row list and drops the view
        // references before the superclass teardown.
        if (mListItems != null)
        {
            mListItems.clear();
            mListItems = null;
            mAdapter = null;
        }
        nodataView = null;
        lvRecommend = null;
        tvStu = null;
        tvTeac = null;
        ivTeac = null;
        ivStu = null;
        System.gc();
        super.onDestroy();
    }
    
    /**
     * Posts only viewName to "/recommend.action?". On a "200" code it puts the "recommend" value
     * from datas into recommend_code; otherwise it shows the server's content text, and a network
     * failure shows NETWORK_ERROR.
     */
    private void getMyRecommendCode()
    {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("viewName", this.getClass().getName());
        xUtil.sendRequestByPost(MyRecommendActivity.this,
                XUtil.setMethod("/recommend.action?"), paramsMap, new XUtil.PostCallbackIA()
                {
                    @SuppressWarnings("unchecked")
                    
                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo)
                    {
                        String json = (String) responseInfo.result;
                        Gson gson = new Gson();
                        ResultModel model = gson.fromJson(json, ResultModel.class);
                        if (model.getCode().equals("200"))
                        {
                            // The cast assumes datas came back as a JSON object, and the
                            // "recommend" entry as a string.
                            StringMap datas = (StringMap) model.getDatas();
                            recommend_code.setText((String) datas.get("recommend"));
                            
                        }
                        else
                        {
                            baseUtil.makeText(MyRecommendActivity.this, model.getContent());
                        }
                    }
                    
                    @Override
                    public void onFailure(HttpException error, String msg)
                    {
                        baseUtil.makeText(MyRecommendActivity.this, Constant.NETWORK_ERROR);
                    }
                });
        
    }
    
    private void appendListView()
    {
        // The offset moves forward before the request. For example, with start 0 and rows 10, the
        // request asks from 10; if it fails, the onFailure callback subtracts rows again, so the
        // next load asks for the same page.
        pagerBean.setStart(pagerBean.getStart() + pagerBean.getRows());
        Map paramsMap = pagerBean.genRequestParams();
        paramsMap.put("viewName", this.getClass().getName());
        if (isTeac)
        {
            xUtil.sendRequestByPost(MyRecommendActivity.this, XUtil.setMethod(pathQueryTeac), paramsMap, new XUtil.PostCallbackIA()
            {
                
                @SuppressWarnings("unchecked")
                @Override
                public <T> void onSuccess(ResponseInfo<T> responseInfo)
                {
                    String jsonData = (String) responseInfo.result;
                    Gson gson = new Gson();
                    ResultModel model = gson.fromJson(jsonData, ResultModel.class);
                    if (model.getCode().equals("200"))
                    {
                        StringMap mapDatas = (StringMap) model.getDatas();
                        // totalCount arrives as a string. It is compared to "0" here, then parsed
                        // with Integer.valueOf into pagerBean, which isLastPage relies on.
                        String totalCount = (String) mapDatas.get("totalCount");
                        if (totalCount.equals("0"))
                        {
                            // In the append path a zero total shows the no-data view, but the rows
                            // already in mListItems stay.
                            showNoDataView("暂无推荐的老师", NO_DATA);
                        }
                        else
                        {
                            hideNoDataView();
                            List<StringMap> data = (List<StringMap>) mapDatas.get("list");
                            
                            pagerBean.setTotalCount(Integer.valueOf(totalCount));
                            // Appends without clearing and without setSelection, so the user keeps
                            // their scroll position.
                            mListItems.addAll(data);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        showNoDataView(model.getContent(), SYS_ERROR);
                    }
                    
                    // Runs after both branches, so the load-more spinner stops whatever the result
                    // code is.
                    swipeLayout.setLoading(false);
                }
                
                @Override
                public void onFailure(HttpException error, String msg)
                {
                    swipeLayout.setLoading(false);
                    // Undoes the forward step made before the request, so the failed page is asked
                    // for again next time.
                    pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
                    showNoDataView(Constant.NETWORK_ERROR, SYS_ERROR);
                }
            });
        }
        else
        {
            // The same flow as the branch above, but it uses pathQueryStu and its own empty-list
            // hint.
            xUtil.sendRequestByPost(MyRecommendActivity.this, XUtil.setMethod(pathQueryStu), paramsMap, new XUtil.PostCallbackIA()
            {
                
                @SuppressWarnings("unchecked")
                @Override
                public <T> void onSuccess(ResponseInfo<T> responseInfo)
                {
                    String jsonData = (String) responseInfo.result;
                    Gson gson = new Gson();
                    ResultModel model = gson.fromJson(jsonData, ResultModel.class);
                    if (model.getCode().equals("200"))
                    {
                        StringMap mapDatas = (StringMap) model.getDatas();
                        String totalCount = (String) mapDatas.get("totalCount");
                        if (totalCount.equals("0"))
                        {
                            showNoDataView("暂无推荐的家长", NO_DATA);
                        }
                        else
                        {
                            hideNoDataView();
                            List<StringMap> data = (List<StringMap>) mapDatas.get("list");
                            
                            pagerBean.setTotalCount(Integer.valueOf(totalCount));
                            mListItems.addAll(data);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        showNoDataView(model.getContent(), SYS_ERROR);
                    }
                    
                    swipeLayout.setLoading(false);
                }
                
                @Override
                public void onFailure(HttpException error, String msg)
                {
                    swipeLayout.setLoading(false);
                    pagerBean.setStart(pagerBean.getStart() - pagerBean.getRows());
                    showNoDataView(Constant.NETWORK_ERROR, SYS_ERROR);
                    
                }
            });
            
        }
        
    }
    
    private void refreshListView()
    {
        // Always starts from offset 0, so a refresh loads the first page whatever was loaded
        // before.
        pagerBean.setStart(0);
        Map paramsMap = pagerBean.genRequestParams();
        paramsMap.put("viewName", this.getClass().getName());
        if (isTeac)
        {
            xUtil.sendRequestByPost(MyRecommendActivity.this, XUtil.setMethod(pathQueryTeac), paramsMap, new XUtil.PostCallbackIA()
            {
                @SuppressWarnings("unchecked")
                @Override
                public <T> void onSuccess(ResponseInfo<T> responseInfo)
                {
                    String jsonData = (String) responseInfo.result;
                    Gson gson = new Gson();
                    ResultModel model = gson.fromJson(jsonData, ResultModel.class);
                    if (model.getCode().equals("200"))
                    {
                        StringMap mapDatas = (StringMap) model.getDatas();
                        String totalCount = (String) mapDatas.get("totalCount");
                        if (totalCount.equals("0"))
                        {
                            showNoDataView("暂无推荐的老师", NO_DATA);
                        }
                        else
                        {
                            hideNoDataView();
                            List<StringMap> data = (List<StringMap>) mapDatas.get("list");
                            
                            pagerBean.setTotalCount(Integer.valueOf(totalCount));
                            // Clears before addAll, so a refresh replaces the rows instead of
                            // adding to them; setSelection(0) then scrolls back to the top.
                            mListItems.clear();
                            mListItems.addAll(data);
                            mAdapter.notifyDataSetChanged();
                            lvRecommend.setSelection(0);
                            
                        }
                    }
                    else
                    {
                        showNoDataView(model.getContent(), SYS_ERROR);
                    }
                    // Ends the pull-to-refresh spinner on every server reply, whether or not the
                    // code is "200".
                    swipeLayout.setRefreshing(false);
                    
                }
                
                @Override
                public void onFailure(HttpException error, String msg)
                {
                    // Leaves pagerBean alone, because start is already 0 for a refresh.
                    swipeLayout.setRefreshing(false);
                    showNoDataView(Constant.NETWORK_ERROR, SYS_ERROR);
                    
                }
            });
        }
        else
        {
            // The same as the branch above, but it uses pathQueryStu and its own empty-list hint.
            xUtil.sendRequestByPost(MyRecommendActivity.this, XUtil.setMethod(pathQueryStu), paramsMap, new XUtil.PostCallbackIA()
            {
                @SuppressWarnings("unchecked")
                @Override
                public <T> void onSuccess(ResponseInfo<T> responseInfo)
                {
                    String jsonData = (String) responseInfo.result;
                    Gson gson = new Gson();
                    ResultModel model = gson.fromJson(jsonData, ResultModel.class);
                    if (model.getCode().equals("200"))
                    {
                        StringMap mapDatas = (StringMap) model.getDatas();
                        String totalCount = (String) mapDatas.get("totalCount");
                        if (totalCount.equals("0"))
                        {
                            showNoDataView("暂无推荐的家长", NO_DATA);
                        }
                        else
                        {
                            hideNoDataView();
                            List<StringMap> data = (List<StringMap>) mapDatas.get("list");
                            
                            pagerBean.setTotalCount(Integer.valueOf(totalCount));
                            mListItems.clear();
                            mListItems.addAll(data);
                            mAdapter.notifyDataSetChanged();
                            lvRecommend.setSelection(0);
                            
                        }
                    }
                    else
                    {
                        showNoDataView(model.getContent(), SYS_ERROR);
                    }
                    swipeLayout.setRefreshing(false);
                    
                }
                
                @Override
                public void onFailure(HttpException error, String msg)
                {
                    swipeLayout.setRefreshing(false);
                    showNoDataView(Constant.NETWORK_ERROR, SYS_ERROR);
                    
                }
            });
        }
    }
    
    @OnClick({
            R.id.rlStu, R.id.rlTeac
    })
    public void onclick(View v)
    {
        // Acts only when switching to the other tab; tapping the current tab again does nothing.
        // Colours are looked up by resource name.
        switch (v.getId())
        {
            case R.id.rlStu:
                if (isTeac)
                {
                    tvStu.setTextColor(ResourceUtil.getColorByColorId(MyRecommendActivity.this, "lightbluegreen"));
                    tvTeac.setTextColor(ResourceUtil.getColorByColorId(MyRecommendActivity.this, "grey"));
                    
                    ivStu.setVisibility(View.VISIBLE);
                    ivTeac.setVisibility(View.INVISIBLE);
                    isTeac = false;
                    // The pager is reset before the reload so paging state from the other tab,
                    // such as totalCount, does not carry over.
                    pagerBean.reset();
                    refreshListView();
                }
                break;
            case R.id.rlTeac:
                if (!isTeac)
                {
                    tvStu.setTextColor(ResourceUtil.getColorByColorId(MyRecommendActivity.this, "grey"));
                    tvTeac.setTextColor(ResourceUtil.getColorByColorId(MyRecommendActivity.this, "lightbluegreen"));
                    
                    ivStu.setVisibility(View.INVISIBLE);
                    ivTeac.setVisibility(View.VISIBLE);
                    isTeac = true;
                    pagerBean.reset();
                    refreshListView();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * 显示无数据提示页面
     * 
     * @param msg
     *        自定义提示信息
     * @param type
     *        0--仅有提示信息 没有按钮 1--有提示信息 有按钮点击
     */
    private void showNoDataView(String msg, int type)
    {
        // For SYS_ERROR the retry button is shown and given a listener that calls refreshListView.
        // A retry after a failed append therefore reloads from the first page.
        nodataView.setHint(msg);
        if (type == NO_DATA)
        {
            nodataView.invisbleButton();
        }
        else
        {
            nodataView.visbleButton();
            nodataView.setBtnText("再试一次");
            nodataView.setCallbackListener(new NoDataView.CallbackListener()
            {
                @Override
                public void onSearch()
                {
                    refreshListView();
                }
            });
        }
        // Passes the list view to NoDataView.show; hideNoDataView makes the matching hide call
        // each time a non-empty result arrives.
        nodataView.show(lvRecommend);
    }
    
    /**
     * 隐藏无数据提示页面
     */
    private void hideNoDataView()
    {
        nodataView.hide(lvRecommend);
    }
    
}
