/*
 * Shows one coupon's details, loaded by the "id" extra from the launching intent. onCreate injects
 * the views, then init wires the header's back button and creates the helpers before renderView
 * posts that id to the coupon info action. The success callback parses the JSON into a ResultModel
 * and picks a colour, background and unit label by matching the returned type name against
 * couponTypeName. It then switches to gray when the coupon is expired or used. A non-200 code or a
 * network failure only shows a toast.
 */
package com.galbebex.mobile.teacher.activity.me;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

/**
 * 优惠券详情页
 */
public class CouponDetailActivity extends FragmentActivity {
	
	@ViewInject(R.id.btnBack)
	private LinearLayout btnBack;
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;		//背景图
	@ViewInject(R.id.tv_sign_money)
	private TextView tv_sign_money;	//价钱符号
	@ViewInject(R.id.tv_price)
	private TextView tv_price;		//价格
	@ViewInject(R.id.tv_sign_unit)
	private TextView tv_sign_unit;	//单位
	@ViewInject(R.id.tv_condition)
	private TextView tv_condition;	//不等标注
	@ViewInject(R.id.tv_type)
	private TextView tv_type;		//类型
	@ViewInject(R.id.tv_date)
	private TextView tv_date;		//日期
	@ViewInject(R.id.iv_datestaus)
	private ImageView iv_datestaus;	//状态图片
	@ViewInject(R.id.tv_detail_type)
	private TextView tv_detail_type;//具体类型
	@ViewInject(R.id.tv_coupon_id)
	private TextView tv_coupon_id;	//卷号
	@ViewInject(R.id.tv_rule)
	private TextView tv_rule;		//使用规则
	
	private BaseUtil baseUtil;
	private XUtil xUtil;
	
