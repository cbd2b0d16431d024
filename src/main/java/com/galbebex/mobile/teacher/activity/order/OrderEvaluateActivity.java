/*
 * Lets the user rate an order and write words about it, then posts the review to the server.
 * onCreateImpl inflates the layout, injects the annotated views, seeds the static rating from the
 * bar, keeps it in step through a change listener and reads the order id from the intent. The OK
 * click sends that rating, the text and the order id to the comment save action, shows a toast on
 * any server answer and then closes the screen.
 */
package com.galbebex.mobile.teacher.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

/**
 * @功能描述 ： 订单评论
 * @file_name： OrderEvaluateActivity.java
 */
public class OrderEvaluateActivity extends BaseActivity {
	
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.ratingBar_Indicator)
	private RatingBar ratingBar_Indicator;
	@ViewInject(R.id.etWords)
	private EditText etWords;
	@ViewInject(R.id.btnOk)
	private Button btnOk;
	
	private String orderId;
	
	/**
	 * Static, so one value is shared by every instance of this screen; onCreateImpl replaces the
	 * 10 with the bar's own rating before any click can read it.
	 */
	public static float rating = 10f;
	
	/**
	 * 初始化操作
	 */
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_evaluate);
		// Must follow setContentView so the ViewInject fields are found in the inflated layout;
		// the next line already reads ratingBar_Indicator.
		ViewUtils.inject(this);
		rating = ratingBar_Indicator.getRating();
		
		ratingBar_Indicator.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				ratingBar_Indicator.setRating(rating);
				OrderEvaluateActivity.rating = rating;
			}
		});
		
		// Null when the intent carries no orderId extra; it then goes into the request map as
		// null.
		orderId = getIntent().getStringExtra("orderId");
	}
	
	@Override
	public void init() {
		
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(OrderEvaluateActivity.this, R.string.comments));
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
		
	}
	@Override
	public void operation() {
	}
	
	/**
	 * 填充内容
	 * jsonData
	 */
	private void render(String jsonData) {
		
	}

	/**
	 * 按钮点击事件
	 */
	@OnClick({R.id.btnOk})
	public void onClick(View v) {
		if (v.getId() == R.id.btnOk) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("oid", orderId);
			// The bar's rating is doubled and cut to an int, so 3.5 stars are sent as 7 and 4.0 as
			// 8.
			float  star = OrderEvaluateActivity.rating*2;
			paramsMap.put("star", (int) star+"");
			paramsMap.put("words", etWords.getText()+"");
			xUtil.sendRequestByPost(this,XUtil.setMethod("/comment.action?action=save"), paramsMap, new XUtil.PostCallbackIA() {
				@Override
				public <T> void onSuccess(ResponseInfo<T> responseInfo) {
					String strResult = (String) responseInfo.result;
					Gson gson = new Gson();
					ResultModel resultModel = gson.fromJson(strResult, ResultModel.class);
					// A non-empty content field is shown as the server sent it, an empty one gives
					// the local success text; the screen closes either way, while a network
					// failure leaves it open.
					if (!resultModel.getContent().equals("")) {
						baseUtil.makeText(OrderEvaluateActivity.this,
								resultModel.getContent());
					} else {
						baseUtil.makeText(
								OrderEvaluateActivity.this, "评价成功");
					}
					finish();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					baseUtil.makeText(
							OrderEvaluateActivity.this, Constant.NETWORK_ERROR);
					baseUtil.infoLog(msg);
				}
			});
			
		}
	}
	
	protected void onStop() {
		super.onStop();
	}
}
