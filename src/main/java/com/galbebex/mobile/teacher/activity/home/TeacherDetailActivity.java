/*
 * Shows one tutor's profile screen. init reads display flags from the launching intent's extras,
 * measures the screen and collects the star images. renderView then posts the tutor id and, on a
 * code "200" reply, fills the header, the text sections, the inflated experience, case and price
 * rows, the rating ring and the star rows from the returned map. A touch listener stretches the
 * blurred header (and the photo carousel sharing its LayoutParams) while the user pulls down at
 * the top of the scroll, and replyImage animates it back. Scroll callbacks fade the toolbar
 * background, and the evaluate-list button forwards the stored tutor map.
 */
package com.galbebex.mobile.teacher.activity.home;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.ScreenMessage;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.AutoPlayManager;
import com.galbebex.mobile.teacher.view.EventScrollView;
import com.galbebex.mobile.teacher.view.ImageIndicatorView;
import com.galbebex.mobile.teacher.view.RoundProgressBar;
import com.galbebex.mobile.teacher.view.network.NetworkImageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements EventScrollView.ScrollEvent so the scroll view can report its vertical offset to
 * getVerticalDistance, which drives the toolbar fade.
 */
public class TeacherDetailActivity extends FragmentActivity implements EventScrollView.ScrollEvent {
	@ViewInject(R.id.scrollView) private EventScrollView scrollView;  						//自定义ScrollView
	@ViewInject(R.id.btnBack) private LinearLayout btnBack;			  						//返回按钮
	@ViewInject(R.id.toolbarBackground) private View toolbarBackground;						//滚动时渐变的标题栏背景View
	@ViewInject(R.id.tvName) private TextView tvName;										//老师名字文本
	@ViewInject(R.id.tvAge) private TextView tvAge;											//老师教龄文本
	@ViewInject(R.id.tvLevel) private TextView tvLevel;										//老师级别文本
	@ViewInject(R.id.tvStudentNum) private TextView tvStudentCount;									//学生人数文本
	@ViewInject(R.id.tvSubject) private TextView tvSubject;									//老师教学科目
	@ViewInject(R.id.tvSex) private TextView tvSex;											//老师性别
	@ViewInject(R.id.ivHeader) private ImageView ivHeader;									//老师头像图片
	@ViewInject(R.id.ivFuzzyBackground) private ImageView ivFuzzyBackground;				//老师头像模糊背景图片
	@ViewInject(R.id.teachingFeatures) TextView teachingFeatures;								//教学特色
	@ViewInject(R.id.tvExperience) TextView tvExperience;								//教学经验
	@ViewInject(R.id.tvSuccess) TextView tvSuccess;		
	@ViewInject(R.id.tvAddress) TextView tvAddress;								//授课地址
	@ViewInject(R.id.tvSelfDescription) TextView tvSelfDescription;		
	@ViewInject(R.id.llExperience) LinearLayout llExperience;		
	@ViewInject(R.id.llSuccessCase) LinearLayout llSuccessCase;	
	@ViewInject(R.id.llCoursePrice) LinearLayout llCoursePrice;					//课程价格
	@ViewInject(R.id.llExperiencePrice) LinearLayout llExperiencePrice;			//体验课价格
	@ViewInject(R.id.rlGotoEvaluateList) RelativeLayout rlGotoEvaluateList;
	@ViewInject(R.id.teacherPhotos) private RelativeLayout teacherPhotos;
	@ViewInject(R.id.tvNoCourse) TextView tvNoCourse;
	@ViewInject(R.id.tvNoExperience) TextView tvNoExperience;
	@ViewInject(R.id.tvAvarage) TextView tvAvarage;
	@ViewInject(R.id.tvEvaluateCount) TextView tvEvaluateCount;;
	@ViewInject(R.id.tvScore1) TextView tvScore1;
	@ViewInject(R.id.tvScore2) TextView tvScore2;
	@ViewInject(R.id.tvScroe3) TextView tvScore3;
	@ViewInject(R.id.tvDesc1) TextView tvDesc1;
	@ViewInject(R.id.tvDesc2) TextView tvDesc2;
	@ViewInject(R.id.tvDesc3) TextView tvDesc3;
	
