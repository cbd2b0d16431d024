/*
 * Shows the details of one booked course, passed in through the launch Intent, and adapts the
 * screen to the booking's state. onCreateImpl inflates the layout, injects the annotated views
 * with xUtils and calls init. init fills the text fields from the Course, then switches on its
 * state code to pick the status icon, the header colours and which action buttons are visible. The
 * two click handlers act on those buttons: they open the time-change or appeal screen with the
 * course id, post a remove request, or offer to dial the parent, and most paths close this screen.
 * The status bitmap decoded in init is released in onDestroy.
 */
package com.galbebex.mobile.teacher.view.activity.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.Course;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.AlertDialog;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

public class CourseDetailActivity extends BaseActivity {
    /**
     * Set in init and used by the click handlers, so those handlers depend on init having run
     * first.
     */
    private Context mContext;
    /**
     * Needed by the contact-parent dialog builder in clickTab.
     */
    private FragmentManager fragmentManager;
    /**
     * The booking shown on this screen, read once from the Intent extra "course".
     */
    private Course course;
    /**
     * Holds the last status icon decoded in the state switch, so onDestroy can pass it to
     * recycleBitmap.
     */
    private Bitmap bitmap;

    BaseUtil baseUtil = new BaseUtil();
    XUtil xUtil = new XUtil();

    @ViewInject(R.id.header)
    private HeaderOnlyBackButtonView header;
    @ViewInject(R.id.btnBack)
    private ImageView btnBack;
    @ViewInject(R.id.tvSubject)
    private TextView tvSubject;
    @ViewInject(R.id.relayout)
    private RelativeLayout relativeLayout;
    @ViewInject(R.id.tvCourseName)
    TextView tvCourseName;
    @ViewInject(R.id.tvSalary2)
    TextView tvSalary2;
    @ViewInject(R.id.tvStatus)
    TextView tvStatus;
    @ViewInject(R.id.ivStatus)
    ImageView ivStatus;
    @ViewInject(R.id.ivHeader)
    ImageView ivHeader;
    @ViewInject(R.id.tvSalary)
    TextView tvSalary;
    @ViewInject(R.id.tvSalary5)
    TextView tvSalary5;
    @ViewInject(R.id.tvSalary9)
    TextView tvSalary9;
    @ViewInject(R.id.tvSalary10)
    TextView tvSalary10;
    @ViewInject(R.id.tvAllPay)
    TextView tvAllPay;
    @ViewInject(R.id.tvCourseSubject)
    TextView tvCourseSubject;
    @ViewInject(R.id.textView1)
    TextView textView1;
    @ViewInject(R.id.textView2)
    TextView textView2;
    /**
     * Bound to the tvOrderNumber view, which shows the booking's series number.
     */
    @ViewInject(R.id.tvOrderNumber)
    TextView tvCourseNumber;

