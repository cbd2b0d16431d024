/*
 * Shows a teacher the details of one calendar course, loaded by the course id passed in the
 * intent. init wires the header and back handling, then initData posts the id to the course info
 * action and fills every view from the returned CalendarCourse, which it also keeps in course. The
 * buttons this load reveals open the learning card or time chooser screens. Their OK results come
 * back through onActivityResult, which reloads the data so the page reflects the change.
 */
package com.galbebex.mobile.teacher.view.activity.course;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.CalendarCourse;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.activity.learningcard.LearningCardActivity;
import com.galbebex.mobile.teacher.view.activity.order.OrderDetailActivity;
import com.galbebex.mobile.teacher.widget.CircularImageView;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.galbebex.mobile.teacher.widget.HeaderHasOtherButtonView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 老师端 - 日历课程详情页面
 */
public class CourseActivity extends BaseActivity {

  /**
   * Request codes that onActivityResult uses to tell which child screen returned: 0 for the
   * learning card form, 1 for the time chooser.
   */
  private static int WRITE_CARD_REQUEST_CODE = 0;
  private static int MODIFY_TIME_REQUEST_CODE = 1;

  private String courseId;

  @ViewInject(R.id.header)
  private HeaderHasOtherButtonView header;

  @ViewInject(R.id.bottom)
  private RelativeLayout bottom;

  @ViewInject(R.id.tvName)
  private TextView tvName; // 学生名字
  @ViewInject(R.id.ivHeader)
  private CircularImageView ivHeader; // 学生头像
  @ViewInject(R.id.tvCourseState)
  private TextView tvCourseState; // 课程状态（如: 课程即将开始）
  @ViewInject(R.id.tvCourseNumber)
  private TextView tvCourseNumber; // 课程流水号
  @ViewInject(R.id.tvCourseName)
  private TextView tvCourseName; // 课程名称
  @ViewInject(R.id.tvMoney)
  private TextView tvMoney; // 课程价格（如:￥50/小时）
  @ViewInject(R.id.tvTimeLong)
  private TextView tvTimeLong; // 课程时长
  @ViewInject(R.id.tvTime)
  private TextView tvTime; // 课程上课时间段（yyyy.MM.dd HH:mm-HH:mm）
  @ViewInject(R.id.llEvaluate)
  private LinearLayout llEvaluate; // 点评 linearlayout

  @ViewInject(R.id.tvStudentName)
  private TextView tvStudentName; // 学生名字评语时用到

  @ViewInject(R.id.tvComment)
  private TextView tvComment; // 老师对学生的评语
  @ViewInject(R.id.ratingBar1)
  private RatingBar ratingBar1;
  @ViewInject(R.id.ratingBar2)
  private RatingBar ratingBar2;
  @ViewInject(R.id.ratingBar3)
  private RatingBar ratingBar3;

  @ViewInject(R.id.tvCommentLable1)
  private TextView tvCommentLable1; // 点评标签1
  @ViewInject(R.id.tvCommentLable2)
  private TextView tvCommentLable2; // 点评标签2
  @ViewInject(R.id.tvCommentLable3)
  private TextView tvCommentLable3; // 点评标签3

  @ViewInject(R.id.btnWriteCard) // 通知书填写
  private Button btnWriteCard;

  @ViewInject(R.id.btnModifyTime)
  private Button btnModifyTime; // 修改上课时间台次
  @ViewInject(R.id.rlViewCard) // 查看通知书区域
  private RelativeLayout rlViewCard;

  /**
   * Null until initData's first successful response. The click handlers read it, and only views
   * revealed after that response can reach them.
   */
  private CalendarCourse course;

  /**
   * Parses the server's start and end times, so both must match yyyy-MM-dd HH:mm; the other two
   * formats only build the displayed time range.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // 格式化

  private SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy.MM.dd");
  private SimpleDateFormat sdfHm = new SimpleDateFormat("HH:mm");

  /**
   * When set by the caller, leaving through the header back button or the base key listener
   * returns RESULT_OK to the caller before finishing.
   */
  private boolean isNeedReturn = false;

