/*
 * Shows the teacher's "me" page: name, avatar and masked phone number from shared preferences,
 * wallet amounts fetched from the statistics endpoint, and order rows shown only when matching
 * local order messages exist. init wires the header, creates the share helper and loads profile
 * and wallet; operation calls refresh, which also runs when the SYS_MSG_RECEIVER action registered
 * in onCreateImpl is received. Clicks open sub-screens, some with request codes that
 * onActivityResult uses to decide what to reload on return. The PlatformShare instance is shared
 * by the share click, onActivityResult and onDestroy.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.OrderMessage;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.TeacherSelfInfoModel;
import com.galbebex.mobile.teacher.third.share.PlatformShare;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.DbUtil;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.activity.order.OrderListActivity;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

/***
 * 我的
 * 
 */
public class MeActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	@ViewInject(R.id.ivHeader)
	private ImageView ivHeader;
	@ViewInject(R.id.tvUserName)
	private TextView tvUserName;

	@ViewInject(R.id.tvPhoneNumber)
	private TextView tvPhoneNumber;
	@ViewInject(R.id.rlPhoneNumber)
	private RelativeLayout rlPhoneNumber;

	@ViewInject(R.id.rlOrderPay)
	private RelativeLayout rlOrderPay;
	@ViewInject(R.id.rlOrderDoing)
	private RelativeLayout rlOrderDoing;
	@ViewInject(R.id.rlOrderFinish)
	private RelativeLayout rlOrderFinish;

	@ViewInject(R.id.rlMyWallet)
	private RelativeLayout rlMyWallet;

	@ViewInject(R.id.tvMyBalance)
	private TextView tvMyBalance;
	@ViewInject(R.id.tvCoupon)
	private TextView tvCoupon;
	@ViewInject(R.id.tvWithDrawals)
	private TextView tvWithDrawals;

	@ViewInject(R.id.rlGalleryManage)
	private RelativeLayout rlGalleryManage;
	@ViewInject(R.id.rlMyRecommend)
	private RelativeLayout rlMyRecommend;
	@ViewInject(R.id.rlShareToNet)
	private RelativeLayout rlShareToNet;
	@ViewInject(R.id.rlFeedback)
	private RelativeLayout rlFeedback;

	// 头像的图片地址
	private String headerPicture;

	// 请求标识
	private int PERSON_SETTING_REQUEST_CODE = 1;
	private int SYSTEM_SETTING_REQUEST_CODE = 2;
	/**
	 * ORDER is shared by all four order-list clicks, so returning from any of them reloads the
	 * wallet.
	 */
	private int ORDER = 3;
	private int WALLET_REQUEST_CODE = 4;

	/**
	 * Replaced on each share click, receives every activity result, and is released in onDestroy.
	 */
	private PlatformShare platformShare;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {

		setContentView(R.layout.activity_me);
		ViewUtils.inject(this);
		addBrodcastAction();

	}

	@Override
	public void init() {

		// The header only gets a title and a back button that closes this screen.
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(MeActivity.this, R.string.me));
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

		// Created here so onActivityResult has an instance to forward results to even before any
		// share click.
		platformShare = new PlatformShare(this);
		getTeacherInfo();
		loadWalletInfo();

	}

	@Override
	public void operation() {
		refresh();
	}

	@Override
	public void onDestroy() {

		xUtil.dimissLoadingDialog();

		if (platformShare != null) {
			platformShare.onDestory();
			platformShare = null;
		}
		super.onDestroy();
	}

	/**
	 * 更新老师信息
	 */
	private void getTeacherInfo() {

		// 获取老师信息
		String teacherInfoJson = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "teacherInfo", null);

		// Without cached profile JSON the avatar and name views are left as they are; the phone
		// number below is still handled.
		if (!StringUtils.isEmpty(teacherInfoJson)) {

			Gson gson = new Gson();

			// 老师的基本信息
			TeacherSelfInfoModel selfInfoModel = gson.fromJson(teacherInfoJson, TeacherSelfInfoModel.class);
			headerPicture = selfInfoModel.getPic();
			// The nickname wins; an empty nickname falls back to the real name, and if both are
			// empty the name view is not touched.
			String name = TextUtils.isEmpty(selfInfoModel.getNickName()) ? selfInfoModel.getRealName() : selfInfoModel.getNickName();

			// 显示头像
			if (!StringUtils.isEmpty(headerPicture)) {

				xUtil.displayImage(this, ivHeader, headerPicture, selfInfoModel.getSex(), 1);
			}

			// 显示姓名
			if (!TextUtils.isEmpty(name)) {

				tvUserName.setText(name);
				tvUserName.setVisibility(View.VISIBLE);
			}

		}

		// 手机号码
		String teacherMobile = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "account", null);

		if (!StringUtils.isEmpty(teacherMobile)) {

			// A stored account that fails isMobile is not displayed, yet the row still takes the
			// logged-in branch and loses its background.
			if (baseUtil.isMobile(teacherMobile)) {
				char[] mobile = teacherMobile.toCharArray();

				// 隐藏号码中间四位
				for (int i = 0, len = mobile.length; i < len; i++) {

					// Masks indices 3 to 6, so an 11-digit value 12345678901 is shown as
					// 123****8901.
					if (i > 2 && i < 7) {
						mobile[i] = '*';
					}
				}
				tvPhoneNumber.setText(String.valueOf(mobile));
			}
			// Resource 0 clears the row background while an account is stored; the logged-out
			// branch shows the login text and sets selector_background instead.
			rlPhoneNumber.setBackgroundResource(0);
		} else {
			tvPhoneNumber.setText(ResourceUtil.getStringByID(this, R.string.login));
			rlPhoneNumber.setBackgroundResource(R.drawable.selector_background);
		}

	}

	/***
	 * 加载钱包信息
	 */

	private void loadWalletInfo() {

		// 是否是机构老师
		boolean isOrgTeacher = baseUtil.getBooleanSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "isOrgTeacher", false);
		// Org teachers never call the statistics endpoint; all three amounts show "***".
		if (isOrgTeacher) {
			tvMyBalance.setText("***");
			tvCoupon.setText("***");
			tvWithDrawals.setText("***");
			return;
		}

		Map<String, Object> paramsMap = new HashMap<String, Object>();

		paramsMap.put("viewName", getClass().getName());
		xUtil.sendRequestByPost(MeActivity.this, XUtil.setMethod("/statistics.action"), paramsMap, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {

				String jsonData = (String) responseInfo.result;

				Gson gson = new Gson();

				ResultModel resultM = gson.fromJson(jsonData, ResultModel.class);

				// Only code "200" updates the amounts; any other code shows the server's content
				// text.
				if (resultM.getCode().equals("200")) {

					// Gson parses the untyped datas object into its StringMap, so values are read
					// by key and cast to String; each amount is written only when non-empty,
					// otherwise the previous text stays.
					StringMap params = (StringMap) resultM.getDatas();

					// 更新钱包余额
					String myBalance = (String) params.get("account");
					// The balance is formatted by BaseUtil.getDecimalTwo and checked after
					// formatting, so an empty result leaves the old balance shown.
					myBalance = BaseUtil.getDecimalTwo(myBalance);
					if (!StringUtils.isEmpty(myBalance)) {
						tvMyBalance.setText(myBalance + "元");
					}

					// 更新优惠券
					String coupon = (String) params.get("coupon");
					if (!StringUtils.isEmpty(coupon)) {
						tvCoupon.setText(coupon);
					}

					// 更新提现中
					String frozen = (String) params.get("freeze");
					if (!StringUtils.isEmpty(frozen)) {
						tvWithDrawals.setText(frozen + "元");
					}

				} else {
					baseUtil.makeText(MeActivity.this, resultM.getContent());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(MeActivity.this, Constant.NETWORK_ERROR);
			}
		});

	}

	/**
	 * The switch routes each clicked view by id; an id with no case does nothing.
	 */
	@OnClick({ 2131493141, 2131493142, 2131493145, 2131493148, 2131493150, 2131493167, 2131493173, 2131493170,
			2131493182, 2131493152, 2131493155, 2131493159, 2131493157, 2131493161, 2131493176, 2131493179, 2131493163 })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlPersonSetting:
				// Opened for a result so a saved profile triggers the reloads in onActivityResult.
				Intent intent = new Intent(this, TeacherInfoActivity.class);
				startActivityForResult(intent, PERSON_SETTING_REQUEST_CODE);
				break;
			case R.id.rlMyOrder:
				Intent intentOrder = new Intent(this, OrderListActivity.class);
				// The four order clicks open the same list, differing only in the type extra, 0 to
				// 3, and all use ORDER.
				intentOrder.putExtra("type", 0);
				startActivityForResult(intentOrder, ORDER);
				break;
			case R.id.llOrderPay:
				Intent intentPay = new Intent(this, OrderListActivity.class);
				intentPay.putExtra("type", 1);
				startActivityForResult(intentPay, ORDER);
				break;
			case R.id.llOrderDoing:
				Intent intentDoing = new Intent(this, OrderListActivity.class);
				intentDoing.putExtra("type", 2);
				startActivityForResult(intentDoing, ORDER);
				break;
			case R.id.llOrderFinish:
				Intent intentFinish = new Intent(this, OrderListActivity.class);
				intentFinish.putExtra("type", 3);
				startActivityForResult(intentFinish, ORDER);
				break;
			case R.id.rlMyWallet:

				// The wallet row, balance and withdrawals all open the wallet screen with
				// WALLET_REQUEST_CODE so the wallet reloads after an OK return.
				Intent intentTeacerinfo = new Intent(this, MyWalletActivity.class);
				startActivityForResult(intentTeacerinfo, WALLET_REQUEST_CODE);

				break;
			case R.id.llMyBalance:

				Intent intentBalanceing = new Intent(this, MyWalletActivity.class);
				startActivityForResult(intentBalanceing, WALLET_REQUEST_CODE);

				break;
			case R.id.llWithDrawals:

				Intent intentFrozening = new Intent(this, MyWalletActivity.class);
				startActivityForResult(intentFrozening, WALLET_REQUEST_CODE);

				break;

			case R.id.llCoupon:

				Intent intentCoupon = new Intent(this, CouponListActivity.class);
				startActivity(intentCoupon);

				break;
			case R.id.rlCourseSet:

				Intent intentSetting = new Intent(this, CourseSettingActivity.class);
				startActivity(intentSetting);

				break;
			case R.id.rlShareToNet:

				// The previous share helper is destroyed before a new one is made; tid and uid
				// default to empty strings when not stored, and headerPicture is whatever
				// getTeacherInfo last read, null if no cached profile.
				if (platformShare != null) {
					platformShare.onDestory();
					platformShare = null;
				}
				platformShare = new PlatformShare(this);
				String uid = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "userid", "");
				String tid = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "tid", "");
				platformShare.shareTeacher(headerPicture, tid, uid);
				break;
			case R.id.rlMyRecommend:

				Intent MyRecommend = new Intent(this, MyRecommendActivity.class);
				startActivity(MyRecommend);

				break;
			case R.id.rlFeedback:

				Intent Feedback = new Intent(this, FeedbackActivity.class);
				startActivity(Feedback);

				break;

			case R.id.rlGalleryManage:

				Intent galleryManage = new Intent(this, GalleryManageActivity.class);
				startActivity(galleryManage);

				break;
			case R.id.rlAuditStep:

				Intent AuditStep = new Intent(this, TeacherInfoAuditActivity.class);
				startActivity(AuditStep);

				break;
			case R.id.rlSystemSetting:

				Intent intentSystemSetup = new Intent(this, SystemSettingActivity.class);
				startActivity(intentSystemSetup);
				// This page finishes right after opening system settings, so it is no longer on
				// the back stack.
				finish();

				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, is first forwarded to the share helper.
		platformShare.ssoCallBack(requestCode, resultCode, data);
		// Order screens reload the wallet on return even when cancelled.
		if (requestCode == ORDER) {

			loadWalletInfo();

		}

		// Any RESULT_OK return ends by reading the profile again, after the reloads chosen by
		// request code.
		if (resultCode == RESULT_OK) {

			if (requestCode == PERSON_SETTING_REQUEST_CODE) {// 个人信息返回更新信息

				getTeacherInfo();
				loadWalletInfo();

			} else if (requestCode == WALLET_REQUEST_CODE) {
				loadWalletInfo();
			}

			getTeacherInfo();
		}
	}

	private void refresh() {

		// 获取老师信息
		getTeacherInfo();

		// Counts the current user's OrderMessage rows for msgType 11, 12 and 13, which drive the
		// pay, doing and finish rows below.
		DbUtils dbUtils = DbUtil.create(this);
		long orderPay = 0;
		long orderDoing = 0;
		long orderFinish = 0;
		// If a query throws, the error is reported and the counts not yet set stay 0, hiding their
		// rows; finally closes the database either way.
		try {
			String userId = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "userid", "");
			orderPay = dbUtils.count(Selector.from(OrderMessage.class).where("msgType", "=", "11").and("userId", "=", userId));
			orderDoing = dbUtils.count(Selector.from(OrderMessage.class).where("msgType", "=", "12").and("userId", "=", userId));
			orderFinish = dbUtils.count(Selector.from(OrderMessage.class).where("msgType", "=", "13").and("userId", "=", userId));
		} catch (Exception e) {
			BaseUtil.reportError(this, e.getMessage());
		} finally {
			dbUtils.close();
		}

		// Each row is visible only while its count is above zero.
		if (orderPay == 0) {
			rlOrderPay.setVisibility(View.GONE);
		} else {
			rlOrderPay.setVisibility(View.VISIBLE);
		}

		if (orderDoing == 0) {
			rlOrderDoing.setVisibility(View.GONE);
		} else {
			rlOrderDoing.setVisibility(View.VISIBLE);
		}

		if (orderFinish == 0) {
			rlOrderFinish.setVisibility(View.GONE);
		} else {
			rlOrderFinish.setVisibility(View.VISIBLE);
		}

	}

	private void addBrodcastAction() {

		// Registered through BaseActivity.addCanReceiveAction; each delivery runs refresh, which
		// updates profile and order rows but not the wallet.
		Intent intent = new Intent("com.galbebex.mobile.teacher.SYS_MSG_RECEIVER");

		addCanReceiveAction(intent, new BaseActivity.OnActionResponse() {
			@Override
			public void onResponse(Intent intent) {
				refresh();
			}

		});

	}

}