	private Bundle bundle;
	/**
	 * Order matters: renderView matches the server's type name against these by index (0 shows a ¥
	 * prefix, 1 minutes, 2 bottles, 3 hours, 4 days). A name matching none leaves color at 0,
	 * which is fully transparent, and keeps the layout's own background and label visibility.
	 */
	private String[] couponTypeName = {"代金券","体验券","赠饮券","VIP教室使用券","自习室使用券"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail);
		// 注入控件
		ViewUtils.inject(this);
		// init dereferences the injected header, so it must run after ViewUtils.inject.
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		// The extras must carry a String "id"; CouponListActivity puts the clicked item's id
		// there.
		bundle = getIntent().getExtras();
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(CouponDetailActivity.this, R.string.coupon_detail));
				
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
		baseUtil = new BaseUtil();
		xUtil = new XUtil();
		renderView();
	}
	
	/**
	 * 渲染数据
	 */
	@SuppressWarnings("unchecked")
	private void renderView() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("id", bundle.getString("id"));
		// The request is asynchronous, so every view below is filled only inside the callback.
		xUtil.sendRequestByPost(this, XUtil.setMethod("/coupon.action?action=info"), paramsMap, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if (resultModel.getCode().equals("200")) {
					// Gson decodes untyped JSON objects into StringMap, so string fields come back
					// as String and numeric fields as Double. That is why the casts below differ
					// per field.
					StringMap datas = (StringMap) resultModel.getDatas();
					String couponTypeName = (String) datas.get("couponTypeName");
					int color = 0;
					if (couponTypeName.equals(CouponDetailActivity.this.couponTypeName[0])) {
						color = 0XFF7EC6EB;
						iv_back.setImageResource(R.drawable.coupon_detail_money);
						tv_sign_money.setVisibility(View.VISIBLE);
						tv_sign_money.setText("¥");
						tv_sign_unit.setVisibility(View.INVISIBLE);
					}else if (couponTypeName.equals(CouponDetailActivity.this.couponTypeName[1])) {
						color = 0XFFD0E85C;
						iv_back.setImageResource(R.drawable.coupon_detail_money);
						tv_sign_money.setVisibility(View.INVISIBLE);
						tv_sign_unit.setVisibility(View.VISIBLE);
						tv_sign_unit.setText("分钟");
					}else if (couponTypeName.equals(CouponDetailActivity.this.couponTypeName[2])) {
						color = 0XFFD0E85C;
						iv_back.setImageResource(R.drawable.coupon_detail_gift);
						tv_sign_money.setVisibility(View.INVISIBLE);
						tv_sign_unit.setVisibility(View.VISIBLE);
						tv_sign_unit.setText("瓶");
					}else if (couponTypeName.equals(CouponDetailActivity.this.couponTypeName[3])) {
						color = 0XFFFDDD4C;
						iv_back.setImageResource(R.drawable.coupon_detail_vip);
						tv_sign_money.setVisibility(View.INVISIBLE);
						tv_sign_unit.setVisibility(View.VISIBLE);
						tv_sign_unit.setText("小时");
					}else if (couponTypeName.equals(CouponDetailActivity.this.couponTypeName[4])) {
						color = 0XFFFC8DAD;
						iv_back.setImageResource(R.drawable.coupon_detail_room);
						tv_sign_money.setVisibility(View.INVISIBLE);
						tv_sign_unit.setVisibility(View.VISIBLE);
						tv_sign_unit.setText("天");
					}
					// dateStatus arrives as a JSON string and is parsed. status is a JSON number,
					// decoded as Double (for example 1 becomes 1.0 and then 1), hence the cast and
					// intValue.
					int dateStatus = Integer.valueOf((String)datas.get("dateStatus"));
					int status = ((Double)datas.get("status")).intValue();
					// For an unused coupon, dateStatus 0 hides the stamp, 1 shows the expiring
					// stamp but keeps the type colour, and 2 grays everything out. Any other
					// status leaves the type styling and the stamp as the layout has them.
					if (status == 0) {//未使用
						switch (dateStatus) {
						case 0:
							iv_datestaus.setVisibility(View.INVISIBLE);
							break;
						case 1:
							iv_datestaus.setVisibility(View.VISIBLE);
							iv_datestaus.setImageResource(R.drawable.date_expiring);
							break;
						case 2:
							// This overrides the type colour chosen above; the colour is applied
							// only after this branch, so gray wins.
							color = 0XFFB6B6B6;
							// This replaces the type background set earlier with the grayed
							// bitmap.
							iv_back.setImageBitmap(getGrayBitmap());
							iv_datestaus.setVisibility(View.VISIBLE);
							iv_datestaus.setImageResource(R.drawable.date_expired);
							break;

						default:
							break;
						}
					}else if(status == 1){//已使用
						color = 0XFFB6B6B6;
						iv_back.setImageBitmap(getGrayBitmap());
						iv_datestaus.setVisibility(View.VISIBLE);
						iv_datestaus.setImageResource(R.drawable.date_used);
					}
					tv_price.setText((String) datas.get("money"));
					tv_condition.setText((String) datas.get("title"));
					tv_type.setText(couponTypeName);
					tv_date.setText((String)datas.get("date"));
					
					// These colour calls come after all branches, so they pick up either the type
					// colour or the gray override.
					tv_sign_money.setTextColor(color);
					tv_sign_unit.setTextColor(color);
					tv_price.setTextColor(color);
					tv_condition.setTextColor(color);
					tv_detail_type.setText("类型："+couponTypeName);
					// Concatenation takes the raw map values without a cast and prints them
					// through their toString.
					tv_coupon_id.setText("券号："+datas.get("sendNumber"));
					tv_rule.setText("使用规则："+datas.get("title") + "," + datas.get("content"));
				} else {
					baseUtil.makeText(CouponDetailActivity.this, resultModel.getContent());
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(CouponDetailActivity.this, Constant.NETWORK_ERROR);
			}
		});
	}
	
	public void onStop() {
		super.onStop();
	};
	
	public void onDestroy() {
	xUtil.dimissLoadingDialog();
	btnBack = null;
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
	xUtil  = null;
	System.gc();
	super.onDestroy();
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page-session tracking; the onResume and onPause calls are paired per activity.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Besides this handler, the header callback in init also attaches a finish() listener to its
	 * own back button.
	 */
	@OnClick(value = { R.id.btnBack/*返回键*/})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}
	
	/**
	 * 转换成黑白图片
	 * @return  Bitmap 黑白图片
	 */
	public Bitmap getGrayBitmap() {
		// Decodes coupon_detail_money and draws it into a new bitmap of the same size through a
		// saturation-0 colour matrix. This turns each pixel gray while keeping its alpha. A fresh
		// bitmap is built on every call.
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.coupon_detail_money);
		Bitmap mGrayBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mGrayBitmap);
		Paint mPaint = new Paint();
		ColorMatrix mColorMatrix = new ColorMatrix();
		mColorMatrix.setSaturation(0);
		ColorMatrixColorFilter mColorFilter = new ColorMatrixColorFilter(
				mColorMatrix);
		mPaint.setColorFilter(mColorFilter);
		mCanvas.drawBitmap(mBitmap, 0, 0, mPaint);
		return mGrayBitmap;
	}
}