	/**
	 * Fifteen star images in three rows of five. Row r (0 to 2) uses indices 5r to 5r+4, matching
	 * the three scores filled at the end of the success callback.
	 */
	ImageView[] ivStar;
	/**
	 * Number of selfie-type picture URLs found. It is set only when photos are allowed to show.
	 */
	private int photoTotalCount = 0;
	/**
	 * Label font size converted to dip once in init.
	 */
	private int dpSize = 0;
	/**
	 * Last default-head bitmap handed back by setImageView. The previous one is recycled before
	 * each replacement, and again in onDestroy.
	 */
	private Bitmap bitmap;
	private Bundle bundle = null;
	private String picAdress;
	private String tutorId;
	/**
	 * The "TutorInfo" map from the last code-200 reply. click serializes it to JSON for the
	 * evaluate list, so it stays null until a request succeeds.
	 */
	private StringMap tutorInfo;
	private BaseUtil baseUtil;
	private XUtil xUtil;
	private ScreenMessage sm;											//手机设备屏幕尺寸宽、高
	private int screenWidth 		= 0;
	private int screenHeight 		= 0;
	/**
	 * Both flags are overwritten in init from the extras. Bundle.getBoolean yields false for a
	 * missing key, so an absent "isHidePhoto" means photos are shown.
	 */
	private boolean isHidePhoto		= true;
	private boolean isSelf 			= false;
	
	/**
	 * Finger Y recorded on a move while the scroll sits at the top and no pull is active. The
	 * stretch distance is measured from here.
	 */
	private float mFirstPosition = 0;  	
	/**
	 * Set once a downward pull at the top begins, so later moves keep the same mFirstPosition even
	 * after getScrollY leaves zero. It is cleared on ACTION_UP.
	 */
	private Boolean mScaling = false;

	private interface LoadMoreCallback {
		void loadMore();
	}

