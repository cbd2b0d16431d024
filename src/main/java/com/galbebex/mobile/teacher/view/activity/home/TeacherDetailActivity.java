/*
 * Shows one tutor's profile page and fills it from a single server request. onCreate binds the
 * annotated views, and init reads the intent extras and screen size, starts the request through
 * renderView, then installs the scroll listeners. The success callback walks the Gson-parsed map
 * tree to fill the header, subjects, features, experience and success-case rows, addresses,
 * photos, course prices, scores and comment labels. Dragging down while the scroll view is at the
 * top stretches the blurred background and photo panel, and replyImage animates them back on
 * release. getVerticalDistance fades in the toolbar background as the page scrolls.
 */
package com.galbebex.mobile.teacher.view.activity.home;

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
import android.widget.RatingBar;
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
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.sys.ScreenMessage;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.AutoPlayManager;
import com.galbebex.mobile.teacher.widget.EventScrollView;
import com.galbebex.mobile.teacher.widget.ImageIndicatorView;
import com.galbebex.mobile.teacher.widget.RoundProgressBar;
import com.galbebex.mobile.teacher.widget.network.NetworkImageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教师详情类
 */
public class TeacherDetailActivity extends FragmentActivity implements EventScrollView.ScrollEvent {
	/** 教师ID */
	private String tutorId;
	/** 图片存放数组 */
	private ArrayList<String> pictures;
	/**
	 * The "TutorInfo" map from a successful response. It stays null until one arrives, and click()
	 * uses that to keep the evaluate list closed before data is loaded.
	 */
	private StringMap tutorInfo;
	/** 头像地址 */
	private String picAdress;
	/**
	 * Created in init and set to null in onDestroy.
	 */
	private XUtil xUtil;
	private BaseUtil baseUtil;
	/**
	 * Default header bitmap handed back by setImageView. Each new one recycles the previous before
	 * replacing it, and onDestroy recycles the last.
	 */
	private Bitmap bitmap;
	/** 图像面板Layout */
	@ViewInject(R.id.teacherPhotos)
	private RelativeLayout teacherPhotos;
	/** 滑动面板 */
	@ViewInject(R.id.scrollView)
	private EventScrollView scrollView;
	/** 网络图像切换 */
	private NetworkImageIndicatorView netTeacherPhotos;
	/** 头像 */
	@ViewInject(R.id.ivHeader)
	private ImageView ivHeader;
	/** 模糊底图片 */
	@ViewInject(R.id.ivFuzzyBackground)
	private ImageView ivFuzzyBackground;
	/** 教师名字 */
	@ViewInject(R.id.tvName)
	private TextView tvName;
	/** 性别 */
	@ViewInject(R.id.tvSex)
	private TextView tvSex;
	/** 教龄 */
	@ViewInject(R.id.tvAge)
	private TextView tvAge;
	/** 学员等级 */
	@ViewInject(R.id.tvLevel)
	private TextView tvLevel;
	/** 学员数 */
	@ViewInject(R.id.tvStudentNum)
	private TextView tvStudentCount;
	/** 教授科目 */
	@ViewInject(R.id.tvSubject)
	private TextView tvSubject;
	/** 照片总数 */
	private int photoTotalCount = 0;
	/** 切换图像广播管理 */
	private AutoPlayManager autoBrocastManager = null;
	/**
	 * Label font size converted from px to dp in init.
	 */
	private int dpSize = 0;
	/** 屏幕宽高 */
	private int screenWidth = 0, screenHeight = 0;
	/** 是否隐藏照片 */
	private boolean isHidePhoto = true;
	/**
	 * Intent extras, read by both init and renderView. init dereferences it directly, so the
	 * activity must be started with extras.
	 */
	private Bundle bundle;
	/** 本人 */
	private boolean isSelf = false;
	/** 标题栏背景 */
	@ViewInject(R.id.toolbarBackground)
	private View toolbarBackground;
	/**
	 * Screen size. Its width is the resting width of the background image, both while pull-zooming
	 * and in replyImage.
	 */
	private ScreenMessage sm;
	/** 模糊图片放大功能 */
	private float mFirstPosition = 0;// 手指第一次按下的位置
	/**
	 * Becomes true on the first downward move made at the top. While true, later moves keep
	 * zooming even if scrollY is no longer 0. ACTION_UP resets it.
	 */
	private Boolean mScaling = false;// 是否正在放大
	
