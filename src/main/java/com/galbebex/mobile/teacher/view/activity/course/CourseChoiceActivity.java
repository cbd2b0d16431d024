/*
 * Books a lesson by walking the user through three pickers and then posting the booking. An order
 * can arrive in the launching intent or be chosen on FilterCourseActivity5. The address picker
 * needs an order and the time picker needs an address; they are started for results with codes 0,
 * 1 and 2. onActivityResult stores each pick and updates its label, and choosing a new order
 * clears the address and start time picked for the old one. The create button posts the selections
 * to the course endpoint and closes the screen on success.
 */
package com.galbebex.mobile.teacher.view.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.Address;
import com.galbebex.mobile.teacher.model.business.Order;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @说明 约课界面
 * 
 */
public class CourseChoiceActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header; // 通用Header
	@ViewInject(R.id.btnBack)
	private LinearLayout btnBack;// 返回键
	/**
	 * Row that opens the order picker, request code 0.
	 */
	@ViewInject(R.id.rlRecharge)
	private RelativeLayout rlRecharge;
	@ViewInject(R.id.tv1)
	private TextView tv1;// 订单信息
	/**
	 * Row that opens the address picker, request code 1; it works only once an order is set.
	 */
	@ViewInject(R.id.rlToCash)
	private RelativeLayout rlToCash;
	/**
	 * Row that opens the time picker, request code 2; it works only once an address is set.
	 */
	@ViewInject(R.id.rlTradeDetail)
	private RelativeLayout rlTradeDetail;
	@ViewInject(R.id.tv2)
	private TextView tv2;// 地址信息
	@ViewInject(R.id.tv3)
	private TextView tv3;// 上课时间信息
	private Order order;// 选中的订单
	private Address address;// 选中的地址
	/**
	 * Set only by the time picker; a non-null value is what enables booking.
	 */
	private String startTime;// 开始时间
	private String endTime; // 结束时间
	private String showWords;// 显示的时间文字
	/**
	 * Duration text returned by the time picker and posted as timeLong.
	 */
	private String timeLong;// 上课时长

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_course_choice);
		ViewUtils.inject(this); // 注入view和事件
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(CourseChoiceActivity.this, R.string.course_choice));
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
		// An order can come preselected from the caller; without one the label is left unchanged.
		order = (Order) getIntent().getSerializableExtra("order");
		if (order != null) {
			tv1.setText("" + order.getOrderName());
		}
	}

	@Override
	public void operation() {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled picker returns another result code and leaves every selection unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				order = (Order) intent.getSerializableExtra("order");
				tv1.setText("" + order.getOrderName());
				// A new order invalidates the address and time picked for the old one, so both
				// reset and their labels prompt again; end time and duration stay but are not
				// posted until a new start time overwrites them.
				address = null;
				startTime = null;
				tv2.setText(R.string.please_choose);
				tv3.setText(R.string.please_choose);
				break;
			case 1:
				address = (Address) intent.getSerializableExtra("address");
				tv2.setText("" + address.getAddressName());
				break;
			case 2:
				startTime = intent.getStringExtra("startTime");
				endTime = intent.getStringExtra("endTime");
				showWords = intent.getStringExtra("showWords");
				timeLong = intent.getStringExtra("timeLong");
				tv3.setText(showWords);
				break;
			default:
				break;
			}
		}
	}

	@OnClick({ R.id.btnBack, R.id.rlRecharge, R.id.rlToCash, R.id.rlTradeDetail, R.id.rlTradeType, R.id.btCreate })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.rlRecharge:
			Intent intent = new Intent(this, FilterCourseActivity5.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.rlToCash:
			// Without an order the tap does nothing; the order's tutor id goes to the address
			// picker.
			if (order != null) {
				Intent i2 = new Intent(this, FilterCourseActivity4.class);
				i2.putExtra("tutorId", order.getTutorId());
				startActivityForResult(i2, 1);
			}
			break;
		case R.id.rlTradeDetail:
			// An address is only set through the picker that needs an order, so the order read
			// here is present too; the picker gets the tutor, remaining time and address id as
			// schoolId.
			if (address != null) {
				Intent i3 = new Intent(this, GetCourseTimeActivity.class);
				i3.putExtra("tutorId", order.getTutorId());
				i3.putExtra("surplusTime", order.getSurplusTime());
				i3.putExtra("schoolId", address.getAddressId());
				startActivityForResult(i3, 2);
			}
			break;
		case R.id.btCreate:
			// A start time exists only after the time picker returned, which itself needed an
			// address and an order, so every field read below is set.
			if (startTime != null) {
				// 确认约课接口
				Map<String, Object> paramsMap = new HashMap<String, Object>();// 请求参数列表
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				cal.getTime();
				
				// Sends start, end, order id, duration and the address id as schoolId, with
				// dayLong fixed at "1".
				paramsMap.put("startTime", startTime);
				paramsMap.put("endTime", endTime);
				paramsMap.put("oid", order.getOrderID());
				paramsMap.put("timeLong", timeLong);
				paramsMap.put("schoolId", address.getAddressId());
				paramsMap.put("dayLong", "1");
				
				xUtil.sendRequestByPost(this, XUtil.setMethod("/course.action?action=all"), paramsMap, new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
						// A non-empty server content is shown as the message, otherwise a default
						// success text; the screen closes either way.
						if (!resultModel.getContent().equals("")) {
							baseUtil.makeText(CourseChoiceActivity.this, resultModel.getContent());
						} else {
							baseUtil.makeText(CourseChoiceActivity.this, "约课成功");
						}
						finish();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the selections remain, so the user can tap create again.
						baseUtil.makeText(CourseChoiceActivity.this, Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}
				});
			}
			break;

		default:
			break;
		}
	}
}
