/*
 * Builds a new order for a tutor. The launching Intent supplies the tutor id and a JSON list of
 * price entries. The user picks one entry and optionally a package on two picker screens, sets the
 * class count, and posts the choice to the create action. onActivityResult and the click handler
 * both update the picked entry, the package and the count, and each update rewrites the total in
 * tv3. A package and a manual count exclude each other: choosing a package resets the count to 1,
 * and pressing a count button drops the package.
 */
package com.galbebex.mobile.teacher.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.Preferential;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.TutorPrice;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderCreateActivity extends BaseActivity {
	/**
	 * Both pickers receive their data as JSON strings and answer through onActivityResult with
	 * request codes 0 and 1. The package picker opens only once a course is chosen and that course
	 * has at least one package.
	 */
	@OnClick({ R.id.rlRecharge, R.id.btCreate, R.id.rlToCash, R.id.btAdd,
			R.id.btMinus })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.rlRecharge:
			Intent it = new Intent(this, FilterCourseActivity.class);
			it.putExtra("tutorPriceList", gson.toJson(tutorPriceList));
			startActivityForResult(it, 0);
			break;
		case R.id.rlToCash:
			if (tutorPrice == null) {
				baseUtil.makeText(this, "请先选择科目");
			} else {
				if (tutorPrice.getPreferential().size() == 0) {
					baseUtil.makeText(this, "该科目未开放套餐包");
				} else {
					Intent it2 = new Intent(this, FilterCourseActivity2.class);
					it2.putExtra("preferential",
							gson.toJson(tutorPrice.getPreferential()));
					startActivityForResult(it2, 1);
				}
			}
			break;
		case R.id.btCreate:
			if (tutorPrice == null) {
				baseUtil.makeText(this, "请先选择科目");
				break;
			}
			// classTime is sent as a string, and pid is added only when a package is chosen.
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("tutorId", tutorId);
			paramsMap.put("classType", tutorPrice.getClassTypeId());
			paramsMap.put("grade", tutorPrice.getClassGradeId());
			paramsMap.put("classTime", time + "");
			if (preferential != null) {
				paramsMap.put("pid", preferential.getPid());
			}

			xUtil.sendRequestByPost(this,
					XUtil.setMethod("/order.action?action=create"), paramsMap,
					new XUtil.PostCallbackIA() {

						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
							// Only code "200" counts as success and closes the screen; any other
							// code shows the server's content and keeps the form open.
							if (resultModel.getCode().equals("200")) {
								baseUtil.makeText(OrderCreateActivity.this, "购买成功");
								finish();
							} else {
								baseUtil.makeText(OrderCreateActivity.this, resultModel.getContent());
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							baseUtil.makeText(OrderCreateActivity.this,
									Constant.NETWORK_ERROR);
						}
					});
			break;
		case R.id.btAdd:
			// While a package is chosen, the first press only clears it and recomputes the total
			// from the unchanged count; later presses change the count.
			if (preferential != null) {
				preferential = null;
				tv2.setText("请选择");
				tv3.setText(Double.parseDouble(tutorPrice.getClassPrice()) * time
						+ "");
			} else {
				time++;
				tvTime.setText(time + "");
				tv3.setText(Double.parseDouble(tutorPrice.getClassPrice()) * time
						+ "");
			}
			break;
		case R.id.btMinus:
			if (preferential != null) {
				preferential = null;
				tv2.setText("请选择");
				tv3.setText(Double.parseDouble(tutorPrice.getClassPrice()) * time
						+ "");
			} else {
				// The count never drops below 1; for example, at 3 with class price "120" a press
				// gives 2 and a total of 240.0.
				if (time > 1) {
					time--;
				}
				tvTime.setText(time + "");
				tv3.setText(Double.parseDouble(tutorPrice.getClassPrice()) * time
						+ "");
			}
			break;
		}
	}

	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.tv1)
	private TextView tv1;
	@ViewInject(R.id.tv2)
	private TextView tv2;
	@ViewInject(R.id.tv3)
	private TextView tv3;
	@ViewInject(R.id.tvTime)
	private TextView tvTime;

	@ViewInject(R.id.btMinus)
	private Button btMinus;
	@ViewInject(R.id.btAdd)
	private Button btAdd;

	Gson gson = new Gson();

	private TutorPrice tutorPrice;

	private Preferential preferential;

	private List<TutorPrice> tutorPriceList;

	/**
	 * Class count for a per-class purchase; it starts at 1 and stays at least 1.
	 */
	private int time = 1;

	/**
	 * Tutor id from the Intent, sent unchanged as the tutorId parameter.
	 */
	private String tutorId;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_create);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(
						OrderCreateActivity.this, R.string.course_creat));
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
		Intent ent = getIntent();
		String str = ent.getStringExtra("tutorPriceList");
		tutorId = ent.getStringExtra("tutorId");
		// The list arrives as JSON and is decoded with a TypeToken so Gson builds TutorPrice
		// elements; click re-encodes it for the course picker.
		tutorPriceList = gson.fromJson(str,
				new TypeToken<List<TutorPrice>>() {
				}.getType());
		System.out.println("");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the current choice untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:// 选择科目
				tutorPrice = (TutorPrice) data
						.getSerializableExtra("tutorPrice");
				// Picking a new course keeps the current class count and drops any chosen package;
				// the total becomes classPrice × time, e.g. "120" × 3 gives 360.0.
				tv1.setText(tutorPrice.getClassGrade()
						+ tutorPrice.getClassType());
				preferential = null;
				tv2.setText("请选择");
				tv3.setText(Double.parseDouble(tutorPrice.getClassPrice()) * time
						+ "");
				break;
			case 1:// 选择套餐包
				preferential = (Preferential) data
						.getSerializableExtra("preferential");
				// A package fixes its own hours, so the count resets to 1. The total is duration ×
				// price; for example, "10" and "50" show "10课时500.0元" in tv2 and 500.0 in tv3.
				time = 1;
				tvTime.setText(time + "");
				tv2.setText(preferential.getDuration()
						+ "课时"
						+ Double.parseDouble(preferential.getDuration())
						* Double.parseDouble(preferential.getPrice()) + "元");
				tv3.setText(Double.parseDouble(preferential.getDuration())
						* Double.parseDouble(preferential.getPrice()) + "");
				break;
			}

		}
	}

	@Override
	public void operation() {
		
	}
}