	/**
	 * tvDesc1..3 show 高/中/低, derived from grade1..3 against fixed thresholds.
	 */
	@ViewInject(R.id.tvDesc1)
	TextView tvDesc1;
	@ViewInject(R.id.tvDesc2)
	TextView tvDesc2;
	@ViewInject(R.id.tvDesc3)
	TextView tvDesc3;
	@ViewInject(R.id.tvScore1)
	TextView tvScore1;
	@ViewInject(R.id.tvScore2)
	TextView tvScore2;
	@ViewInject(R.id.tvScroe3)
	TextView tvScore3;
	@ViewInject(R.id.ratingBar1)
	RatingBar ratingBar1;
	@ViewInject(R.id.ratingBar2)
	RatingBar ratingBar2;
	@ViewInject(R.id.ratingBar3)
	RatingBar ratingBar3;//评分
	@ViewInject(R.id.rlGotoEvaluateList)
	RelativeLayout rlGotoEvaluateList;
	@ViewInject(R.id.tvEvaluateCount)
	TextView tvEvaluateCount;
	
	/**
	 * Six label slots, filled in order from the "label" list. The grandparents of slots 1 and 4
	 * are the two rows of three.
	 */
	@ViewInject(R.id.tvCommentLable1)
	TextView tvCommentLable1;
	@ViewInject(R.id.tvCommentLable2)
	TextView tvCommentLable2;
	@ViewInject(R.id.tvCommentLable3)
	TextView tvCommentLable3;
	@ViewInject(R.id.tvCommentLable4)
	TextView tvCommentLable4;
	@ViewInject(R.id.tvCommentLable5)
	TextView tvCommentLable5;
	@ViewInject(R.id.tvCommentLable6)
	TextView tvCommentLable6;
	
	/**
	 * Count views, paired by index with the label slots above.
	 */
	@ViewInject(R.id.tvCommentLableCount1)
	TextView tvCommentLableCount1;
	@ViewInject(R.id.tvCommentLableCount2)
	TextView tvCommentLableCount2;
	@ViewInject(R.id.tvCommentLableCount3)
	TextView tvCommentLableCount3;
	@ViewInject(R.id.tvCommentLableCount4)
	TextView tvCommentLableCount4;
	@ViewInject(R.id.tvCommentLableCount5)
	TextView tvCommentLableCount5;
	@ViewInject(R.id.tvCommentLableCount6)
	TextView tvCommentLableCount6;
	
	@ViewInject(R.id.teachingFeatures)
	TextView teachingFeatures;//教学特色
	@ViewInject(R.id.tvExperience)
	TextView tvExperience;//教学经历
	@ViewInject(R.id.tvSuccess)
	TextView tvSuccess;//成功案例
	@ViewInject(R.id.tvAddress)
	TextView tvAddress;//上课地址
	@ViewInject(R.id.tvSelfDescription)
	TextView tvSelfDescription;//自我描述
	@ViewInject(R.id.tvNoCourse)
	TextView tvNoCourse;//无课程
	/**
	 * Receives one inflated item_course_pay row per entry in "tutorPrice".
	 */
	@ViewInject(R.id.llCoursePrice)
	LinearLayout llCoursePrice;//课程价格
	@ViewInject(R.id.llSuccessCase)
	LinearLayout llSuccessCase;//成功案例
	/**
	 * Receives the rows built by appendExperienceRow, and is hidden when there are no experiences.
	 */
	@ViewInject(R.id.llExperience)
	LinearLayout llExperience;
	
