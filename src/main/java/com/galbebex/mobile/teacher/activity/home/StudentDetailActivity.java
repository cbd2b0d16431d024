/*
 * Shows one student's profile screen. It reads sid and uid from the launching intent, posts sid to
 * the teacherStudent info action, and on a "200" reply fills in the name, avatar, sex icon and
 * class-hour total. Only after that reply does it wire the call and chat buttons and bind the
 * two-page pager to the tab strip, so the pages are built with a loaded sid. The decoded sex-icon
 * bitmap is kept in a field so that each replacement, and onDestroy, can recycle the previous one.
 */
package com.galbebex.mobile.teacher.activity.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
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
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.AlertDialog;
import com.galbebex.mobile.teacher.view.MyViewPager;
import com.galbebex.mobile.teacher.view.PagerSlidingTabStrip;

import java.util.HashMap;

/**
 * 学生详情
 */
public class StudentDetailActivity extends FragmentActivity {
	@ViewInject(R.id.btnBack)
	private LinearLayout btnBack;
	@ViewInject(R.id.tabs)
	private PagerSlidingTabStrip tabs;
	@ViewInject(R.id.viewPager)
	private MyViewPager viewPager;
	@ViewInject(R.id.tvCall)
	private TextView tvCall;
	@ViewInject(R.id.tvIM)
	private TextView tvIM;
	@ViewInject(R.id.tvName)
	private TextView tvName;
	@ViewInject(R.id.tvClassHours)
	private TextView tvClassHours;
	@ViewInject(R.id.ivSex)
	private ImageView ivSex;
	@ViewInject(R.id.ivHeader)
	private ImageView ivHeader;

	/**
	 * Created in init but attached to the pager only inside the success callback.
	 */
	private CustomPagerAdapter adapter;
	private Bundle bundle;
	private BaseUtil baseUtil;
	private XUtil xUtil;

	/**
	 * Holds the most recent sex-icon bitmap from BaseUtil.setImageView, so at most one is kept
	 * alive.
	 */
	private Bitmap bitmap;

