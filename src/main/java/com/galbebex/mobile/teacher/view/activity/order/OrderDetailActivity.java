/*
 * Shows one order's details to a teacher: student, subject, hours used and left, payment, coupon,
 * status and the order's course list. The order comes either as a serialized "order" extra or, if
 * that is absent, from a POST to /order.action with the "oid" extra, whose reply is turned into an
 * Order before load() fills the views. getCourseList reads locally stored CalendarCourse rows for
 * this user and order and uses them to mark courses unread. It then asks the server for the
 * order's courses and rebuilds the list that the adapter shares. Returning from a course screen or
 * from scheduling with request code 0 subtracts the used hours, may move the order to state 5 or
 * 4, and reloads the list. The same reload runs when the system-message broadcast arrives.
 */
package com.galbebex.mobile.teacher.view.activity.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.umeng.analytics.MobclickAgent;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.CalendarCourse;
import com.galbebex.mobile.teacher.model.business.Order;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.DbUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.activity.course.CourseActivity;
import com.galbebex.mobile.teacher.view.activity.course.CourseArrangementActivity;
import com.galbebex.mobile.teacher.widget.AlertDialog;
import com.galbebex.mobile.teacher.widget.CircularImageView;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.galbebex.mobile.teacher.widget.HeaderHasOtherButtonView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity{
	
	@ViewInject(R.id.ivHeader)
	CircularImageView ivHeader;//头像
	@ViewInject(R.id.tvTutorName)
	TextView tvTutorName;//学生姓名
	@ViewInject(R.id.lvCourse)
	ListView lvCourse;
	/**
	 * Built in init() over mListItems; it is attached to lvCourse only after the first successful
	 * course request.
	 */
	private OrderCoursesAdapter orderCoursesAdapter;
    BaseUtil baseUtil=new BaseUtil();
    XUtil xUtil=new XUtil();
    private Order order;
	@ViewInject(R.id.tvOrderSubject)
	TextView tvOrderSubject;//订单科目
	@ViewInject(R.id.tvHours)
	TextView tvHours;//共多少小时 (剩余多少小时)
	@ViewInject(R.id.tvActualPay)
	TextView tvActualPay;//实际支付
	@ViewInject(R.id.rlCoupon)
	RelativeLayout rlCoupon;//优惠券容器
	@ViewInject(R.id.tvCouponMinus)
	TextView tvCouponMinus;//优惠券减免多少元
	@ViewInject(R.id.tvOrderNumber)
	TextView tvOrderNumber;//订单号
	@ViewInject(R.id.tvPayTime)
	TextView tvPayTime;//支付时间
	@ViewInject(R.id.textView2)
	TextView textView2;// 评论
	@ViewInject(R.id.tvStatus)
	TextView tvStatus;//状态
	@ViewInject(R.id.btOK)
	Button btOK;
	/**
	 * Locally stored courses for this order; a course whose id appears here is shown as unread.
	 */
	List<CalendarCourse> calendarCourseList;
	/**
	 * The one list the adapter reads; it is cleared and refilled in place, so the adapter never
	 * needs rebuilding.
	 */
	private List<CalendarCourse> mListItems=new ArrayList<CalendarCourse>();
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_detail);
		ViewUtils.inject(this);
		// 注册广播接收者
		addBrodcastAction();
	}

	@Override
	public void operation() {
		// 按 oid 打开时订单还在请求中，拿到后由 load() 加载课程
		if (order != null) getCourseList();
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
	
	@ViewInject(R.id.header)
	private HeaderHasOtherButtonView header;
	@Override
	public void init() {
		header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("订单详情");
			}

			@Override
			public void otherButton(TextView btnOther) {
				btnOther.setText("联系家长");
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
		orderCoursesAdapter=new OrderCoursesAdapter(this, mListItems, R.layout.item_order_course,true);
		Intent ent=getIntent();
		order = (Order) ent.getSerializableExtra("order");
		// Without a serialized order, the order is fetched by id, and load() runs from the
		// callback instead of at the end of init().
		if (order==null) {
			Map<String, Object> paramsMap=new HashMap<String, Object>();
			paramsMap.put("oid", ent.getStringExtra("oid"));
			xUtil.sendRequestByPost(OrderDetailActivity.this, XUtil.setMethod("/order.action"),  paramsMap, new XUtil.PostCallbackIA() {
				@Override
				public <T> void onSuccess(ResponseInfo<T> responseInfo) {
					Gson gson=new Gson();
					ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
					if (resultModel.getCode().equals("200")) {
						StringMap map=(StringMap) resultModel.getDatas();
						String tutorName=(String) map.get("tutorName");
						String tutorId=(String) map.get("tutorId");
						String studentName=(String) map.get("studentName");
						String studentMobile=(String) map.get("parentMobile");
						String studentId=(String) map.get("studentId");
						// Gson puts untyped JSON numbers into the map as Double, so the state is
						// read as Double and narrowed to int.
						int orderState=((Double) map.get("orderState")).intValue();
						String orderName=(String) map.get("shortOrderName");
						// The value "0" labels the order a one-to-one course; any other value
						// labels it a trial lesson.
						String isExperience=(map.get("isExperience").equals("0"))?"一对一课程":"体验课";
						String orderPrice=(String) map.get("orderPrice");
						String amount=(String) map.get("amount");
						String classHour=(String) map.get("classHour");
						String actualPayment=(String) map.get("actualPayment");
						String buyTime=(String) map.get("buyTime");
						String orderID=(String)map.get("orderID");
						String pictureAddress=(String)map.get("pictureAddress");
						String isCanRefund=(String)map.get("isCanRefund");
						String surplusTime=(String)map.get("surplusTime");
						String orderNumber=(String)map.get("orderNumber");
						String evaluate=(String)map.get("evaluate");
						String sales=(String)map.get("sales");
						String salesMoney=(String)map.get("salesMoney");
						String courseHour=(String)map.get("courseHour");
						boolean isRed=false;
						
						order = new Order(tutorName,tutorId,studentName,studentMobile,studentId, orderState, orderName, orderPrice,isExperience, amount,classHour, actualPayment, buyTime,orderID,pictureAddress,isCanRefund,surplusTime,orderNumber,evaluate,sales,salesMoney,courseHour,isRed);
						load();
					}else {
						baseUtil.makeText(OrderDetailActivity.this, resultModel.getContent());
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					baseUtil.makeText(OrderDetailActivity.this, Constant.NETWORK_ERROR);
					baseUtil.infoLog(msg);
				}
			});
		}

		// This is the header's extra button, labelled in otherButton above; it dials the parent.
		TextView btnContact = (TextView) header.findViewById(R.id.btnOther);
		btnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while the order is still being fetched, since there is no phone
				// number yet.
				if (order == null) return;
				final ConfirmDialog confirmDialog=new ConfirmDialog(OrderDetailActivity.this, "拨打家长电话", order.getStudentMobile(), "拨打", "返回");
				confirmDialog.setCancelable(false);
				confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {
					
					@Override
					public void doConfirm() {
						confirmDialog.dismiss();
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still has to place the call.
						Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + order.getStudentMobile()));
						startActivity(intent);
					}
					
					@Override
					public void doCancel() {
						confirmDialog.dismiss();
					}
				});
				confirmDialog.show();
			}
		});
		
		// A fetched order reaches load() through the request callback, so only the order passed in
		// the intent is loaded here.
		if (order!=null) {
			load();
		}
	}
	
	/**
	 * Requires order to be set; it starts the course request first, then fills the header and
	 * summary views from the order.
	 */
	private void load() {
		
		getCourseList();
		if (!StringUtils.isEmpty(order.getPictureAddress())) {
			ivHeader.setCircleRadiu(15f);
			xUtil.displayImage(this,ivHeader, order.getPictureAddress(), 2, 1);
		}
		tvTutorName.setText(order.getStudentName());
		tvOrderSubject.setText(order.getOrderName());
		// The remaining time carries a 课时 suffix, which is stripped here; amount "10" and
		// surplusTime "6.0课时" display as "10小时 (剩余6.0小时)".
		tvHours.setText(String.format("%s小时 (剩余%s小时)", order.getAmount(),order.getSurplusTime().replace("课时", "")));
		tvActualPay.setText(BaseUtil.getDecimalTwo(order.getActualPayment())+"元");
        // Sales "0" and "1" both hide the coupon row, and only "2" shows it with the discount
        // amount; any other value leaves the row as the layout set it.
        if(order.getSales().equals("0")){//无优惠
      	 rlCoupon.setVisibility(View.GONE);
        }else if(order.getSales().equals("1")){//优惠权
        	 rlCoupon.setVisibility(View.GONE);
        }else if(order.getSales().equals("2")){//优惠券
        	rlCoupon.setVisibility(View.VISIBLE);
       	   tvCouponMinus.setText("- "+BaseUtil.getDecimalTwo(order.getSalesMoney())+"元");
        }
		tvOrderNumber.setText(""+order.getOrderNumber());
		// Dashes in the purchase time become dots, so 2-digit parts read as yyyy.MM.dd like the
		// course rows.
		tvPayTime.setText(""+order.getBuyTime().replace("-", "."));
		// An empty evaluation leaves the text the layout already shows.
		if (!order.getEvaluate().equals("")) {
			textView2.setText(order.getEvaluate());
		}
		
		 // States 0, 2, 3 and 4 hide btOK; states 1 and 5 leave it as the layout or an earlier
		 // call set it, so scheduling stays possible for paid and in-progress orders.
		 switch (order.getOrderState()) {
         case 0:
         	//待付款
         	tvStatus.setText("待付款");
         	tvStatus.setTextColor(getResources().getColor(R.color.yellow2));
         	btOK.setVisibility(View.GONE);
     		break;
         case 1:
         	//已付款
         	tvStatus.setText("已付款");
         	tvStatus.setTextColor(getResources().getColor(R.color.lightbluegreen));
     		break;
         case 2:
         	//已取消
         	tvStatus.setText("已取消");
         	tvStatus.setTextColor(getResources().getColor(R.color.lightgray3));
         	btOK.setVisibility(View.GONE);
     		break;
         case 3:
         	//已退款
         	tvStatus.setText("已退款");
         	tvStatus.setTextColor(getResources().getColor(R.color.lightgray3));
         	btOK.setVisibility(View.GONE);
     		break;
         case 4:
         	//已完成
         	tvStatus.setText("已完成");
         	tvStatus.setTextColor(getResources().getColor(R.color.lightgray3));
         	btOK.setVisibility(View.GONE);
     		break;
         case 5:
         	//进行中
         	tvStatus.setText("进行中");
         	tvStatus.setTextColor(getResources().getColor(R.color.lightbluegreen));
     		break;
     	
	}
	}
	/**
	 * Runs in two phases: a synchronous local read that collects unread markers, then an
	 * asynchronous request whose callback compares the server's courses against those markers.
	 */
	private void getCourseList(){
		DbUtils dbUtils=DbUtil.create(OrderDetailActivity.this);
		// Starting from an empty list means that if the query below throws, no course is marked
		// unread and the loop in the callback still runs safely.
		calendarCourseList=new ArrayList<CalendarCourse>();
		// The stored user id defaults to empty when none is saved, which the query then matches
		// literally.
		String userId=baseUtil.getStringSharedPreferences(OrderDetailActivity.this,"SYSTEM_INFORMATION_TEACHER", "userid", "");
		try {
			calendarCourseList=dbUtils.findAll(Selector.from(CalendarCourse.class).where("userId", "=", userId).and("orderId", "=", order.getOrderID()));
			if(calendarCourseList==null)calendarCourseList=new ArrayList<CalendarCourse>();
		} catch (Exception e) {
			BaseUtil.reportError(OrderDetailActivity.this, e.getMessage());
		}finally{
			// The database handle is opened per call and always closed here, whether or not the
			// query failed.
			dbUtils.close();
		}
		//请求数据
		Map<String, Object> paramsMap=new HashMap<String, Object>();
		paramsMap.put("oid", order.getOrderID());
		paramsMap.put("viewName", getClass().getName());
		xUtil.sendRequestByPost(OrderDetailActivity.this, XUtil.setMethod("/courseInfo.action?action=order"),  paramsMap, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				Gson gson=new Gson();
				ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
				if (resultModel.getCode().equals("200")) {
					// Clearing before refilling keeps repeated calls (resume results, broadcasts)
					// from duplicating rows.
					mListItems.clear();
					StringMap map=(StringMap) resultModel.getDatas();
					@SuppressWarnings("unchecked")
					List<StringMap> list=(List<StringMap>) map.get("course");
					for (StringMap stringMap : list) {
						CalendarCourse calendar=new CalendarCourse();
						calendar.setCourseId((String) stringMap.get("courseId"));
						calendar.setPictureAddress((String) stringMap.get("pictureAddress"));
						calendar.setSeriesNumber((String) stringMap.get("seriesNumber"));
						calendar.setCoursePrice((String) stringMap.get("coursePrice"));
						calendar.setStudentName((String) stringMap.get("studentName"));
						calendar.setCourseName((String) stringMap.get("courseName"));
						calendar.setCourseState(((Double) stringMap.get("courseState")).intValue());
						// A course counts as unread when a stored row with the same course id
						// exists; otherwise its read flag keeps whatever CalendarCourse starts
						// with.
						for (int i = 0; i < calendarCourseList.size(); i++) {
							if (calendarCourseList.get(i).getCourseId().equals(calendar.getCourseId())) {
								calendar.setRead(false);
							}
						}
						// The setters parse the time strings and declare ParseException; a course
						// with a bad time is reported but still added.
						try {
							calendar.setStartTime((String) stringMap.get("startTime"));
							calendar.setEndTime((String) stringMap.get("endTime"));
						} catch (ParseException e) {
							BaseUtil.reportError(OrderDetailActivity.this, e.getMessage());
						}
						calendar.setStudy((String) stringMap.get("study"));
						mListItems.add(calendar);
					}
					
					// The adapter and click listener are set again on every successful reply,
					// which is harmless because both replace the previous ones.
					lvCourse.setAdapter(orderCoursesAdapter);
					orderCoursesAdapter.notifyDataSetChanged();
					lvCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				        @Override
				        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				        	Intent intent=new Intent(OrderDetailActivity.this,CourseActivity.class);
				        	intent.putExtra("courseId",mListItems.get(position).getCourseId());
				        	// Opening an unread course deletes its stored marker by course id; the
				        	// in-memory flag flips only if that delete succeeds.
				        	if (!mListItems.get(position).isRead()) {
				        		DbUtils dbUtils=DbUtil.create(OrderDetailActivity.this);
				        		try {
									dbUtils.deleteById(CalendarCourse.class, mListItems.get(position).getCourseId());
									mListItems.get(position).setRead(true);
								} catch (Exception e) {
									BaseUtil.reportError(OrderDetailActivity.this, e.getMessage());
								} finally{
									dbUtils.close();
								}
							}
				        	
				        	intent.putExtra("isNeedReturn", true);
				        	// Request code 0 is handled in onActivityResult, which updates the
				        	// hours and reloads the list.
				        	startActivityForResult(intent,0);
				        }
				    });
				}else {
					baseUtil.makeText(OrderDetailActivity.this, resultModel.getContent());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(OrderDetailActivity.this, Constant.NETWORK_ERROR);
				baseUtil.infoLog(msg);
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed before teardown so a request still in flight does not
		// leave it attached to a dead window.
		xUtil.dimissLoadingDialog();
		super.onDestroy();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		 // Cancelled or failed results are ignored entirely; only RESULT_OK with request code 0
		 // changes anything.
		 if (resultCode == RESULT_OK) {
		switch (requestCode) {
		case 0:
			String timeLong=intent.getStringExtra("timeLong");
			if (timeLong!=null) {
				// Hours used are taken from the remaining time: "6.0课时" minus timeLong "2" gives
				// dou = 4.0.
				double dou=Double.parseDouble(order.getSurplusTime().replace("课时", ""))-Double.parseDouble(timeLong);
				// The first use of a paid order (state 1) moves it to in progress (5) and shows
				// the scheduling button.
				if(order.getOrderState()==1){
					order.setOrderState(5);
                      switch (order.getOrderState()) {
                      case 5:
	                      	//进行中
	                      	tvStatus.setText("进行中");
	                      	tvStatus.setTextColor(getResources().getColor(R.color.lightbluegreen));
	                    	btOK.setVisibility(View.VISIBLE);
	                  		break;

                      default:
						break;
                      }
				}
				// This check runs after the one above, so a paid order whose last hours are used
				// goes 1 → 5 → 4 in one pass and ends with btOK hidden.
				if(dou==0){
					order.setOrderState(4);
                     switch (order.getOrderState()) {
                     case 4:
	                     	//已完成
	                     	tvStatus.setText("已完成");
	                     	tvStatus.setTextColor(getResources().getColor(R.color.lightgray3));
	                     	btOK.setVisibility(View.GONE);
	                 		break;

                     default:
						break;
                    }
				}

				// The remaining time is stored back with its suffix, e.g. "4.0课时", so later
				// parsing in onClick and here keeps working.
				order.setSurplusTime(dou+"课时");
				tvHours.setText(String.format("%s小时 (剩余%s小时)", order.getAmount(),order.getSurplusTime().replace("课时", "")));
			}
		    // The list is reloaded even when no timeLong came back, so changes to course states
		    // made on the other screen appear.
		    getCourseList();
			break;
		default:
			break;
		}
		 }
	}

	@OnClick(R.id.btOK)
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btOK:
		  // Drops the last two characters, the 课时 suffix, before parsing: "6.0课时" becomes 6.0.
		  float dou=Float.parseFloat(order.getSurplusTime().substring(0, order.getSurplusTime().length()-2));
		  float course=Float.parseFloat(order.getCourseHour());
           // A course length of zero would make the session count below a division by zero, so an
           // error dialog is shown instead.
           if (course == 0) {
        	   final AlertDialog confirmDialog=new AlertDialog(OrderDetailActivity.this, "提示", "数据错误，请联系客服", "知道了");
   			confirmDialog.setCancelable(false);
   			confirmDialog.setCallback(new AlertDialog.DialogCallback() {

   				@Override
   				public void doConfirm() {
   					confirmDialog.dismiss();
   				}

   				@Override
   				public void doCancel() {
   					confirmDialog.dismiss();
   				}
   			});
   			confirmDialog.show();
			}else {
				Intent intent=new Intent(OrderDetailActivity.this,CourseArrangementActivity.class);
			    intent.putExtra("oid", order.getOrderID());
		    	intent.putExtra("sid", order.getStudentId());
		    	intent.putExtra("studentMobile", order.getStudentMobile());
		    	intent.putExtra("courseName", order.getOrderName());
		    	intent.putExtra("timeLong", order.getCourseHour());
		    	// The number of sessions left is the remaining hours over hours per session,
		    	// truncated: 6.0 / 2.0 gives 3, and 5.0 / 2.0 gives 2.
		    	intent.putExtra("showNumber",(int)(dou/course));
				startActivityForResult(intent,0);
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Registers for the system-message broadcast; each one reloads the course list so unread
	 * markers stored meanwhile show up, but only after the order is known.
	 */
	private void addBrodcastAction() {
        // 注册广播
        addCanReceiveAction(new Intent("com.galbebex.mobile.teacher.SYS_MSG_RECEIVER"), new BaseActivity.OnActionResponse() {
            @Override
            public void onResponse(Intent intent) {
            	if (order != null) getCourseList();
            }
        });
    }
}
