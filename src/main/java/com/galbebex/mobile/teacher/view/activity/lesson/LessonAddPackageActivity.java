/*
 * Lets a teacher build a discounted lesson package. The number of hours and the price per hour are
 * set on screen, their product is shown as the package total, and Save posts the package to the
 * server. The price band and the summary id arrive as intent extras in onCreateImpl. init wires
 * the header, the price field and the plus and minus buttons, which all write the shared fields
 * lessonPackNum and lessonPackPrice and redraw the total. upLoadPack reads those fields once Save
 * passes its checks, and closes the screen when the server answers with code "200".
 */
package com.galbebex.mobile.teacher.view.activity.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderHasOtherButtonView;

import java.util.HashMap;
import java.util.Map;

public class LessonAddPackageActivity extends BaseActivity {
	@ViewInject(R.id.btnBack)
	private LinearLayout btnBack;
	@ViewInject(R.id.header)
	private HeaderHasOtherButtonView otherButtonView;
	@ViewInject(R.id.tv_pack_lesson)
	private TextView tv_lessonNum;
	@ViewInject(R.id.et_pack_price)
	private EditText etPackPrice;
	@ViewInject(R.id.tv_pack_total_price)
	private TextView tv_packTotal;
	@ViewInject(R.id.btn_sub)
	private Button btnSub;
	@ViewInject(R.id.btn_add)
	private Button btnAdd;

	// 记录选择的课程组合时长
	private float lessonPackNum;
	/**
	 * Price per hour typed into etPackPrice; it is 0 while the field is empty or cannot be parsed.
	 */
	private float lessonPackPrice;
	/**
	 * Per-hour lesson fee passed in by the caller; Save rejects any package price above it.
	 */
	private float lessonPrice;
	private float startPrice;
	/**
	 * Read only by the warning in the price watcher, not by the Save check.
	 */
	private float endPrice;
	/**
	 * Passed through unchanged as the sumId request parameter.
	 */
	private String sumId;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lesson_set_package_price);
		ViewUtils.inject(this);
		Intent ent = getIntent();
		// Each missing float extra defaults to 0.
		lessonPrice = ent.getFloatExtra("lessonPrice", 0);
		startPrice = ent.getFloatExtra("startPrice", 0);
		endPrice = ent.getFloatExtra("endPrice", 0);
		sumId = ent.getStringExtra("sumId");
	}

	@Override
	public void init() {
		otherButtonView.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						LessonAddPackageActivity.this,
						R.string.set_package_title));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LessonAddPackageActivity.this.finish();
					}
				});
			}

			@Override
			public void otherButton(TextView btnOther) {
				btnOther.setText(ResourceUtil.getStringByID(
						LessonAddPackageActivity.this, R.string.save));
				btnOther.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Save needs at least one hour and a price inside startPrice..lessonPrice.
						// For example, with startPrice 50 and lessonPrice 100, a price of 120
						// shows the range toast and nothing is sent.
						if(lessonPackNum != 0){
							if(lessonPackPrice < startPrice || lessonPackPrice > lessonPrice){
								Toast.makeText(LessonAddPackageActivity.this, "价格请设置在"+startPrice+"元--"+lessonPrice+"元之间", Toast.LENGTH_SHORT).show();
							}else{
								upLoadPack();
							}
						}else{
							Toast.makeText(LessonAddPackageActivity.this, "请设置课时数", Toast.LENGTH_SHORT).show();
						}
					}
					
					
				});
			}
		});
		
		etPackPrice.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Text that is not a number (for example a lone ".") counts as 0.
				String price = etPackPrice.getText()+"";
				if(!price.equals("")){
					try {
						lessonPackPrice = Float.valueOf(price);
					} catch (NumberFormatException e) {
						lessonPackPrice = 0;
					}
				}else{
					lessonPackPrice = 0;
				}
				// Redrawn on every edit so the total tracks the typed price; for example, 80 at
				// 1.5 hours shows 120.0元.
				tv_packTotal.setText(getPackPriceTotal()+"元");
				// This is only a toast: the typed value is kept and Save applies its own check. A
				// price equal to lessonPrice, with endPrice at or above it, shows this toast here
				// but still passes Save.
				if(lessonPackPrice >= startPrice && lessonPackPrice <= endPrice && lessonPackPrice >= lessonPrice){
					Toast.makeText(LessonAddPackageActivity.this, "价格高于课时费（"+lessonPrice+"元），请重新设置", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first press jumps from 0 to one hour and later presses add half an hour, so
				// the count runs 0, 1, 1.5, 2 and so on.
				if(lessonPackNum == 0){
					lessonPackNum += 1;
				}else{
					lessonPackNum += 0.5f;
				}
				tv_lessonNum.setText(lessonPackNum+"");
				tv_packTotal.setText(getPackPriceTotal()+"元");
			}
		});
		
		btnSub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors the add step: 1 drops straight to 0 and larger counts lose half an hour,
				// so 1.5 goes to 1. At 0 the result, -0.5, is clamped back to 0.
				if(lessonPackNum == 1){
					lessonPackNum -= 1;
				}else{
					lessonPackNum -= 0.5;
				}
				if(lessonPackNum < 0){
					lessonPackNum = 0;
				}
				tv_lessonNum.setText(lessonPackNum+"");
				tv_packTotal.setText(getPackPriceTotal()+"元");
				
			}
		});

	}

	@Override
	public void operation() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Closes any loading dialog still shown by a pending request before the activity goes
		// away.
		xUtil.dimissLoadingDialog();
		btnBack = null;
		otherButtonView = null;
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * The total is only displayed; the server receives price and duration separately.
	 */
	private float getPackPriceTotal(){
		return lessonPackPrice*lessonPackNum;
	}
	
	private void upLoadPack() {
		// Repeats the hour check, so no request goes out for a package of 0 hours.
		if(lessonPackNum != 0){
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("price", lessonPackPrice+"");
			// Sent as the constant -1 for every package added from this screen.
			paramsMap.put("preferentialSum", "-1");
			paramsMap.put("duration", lessonPackNum+"");
			paramsMap.put("sumId", sumId);
			xUtil.sendRequestByPost(this,
					XUtil.setMethod("/preferential.action?action=add"), paramsMap,
					new XUtil.PostCallbackIA() {
	
				@Override
				public <T> void onSuccess(ResponseInfo<T> responseInfo) {
					String jsonData = (String) responseInfo.result;
					Gson gson = new Gson();
					ResultModel resultModel = gson.fromJson(jsonData,
							ResultModel.class);
					// On code "200" the inputs lose focus and the screen closes. Any other code
					// shows the server's content text and leaves the form editable for another
					// try.
					if (resultModel.getCode().equals("200")) {
						btnAdd.setFocusable(false);
						btnSub.setFocusable(false);
						etPackPrice.setFocusable(false);
						LessonAddPackageActivity.this.finish();
					} else {
						baseUtil.makeText(LessonAddPackageActivity.this,
								resultModel.getContent());
					}
				}
	
				@Override
				public void onFailure(HttpException error, String msg) {
					// Transport failures show the shared network error text and leave the form as
					// it was.
					baseUtil.makeText(LessonAddPackageActivity.this,
							Constant.NETWORK_ERROR);
				}
			});
		}
	}

}