	private String sid; // 存放学生id
	/**
	 * Sent to the chat screen as "userId"; the detail request itself uses only sid.
	 */
	private String uid; // 存放用户id

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_detail);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		baseUtil = new BaseUtil();
		xUtil = new XUtil();
		adapter = new CustomPagerAdapter(getSupportFragmentManager());
		// With only two pages, a limit of 2 keeps both fragments alive once they are created.
		viewPager.setOffscreenPageLimit(2);
		// Converts 4 dp to pixels with the screen density; for example, a density of 2.0 gives an
		// 8 px gap between pages.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		// The dimension resource is already in pixels, so it is passed on as is.
		tabs.setTextSize((int) getResources().getDimension(R.dimen.label10_font_size));
		// Must run after the views are injected and baseUtil and xUtil exist, because the
		// callbacks use all of them.
		renderView();
	}

	private void renderView() {
		bundle = getIntent().getExtras();
		// Bundle.getString returns null for a missing key, and that null is posted and passed on
		// unchanged.
		sid = bundle.getString("sid");
		uid = bundle.getString("uid");
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("sid", sid);
		xUtil.sendRequestByPost(this, XUtil
				.setMethod("/teacherStudent.action?action=info"), paramsMap,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						// Only the code "200" counts as success; any other code shows the server's
						// content text and leaves the pager and buttons unbound.
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel
									.getDatas();
							// The sex value arrives as a string; 0 selects ic_man and any other
							// number selects ic_woman.
							int sex = Integer.parseInt((String) datas
									.get("sex"));
							final String studentName = (String) datas
									.get("studentName");
							String headerPicture = (String) datas.get("pic");
							String totalTime = (String) datas.get("timesSum");
							final String mobile = (String) datas.get("mobile");
							tvName.setText(studentName);
							// The avatar is requested only for a non-empty pic URL; otherwise
							// ivHeader keeps its layout default.
							if (!StringUtils.isEmpty(headerPicture)) {
								xUtil.displayImage(StudentDetailActivity.this,
										ivHeader, headerPicture, sex, 0);
							}
							if (sex == 0) {
								baseUtil.setImageView(
										StudentDetailActivity.this, ivSex,
										R.drawable.ic_man, Bitmap.Config.RGB_565,
										new BaseUtil.OnGlobalLayoutCallback() {
											@Override
											public void getBitmap(Bitmap bmp) {
												// Recycles the previously held bitmap before keeping
												// the new one, so repeated loads do not pile up
												// bitmaps.
												baseUtil.recycleBitmap(bitmap);
												bitmap = bmp;
											}
										});
							} else {
								baseUtil.setImageView(
										StudentDetailActivity.this, ivSex,
										R.drawable.ic_woman, Bitmap.Config.RGB_565,
										new BaseUtil.OnGlobalLayoutCallback() {
											@Override
											public void getBitmap(Bitmap bmp) {
												baseUtil.recycleBitmap(bitmap);
												bitmap = bmp;
											}
										});
							}
							tvClassHours.setText(totalTime);
							// Before a successful load, tvCall has no listener from this class.
							tvCall.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 拨打电话对话框
									AlertDialog alertDialog = AlertDialog
											.createBuilder(
													StudentDetailActivity.this,
													getSupportFragmentManager())
											.setDialogTitle(
													ResourceUtil
															.getStringByID(
																	StudentDetailActivity.this,
																	R.string.contact_parent))
											.setDialogContent(
													ResourceUtil
															.getStringByID(
																	StudentDetailActivity.this,
																	R.string.immediate_call))
											.setCancelButtonTitle("返回")
											.setOtherButtonTitles("拨打")
											.setCancelableOnTouchOutside(false)
											.show();
									alertDialog
											.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
												@Override
												public void onDismiss(
														AlertDialog inputDialog,
														boolean isCancel) {
												}

												@Override
												public void onOtherButtonClick(
														AlertDialog inputDialog,
														int index) {
													// 发起拨打操作
													Intent intent = new Intent(
															Intent.ACTION_DIAL,
															Uri.parse("tel:"
																	+ mobile));
													startActivity(intent);
												}
											});
								}
							});
							tvIM.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											StudentDetailActivity.this,
											ChatActivity.class);
									// The chat is keyed by the user id uid, not the student id
									// sid.
									intent.putExtra("userId", uid);
									intent.putExtra("name", studentName);
									startActivity(intent);
								}
							});
							// Setting the adapter here, after sid is assigned, means getItem
							// builds the fragments with the loaded id. The tab strip reads its
							// titles from the pager's adapter, so the adapter is set first.
							viewPager.setAdapter(adapter);
							tabs.setViewPager(viewPager);
						} else {
							baseUtil.makeText(StudentDetailActivity.this,
									resultModel.getContent());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On network failure only a toast appears; the pager stays empty and no
						// retry is offered.
						baseUtil.makeText(StudentDetailActivity.this,
								Constant.NETWORK_ERROR);
					}
				});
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
		// Paired with onPause so the analytics library can track the visible session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// Dismisses any loading dialog still open from the request, then recycles the held bitmap
		// before the view references are dropped.
		xUtil.dimissLoadingDialog();
		baseUtil.recycleBitmap(bitmap);
		btnBack = null;
		tabs = null;
		viewPager = null;
		tvCall = null;
		tvName = null;
		tvClassHours = null;
		ivSex = null;
		ivHeader = null;
		adapter = null;
		bundle = null;
		baseUtil = null;
		xUtil = null;
		// Only a hint to the VM; the collection is not guaranteed to run.
		System.gc();
		super.onDestroy();
	}

	@OnClick({ R.id.btnBack })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Provides two pages whose fragments receive sid; the index in TITLES matches the case number
	 * in getItem.
	 */
	public class CustomPagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES = { "订单历史", "约课记录" };

		public CustomPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// getCount limits positions to 0 and 1, so the null default is not returned in normal
			// paging.
			Fragment f = null;
			switch (position) {
			case 0:
				f = new FragmentStudentOrder(sid);
				break;
			case 1:
				f = new FragmentStudentClass(sid);
				break;
			}
			return f;
		}
	}
}