  @Override
  public void onCreateImpl(Bundle savedInstanceState) {
    setContentView(R.layout.activity_course);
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

  @Override
  public void init() {
    courseId = getIntent().getStringExtra("courseId");
    isNeedReturn = getIntent().getBooleanExtra("isNeedReturn", false);
    // header callback
    header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {

      @Override
      public void setTitle(TextView tvTitle) {
        tvTitle.setText("课程详情");
      }

      @Override
      public void goBack(LinearLayout btnBack) {
        btnBack.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // The result intent only carries RESULT_OK back. Its target class is not used to start
            // anything.
            if (isNeedReturn) {
              Intent intent = new Intent(CourseActivity.this,
                  OrderDetailActivity.class);
              CourseActivity.this.setResult(RESULT_OK, intent);
            }
            CourseActivity.this.finish();
          }
        });
      }

      @Override
      public void otherButton(TextView btnOther) {
        btnOther.setText("联系家长");
      }
    });

    // Registered only when a result is expected. Otherwise key handling is left to the base
    // activity.
    if (isNeedReturn) {
      setKeyDownListener(new BaseActivity.OnKeyListener() {

        @Override
        public void onKeyDown(int keyCode, KeyEvent event) {
          Intent intent = new Intent(CourseActivity.this,
              OrderDetailActivity.class);
          CourseActivity.this.setResult(RESULT_OK, intent);
          CourseActivity.this.finish();
        }
      });
    }

    initData();
  }

  /**
   * Runs on first init and again after each OK child result. It does not reset views to hidden, so
   * any view a previous load showed stays visible.
   */
  private void initData() {
    Map<String, Object> paramsMap = new HashMap<String, Object>();
    paramsMap.put("courseId", courseId);
    // The screen's class name is sent with the course id in every request.
    paramsMap.put("viewName", this.getClass().getName());
    xUtil.sendRequestByPost(this,
        XUtil.setMethod("/courseInfo.action?action=info"), paramsMap,
        new XUtil.PostCallbackIA() {

          @SuppressWarnings("deprecation")
          @Override
          public <T> void onSuccess(ResponseInfo<T> responseInfo) {
            try {
              String jsonData = (String) responseInfo.result;
              Gson gson = new Gson();
              ResultModel resultModel = gson.fromJson(jsonData,
                  ResultModel.class);
              // Only code "200" fills the page. Other codes leave the views as they were, and the
              // contact button gets no listener.
              if (resultModel.getCode().equals("200")) {
                // The generic datas payload is re-serialized to JSON and parsed again to get a
                // typed CalendarCourse.
                course = gson.fromJson(gson.toJson(resultModel.getDatas()),
                    CalendarCourse.class);

                StringBuffer classTime = new StringBuffer();
                String studentName = course.getStudentName();
                String courseName = course.getCourseName();
                String coursePrice = course.getCoursePrice();
                String serialNumber = course.getSeriesNumber();
                String headPic = course.getStudentHeadPicture();
                // A study count above zero means a learning card was already submitted. That
                // decides between the view card area and the write card button below.
                boolean isSubmitedLearningCard = (Integer.parseInt(course
                    .getStudy()) > 0 ? true : false);
                int courseState = course.getCourseState();
                float timeLong = 0;
                try {
                  Date startDate = sdf.parse(course.getStartTime());
                  Date endDate = sdf.parse(course.getEndTime());
                  long time = endDate.getTime() - startDate.getTime();
                  // Converts the millisecond difference to hours. For example, a 90 minute class
                  // gives 5,400,000 / 60 / 60 = 1500, then 1500 / 1000.0 = 1.5.
                  timeLong = time / 60 / 60 / 1000.0F;

                  String endTime = sdfHm.format(endDate);
                  // A class ending at midnight formats its end as 00:00. It is shown as 24:00 so
                  // the range reads 22:00-24:00 rather than 22:00-00:00.
                  if (endTime.equals("00:00")) {
                    endTime = "24:00";
                  }
                  classTime.append(sdfYMD.format(startDate)).append(" ")
                      .append(sdfHm.format(startDate)).append("-")
                      .append(endTime);

                  // Stored on course so the modify time click can pass the duration on without
                  // parsing again.
                  course.setTimeLong(timeLong);
                } catch (ParseException e) {
                  // If either time fails to parse, classTime stays empty and timeLong stays 0. The
                  // time row is then blank and the duration shows 0.
                  BaseUtil.reportError(CourseActivity.this, e.getMessage());
                }

                // load pic
                xUtil.displayImage(CourseActivity.this, ivHeader, headPic, -1,
                    1);

                tvName.setText(studentName);
                if (!TextUtils.isEmpty(studentName)) {
                  tvStudentName.setText(new StringBuilder(studentName)
                      .append("：").toString());
                }

                // State 0 (before class) is the only state that offers changing the time. States 2
                // and 3 show either the card view area or the write button, depending on the study
                // flag. States 1 and 5 only set the label, and any other value leaves the status
                // text untouched.
                switch (courseState) {
                case 0:
                  tvCourseState.setText(getResources().getString(
                      R.string.before_class));
                  tvCourseState.setTextColor(getResources().getColor(
                      R.color.yellow2));
                  btnModifyTime.setVisibility(View.VISIBLE);
                  bottom.setVisibility(View.VISIBLE);
                  break;
                case 1:
                  tvCourseState.setText(getResources().getString(
                      R.string.in_class));
                  tvCourseState.setTextColor(getResources().getColor(
                      R.color.lightbluegreen));
                  break;
                case 2:
                  tvCourseState.setText(getResources().getString(
                      R.string.after_class));
                  tvCourseState.setTextColor(getResources().getColor(
                      R.color.lightbluegreen));
                  if (isSubmitedLearningCard) {
                    rlViewCard.setVisibility(View.VISIBLE);
                  } else {
                    btnWriteCard.setVisibility(View.VISIBLE);
                    bottom.setVisibility(View.VISIBLE);
                  }
                  break;
                case 3:
                  tvCourseState.setText(getResources().getString(
                      R.string.complete_class));
                  tvCourseState.setTextColor(getResources().getColor(
                      R.color.lightgray5));

                  if (isSubmitedLearningCard) {
                    rlViewCard.setVisibility(View.VISIBLE);
                  } else {
                    btnWriteCard.setVisibility(View.VISIBLE);
                    bottom.setVisibility(View.VISIBLE);
                  }

                  break;
                case 5:
                  tvCourseState.setText(getResources().getString(
                      R.string.Has_been_cancelled));
                  tvCourseState.setTextColor(getResources().getColor(
                      R.color.lightgray5));
                  break;
                default:
                  break;
                }
                tvCourseNumber.setText(serialNumber);
                tvCourseName.setText(courseName);

                String templete = getResources().getString(R.string.yuan);
                // Both templates are string resources. The price is formatted to two decimals by
                // BaseUtil before being inserted.
                tvMoney.setText(String.format(templete,
                    BaseUtil.getDecimalTwo(coursePrice)));

                templete = getResources().getString(R.string.hour_count);
                tvTimeLong.setText(String.format(templete, timeLong));

                tvTime.setText(classTime.toString());

                // if commented
                if (course.getStar() != null && course.getStar2() != null
                    && course.getStar3() != null) {
                  llEvaluate.setVisibility(View.VISIBLE);
                  tvComment.setText(course.getEvaluationWords());
                  // Each star string is halved for the bar, so a server value of 8 shows as 4.
                  ratingBar1.setRating(Float.parseFloat(course.getStar()) / 2);
                  ratingBar2.setRating(Float.parseFloat(course.getStar2()) / 2);
                  ratingBar3.setRating(Float.parseFloat(course.getStar3()) / 2);

                  // if exists labels
                  List<CalendarCourse.Label> list = course.getLabel();
                  // The outer label container is shown once, then each label fills the next of the
                  // three TextViews in order and reveals its own parent.
                  if (list != null && list.size() > 0) {
                    ((LinearLayout) tvCommentLable1.getParent().getParent())
                        .setVisibility(View.VISIBLE);
                    List<TextView> tvList = new ArrayList<TextView>();
                    tvList.add(tvCommentLable1);
                    tvList.add(tvCommentLable2);
                    tvList.add(tvCommentLable3);
                    int len = list.size();
                    for (int i = 0; i < len; i++) {
                      CalendarCourse.Label label = list.get(i);
                      tvList.get(i).setText(label.getValue());
                      LinearLayout parent = (LinearLayout) tvList.get(i)
                          .getParent();
                      parent.setVisibility(View.VISIBLE);
                    }
                  }
                }

                // The contact button is wired only after a successful load, because the dialog and
                // dial intent need the student mobile number from course.
                TextView btnContact = (TextView) header
                    .findViewById(R.id.btnOther);
                btnContact.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View v) {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(
                        CourseActivity.this, "拨打家长电话",
                        course.getStudentMobile(), "拨打", "返回");
                    confirmDialog.setCancelable(false);
                    confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {

                      @Override
                      public void doConfirm() {
                        confirmDialog.dismiss();

                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + course.getStudentMobile()));

                        startActivity(intent);

                      }

                      @Override
                      public void doCancel() {
                        confirmDialog.dismiss();
                      }

                    });
                    confirmDialog.show();
                  }
                });

              }
            } catch (Exception ex) {
              // Any failure while parsing or filling views, such as a non-numeric study or star
              // string, is reported through BaseUtil, and the views set so far remain.
              BaseUtil.reportError(CourseActivity.this, ex.getMessage());
            }

          }

          @Override
          public void onFailure(HttpException error, String msg) {

          }
        });
  }

  @Override
  public void operation() {

  }

  @OnClick({ R.id.rlViewCard, R.id.btnWriteCard, R.id.btnModifyTime })
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.rlViewCard:
      Intent intent = new Intent(CourseActivity.this,
          LearningCardActivity.class);
      intent.putExtra("courseId", courseId);
      // Viewing a submitted card needs no result, so it uses startActivity. Writing one below uses
      // a request code so the page can refresh afterwards.
      intent.putExtra("headerPic", course.getStudentHeadPicture());
      startActivity(intent);
      break;

    case R.id.btnWriteCard:
      Intent intent1 = new Intent(CourseActivity.this,
          LearningCardActivity.class);
      intent1.putExtra("courseId", courseId);
      intent1.putExtra("headerPic", course.getStudentHeadPicture());
      startActivityForResult(intent1, WRITE_CARD_REQUEST_CODE);
      break;

    // action: modify time
    case R.id.btnModifyTime:
      Intent intent2 = new Intent(CourseActivity.this,
          TimeChooserActivity.class);

      intent2.putExtra("courseId", courseId);
      intent2.putExtra("sid", course.getStudentId());
      intent2.putExtra("startTime", course.getStartTime());
      // Checks whether the end time's last five characters are 00:00. In that case the end is
      // passed as the start's day part plus " 24:00". For a 16-character yyyy-MM-dd HH:mm value,
      // cutting the last six characters keeps the 10-character day.
      if (course.getEndTime()
          .substring(course.getEndTime().length() - 5,
              course.getEndTime().length()).equals("00:00")) {
        intent2.putExtra("endTime", course.getStartTime().substring(0,
            course.getEndTime().length() - 6)
            + " 24:00");
      } else {
        intent2.putExtra("endTime", course.getEndTime());
      }
      intent2.putExtra("day", course.getStartTime());
      intent2.putExtra("timeLong", String.valueOf(course.getTimeLong()));
      intent2.putExtra("sid", course.getStudentId());
      // Tells the chooser how to parse the startTime, endTime and day strings passed above.
      intent2.putExtra("pattern", "yyyy-MM-dd HH:mm");
      intent2.putExtra("index", -1);

      startActivityForResult(intent2, MODIFY_TIME_REQUEST_CODE);
      break;

    default:
      break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      if (requestCode == WRITE_CARD_REQUEST_CODE) {
        // These are hidden here because initData never hides views. The reload then shows the card
        // view area once the server reports the card as submitted.
        btnWriteCard.setVisibility(View.GONE);
        bottom.setVisibility(View.GONE);
        initData();
      } else if (requestCode == MODIFY_TIME_REQUEST_CODE) {
        initData();
      }
    }
  }
}