	/**
	 * Ring showing the average rating as a percentage of 5.
	 */
	@ViewInject(R.id.roundProgressBar2) RoundProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_detail2);
		// Must run after setContentView so the @ViewInject fields resolve against the inflated
		// layout. init and renderView use them right away.
		ViewUtils.inject(this);
		init();
	}
	
	@SuppressWarnings("deprecation")
	private void init() {
		// The extras bundle is kept in a field because renderView later reads "tutorId" from it.
		bundle = getIntent().getExtras();
		isHidePhoto = bundle.getBoolean("isHidePhoto");
		isSelf = bundle.getBoolean("isSelf");
		baseUtil = new BaseUtil();
		xUtil = new XUtil();
		dpSize = baseUtil.px2dip(this, getResources().getDimension(R.dimen.label2_font_size));
		sm = baseUtil.getScreenMessage(this);
		screenWidth = sm.getWidth();
		screenHeight = sm.getHeight();
		
		// Sized for three rows of five stars. The row offsets 0, 5 and 10 in the success callback
		// depend on this order.
		ivStar = new ImageView[15];
		ivStar[0] = (ImageView) findViewById(R.id.ivStar10);
		ivStar[1] = (ImageView) findViewById(R.id.ivStar11);
		ivStar[2] = (ImageView) findViewById(R.id.ivStar12);
		ivStar[3] = (ImageView) findViewById(R.id.ivStar13);
		ivStar[4] = (ImageView) findViewById(R.id.ivStar14);
		
		ivStar[5] = (ImageView) findViewById(R.id.ivStar20);
		ivStar[6] = (ImageView) findViewById(R.id.ivStar21);
		ivStar[7] = (ImageView) findViewById(R.id.ivStar22);
		ivStar[8] = (ImageView) findViewById(R.id.ivStar23);
		ivStar[9] = (ImageView) findViewById(R.id.ivStar24);
		
		ivStar[10] = (ImageView) findViewById(R.id.ivStar30);
		ivStar[11] = (ImageView) findViewById(R.id.ivStar31);
		ivStar[12] = (ImageView) findViewById(R.id.ivStar32);
		ivStar[13] = (ImageView) findViewById(R.id.ivStar33);
		ivStar[14] = (ImageView) findViewById(R.id.ivStar34);
		
		// Only starts the request. The views are filled later, when the callback runs.
		renderView();
		scrollView.setScrollEvent(this);
		
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
			@Override
			public boolean onTouch(View v, MotionEvent event) { 
				// The same LayoutParams object is later set on both ivFuzzyBackground and
				// teacherPhotos, so resizing one resizes both.
				ViewGroup.LayoutParams lp = ivFuzzyBackground.getLayoutParams(); 
				switch (event.getAction()) { 
				case MotionEvent.ACTION_DOWN: 
					// 记录图片原始宽高
					if(imgOriginWidth == 0) {
						imgOriginWidth = ivFuzzyBackground.getMeasuredWidth(); 
						imgOriginHeight = ivFuzzyBackground.getMeasuredHeight();
					}
					break;
				case MotionEvent.ACTION_UP: 
					// 手指离开后恢复图片
					mScaling = false;
					replyImage();
					break;
				case MotionEvent.ACTION_MOVE: 
					// 滚动到顶部时
					if(!mScaling) { 
						// A pull can only start when the scroll is at the very top. Otherwise
						// break leads to return false and the scroll view scrolls normally.
						if(scrollView.getScrollY() == 0) {
							mFirstPosition = event.getY();// 滚动到顶部时记录位置，否则正常返回
						} else {
							break;
						} 
					} 
					int distance = (int) ((event.getY() - mFirstPosition) * 0.6); // 滚动距离乘以一个系数 
					// A negative distance means the finger is above its start. The event is passed
					// on, and mScaling keeps its value until ACTION_UP.
					if(distance < 0) // 当前位置比记录位置要小，正常返回 
						break;
					// 处理缩放 
					mScaling = true; 
					// 按原图宽高比计算放大后的宽高
					lp.width = sm.getWidth() + distance; 
					// The size is re-measured here because a move can arrive before any
					// ACTION_DOWN recorded it. The next check bails while the width is still zero,
					// which keeps the division below from dividing by zero.
					if(imgOriginWidth == 0) {
						imgOriginWidth = ivFuzzyBackground.getMeasuredWidth(); 
						imgOriginHeight = ivFuzzyBackground.getMeasuredHeight();
					}
					if(imgOriginWidth == 0)
						break;
					// The height keeps the original aspect ratio. Example: a finger 100 px below
					// mFirstPosition gives distance 60. With a 1080-wide screen and a 1080x540
					// image, the width becomes 1140 and the height 1140*540/1080 = 570.
					lp.height = (sm.getWidth() + distance) * imgOriginHeight / imgOriginWidth; 
					ivFuzzyBackground.setLayoutParams(lp);
					teacherPhotos.setLayoutParams(lp);
					return true; // 返回true表示已经完成触摸事件，不再处理
				default: 
					break; 
				} 
				// Returning false here (down, up, non-top moves) leaves normal scrolling and
				// clicks to the scroll view.
				return false;
			}
		});
	}
	
	/**
	 * Sends the tutor id to the info endpoint and renders the reply. Every field read assumes the
	 * server sent it with the expected JSON type: Gson stores untyped numbers as Double, hence the
	 * Double casts and intValue calls.
	 */
	@SuppressWarnings("unchecked")
	private void renderView() {
		//获取传入的老师ID
		tutorId = bundle.getString("tutorId");
		
		//发送Post请求，获取老师详情
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("tid", tutorId);
		xUtil.sendRequestByPost(
			TeacherDetailActivity.this, 
			XUtil.setMethod("/info.action?action=index"),
			params, 
			new XUtil.PostCallbackIA() {						//传入Post请求参数和回调
			@SuppressWarnings("rawtypes")
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result; 
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				// Only code "200" is rendered. Any other code shows the reply's content through
				// makeText and leaves the views untouched.
				if(resultModel.getCode().equals("200")) {
					int sex = 0, level = 0, studentNumber = 0;
					double favorableRate = 0, totalTime = 0;
					String tutorName = null, seniorityYears = null;
					StringMap datas = (StringMap) resultModel.getDatas();
					tutorInfo = (StringMap) datas.get("TutorInfo");
					sex = ((Double) tutorInfo.get("sex")).intValue();
					level = ((Double) tutorInfo.get("grade")).intValue(); 
					favorableRate = (Double) tutorInfo.get("favorableRate");
					studentNumber= ((Double) tutorInfo.get("studentNumber")).intValue();
					totalTime = (Double) tutorInfo.get("totalTime");
					tutorName = (String) tutorInfo.get("tutorName");
					seniorityYears = (String) tutorInfo.get("seniorityYears");
					List<String> subject = (List<String>) tutorInfo.get("subject");
					ArrayList<StringMap> pictureList = (ArrayList<StringMap>) tutorInfo.get("pictureAddress");
					// Every head-type picture is displayed into the same ivHeader, so when several
					// exist the last one wins.
					for(StringMap picMap : pictureList) {
						if(picMap.get("pictureAddressType") != null && picMap.get("pictureAddressType").equals(Constant.PICTURE_TYPE_HEAD)) {
							picAdress = (String) picMap.get("pictureAddress");
							xUtil.displayImage(TeacherDetailActivity.this, ivHeader, picAdress, sex, 1);
						}
					}
					// A default head is chosen only when the picture list is entirely empty. Sex 0
					// uses default_head, 1 uses default_head2, and any other value uses
					// default_head3.
					if(pictureList.size() == 0) {
						if(sex == 0) {
							baseUtil.setImageView(TeacherDetailActivity.this, ivHeader, R.drawable.default_head, Bitmap.Config.RGB_565, new BaseUtil.OnGlobalLayoutCallback() {
								@Override
								public void getBitmap(Bitmap bm) {
									baseUtil.recycleBitmap(bitmap);
									bitmap = bm;
								}
							});
						} else if(sex == 1) {
							baseUtil.setImageView(TeacherDetailActivity.this, ivHeader, R.drawable.default_head2, Bitmap.Config.RGB_565, new BaseUtil.OnGlobalLayoutCallback() {
								@Override
								public void getBitmap(Bitmap bm) {
									baseUtil.recycleBitmap(bitmap);
									bitmap = bm;
								}
							});
						} else {
							baseUtil.setImageView(TeacherDetailActivity.this, ivHeader, R.drawable.default_head3, Bitmap.Config.RGB_565, new BaseUtil.OnGlobalLayoutCallback() {
								@Override
								public void getBitmap(Bitmap bm) {
									baseUtil.recycleBitmap(bitmap);
									bitmap = bm;
								}
							});
						}
					}
					tvName.setText(tutorName);
					
					// Only 0 maps to 男; every other sex value shows 女.
					if(sex == 0) {
						tvSex.setText("男");
					} else {
						tvSex.setText("女");
					}
					tvAge.setText("教龄" + seniorityYears + "年");
					tvLevel.setText("学咖" + level + "星");
					tvStudentCount.setText("学生" + String.valueOf(studentNumber));
					// Subjects are joined with "/" and appended to whatever the view already
					// holds. For example, ["A","B","C"] becomes "A/B/C".
					for(int i = 0, len = subject.size(); i < len; i++) {
						String map = subject.get(i);
						tvSubject.append(map);
						if(i+1 < len) {
							tvSubject.append("/");
						}
					}
					StringMap seniority = (StringMap) tutorInfo.get("seniority");
					String selfDescription = (String) tutorInfo.get("selfDescription");
					ArrayList<StringMap> successfulCaseList = (ArrayList<StringMap>) tutorInfo.get("successfulCaseList");
					ArrayList<String> characteristics = (ArrayList<String>) seniority.get("characteristics");
					ArrayList<StringMap> experiences = (ArrayList<StringMap>) seniority.get("experiences");
					int experienceCount = experiences.size();
					int successfulCaseCount = successfulCaseList.size();
					// The text is cleared or set to the placeholder first, because the loop below
					// appends. Each feature ends with a newline.
					if(characteristics.size() == 0) {
						teachingFeatures.setText("暂无");
					} else {
						teachingFeatures.setText("");
					}
					for(int i = 0, len = characteristics.size(); i < len; i++) {
						String map = characteristics.get(i);
						teachingFeatures.append(map);
						teachingFeatures.append("\n");
					}
					if(StringUtils.isEmpty(selfDescription)) {
						tvSelfDescription.setText("暂无");
					} else {
						tvSelfDescription.setText(selfDescription);
					}
					// Rows are added before visibility is decided. With none, the placeholder
					// shows and the container is GONE. Otherwise the placeholder turns INVISIBLE,
					// so it still takes up its space.
					for(int i = 0; i < experienceCount; i++) {
						StringMap map = experiences.get(i);
						appendExperienceRow(map);
					}
					if(experienceCount == 0) {
						tvExperience.setText("暂无");
						llExperience.setVisibility(View.GONE);
					} else {
						tvExperience.setVisibility(View.INVISIBLE);
						llExperience.setVisibility(View.VISIBLE);
					}
					for(int i = 0; i < successfulCaseCount; i++) {
						StringMap map = successfulCaseList.get(i);
						appendSuccessfulCaseRow(map);
					}
					if(successfulCaseCount == 0) {
						tvSuccess.setText("暂无");
						llSuccessCase.setVisibility(View.GONE);
					} else {
						tvSuccess.setVisibility(View.INVISIBLE);
						llSuccessCase.setVisibility(View.VISIBLE);
					}
					// Photos show on one's own profile or when not hidden. Only selfie-type
					// pictures go into the carousel, and with none the area stays INVISIBLE.
					if(isSelf || !isHidePhoto) {
						pictures = new ArrayList<String>();
						for(StringMap picMap : pictureList) {
							if(picMap.get("pictureAddressType") != null && picMap.get("pictureAddressType").equals(Constant.PICTURE_TYPE_SELFIE)) {
								pictures.add((String) picMap.get("pictureAddress"));
							}
						}	
						photoTotalCount = pictures.size();
						if(photoTotalCount > 0) {
							setTeacherPicture();
						} else {
							teacherPhotos.setVisibility(View.INVISIBLE);
						}
					} else {
						teacherPhotos.setVisibility(View.INVISIBLE);
					}
					List<StringMap> addressList = (List<StringMap>) tutorInfo.get("address");
					if(addressList.size() == 0) {
						tvAddress.setText("暂无");
					} else {
						tvAddress.setText("");
					}
					// Each address is written as "addressName:address" on its own line.
					for(int i = 0, len = addressList.size(); i < len; i++) {
						StringMap map = addressList.get(i);
						tvAddress.append((String) map.get("addressName"));
						tvAddress.append(":");
						tvAddress.append((String) map.get("address"));
						tvAddress.append("\n");
					}
					List<StringMap> tutorPriceArray = (List<StringMap>) tutorInfo.get("tutorPrice");
					// With no price entries, tvNoCourse and tvNoExperience both stay as the layout
					// defines them.
					if(tutorPriceArray.size() > 0) {
						tvNoCourse.setVisibility(View.GONE);
						int preferTotal = 0;
						for(int i = 0, len = tutorPriceArray.size(); i < len; i++) {
							StringMap tutorPrice = tutorPriceArray.get(i);
							String classGrade = (String) tutorPrice.get("classGrade");
							String classType = (String) tutorPrice.get("classType");
							String classPrice = (String) tutorPrice.get("classPrice");
							View courseView = View.inflate(TeacherDetailActivity.this, R.layout.item_course_pay, null);
							TextView tvName = (TextView) courseView.findViewById(R.id.tvName);
							TextView tvPrice = (TextView) courseView.findViewById(R.id.tvPrice);
							tvName.setText(classGrade + classType);
							tvPrice.setText(classPrice + "元/小时");
							// The last course row hides its divider line.
							if(i == len - 1) {
								ImageView ivBaseline = (ImageView) courseView.findViewById(R.id.ivBaseline);
								ivBaseline.setVisibility(View.GONE);
							}
							llCoursePrice.addView(courseView);
							
							List<StringMap>  preferArray = (List<StringMap>) tutorPrice.get("preferential");
							for(int j = 0; j < preferArray.size(); j++) {
								// preferTotal counts preferential entries across all courses. It
								// decides below whether the "no trial course" text is hidden.
								preferTotal++;
								StringMap prePrice = preferArray.get(j);
								String unitPrePrice = (String) prePrice.get("price");
								String classCourse = (String) prePrice.get("duration");
								View preferView = View.inflate(TeacherDetailActivity.this, R.layout.item_course_pay, null);
								TextView tvPreName = (TextView) preferView.findViewById(R.id.tvName);
								TextView tvPrePrice = (TextView) preferView.findViewById(R.id.tvPrice);
								tvPreName.setText(classGrade + classType);
								// A zero unit price shows as "0元". Otherwise the total is unit
								// price times duration, printed as a double: price "50" and
								// duration "2" give "100.0元/2小时".
								if(Double.valueOf(unitPrePrice) == 0) {
									tvPrePrice.setText("0元");
								} else {
									double priceTotal = Double.valueOf(unitPrePrice) * Double.valueOf(classCourse);
									tvPrePrice.setText(priceTotal + "元/" + classCourse + "小时");
								}
								llExperiencePrice.addView(preferView);
							}
						}
						if(preferTotal > 0) {
							tvNoExperience.setVisibility(View.GONE);
						}
					}
					// The average string is parsed to a float. Progress is its share of 5 in
					// percent, so 4.2 gives 84.
					float average = Float.valueOf((String) tutorInfo.get("average"));
					tvAvarage.setText(average + "");
					float progress = 100 * average / 5;
					progressBar.setProgress((int) progress);
					tvEvaluateCount.setText(((Double) tutorInfo.get("commentSidCount")).intValue() + "位家长  " + ((Double) tutorInfo.get("commentCount")).intValue() + "次评价");
					String score1 = (String) tutorInfo.get("grade1");
					String score2 = (String) tutorInfo.get("grade2");
					String score3 = (String) tutorInfo.get("grade3");
					tvScore1.setText(score1);
					tvScore2.setText(score2);
					tvScore3.setText(score3);
					// Each score is bucketed the same way: 4 or more is 高, 1.5 or less is 低,
					// anything between is 中. For example, 3.5 gives 中.
					if(Float.valueOf(score1) >= 4) {
						tvDesc1.setText("高");
					} else if(Float.valueOf(score1) <= 1.5) {
						tvDesc1.setText("低");
					} else {
						tvDesc1.setText("中");
					}
					if(Float.valueOf(score2) >= 4) {
						tvDesc2.setText("高");
					} else if(Float.valueOf(score2) <= 1.5) {
						tvDesc2.setText("低");
					} else {
						tvDesc2.setText("中");
					}
					if(Float.valueOf(score3) >= 4) {
						tvDesc3.setText("高");
					} else if(Float.valueOf(score3) <= 1.5) {
						tvDesc3.setText("低");
					} else {
						tvDesc3.setText("中");
					}
					
					// Whole stars get star_0 for the integer part, and a nonzero first decimal
					// puts star_1 in the next slot. For example, 3.5 fills indices 0 to 2 and
					// half-fills index 3, while 5.0 fills all five and adds no half star.
					for(int i = 0; i < Float.valueOf(score1).intValue(); i++) {
						ivStar[i].setImageResource(R.drawable.star_0);
					}
					if(Float.valueOf(score1) * 10 % 10 > 0) {
						ivStar[Float.valueOf(score1).intValue()].setImageResource(R.drawable.star_1);
					}
					
					// Same rule for the second score, shifted by 5 into the second row.
					for(int i = 0; i < Float.valueOf(score2).intValue(); i++) {
						ivStar[i + 5].setImageResource(R.drawable.star_0);
					}
					if(Float.valueOf(score2) * 10 % 10 > 0) {
						ivStar[Float.valueOf(score2).intValue() + 5].setImageResource(R.drawable.star_1);
					}
					
					// Same rule for the third score, shifted by 10 into the third row.
					for(int i = 0; i < Float.valueOf(score3).intValue(); i++) {
						ivStar[i + 10].setImageResource(R.drawable.star_0);
					}
					if(Float.valueOf(score3) * 10 % 10 > 0) {
						ivStar[Float.valueOf(score3).intValue() + 10].setImageResource(R.drawable.star_1);
					}
					
				} else {
					baseUtil.makeText(TeacherDetailActivity.this, resultModel.getContent());
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(TeacherDetailActivity.this, Constant.NETWORK_ERROR);
			}
		});
	}
	
	/**
	 * Inflates one row into llExperience. Content over 100 characters is cut to its first 100 plus
	 * "...", and tapping llDetail toggles between the cut and full text. Exactly 100 characters or
	 * fewer shows in full with the toggle hidden.
	 */
	private void appendExperienceRow(StringMap map) {
		View expenseView = LayoutInflater.from(this).inflate(R.layout.item_text_singleline, null, false);
		final String content = (String) map.get("content");
		final TextView tvDescription = (TextView) expenseView.findViewById(R.id.tvDescription);
		final LinearLayout llDetail = (LinearLayout) expenseView.findViewById(R.id.llDetail);
		final TextView tvExpand = (TextView) expenseView.findViewById(R.id.tvExpand);
		final ImageView ivExpand = (ImageView) expenseView.findViewById(R.id.ivExpand);
		if(content.length() > 100) {
			final String subContent = content.substring(0, 100) + "...";
			tvDescription.setText(subContent);
			llDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggle decides by the label's current text. "展开" expands and rotates the
					// arrow to 270; any other label collapses and rotates it back to 90. So the
					// layout's initial label sets what the first tap does.
					if(tvExpand.getText().equals("展开")) {
						ivExpand.setRotation(270);
						tvExpand.setText("收起");
						tvDescription.setText(content);
					} else {
						ivExpand.setRotation(90);
						tvExpand.setText("展开");
						tvDescription.setText(subContent);
					}
				}
			});
		} else {
			tvDescription.setText(content);
			llDetail.setVisibility(View.GONE);
		}
		llExperience.addView(expenseView);
	}
	
	/**
	 * Same truncate-and-toggle row as appendExperienceRow, added to llSuccessCase instead.
	 */
	private void appendSuccessfulCaseRow(StringMap map) {
		View expenseView = LayoutInflater.from(this).inflate(R.layout.item_text_singleline, null, false);
		final String content = (String) map.get("content");
		final TextView tvDescription = (TextView) expenseView.findViewById(R.id.tvDescription);
		final LinearLayout llDetail = (LinearLayout) expenseView.findViewById(R.id.llDetail);
		final TextView tvExpand = (TextView) expenseView.findViewById(R.id.tvExpand);
		final ImageView ivExpand = (ImageView) expenseView.findViewById(R.id.ivExpand);
		if(content.length() > 100) {
			final String subContent = content.substring(0, 100) + "...";
			tvDescription.setText(subContent);
			llDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(tvExpand.getText().equals("展开")) {
						ivExpand.setRotation(270);
						tvExpand.setText("收起");
						tvDescription.setText(content);
					} else {
						ivExpand.setRotation(90);
						tvExpand.setText("展开");
						tvDescription.setText(subContent);
					}
				}
			});
		} else {
			tvDescription.setText(content);
			llDetail.setVisibility(View.GONE);
		}
		llSuccessCase.addView(expenseView);
	}
	
	/**
	 * Sums the array and always divides by 3, whatever its length. For example, {4,5,3} gives 4.0.
	 */
	private float calculateEvaluate(int[] stars) {
		float scroe = 0;
		for(int i = 0; i < stars.length; i++) {
			scroe += stars[i];
		}
		return scroe / 3;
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
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so Umeng analytics records this page's
		// session.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		// The dialog is dismissed and the bitmap recycled before xUtil and baseUtil are nulled
		// below, since both calls need those objects.
		xUtil.dimissLoadingDialog();
		baseUtil.recycleBitmap(bitmap);
		btnBack = null; 
		tvName = null; 
		tvAge = null; 
		tvLevel = null; 
		tvStudentCount = null;
		tvSex = null; 
		ivHeader = null;
		tvAddress = null;
		bundle = null;
		tvScore1 = null; 
		tvScore2 = null; 
		tvScore3 = null; 
		tvDesc1 = null; 
		tvDesc2 = null; 
		tvDesc3 = null; 
		baseUtil = null; 
		xUtil = null;
		System.gc();				//回收bitmap资源
		super.onDestroy();
	}

	@OnClick({R.id.btnBack,R.id.rlGotoEvaluateList})
	public void click(View view){
		switch(view.getId()){
			case R.id.btnBack:
				finish();
				break;
			case R.id.rlGotoEvaluateList:
				Intent intent = new Intent(this, EvaluateListActivity.class);
				// Passes the stored tutor map to the evaluate list as JSON under "tutorInfo".
				intent.putExtra("tutorInfo", new Gson().toJson(tutorInfo));
				startActivity(intent);
				break;
		}
	}

	@Override
	public void getVerticalDistance(int distance) {
		// Alpha rises 0.1 for every 30 px of scroll. For example, 95 gives 0.3, 300 or more gives
		// 1.0, and anything under 30 (including negative values) gives 0.
		if(distance < 30) {
			toolbarBackground.setAlpha(0.0f);
		} else if(distance >= 30 && distance < 60) {
			toolbarBackground.setAlpha(0.1f);
		} else if(distance >= 60 && distance < 90) {
			toolbarBackground.setAlpha(0.2f);
		} else if(distance >= 90 && distance < 120) {
			toolbarBackground.setAlpha(0.3f);
		} else if(distance >= 120 && distance < 150) {
			toolbarBackground.setAlpha(0.4f);
		} else if(distance >= 150 && distance < 180) {
			toolbarBackground.setAlpha(0.5f);
		} else if(distance >= 180 && distance < 210) {
			toolbarBackground.setAlpha(0.6f);
		} else if(distance >= 210 && distance < 240) {
			toolbarBackground.setAlpha(0.7f);
		} else if(distance >= 240 && distance < 270) {
			toolbarBackground.setAlpha(0.8f);
		} else if(distance >= 270 && distance < 300) {
			toolbarBackground.setAlpha(0.9f);
		} else if(distance >= 300) {
			toolbarBackground.setAlpha(1.0f);
		} 
		if(distance >= 300) {
			toolbarBackground.setAlpha(1.0f);
		}
	}
	
	/**
	 * Original measured size of the blurred image, recorded lazily on first use. The stretch and
	 * the reset use it as the aspect ratio.
	 */
	private int imgOriginWidth = 0;  
	private int imgOriginHeight = 0; // 图片宽高，方便重置时不必每次都计算  
	
	@SuppressLint("NewApi")
	public void replyImage() {
		if (imgOriginWidth == 0) {  
			imgOriginWidth = ivFuzzyBackground.getMeasuredWidth();  
			imgOriginHeight = ivFuzzyBackground.getMeasuredHeight();  
		}
		final ViewGroup.LayoutParams lp = ivFuzzyBackground.getLayoutParams();
		final float w = ivFuzzyBackground.getLayoutParams().width;
		final float h = ivFuzzyBackground.getLayoutParams().height;
		final float newW = sm.getWidth();
		// Computed in int before the float conversion, so the fraction is truncated. It needs a
		// nonzero imgOriginWidth.
		final float newH = sm.getWidth() * imgOriginHeight / imgOriginWidth;
		ValueAnimator anim = ObjectAnimator.ofFloat(new float[] { 0f, 1f })
                .setDuration(200);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            	float cVal = (Float) animation.getAnimatedValue();
            	// Linear step from the current size to the target. For example, w 1140 and newW
            	// 1080 give 1110 at the animation's halfway value of 0.5.
            	lp.width = (int) (w - (w - newW) * cVal);
				lp.height = (int) (h - (h - newH) * cVal);
				ivFuzzyBackground.setLayoutParams(lp);
				teacherPhotos.setLayoutParams(lp);
            }
        });
		anim.start();
	}
	
	/**
	 * Selfie URLs gathered in the success callback just before setTeacherPicture runs.
	 */
	private ArrayList<String> pictures;
	private NetworkImageIndicatorView netTeacherPhotos;
	/**
	 * Shows the carousel in place of the blurred background. It first resets the shared size
	 * through replyImage, then loads the URLs and starts auto-play looping.
	 */
	private void setTeacherPicture() {
		teacherPhotos.setVisibility(View.VISIBLE);
		netTeacherPhotos = (NetworkImageIndicatorView) teacherPhotos.findViewById(R.id.imageIndicatorView);
		replyImage();
		ivFuzzyBackground.setVisibility(View.INVISIBLE);
		netTeacherPhotos.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {
			@Override
			public void onPosition(int result, int total) {
			}
		});
		netTeacherPhotos.setupLayoutByImageUrl(pictures, -1);
		netTeacherPhotos.show();
		// 自动轮播管理器
		AutoPlayManager autoBrocastManager = new AutoPlayManager(netTeacherPhotos);
		autoBrocastManager.setBroadcastEnable(true);
		autoBrocastManager.setBroadcastTimeIntevel(5000, 3000);
		autoBrocastManager.loop(); // 开启循环轮播
    }
}
