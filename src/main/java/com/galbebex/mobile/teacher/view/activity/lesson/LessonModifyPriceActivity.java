/*
 * Lets a teacher change the hourly fee of one lesson and browse that lesson's discount packages.
 * init reads the allowed price range and a LessonNeed from the launching Intent, wires the header,
 * list and price field, then loads the packages through refresh. The price field's watcher keeps
 * lessonPrice in step with the text and sets it to ERROR_FLOAT when the text won't parse. The save
 * button and list taps both check that value against the range before posting the new fee or
 * opening the package editor. A RESULT_OK from that editor reloads the list from the server.
 */
package com.galbebex.mobile.teacher.view.activity.lesson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.LessonPackageListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.LessonNeed;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.EmojiEditText;
import com.galbebex.mobile.teacher.widget.HeaderHasOtherButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LessonModifyPriceActivity extends BaseActivity {
    /**
     * Fields marked with ViewInject are filled by ViewUtils.inject in onCreateImpl and are null
     * before that call.
     */
    @ViewInject(R.id.header)
    private HeaderHasOtherButtonView otherButtonView;//头部
    @ViewInject(R.id.tvSubject)
    private TextView tvSubject;//科目
    @ViewInject(R.id.tvLimit)
    private TextView tvLimit;//限制提示
    @ViewInject(R.id.lv_pack)
    private ListView lvPack;//优惠包
    @ViewInject(R.id.et_price)
    private EmojiEditText etLessonPrice;//课时费
    private LessonPackageListAdapter mAdapter;//适配器
    /**
     * Backing list handed to mAdapter itself; refresh clears and refills it in place, and it only
     * ever holds items whose ptype is 0.
     */
    private List<StringMap> mListItems = new ArrayList<>();
    /**
     * Sentinel for an unparsable field; the input pattern allows no minus sign, so typed text
     * never produces -1.
     */
    private static final float ERROR_FLOAT = -1;//没有输入课时费

    /**
     * Seeded from lessonNeed in init, then re-parsed from the field text on every change.
     */
    private float lessonPrice;//课程单价
    /**
     * Both bounds are inclusive and come from string extras; if either extra is missing or not
     * numeric, Float.valueOf throws and init fails.
     */
    private float levelStartPrice;//水平界面课程的单价最小值
    private float levelEndPrice;//水平界面课程的单价最大值
    /**
     * Matched in onActivityResult to know the package editor has returned.
     */
    private static final int REQUEST_PREFERENTIAL_PACKAGE_UPDATE = 0;//修改优惠包
    /**
     * Supplies the starting price, the subject name and the lesson id, which is sent as id when
     * saving and as sumId when loading packages.
     */
    private LessonNeed lessonNeed;//存入收到的值

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lesson_modify_price);
        // Must follow setContentView so the annotated views exist when they are looked up.
        ViewUtils.inject(this);
    }

    @Override
    public void init() {
        levelStartPrice = Float.valueOf(getIntent().getStringExtra("levelStartPrice"));
        levelEndPrice = Float.valueOf(getIntent().getStringExtra("levelEndPrice"));
        otherButtonView.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {
            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(LessonModifyPriceActivity.this, R.string.lesson_set_list));
            }

            @Override
            public void goBack(LinearLayout btnBack) {
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            @Override
            public void otherButton(TextView btnOther) {
                btnOther.setText(ResourceUtil.getStringByID(LessonModifyPriceActivity.this, R.string.save));
                btnOther.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a range of 50 to 200, 49.99 and the ERROR_FLOAT sentinel are
                        // rejected and 200 is accepted; only a valid fee reaches modifyPrice.
                        if (lessonPrice == ERROR_FLOAT || lessonPrice < levelStartPrice || lessonPrice > levelEndPrice) {
                            baseUtil.makeText(LessonModifyPriceActivity.this, "课时费请设置在" + BaseUtil.getDecimalTwo(String.valueOf(levelStartPrice)) + "元--" + BaseUtil.getDecimalTwo(String.valueOf(levelEndPrice)) + "元之间");
                        } else {
                            modifyPrice();
                        }
                    }
                });
            }
        });

        mAdapter = new LessonPackageListAdapter(LessonModifyPriceActivity.this, mListItems, R.layout.item_lesson_package);
        registerForContextMenu(lvPack);//注册长按菜单
        lvPack.setAdapter(mAdapter);//绑定适配器
        lvPack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转时携带优惠包信息
                if (lessonPrice == ERROR_FLOAT || lessonPrice < levelStartPrice || lessonPrice > levelEndPrice) {
                    baseUtil.makeText(LessonModifyPriceActivity.this, "课时费请设置在" + BaseUtil.getDecimalTwo(String.valueOf(levelStartPrice)) + "元--" + BaseUtil.getDecimalTwo(String.valueOf(levelEndPrice)) + "元之间");
                } else {
                    // Gson returns JSON objects as StringMap and JSON numbers as Double, hence the
                    // Double casts below.
                    StringMap lessonPackage = (StringMap) mAdapter.getItem(position);
                    String pid = (String) lessonPackage.get("pid");
                    String price = (String) lessonPackage.get("price");
                    String courseName = tvSubject.getText().toString();
                    Double duration = (Double) lessonPackage.get("duration");
                    String startTime = (String) lessonPackage.get("startTime");
                    String endTime = (String) lessonPackage.get("endTime");
                    // A count sent as 3.0 becomes the int 3.
                    int preferentialSum = ((Double) lessonPackage.get("preferentialSum")).intValue();//优惠数量
                    Intent intent = new Intent(LessonModifyPriceActivity.this, PreferentialPackageUpdateActivity.class);
                    intent.putExtra("pid", pid);
                    intent.putExtra("courseName", courseName);
                    intent.putExtra("lessonPrice", lessonPrice);
                    intent.putExtra("startPrice", levelStartPrice);
                    intent.putExtra("price", price);
                    intent.putExtra("duration", duration);
                    intent.putExtra("preferentialSum", preferentialSum);
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("endTime", endTime);
                    startActivityForResult(intent, REQUEST_PREFERENTIAL_PACKAGE_UPDATE);
                }


            }
        });

        //限制输入两位小数
        etLessonPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed; other actions return false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    //判空
                    String s = etLessonPrice.getText().toString();
                    // An empty field or a lone dot falls back to the minimum fee, e.g. 50.0,
                    // before two-decimal formatting.
                    if (s.length() == 0 || s.equals(".")) {
                        //默认值
                        s = String.valueOf(levelStartPrice);
                    }
                    s = BaseUtil.getDecimalTwo(s);
                    etLessonPrice.setText(s);
                    handled = true;
                }
                return handled;
            }
        });

        //增加监听器
        etLessonPrice.setNoEmojiTextWatcher(
            new EmojiEditText.NoEmojiTextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //判断输入是否正确
                    //最多两位小数
                    Pattern pattern = Pattern.compile("^\\d*(\\.\\d{0,2})?$");
                    Matcher ma = pattern.matcher(s.toString());
                    // Empty text always matches, and the length check keeps deleteCharAt away from
                    // an empty buffer.
                    if (!ma.find() && s.length() > 0) {
                        //不满足替换
                        StringBuffer sb = new StringBuffer(s);
                        // Removes the character at the start of the change; for one typed key that
                        // is the key just typed, so "12.34" plus "5" goes back to "12.34".
                        sb.deleteCharAt(start);
                        etLessonPrice.setText(sb.toString());
                        // Puts the caret at the end again, because setText replaces the whole
                        // text.
                        etLessonPrice.setSelection(sb.length());
                    }
                    //记录输入的课时费
                    try {
                        // Reads the field rather than s so the value reflects any correction
                        // above; "" and "." throw and give ERROR_FLOAT, while "5." parses to 5.0.
                        lessonPrice = Float.parseFloat(etLessonPrice.getText().toString());
                    } catch (Exception e) {
                        lessonPrice = ERROR_FLOAT;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            }
        );
        //获取值
        lessonNeed = (LessonNeed) getIntent().getSerializableExtra("lessonNeed");
        // Gives lessonPrice a value before the field is filled, so the range checks have a number
        // even if the watcher does not run.
        lessonPrice = Float.valueOf(lessonNeed.getPrice());
        etLessonPrice.setText(BaseUtil.getDecimalTwo("" + lessonPrice));//限制两位小数
        tvSubject.setText(lessonNeed.getLessonName());
        tvLimit.setText("提示：课时费不能少于" + BaseUtil.getDecimalTwo("" + levelStartPrice) + "元/小时\n不能高于" + BaseUtil.getDecimalTwo("" + levelEndPrice) + "元/小时");

        //初始化优惠包列表
        refresh();

    }

    @Override
    public void operation() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog still showing from a pending request before the activity is
        // destroyed.
        xUtil.dimissLoadingDialog();
        otherButtonView = null;
        System.gc();
        super.onDestroy();
    }

    private void modifyPrice() {
        Map paramsMap = new HashMap();//向服务器发送数据
        // The float is sent as its string form, e.g. 120.5f becomes "120.5".
        paramsMap.put("price", "" + lessonPrice);//课时费
        paramsMap.put("id", "" + lessonNeed.getLessonId());//组合的id
        paramsMap.put("viewName", getClass().getName());
        xUtil.sendRequestByPost(this, XUtil.setMethod("/teacherTimeSum.action?action=update"), paramsMap, new XUtil.PostCallbackIA() {
            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                String jsonData = (String) responseInfo.result;
                Gson gson = new Gson();
                ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                // Only the code "200" counts as success; the screen stays open either way, and
                // other codes show the server's content text.
                if (resultModel.getCode().equals("200")) {
                    StringMap data = (StringMap) resultModel.getDatas();
                    baseUtil.makeText(LessonModifyPriceActivity.this, Constant.SAVE_SUCCESS);
                } else {
                    baseUtil.makeText(LessonModifyPriceActivity.this, resultModel.getContent());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On a network failure the fee is not saved, and lessonPrice and the field keep
                // the unsaved value.
                baseUtil.makeText(LessonModifyPriceActivity.this, Constant.NETWORK_ERROR);
            }
        });
    }

    //返回更新值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both a RESULT_OK and the matching request code are needed; a cancelled editor leaves the
        // list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PREFERENTIAL_PACKAGE_UPDATE) {
                refresh();
            }
        }
    }

    //刷新优惠包列表
    private void refresh() {
        Map<String, Object> paramsMap = new HashMap<>();//向服务器发送数据
        // Uses the same lesson id that modifyPrice sends as id.
        paramsMap.put("sumId", lessonNeed.getLessonId());
        paramsMap.put("viewName", getClass().getName());
        xUtil.sendRequestByPost(LessonModifyPriceActivity.this, XUtil.setMethod("/preferential.action"), paramsMap, new XUtil.PostCallbackIA() {
            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                String jsonData = (String) responseInfo.result;
                Gson gson = new Gson();
                ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                if (resultModel.getCode().equals("200")) {
                    // The list is cleared only on success, so a failed reload keeps the packages
                    // already shown.
                    mListItems.clear();
                    StringMap data = (StringMap) resultModel.getDatas();
                    // Assumes datas is an object whose preferential entry is a JSON array.
                    List<StringMap> list = (ArrayList<StringMap>) data.get("preferential");
                    //只保留ptype为0的项
                    for (StringMap item : list) {
                        // ptype arrives as a Double such as 0.0, and only entries equal to 0 are
                        // kept, so an item with ptype 1 is dropped.
                        int ptype = ((Double) item.get("ptype")).intValue();
                        if (ptype == 0)//优惠包
                        {
                            mListItems.add(item);
                        }
                    }
                    // Called once after the loop, so the adapter redraws from the refilled shared
                    // list in a single pass.
                    mAdapter.notifyDataSetChanged();
                } else {
                    baseUtil.makeText(LessonModifyPriceActivity.this, resultModel.getContent());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                baseUtil.makeText(LessonModifyPriceActivity.this, Constant.NETWORK_ERROR);
            }
        });
    }
}