	@ViewInject(R.id.tvNoExperience)
	TextView tvNoExperience;
	@ViewInject(R.id.llExperiencePrice)
	LinearLayout llExperiencePrice;//体验课价格
	/**
	 * Hidden when the tutor has no comment labels.
	 */
	@ViewInject(R.id.line1)
	View line1;
	/**
	 * Its progress is the average score as a percentage of 5.
	 */
	@ViewInject(R.id.roundProgressBar2)
	RoundProgressBar progressBar;
	@ViewInject(R.id.tvAvarage)
	TextView tvAvarage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_detail2);
		ViewUtils.inject(this);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		bundle = this.getIntent().getExtras();
		// A missing boolean extra reads as false, so isHidePhoto's initial true is replaced by
		// false when the caller omits it.
		isHidePhoto = bundle.getBoolean("isHidePhoto");
		isSelf = bundle.getBoolean("isSelf");
		baseUtil = new BaseUtil();
		xUtil = new XUtil();
		// px2dip turns the dimension resource into dp for the current display.
		dpSize = baseUtil.px2dip(
				this,
				getResources()
						.getDimension(R.dimen.label2_font_size));
		sm = baseUtil.getScreenMessage(this);
		screenWidth = sm.getWidth();
		screenHeight = sm.getHeight();
		// Only starts the asynchronous request. The listeners below are registered before any data
		// arrives.
		renderView();
		// Lets the scroll view report its vertical offset to getVerticalDistance.
		scrollView.setScrollEvent(this);
		// The listener returns true only for a zooming move, which consumes it. Every other event
		// returns false, so the scroll view keeps scrolling normally.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint({"ClickableViewAccessibility", "NewApi"})
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = true;
				ViewGroup.LayoutParams lp = ivFuzzyBackground.getLayoutParams();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The image's measured size is captured once; 0 means not yet measured. Its
					// ratio later sets the stretched height.
					if (imgOriginWidth == 0){
						imgOriginWidth = ivFuzzyBackground.getMeasuredWidth();
						imgOriginHeight = ivFuzzyBackground.getMeasuredHeight();
					}
					break;
				// Lifting the finger ends zooming and animates the image back to screen width.
				case MotionEvent.ACTION_UP:
					mScaling = false;
					replyImage();
					break;
				case MotionEvent.ACTION_MOVE:
					// Zooming can only begin at scrollY 0, and that first move re-anchors
					// mFirstPosition. The first move then gives distance 0 and sets mScaling, so
					// later moves measure from this anchor.
					if (!mScaling) {
						if (scrollView.getScrollY() == 0) {
							mFirstPosition = event.getY();// 滚动到顶部时记录位置，否则正常返回
						} else {
							break;
						}
					}
					// Finger travel is damped to 60%. Example: anchor 400, finger at 500, gives
					// distance 60.
					int distance = (int) ((event.getY() - mFirstPosition) * 0.6);// 滚动距离
					// Dragging above the anchor gives a negative distance and leaves the event to
					// normal scrolling.
					if (distance < 0) {// 当前位置比记录位置要小，正常返回
						break;
					}
					mScaling = true;// 可以放大
					// Width grows by distance while the height keeps the original ratio. Example:
					// screen 1080, original 1080x720, distance 60 gives width 1140 and height
					// 1140*720/1080 = 760. Multiplying before dividing keeps the integer result
					// exact enough.
					lp.width = distance + sm.getWidth();
					if (imgOriginWidth == 0){
						imgOriginWidth = ivFuzzyBackground.getMeasuredWidth();
						imgOriginHeight = ivFuzzyBackground.getMeasuredHeight();
					}
					lp.height = (distance + sm.getWidth()) * imgOriginHeight / imgOriginWidth;
					ivFuzzyBackground.setLayoutParams(lp);
					// The same LayoutParams instance is given to the photo panel so both views
					// grow together.
					teacherPhotos.setLayoutParams(lp);
					// Consuming the move keeps the scroll view from scrolling while the image is
					// stretched.
					return flag;
				default:
					break;
				}
				return false;
			}
		});
	}
	

	/**
	 * 初始化
	 */
	private void renderView() {
		// The same id is forwarded to EvaluateListActivity from click().
		tutorId = bundle.getString("tutorId");
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("tid", tutorId);
		paramsMap.put("viewName", getClass().getName());
		//设置连接
		xUtil.sendRequestByPost(this, XUtil.setMethod("/info.action?action=index"),
				paramsMap, new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
				    	ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class); 
				    	// Only code "200" fills the page. Any other code shows the server's
				    	// content text as a toast.
				    	if(resultModel.getCode().equals("200")){//连接成功
				    		StringMap datas = (StringMap) resultModel.getDatas();
				    		tutorInfo = (StringMap) datas.get("TutorInfo");
				    		// With an untyped map target, Gson turns JSON numbers into Double,
				    		// hence the Double casts followed by intValue. A missing key here
				    		// would throw when unboxed.
				    		int sex = ((Double)tutorInfo.get("sex")).intValue();
				    		int level = ((Double)tutorInfo.get("grade")).intValue();
				    		((Double)tutorInfo.get("favorableRate")).doubleValue();
				    		int studentCount = ((Double)tutorInfo.get("studentNumber")).intValue();
				    		((Double)tutorInfo.get("totalTime")).doubleValue();
				    		String tutorName = (String) tutorInfo.get("tutorName");
				    		String seniority = (String) tutorInfo.get("seniorityYears");
				    		//科目
				    		List<String> subject = (List<String>) tutorInfo.get("subject");
				    		//图片
				    		ArrayList<StringMap> pictureList = (ArrayList<StringMap>) tutorInfo.get("pictureAddress");
				    		// Every entry typed PICTURE_TYPE_HEAD starts an image load into
				    		// ivHeader, so several such entries load into the same view.
				    		for(StringMap picMap : pictureList){
				    			if(picMap.get("pictureAddressType") != null && picMap.get("pictureAddressType").equals(Constant.PICTURE_TYPE_HEAD)){
				    				picAdress = (String) picMap.get("pictureAddress");
				    				xUtil.displayImage(TeacherDetailActivity.this, ivHeader, picAdress, sex, 1);//添加圆角，加载图片
				    			}
				    		}
				    		//默认图片
				    		if(pictureList.size()== 0){
				    			// sex 0 uses default_head, 1 uses default_head2, and any other
				    			// value uses default_head3.
				    			if(sex == 0){//男
				    				baseUtil.setImageView(TeacherDetailActivity.this, ivHeader, R.drawable.default_head, Bitmap.Config.RGB_565, new BaseUtil.OnGlobalLayoutCallback() {
										@Override
										public void getBitmap(Bitmap bitmap) {
											// The previously held bitmap is recycled before the
											// new one is kept, so only one default bitmap is held.
											baseUtil.recycleBitmap(TeacherDetailActivity.this.bitmap);
											TeacherDetailActivity.this.bitmap = bitmap;
										}
									});
				    			}else if(sex == 1){//女
				    				baseUtil.setImageView(TeacherDetailActivity.this, ivHeader, R.drawable.default_head2, Bitmap.Config.RGB_565, new BaseUtil.OnGlobalLayoutCallback() {
										@Override
										public void getBitmap(Bitmap bitmap) {
											baseUtil.recycleBitmap(TeacherDetailActivity.this.bitmap);
											TeacherDetailActivity.this.bitmap = bitmap;
										}
									});
				    			}else{
				    				baseUtil.setImageView(TeacherDetailActivity.this, ivHeader, R.drawable.default_head3, Bitmap.Config.RGB_565, new BaseUtil.OnGlobalLayoutCallback() {
										@Override
										public void getBitmap(Bitmap bitmap) {
											baseUtil.recycleBitmap(TeacherDetailActivity.this.bitmap);
											TeacherDetailActivity.this.bitmap = bitmap;
										}
									});
				    			}
				    		}
							tvName.setText(tutorName);
							// Any value other than 0, including ones that got default_head3,
							// displays 女.
							if(sex == 0){
								tvSex.setText("男");
							}else{
								tvSex.setText("女");
							}
							// The server string is used as is; for example "5" gives "教龄5年".
							tvAge.setText("教龄" + seniority + "年");
							tvLevel.setText("学咖" + level+ "星");
							tvStudentCount.setText("学生"+ String.valueOf(studentCount)+ "人");
							// Subjects are joined with "/" and no trailing separator, e.g. [数学,
							// 英语] gives "数学/英语". append adds to whatever text the view already
							// holds.
							for(int i = 0, len = subject.size(); i < len; i++){
								String subjectName = subject.get(i);
								tvSubject.append(subjectName);
								if(i + 1 < len) tvSubject.append("/");
							}
							// The nested "seniority" map carries the characteristics and
							// experiences lists.
							StringMap seniorityInfo = (StringMap) tutorInfo.get("seniority");
							String selfDescription = (String) tutorInfo.get("selfDescription");
							ArrayList<StringMap> successfulCaseList = (ArrayList<StringMap>) tutorInfo.get("successfulCaseList");
							ArrayList<String> characteristics = ((ArrayList<String>)seniorityInfo.get("characteristics"));
							ArrayList<StringMap> experiences = ((ArrayList<StringMap>)seniorityInfo.get("experiences"));
							int experienceCount = experiences.size();
							int successfulCaseCount = successfulCaseList.size();
							// The text is cleared before appending, and each feature is followed
							// by a newline, so a non-empty result ends with one.
							if(characteristics.size() == 0 ){
								teachingFeatures.setText("暂无");
							}else{
								teachingFeatures.setText("");
							}
							for(int i = 0, len = characteristics.size(); i < len; i++){
								String characteristic = characteristics.get(i);
								teachingFeatures.append(characteristic);
								teachingFeatures.append("\n");
							}
							if(StringUtils.isEmpty(selfDescription)){
								tvSelfDescription.setText("暂无");
							}else{
								tvSelfDescription.setText(selfDescription);
							}
							//添加experienceList
							for(int i=0; i<experienceCount; i++){
								StringMap experience = experiences.get(i);
								appendExperienceRow(experience);
							}
							// The placeholder is made INVISIBLE rather than GONE, so it keeps its
							// space above the rows.
							if(experienceCount == 0){
								tvExperience.setText("暂无");
								llExperience.setVisibility(View.GONE);
							}else{
								tvExperience.setVisibility(View.INVISIBLE);
								llExperience.setVisibility(View.VISIBLE);
							}
							//添加successfulCaseList
							for(int i=0; i<successfulCaseCount; i++){
								StringMap successfulCase = successfulCaseList.get(i);
								appendSuccessfulCaseRow(successfulCase);
							}
							if(successfulCaseCount == 0){
								tvSuccess.setText("暂无");
								llSuccessCase.setVisibility(View.GONE);
							}else{
								tvSuccess.setVisibility(View.INVISIBLE);
								llSuccessCase.setVisibility(View.VISIBLE);
							}
							List<StringMap> addressList = (List<StringMap>) tutorInfo.get("address");
							// Each address is written as "name:address" on its own line after
							// clearing the placeholder.
							if(addressList.size() == 0){
								tvAddress.setText("暂无");
							}else{
								tvAddress.setText("");
							}
							for(int i=0, len = addressList.size(); i < len; i++){
								StringMap addressMap = addressList.get(i);
								tvAddress.append((String) addressMap.get("addressName"));
								tvAddress.append(":");
								tvAddress.append((String) addressMap.get("address"));
								tvAddress.append("\n");
							}
							// Photos show only for the tutor themself or when the caller did not
							// ask to hide them. Only PICTURE_TYPE_SELFIE entries are collected.
							if (isSelf || !isHidePhoto) {
								pictures = new ArrayList<String>();
								for(StringMap picMap : pictureList){
									if(picMap.get("pictureAddressType") != null && picMap.get("pictureAddressType").equals(Constant.PICTURE_TYPE_SELFIE)){
										pictures.add((String) picMap.get("pictureAddress"));
									}
								}
								photoTotalCount = pictures.size();
								if (photoTotalCount > 0) {
									setTeacherPicture();//显示照片
								} else {
									teacherPhotos.setVisibility(View.INVISIBLE);
								}
							} else {
								teacherPhotos.setVisibility(View.INVISIBLE);
							}

							// 获取价格
							List<StringMap> tutorPriceArray = (List<StringMap>) tutorInfo.get("tutorPrice");
							// tvNoCourse is hidden only when at least one price exists. Each row
							// shows grade plus type and the price formatted by getDecimal.
							if(tutorPriceArray.size() > 0){
								tvNoCourse.setVisibility(View.GONE);
								for(int i=0,len = tutorPriceArray.size(); i < len; i++){
									StringMap tutorPrice = tutorPriceArray.get(i);
									String classGrade = (String)tutorPrice.get("classGrade");
									String classType = (String)tutorPrice.get("classType");
									String classPrice = (String)tutorPrice.get("classPrice");
									
									View courseView = View.inflate(TeacherDetailActivity.this, R.layout.item_course_pay,null);
									TextView tvName = (TextView) courseView.findViewById(R.id.tvName);
									TextView tvPrice = (TextView) courseView.findViewById(R.id.tvPrice);
									tvName.setText(classGrade + classType);
									tvPrice.setText(BaseUtil.getDecimal(classPrice) + "元/小时");
									//最后一列分割线不显示
									if(i == len -1){
										View ivBaseline = courseView.findViewById(R.id.ivBaseline);
										ivBaseline.setVisibility(View.GONE);
									}
									llCoursePrice.addView(courseView);
								}
							}
							//评价
							float average = Float.valueOf((String) tutorInfo.get("average"));
							float p = 100 * average / 5;
							progressBar.setProgress((int)p);
							progressBar.setScore(average);
							// Parent and comment counts are JSON numbers, read as Double.
							tvEvaluateCount.setText(((Double)tutorInfo.get("commentSidCount")).intValue() + "位家长  " + ((Double)tutorInfo.get("commentCount")).intValue() + "次评价");
							String tvScore1Text = (String) tutorInfo.get("grade1");
							String tvScore2Text = (String) tutorInfo.get("grade2");
							String tvScore3Text = (String) tutorInfo.get("grade3");
							tvScore1.setText(tvScore1Text);
							tvScore2.setText(tvScore2Text);
							tvScore3.setText(tvScore3Text);
							// Scores of 4 or more read 高, 1.5 or less read 低, and others read 中.
							// For example 3.0 gives 中 and 1.5 gives 低.
							if(Float.valueOf(tvScore1Text) >= 4){
								tvDesc1.setText("高");
							}else if(Float.valueOf(tvScore1Text) <= 1.5){
								tvDesc1.setText("低");
							}else{
								tvDesc1.setText("中");
							}
							if(Float.valueOf(tvScore2Text) >= 4){
								tvDesc2.setText("高");
							}else if(Float.valueOf(tvScore2Text) <= 1.5){
								tvDesc2.setText("低");
							}else{
								tvDesc2.setText("中");
							}
							if(Float.valueOf(tvScore3Text) >= 4){
								tvDesc3.setText("高");
							}else if(Float.valueOf(tvScore3Text) <= 1.5){
								tvDesc3.setText("低");
							}else{
								tvDesc3.setText("中");
							}
							ratingBar1.setRating(Float.valueOf(tvScore1Text));
							ratingBar2.setRating(Float.valueOf(tvScore2Text));
							ratingBar3.setRating(Float.valueOf(tvScore3Text));
							
							// The two arrays pair each label with its count view by index.
							TextView tvCommentLables[]={tvCommentLable1, tvCommentLable2, tvCommentLable3, tvCommentLable4, tvCommentLable5, tvCommentLable6};
							TextView tvCommentLableCountes[]={tvCommentLableCount1, tvCommentLableCount2, tvCommentLableCount3, tvCommentLableCount4, tvCommentLableCount5, tvCommentLableCount6};
							List<StringMap> labels = (List<StringMap>) tutorInfo.get("label");
							// More than three labels reveal both rows. One to three reveal only
							// the first row. None hides line1.
							if(labels.size() > 3){
								((LinearLayout)tvCommentLable1.getParent().getParent()).setVisibility(View.VISIBLE);
								((LinearLayout)tvCommentLable4.getParent().getParent()).setVisibility(View.VISIBLE);
							}else if(labels.size() > 0){
								((LinearLayout)tvCommentLable1.getParent().getParent()).setVisibility(View.VISIBLE);
							}else{
								line1.setVisibility(View.GONE);
							}
							// The loop stops at the shorter of the label list and six slots, so
							// extra labels are dropped. Each filled slot's own container is made
							// visible.
							for(int i=0, len = labels.size(), len2 = tvCommentLables.length; i < len && i < len2; i++){
								StringMap lableMap = labels.get(i);
								tvCommentLables[i].setText((String)lableMap.get("value"));
								tvCommentLableCountes[i].setText((String)lableMap.get("count"));
								((LinearLayout)tvCommentLables[i].getParent()).setVisibility(View.VISIBLE);
							}
				    	}else{
				    		baseUtil.makeText(TeacherDetailActivity.this,resultModel.getContent());
				    	}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Any transport failure shows the generic network-error text.
						baseUtil.makeText(TeacherDetailActivity.this,Constant.NETWORK_ERROR);
					}
		});
	}
	
	/**
	 * Inflates one row into llExperience. Content over 100 characters shows its first 100 plus
	 * "..." and a toggle; otherwise the full text shows and the toggle is hidden. The toggle's
	 * state is kept in tvExpand's text, with rotation 270 when expanded and 90 when collapsed.
	 * Inflating with a null parent means the row's root layout_* attributes are not applied.
	 */
	private void appendExperienceRow(StringMap map){
		View expenseView = LayoutInflater.from(this).inflate(R.layout.item_text_singleline, null, false);
		final String content = (String)map.get("content");
		final TextView tvDescription = (TextView) expenseView.findViewById(R.id.tvDescription);
		final LinearLayout llDetail = (LinearLayout) expenseView.findViewById(R.id.llDetail);
		final TextView tvExpand = (TextView) expenseView.findViewById(R.id.tvExpand);
		final ImageView ivExpand = (ImageView) expenseView.findViewById(R.id.ivExpand);
		//如果超过100个字展示折叠按钮
		if (content.length() > 100) {
			final String subContent = content.substring(0, 100) + "...";
			tvDescription.setText(subContent);
			llDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(tvExpand.getText().equals("展开")){
						//修改ui
						ivExpand.setRotation(270);
						tvExpand.setText("收起");
						tvDescription.setText(content);
					}else{
						ivExpand.setRotation(90);
						tvExpand.setText("展开");
						tvDescription.setText(subContent);
					}
				}
			});
		}else{
			tvDescription.setText(content);
			llDetail.setVisibility(View.GONE);
		}
		llExperience.addView(expenseView);
	}

	/**
	 * Same collapse-and-toggle row as appendExperienceRow, added to llSuccessCase instead. A row
	 * whose content is exactly 100 characters shows in full with no toggle.
	 */
	private void appendSuccessfulCaseRow(StringMap map){
		View expenseView = LayoutInflater.from(this).inflate(R.layout.item_text_singleline, null, false);
		final String content = (String)map.get("content");
		final TextView tvDescription = (TextView) expenseView.findViewById(R.id.tvDescription);
		final LinearLayout llDetail = (LinearLayout) expenseView.findViewById(R.id.llDetail);
		final TextView tvExpand = (TextView) expenseView.findViewById(R.id.tvExpand);
		final ImageView ivExpand = (ImageView) expenseView.findViewById(R.id.ivExpand);
		//如果超过100个字展示折叠按钮
		if (content.length() > 100) {
			final String subContent = content.substring(0, 100) + "...";
			tvDescription.setText(subContent);
			llDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(tvExpand.getText().equals("展开")){
						//修改ui
						ivExpand.setRotation(270);
						tvExpand.setText("收起");
						tvDescription.setText(content);
					}else{
						ivExpand.setRotation(90);
						tvExpand.setText("展开");
						tvDescription.setText(subContent);
					}
				}
			});
		}else{
			tvDescription.setText(content);
			llDetail.setVisibility(View.GONE);
		}
		
		llSuccessCase.addView(expenseView);
	}

	/**
	 * Nothing extra is saved. A recreated activity runs onCreate again, and with it a fresh
	 * request.
	 */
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

	/**
	 * The Umeng session is resumed here and paused in onPause, so analytics counts only foreground
	 * time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Dismisses any loading dialog, recycles the held default bitmap, and stops photo auto-play if
	 * setTeacherPicture created it.
	 */
	@Override
	public void onDestroy() {
		xUtil.dimissLoadingDialog();
		baseUtil.recycleBitmap(bitmap);
		baseUtil = null;
		xUtil = null;
		if (autoBrocastManager != null)
			autoBrocastManager.destroy();
		netTeacherPhotos = null;
		super.onDestroy();
	}

	/**
	 * The evaluate list opens only after tutorInfo has loaded, and only the tutor id is passed
	 * along.
	 */
	@OnClick({ R.id.btnBack, R.id.rlGotoEvaluateList })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.rlGotoEvaluateList:
			if (tutorInfo != null) {
				Intent intent = new Intent(this, EvaluateListActivity.class);
				intent.putExtra("tutorId", tutorId);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Alpha rises in 0.1 steps per 30 px of scroll: 0 below 30 and 1.0 from 300 on. For example 95
	 * gives 0.3.
	 */
	@Override
	public void getVerticalDistance(int distance) {
		if (distance < 30) {
			toolbarBackground.setAlpha(0);
		} else if (distance >= 30 && distance < 60) {
			toolbarBackground.setAlpha(0.1f);
		} else if (distance >= 60 && distance < 90) {
			toolbarBackground.setAlpha(0.2f);
		} else if (distance >= 90 && distance < 120) {
			toolbarBackground.setAlpha(0.3f);
		} else if (distance >= 120 && distance < 150) {
			toolbarBackground.setAlpha(0.4f);
		} else if (distance >= 150 && distance < 180) {
			toolbarBackground.setAlpha(0.5f);
		} else if (distance >= 180 && distance < 210) {
			toolbarBackground.setAlpha(0.6f);
		} else if (distance >= 210 && distance < 240) {
			toolbarBackground.setAlpha(0.7f);
		} else if (distance >= 240 && distance < 270) {
			toolbarBackground.setAlpha(0.8f);
		} else if (distance >= 270 && distance < 300) {
			toolbarBackground.setAlpha(0.9f);
		} else if (distance >= 300) {
			toolbarBackground.setAlpha(1.0f);
		}
		if (distance >= 300) {
			toolbarBackground.setAlpha(1.0f);
		}
	}
	
	/**
	 * Measured size of the blurred background, captured lazily. Only its ratio is used, to keep
	 * height in step with width.
	 */
	private int imgOriginWidth = 0,imgOriginHeight = 0;
	@SuppressLint("NewApi")
	public void replyImage() {
		if (imgOriginWidth == 0){
			imgOriginWidth = ivFuzzyBackground.getMeasuredWidth();
			imgOriginHeight = ivFuzzyBackground.getMeasuredHeight();
		}

		final ViewGroup.LayoutParams lp = ivFuzzyBackground.getLayoutParams();
		// Start values are read from the params at call time, so a release in mid-zoom shrinks
		// from the stretched size.
		final float w = ivFuzzyBackground.getLayoutParams().width;
		final float h = ivFuzzyBackground.getLayoutParams().height;
		final float newW = sm.getWidth();
		// Integer arithmetic gives the height first, then it becomes a float; 1080*720/1080 gives
		// 720.
		final float newH = sm.getWidth() * imgOriginHeight / imgOriginWidth;
		ValueAnimator anim = ObjectAnimator.ofFloat(new float[] { 0F, 1F })
				.setDuration(200);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float cVal = (Float) animation.getAnimatedValue();
				lp.width = (int) (w - (w - newW) * cVal);
				lp.height = (int) (h - (h - newH) * cVal);
				ivFuzzyBackground.setLayoutParams(lp);
				teacherPhotos.setLayoutParams(lp);
			}
		});
		anim.start();

	}

	/**
	 * Reveals the photo panel, sizes it through replyImage, and hides the blurred background
	 * behind it. It then loads the selfie URLs with fuzzy_background as both the placeholder and
	 * the fallback image, and starts auto-play with intervals of 5000 and 3000 ms. It must run
	 * after pictures is filled.
	 */
	private void setTeacherPicture() {
		teacherPhotos.setVisibility(View.VISIBLE);
		netTeacherPhotos = (NetworkImageIndicatorView) teacherPhotos
				.findViewById(R.id.imageIndicatorView);
		replyImage();
		ivFuzzyBackground.setVisibility(View.INVISIBLE);
		// Position changes are received but not acted on.
		netTeacherPhotos.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {
			@Override
			public void onPosition(int position, int totalCount) {
			}
		});
		netTeacherPhotos.setupLayoutByImageUrl(R.drawable.fuzzy_background,
				pictures, R.drawable.fuzzy_background);
		netTeacherPhotos.setIndicateStyle(2);//指示器位置    
		netTeacherPhotos.show();
		autoBrocastManager = new AutoPlayManager(netTeacherPhotos);
		/* 设定广播使能 */
		autoBrocastManager.setBroadcastEnable(true);
		/* 设定广播时距 */
		autoBrocastManager.setBroadcastTimeIntevel(5 * 1000L, 3 * 1000L);
		/* 开始自动广播 */
		autoBrocastManager.loop();
	}

	private interface LoadMoreCallback {
		/** 加载更多 **/
		public void loadMore();
	}

}
