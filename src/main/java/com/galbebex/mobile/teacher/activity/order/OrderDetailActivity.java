/*
 * Shows one order, passed in through the launching Intent as a serializable "order" extra, and
 * offers the actions that fit its state. onCreate inflates the layout and injects the annotated
 * views. init then fills the text fields from the order, works out the used class hours and picks
 * the discount row label. A switch on the order state then sets the status texts, the header
 * colour, the status icon and which of the eight action buttons stay visible. clickTab reads the
 * same order field to open the payment, booking or evaluation screens or to post a refund request,
 * and onDestroy recycles the status bitmap that init decoded.
 */
package com.galbebex.mobile.teacher.activity.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.activity.course.CourseChoiceActivity;
import com.galbebex.mobile.teacher.substance.Order;
import com.galbebex.mobile.teacher.substance.PayNeed;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情页面
 */
public class OrderDetailActivity extends FragmentActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.relayout)
	private RelativeLayout relativeLayout;
	@ViewInject(R.id.tvOrderNumber)
	TextView tvOrderNumber;
	@ViewInject(R.id.tvPayTime)
	TextView tvPayTime;
	@ViewInject(R.id.tvStatus)
	TextView tvStatus;
	@ViewInject(R.id.tvOrderName)
	TextView tvOrderName;
	@ViewInject(R.id.tvOrderSubject)
	TextView tvOrderSubject;
	@ViewInject(R.id.tvSalary2)
	TextView tvSalary2;
	@ViewInject(R.id.tvSalary3)
	TextView tvSalary3;
	@ViewInject(R.id.tvSalary4)
	TextView tvSalary4;
	@ViewInject(R.id.tvSalary5)
	TextView tvSalary5;
	@ViewInject(R.id.tvSalary7)
	TextView tvSalary7;
	@ViewInject(R.id.tvUsedNum)
	TextView tvUsedNum;
	@ViewInject(R.id.tvSubject)
	private TextView tvSubject;
	@ViewInject(R.id.ivStatus)
	ImageView ivStatus;
	@ViewInject(R.id.tvAllPay)
	TextView tvAllPay;
	@ViewInject(R.id.tvCoupon)
	TextView tvCoupon;
	@ViewInject(R.id.ll_coupon)
	LinearLayout ll_coupon;
	@ViewInject(R.id.ivHeader)
	ImageView ivHeader;
	@ViewInject(R.id.btnBack)
	private ImageView btnBack;
	@ViewInject(R.id.tvCouponNum)
	TextView tvCouponNum;
	@ViewInject(R.id.tvSalary)
	TextView tvSalary;
	@ViewInject(R.id.btn1)
	Button bt1;
	@ViewInject(R.id.btn2)
	Button bt2;
	@ViewInject(R.id.btn3)
	Button bt3;
	@ViewInject(R.id.btn4)
	Button bt4;
	@ViewInject(R.id.btn5)
	Button bt5;
	@ViewInject(R.id.btn6)
	Button bt6;
	@ViewInject(R.id.btn7)
	Button bt7;
	@ViewInject(R.id.btn8)
	Button bt8;
	@ViewInject(R.id.feedback)
	private LinearLayout feedback;
	@ViewInject(R.id.textView2)
	TextView textView2;

	/**
	 * Status icon decoded in init for the current order state and kept so onDestroy can pass it to
	 * recycleBitmap; it stays null when the state matches no case.
	 */
	private Bitmap bitmap;

	/**
	 * Order read from the Intent in init; every click handler reads it, so it must be set before
	 * any button is used.
	 */
	private Order order;

	BaseUtil baseUtil = new BaseUtil();

	/**
	 * Shared by the header image load, the refund POST and onDestroy, which dismisses its loading
	 * dialog.
	 */
	XUtil xUtil = new XUtil();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		// Injection must follow setContentView so the annotated fields can find their views, and
		// must come before init, which uses them.
		ViewUtils.inject(this);

		init();
	}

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

	private void init() {

		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						OrderDetailActivity.this, R.string.order_detail));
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

		// The caller must put a serializable Order under "order"; every later line dereferences it
		// without a check.
		order = (Order) getIntent().getSerializableExtra("order");

		// The header image is requested only when the picture address is non-empty; otherwise the
		// layout's default image stays.
		if (!StringUtils.isEmpty(order.getPictureAddress())) {
			xUtil.displayImage(this, ivHeader, order.getPictureAddress(), 2, 0);
		}
		tvOrderName.setText(order.getStudentName());
		tvOrderSubject.setText(order.getOrderName());
		tvSalary5.setText(order.getOrderDescription());
		tvSalary2.setText("¥" + order.getOrderPrice());
		tvSalary3.setText("数量:" + order.getAmount());
		tvSalary4.setText(order.getActualPayment());
		tvSalary7.setText(order.getClassHour());

		// Both hour strings carry a trailing "课时" unit that is stripped before parsing, so the
		// rest must be a plain number. For example, a "10课时" total and "4课时" left give 10.0 - 4.0
		// = 6.0, shown as "6.0课时" because a double is concatenated.
		String total = order.getClassHour().replace("课时", "");
		String surplusTime = order.getSurplusTime().replace("课时", "");
		double usedNum = Double.valueOf(total) - Double.valueOf(surplusTime);
		tvUsedNum.setText(usedNum + "课时");

		// The sales code picks the discount row: "0" hides it, while "1" and "2" show the same
		// amount under different labels. Any other value leaves the row as the layout defines it.
		if (order.getSales().equals("0")) {
			ll_coupon.setVisibility(View.GONE);
		} else if (order.getSales().equals("1")) {
			ll_coupon.setVisibility(View.VISIBLE);
			tvCouponNum.setText("-¥" + order.getSalesMoney());
			tvCoupon.setText("套餐包优惠：");
		} else if (order.getSales().equals("2")) {
			ll_coupon.setVisibility(View.VISIBLE);
			tvCouponNum.setText("-¥" + order.getSalesMoney());
			tvCoupon.setText("优惠券：");
		}
		tvAllPay.setText(order.getActualPayment());
		tvOrderNumber.setText("订单编号：" + order.getOrderNumber());
		tvPayTime.setText("下单时间" + order.getBuyTime());

		// An empty evaluation hides the whole feedback block; otherwise its text is shown inside
		// it.
		if (order.getEvaluate().equals("")) {
			feedback.setVisibility(View.GONE);
		} else {
			textView2.setText(order.getEvaluate());
		}

		// Each state sets both status texts, one background shared by the header and the layout
		// behind it, and an icon, and it hides the buttons that do not apply. States 1 and 5 share
		// the same look and the same buttons. An unknown state changes nothing, so all eight
		// buttons and the layout defaults remain.
		switch (order.getOrderState()) {
		case 0:// 待付款
			tvSalary.setText("待付款");
			tvStatus.setText("待付款");
			bt1.setVisibility(View.GONE);
			// States 0, 2, 3 and 4 pass opaque ARGB literals directly, while states 1 and 5 use a
			// colour resource instead.
			header.setBackgroundColor(0xfffba02a);
			relativeLayout.setBackgroundColor(0xfffba02a);
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_order_detail_pay);
			ivStatus.setImageBitmap(bitmap);
			break;
		case 1:// 已付款
			tvSalary.setText("已付款");
			tvStatus.setText("已付款");
			bt3.setVisibility(View.GONE);
			bt4.setVisibility(View.GONE);
			bt5.setVisibility(View.GONE);
			header.setBackgroundResource(R.color.lightbluegreen);
			relativeLayout.setBackgroundResource(R.color.lightbluegreen);
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_order_detail_doing);
			ivStatus.setImageBitmap(bitmap);
			break;
		case 5:// 进行中
			tvSalary.setText("进行中");
			tvStatus.setText("进行中");
			bt3.setVisibility(View.GONE);
			bt4.setVisibility(View.GONE);
			bt5.setVisibility(View.GONE);
			header.setBackgroundResource(R.color.lightbluegreen);
			relativeLayout.setBackgroundResource(R.color.lightbluegreen);
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_order_detail_doing);
			ivStatus.setImageBitmap(bitmap);
			break;
		case 2:// 已关闭
			tvSalary.setText("已关闭");
			tvStatus.setText("已关闭");
			bt1.setVisibility(View.GONE);
			bt2.setVisibility(View.GONE);
			bt3.setVisibility(View.GONE);
			bt4.setVisibility(View.GONE);
			bt5.setVisibility(View.GONE);
			bt6.setVisibility(View.GONE);
			bt7.setVisibility(View.GONE);
			bt8.setVisibility(View.GONE);
			header.setBackgroundColor(0xff8b0000);
			relativeLayout.setBackgroundColor(0xff8b0000);
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_order_detail_finish);
			ivStatus.setImageBitmap(bitmap);
			break;
		case 3:// 已退款
			tvSalary.setText("已退款");
			tvStatus.setText("已退款");
			bt8.setVisibility(View.GONE);
			header.setBackgroundColor(0xff8b0000);
			relativeLayout.setBackgroundColor(0xff8b0000);
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_order_detail_refund);
			ivStatus.setImageBitmap(bitmap);
			break;
		case 4:// 已完成
			tvSalary.setText("已完成");
			tvStatus.setText("已完成");
			bt6.setVisibility(View.GONE);
			bt7.setVisibility(View.GONE);
			header.setBackgroundColor(0xff808080);
			relativeLayout.setBackgroundColor(0xff808080);
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_order_detail_finish);
			ivStatus.setImageBitmap(bitmap);
			break;

		default:
			break;
		}
	}

	/**
	 * Only delegates; the order is read again from the Intent whenever the activity is recreated,
	 * so nothing extra is stored.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Dismisses any loading dialog still shown by a request and recycles the status bitmap
		// before the base class tears the activity down.
		xUtil.dimissLoadingDialog();
		baseUtil.recycleBitmap(bitmap);
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Handles the separate back image, apart from the header's own back button wired in init; both
	 * just finish the activity.
	 */
	@OnClick({ R.id.btnBack })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	/**
	 * One handler serves all eight action buttons; which of them can be pressed depends on the
	 * visibility set in init's state switch.
	 */
	@OnClick({ R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5,
			R.id.btn6, R.id.btn7, R.id.btn8 })
	public void clickTab(View view) {
		switch (view.getId()) {
		case R.id.btn1:// 支付
			// Payment gets a PayNeed built from the order's id, name, description and actual
			// payment, not the whole order.
			Intent intent = new Intent(this, ChoicePayActivity.class);
			PayNeed payNeed = new PayNeed(order.getOrderID(),
					order.getOrderName(), order.getOrderDescription(),
					order.getActualPayment());
			intent.putExtra("payNeed", payNeed);
			startActivity(intent);
			break;
		case R.id.btn2:// 撤销订单
			// Confirming finishes this activity; the negative button only dismisses the dialog and
			// keeps the screen.
			new AlertDialog.Builder(this).setTitle("撤销订单")
					.setMessage("请确认是否撤销该订单")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton("返回", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).show();

			break;
		case R.id.btn3:// 约课
			baseUtil.makeText(OrderDetailActivity.this, "约课");
			// Booking shows a short toast and then passes the whole order to the course choice
			// screen.
			Intent intent2 = new Intent(OrderDetailActivity.this,
					CourseChoiceActivity.class);
			intent2.putExtra("order", order);
			startActivity(intent2);
			break;
		case R.id.btn4:// 退款
			new AlertDialog.Builder(this).setTitle("退款").setMessage("请确认是否退款")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs only after the user confirms, and the refund request carries
							// just the order id.
							Map<String, Object> paramsMap = new HashMap<String, Object>();
							paramsMap.put("orderId", order.getOrderID());
							xUtil.sendRequestByPost(OrderDetailActivity.this,
									XUtil.setMethod("/order.action?action=refund"),
									paramsMap, new XUtil.PostCallbackIA() {

										@Override
										public <T> void onSuccess(
												ResponseInfo<T> responseInfo) {
											// The response body is read as a JSON string and
											// parsed into ResultModel. Non-empty content is shown
											// as the server's message and empty content as a fixed
											// success text; the screen finishes in both cases.
											Gson gson = new Gson();
											ResultModel rModel = gson
													.fromJson((String) responseInfo.result,
															ResultModel.class);
											if (!rModel.getContent().equals("")) {
												baseUtil.makeText(
														OrderDetailActivity.this,
														rModel.getContent());
											} else {
												baseUtil.makeText(
														OrderDetailActivity.this,
														"退款成功");
											}
											finish();
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {
											// On failure the screen stays open, the user sees the
											// network error constant and the message is written to
											// the log.
											baseUtil.makeText(
													OrderDetailActivity.this,
													Constant.NETWORK_ERROR);
											baseUtil.infoLog(msg);// 错误信息写入日志
										}
									});
						}
					}).setNegativeButton("返回", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).show();

			break;
		case R.id.btn5:// 评估
			// Both evaluation buttons open the same screen and pass only the order id.
			Intent intent3 = new Intent(this, OrderEvaluateActivity.class);
			intent3.putExtra("orderId", order.getOrderID());
			startActivity(intent3);
			break;
		case R.id.btn6:// 约课
			// This booking entry starts the course choice screen with no extras.
			Intent intent4 = new Intent(this, CourseChoiceActivity.class);
			startActivity(intent4);
			break;
		case R.id.btn7:// 评估
			Intent intent5 = new Intent(this, OrderEvaluateActivity.class);
			intent5.putExtra("orderId", order.getOrderID());
			startActivity(intent5);
			break;
		case R.id.btn8:// 撤销退款
			// Confirming finishes this activity; the negative button only dismisses the dialog.
			new AlertDialog.Builder(this).setTitle("撤销退款")
					.setMessage("请确认是否撤销退款")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton("返回", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).show();
			break;
		}
	}
}