    @ViewInject(R.id.tvPayTime)
    TextView tvPayTime;
    /**
     * bt1 to bt6 are the action buttons. The state switch toggles only bt1 to bt5, so bt6 keeps
     * whatever visibility the layout gives it.
     */
    @ViewInject(R.id.btCourse1)
    Button bt1;
    @ViewInject(R.id.btCourse2)
    Button bt2;
    @ViewInject(R.id.btCourse3)
    Button bt3;
    @ViewInject(R.id.btCourse4)
    Button bt4;
    @ViewInject(R.id.btCourse5)
    Button bt5;
    @ViewInject(R.id.btCourse6)
    Button bt6;
    @ViewInject(R.id.feedback)
    private LinearLayout feedback;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_course_detail);
        // Must run after setContentView, because the injected fields are looked up in the inflated
        // layout; before this call they are all null.
        ViewUtils.inject(this);
        init();
    }

    @Override
    public void init() {
        //设置标题栏
        header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText("约课详情");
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

        });
        // Precondition: the caller must put a Course under "course". If it is missing, course is
        // null and the next call on it throws.
        course = (Course) getIntent().getSerializableExtra("course");

        //使用xUtils的方法对图片进行获取并显示
        if (!StringUtils.isEmpty(course.getPictureAddress())) {
            xUtil.displayImage(this, ivHeader, course.getPictureAddress(), 2, 0);
        }
        // Appending "" turns a null name into the text "null" rather than throwing.
        tvCourseName.setText(course.getStudentName() + "");//学生姓名
        tvSalary2.setText("本次课酬：¥" + course.getCoursePrice());//本次课酬
        tvSalary5.setText("时间:" + course.getCourseTime());//上课时间
        tvSalary9.setText("地点:" + course.getAddress());
        tvSalary10.setText("教室:" + course.getRoomName());
        tvCourseNumber.setText("");
        tvCourseSubject.setText(course.getCourseName());
        tvCourseNumber.setText("约课单编号:" + course.getSeriesNumber());//课程单编号
        tvAllPay.setText("上课时间:" + course.getCourseTime());
        tvPayTime.setText("本次课酬" + course.getCoursePrice());//本次课酬
        mContext = this;
        fragmentManager = getSupportFragmentManager();
        // Feedback must be non-null because equals is called on it. Empty feedback hides the whole
        // feedback block; otherwise its text goes into textView2.
        if (course.getFeedback().equals(""))
            feedback.setVisibility(View.GONE);
        else
            textView2.setText(course.getFeedback());//反馈

        // Each state code sets the icon, the two status labels, the header and summary background,
        // and the visibility of bt1 to bt5. For example, state 6 shows the teacher-changed-time
        // icon and makes bt4 and bt5 visible, while state 0 shows only bt1. Codes outside 0 to 8
        // change nothing here, so bitmap stays null and the layout defaults remain.
        switch (course.getCourseState()) {
            case 0://开课前
                // States 0 and 1 share the first icon and differ only in colours, labels and
                // whether bt1 is shown.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_course_1);
                ivStatus.setImageBitmap(bitmap);
                tvSalary.setText("开课前");
                tvStatus.setText("开课前");
                header.setBackgroundResource(R.color.lightbluegreen);
                relativeLayout.setBackgroundResource(R.color.lightbluegreen);
                bt1.setVisibility(View.VISIBLE);
                bt2.setVisibility(View.GONE);
                bt3.setVisibility(View.GONE);
                bt4.setVisibility(View.GONE);
                bt5.setVisibility(View.GONE);
                break;
            case 1://上课中
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_course_1);
                ivStatus.setImageBitmap(bitmap);
                // This literal is an opaque ARGB colour, unlike the colour resource used for
                // states 0 and 6.
                header.setBackgroundColor(0xfffba02a);
                relativeLayout.setBackgroundColor(0xfffba02a);
                tvSalary.setText("上课中");
                tvStatus.setText("上课中");
                bt1.setVisibility(View.GONE);
                bt2.setVisibility(View.GONE);
                bt3.setVisibility(View.GONE);
                bt4.setVisibility(View.GONE);
                bt5.setVisibility(View.GONE);
                break;
            case 2://已下课
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_course_2);
                ivStatus.setImageBitmap(bitmap);
                header.setBackgroundColor(0xff808080);
                relativeLayout.setBackgroundColor(0xff808080);
                tvSalary.setText("已下课");
                tvStatus.setText("已下课");
                bt1.setVisibility(View.GONE);
                bt2.setVisibility(View.GONE);
                // After class has ended, the appeal button bt3 is offered only while no feedback
                // exists. Once feedback is recorded, bt3 is hidden, and the feedback block above
                // is shown instead.
                if (course.getFeedback().equals(""))
                    bt3.setVisibility(View.VISIBLE);//申诉
                else
                    bt3.setVisibility(View.GONE);
                bt4.setVisibility(View.GONE);
                bt5.setVisibility(View.GONE);
                break;
            case 3://已付款
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_course_3);
                ivStatus.setImageBitmap(bitmap);
                header.setBackgroundColor(0xff808080);
                relativeLayout.setBackgroundColor(0xff808080);
                tvSalary.setText("已付款");
                tvStatus.setText("已付款");
                bt1.setVisibility(View.GONE);
                bt2.setVisibility(View.GONE);
                // The paid state repeats the same rule: appeal is offered only when feedback is
                // empty.
                if (course.getFeedback().equals(""))
                    bt3.setVisibility(View.VISIBLE);//申诉
                else
                    bt3.setVisibility(View.GONE);
                bt4.setVisibility(View.GONE);
                bt5.setVisibility(View.GONE);
                break;
            case 4://申诉中
                // Appeal-in-progress shares its red colour literal with the refunded state (7) and
                // the paid-after-appeal state (8).
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_course_4);
                ivStatus.setImageBitmap(bitmap);
                tvSalary.setText("申诉中");
                tvStatus.setText("申诉中");
                header.setBackgroundColor(0xff8b0000);
                relativeLayout.setBackgroundColor(0xff8b0000);
                bt1.setVisibility(View.GONE);
                bt2.setVisibility(View.GONE);
                bt3.setVisibility(View.GONE);
                bt4.setVisibility(View.GONE);
                bt5.setVisibility(View.GONE);
                break;
            case 5://已撤销
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_course_3);
                ivStatus.setImageBitmap(bitmap);
                header.setBackgroundColor(0xff808080);
                relativeLayout.setBackgroundColor(0xff808080);
                tvSalary.setText("已撤销");
                tvStatus.setText("已撤销");
                bt1.setVisibility(View.GONE);
                bt2.setVisibility(View.GONE);
                bt3.setVisibility(View.GONE);
                bt4.setVisibility(View.GONE);
                bt5.setVisibility(View.GONE);
                break;
            case 6://老师更改时间
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_course_5);
                ivStatus.setImageBitmap(bitmap);
                header.setBackgroundResource(R.color.lightbluegreen);
                relativeLayout.setBackgroundResource(R.color.lightbluegreen);
                tvSalary.setText("老师更改时间");
                tvStatus.setText("老师更改时间");
                bt1.setVisibility(View.GONE);
                bt2.setVisibility(View.GONE);
                bt3.setVisibility(View.GONE);
                // When the teacher has changed the time, this is the only state that shows bt4 and
                // bt5. bt4 posts the remove request and bt5 just closes the screen.
                bt4.setVisibility(View.VISIBLE);
                bt5.setVisibility(View.VISIBLE);
                break;
            case 7://已退款
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_course_3);
                ivStatus.setImageBitmap(bitmap);
                tvSalary.setText("已退款");
                tvStatus.setText("已退款");
                bt1.setVisibility(View.GONE);
                bt2.setVisibility(View.GONE);
                bt3.setVisibility(View.GONE);
                bt4.setVisibility(View.GONE);
                bt5.setVisibility(View.GONE);
                header.setBackgroundColor(0xff8b0000);
                relativeLayout.setBackgroundColor(0xff8b0000);
                break;
            case 8://申诉后付款
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_course_3);
                ivStatus.setImageBitmap(bitmap);
                tvSalary.setText("申诉后付款");
                tvStatus.setText("申诉后付款");
                bt1.setVisibility(View.GONE);
                bt2.setVisibility(View.GONE);
                bt3.setVisibility(View.GONE);
                bt4.setVisibility(View.GONE);
                bt5.setVisibility(View.GONE);
                header.setBackgroundColor(0xff8b0000);
                relativeLayout.setBackgroundColor(0xff8b0000);
                break;
            default:
                break;
        }
    }


    @Override
    public void operation() {
    }

    /**
     * Adds nothing to the saved bundle: the course is always re-read from the launch Intent in
     * init.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog xUtil may still hold before the activity goes away, then frees
        // the decoded status icon.
        xUtil.dimissLoadingDialog();
        baseUtil.recycleBitmap(bitmap);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Handles the separate btnBack image; it behaves like the header's back area and only closes
     * the screen.
     */
    @OnClick(R.id.btnBack)
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    /**
     * tvPayTime and tvAllPay are registered here but have no case, so clicks on them fall to
     * default and do nothing.
     */
    @OnClick({R.id.btCourse1, R.id.btCourse2, R.id.btCourse3, R.id.btCourse4, R.id.btCourse5, R.id.btCourse6, R.id.tvPayTime, R.id.tvAllPay})
    public void clickTab(View v) {
        switch (v.getId()) {
            case R.id.btCourse1://改时间
                // Passes the current time string and the course id to the time-change screen, then
                // closes this one, so pressing back there does not return here.
                Intent intent = new Intent(mContext, GetCourseTimeActivity.class);
                intent.putExtra("strTime", course.getCourseTime());
                intent.putExtra("courseId", course.getCourseId());
                mContext.startActivity(intent);
                finish();
                break;
            case R.id.btCourse2:
                finish();
                break;
            case R.id.btCourse3://申诉
                // The appeal screen receives only the course id; this screen finishes so it is not
                // left on the back stack.
                Intent intent1 = new Intent(mContext, CourseAppealActivity.class);
                intent1.putExtra("courseId", course.getCourseId());
                mContext.startActivity(intent1);
                finish();
                break;
            case R.id.btCourse4://取消
                // The request carries a single parameter, courseId, sent to the remove action.
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("courseId", course.getCourseId());
                xUtil.sendRequestByPost(mContext, XUtil.setMethod("/course.action?action=remove"), paramsMap,
                        new XUtil.PostCallbackIA() {
                            @Override
                            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                                Gson gson = new Gson();
                                ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
                                baseUtil.makeText(mContext, resultModel.getContent());
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                // Any HTTP failure shows the shared network-error message from
                                // Constant rather than the exception text.
                                baseUtil.makeText(mContext, Constant.NETWORK_ERROR);
                            }
                        });
                // finish() is called right after sendRequestByPost returns, without waiting for
                // the result. The toast from either callback is raised through mContext, which
                // still refers to this finishing activity.
                finish();
                break;
            case R.id.btCourse5:
                finish();
                break;
            case R.id.btCourse6://联系家长
                // Tapping outside does not close the dialog: the user must choose "返回" to cancel
                // or "拨打" to dial.
                final AlertDialog alertDialog1 = AlertDialog.createBuilder(mContext, fragmentManager).setDialogTitle("联系家长").setDialogContent("是否联系该家长？")
                        .setCancelButtonTitle("返回").setOtherButtonTitles("拨打").setCancelableOnTouchOutside(false).show();
                alertDialog1.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
                    @Override
                    public void onOtherButtonClick(AlertDialog inputDialog, int index) {
                        // ACTION_DIAL only opens the dialer with the parent's number filled in;
                        // the user still places the call. The number is appended to "tel:" as it
                        // stands.
                        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + course.getParentMobile()));
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void onDismiss(AlertDialog inputDialog, boolean isCancel) {

                    }
                });
                break;
            default:
                break;
        }
    }
}
