/*
 * Shows the details of one coupon. It reads a coupon id from the launching intent, posts it to the
 * coupon info action, and fills and styles the card from the reply. onCreate injects the views,
 * then init wires the header, creates the helpers and calls renderView, whose callback does all of
 * the view updates. The coupon type name picks the accent color, background and unit label; the
 * status fields can then replace these with gray and add a badge.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetailActivity extends FragmentActivity {
	private Bundle bundle = null;
	private BaseUtil baseUtil;
	private XUtil xUtil;

	/**
	 * Type names compared exactly against the server's couponTypeName; the index picks the
	 * renderView branch (0 yuan sign, 1 minutes, 2 bottles, 3 hours, 4 days).
	 */
	private String[] couponTypeName = { "代金券", "体验券", "赠饮券", "VIP教室使用券",
			"自习室使用券" };

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail);
		// Injection must come before init, because the header and every @ViewInject field stay
		// null until it runs.
		ViewUtils.inject(this);
		init();
	}

	private void init() {

		// renderView reads this bundle without a null check, so the activity has to be started
		// with extras.
		bundle = this.getIntent().getExtras();
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						CouponDetailActivity.this, R.string.coupon_detail));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CouponDetailActivity.this.finish();
					}
				});
			}
		});

		// Both helpers must exist before renderView, since the request and its callbacks use them.
		baseUtil = new BaseUtil();
		xUtil = new XUtil();
		renderView();
	}

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_sign_money)
	private TextView tv_sign_money;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_sign_unit)
	private TextView tv_sign_unit;
	@ViewInject(R.id.tv_condition)
	private TextView tv_condition;
	@ViewInject(R.id.tv_type)
	private TextView tv_type;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	@ViewInject(R.id.iv_datestaus)
	private ImageView iv_datestaus;
	@ViewInject(R.id.tv_detail_type)
	private TextView tv_detail_type;
	@ViewInject(R.id.tv_coupon_id)
	private TextView tv_coupon_id;
	@ViewInject(R.id.tv_rule)
	private TextView tv_rule;

	private void renderView() {
		// The coupon id comes either from the list screen or from a push notification's extras
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// The "id" extra set by CouponListActivity wins; only without it are the push extras
		// parsed.
		if ((bundle.getString("id") != null)) {
			paramsMap.put("id", bundle.getString("id"));
		} else {
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String id = "";
			JSONObject jsonObj;
			// If the extras JSON does not parse, the exception is only printed and the request
			// still goes out with id "".
			try {
				jsonObj = new JSONObject(extras);
				id = (String) jsonObj.get("msgExtras");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			paramsMap.put("id", id);
		}

		// The class name is sent as viewName alongside the id.
		paramsMap.put("viewName", this.getClass().getName());
		xUtil.sendRequestByPost(this, XUtil.setMethod("/coupon.action?action=info"),
				paramsMap, new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;

						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);

						String code = resultModel.getCode();
						// Only code "200" fills the views; any other code shows the server's
						// content message in a toast instead.
						if (code.equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							String couponTypeName = (String) datas
									.get("couponTypeName");

							// Colors are ARGB ints with alpha ff; this initial 0x000000 survives
							// only if the type name matches none of the five entries.
							int color = 0x000000;
							if (couponTypeName
									.equals(CouponDetailActivity.this.couponTypeName[0])) {
								// 代金券
								color = 0xff7EC6EB;
								CouponDetailActivity.this.iv_back
										.setImageResource(R.drawable.coupon_detail_money);
								CouponDetailActivity.this.tv_sign_money
										.setVisibility(View.VISIBLE);
								CouponDetailActivity.this.tv_sign_money
										.setText("¥");
								CouponDetailActivity.this.tv_sign_unit
										.setVisibility(View.INVISIBLE);
							} else if (couponTypeName
									.equals(CouponDetailActivity.this.couponTypeName[1])) {
								// 体验券 分钟数
								color = 0xffD0E85C;
								CouponDetailActivity.this.iv_back
										.setImageResource(R.drawable.coupon_detail_money);
								CouponDetailActivity.this.tv_sign_money
										.setVisibility(View.INVISIBLE);
								CouponDetailActivity.this.tv_sign_unit
										.setVisibility(View.VISIBLE);
								CouponDetailActivity.this.tv_sign_unit
										.setText("分钟");
							} else if (couponTypeName
									.equals(CouponDetailActivity.this.couponTypeName[2])) {
								// 赠饮
								color = 0xffD0E85C;
								CouponDetailActivity.this.iv_back
										.setImageResource(R.drawable.coupon_detail_gift);
								CouponDetailActivity.this.tv_sign_money
										.setVisibility(View.INVISIBLE);
								CouponDetailActivity.this.tv_sign_unit
										.setVisibility(View.VISIBLE);
								CouponDetailActivity.this.tv_sign_unit
										.setText("瓶");
							} else if (couponTypeName
									.equals(CouponDetailActivity.this.couponTypeName[3])) {
								// VIP教室
								color = 0xffFDDD4C;
								CouponDetailActivity.this.iv_back
										.setImageResource(R.drawable.coupon_detail_vip);
								CouponDetailActivity.this.tv_sign_money
										.setVisibility(View.INVISIBLE);
								CouponDetailActivity.this.tv_sign_unit
										.setVisibility(View.VISIBLE);
								CouponDetailActivity.this.tv_sign_unit
										.setText("小时");
							} else if (couponTypeName
									.equals(CouponDetailActivity.this.couponTypeName[4])) {
								// 自习室
								color = 0xffFC8DAD;
								CouponDetailActivity.this.iv_back
										.setImageResource(R.drawable.coupon_detail_room);
								CouponDetailActivity.this.tv_sign_money
										.setVisibility(View.INVISIBLE);
								CouponDetailActivity.this.tv_sign_unit
										.setVisibility(View.VISIBLE);
								CouponDetailActivity.this.tv_sign_unit
										.setText("天");
							}

							// dateStatus arrives as a string and is parsed, while status arrives
							// as a JSON number, which Gson stores as a Double in the StringMap
							// (e.g. 1.0 becomes 1).
							int dateStatus = Integer.valueOf((String) datas
									.get("dateStatus"));// 时间状态
							int status = ((Double) datas.get("status"))
									.intValue();// 可使用状态；

							// For a usable coupon (status 0), dateStatus decides the badge. Only
							// an expired one (2) overrides the type color and background with
							// gray. A dateStatus outside 0 to 2 leaves the badge as the layout set
							// it.
							if (status == 0) {
								switch (dateStatus) {
								case 0:// 正常；
									CouponDetailActivity.this.iv_datestaus
											.setVisibility(View.INVISIBLE);
									break;
								case 1:// 将过期；
									CouponDetailActivity.this.iv_datestaus
											.setVisibility(View.VISIBLE);
									CouponDetailActivity.this.iv_datestaus
											.setImageResource(R.drawable.date_expiring);
									break;
								case 2:// 已过期；
									color = 0xffB6B6B6;
									CouponDetailActivity.this.iv_back
											.setImageResource(R.drawable.coupon_detail_gray);
									CouponDetailActivity.this.iv_datestaus
											.setVisibility(View.VISIBLE);
									CouponDetailActivity.this.iv_datestaus
											.setImageResource(R.drawable.date_expired);
									break;
								}
							} else if (status == 1) {
								color = 0xffB6B6B6;
								CouponDetailActivity.this.iv_back
										.setImageResource(R.drawable.coupon_detail_gray);
								CouponDetailActivity.this.iv_datestaus
										.setVisibility(View.VISIBLE);
								CouponDetailActivity.this.iv_datestaus
										.setImageResource(R.drawable.date_used);
							}

							CouponDetailActivity.this.tv_price
									.setText((String) datas.get("money"));
							CouponDetailActivity.this.tv_condition
									.setText((String) datas.get("title"));
							CouponDetailActivity.this.tv_type
									.setText(couponTypeName);
							CouponDetailActivity.this.tv_date
									.setText((String) datas.get("date"));
							// The final color is applied even to the unit or sign view that was
							// hidden above, so every accent view stays consistent.
							CouponDetailActivity.this.tv_sign_money
									.setTextColor(color);
							CouponDetailActivity.this.tv_sign_unit
									.setTextColor(color);
							CouponDetailActivity.this.tv_price
									.setTextColor(color);
							CouponDetailActivity.this.tv_condition
									.setTextColor(color);

							CouponDetailActivity.this.tv_detail_type
									.setText("类型：" + couponTypeName);
							CouponDetailActivity.this.tv_coupon_id.setText("券号："
									+ datas.get("sendNumber"));
							// The rule line repeats the title and appends the content, separated
							// by a comma.
							CouponDetailActivity.this.tv_rule.setText("使用规则："
									+ datas.get("title") + ","
									+ datas.get("content"));
						} else {
							baseUtil.makeText(CouponDetailActivity.this,
									resultModel.getContent());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Any HTTP failure only shows the generic network message; the views keep
						// their layout defaults.
						baseUtil.makeText(CouponDetailActivity.this,
								Constant.NETWORK_ERROR);
					}
				});
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The loading dialog is dismissed before the helper is nulled, because the request may
		// still be showing it.
		xUtil.dimissLoadingDialog();
		header = null;
		iv_back = null;
		tv_sign_money = null;
		tv_price = null;
		tv_sign_unit = null;
		tv_condition = null;
		tv_type = null;
		tv_date = null;
		iv_datestaus = null;
		tv_detail_type = null;
		tv_coupon_id = null;
		tv_rule = null;
		bundle = null;
		baseUtil = null;
		xUtil = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking needs onResume and onPause called in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
