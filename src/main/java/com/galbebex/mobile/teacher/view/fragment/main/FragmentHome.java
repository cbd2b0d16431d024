/*
 * Runs the teacher app's home tab. init sets the header title, fetches an ad list into an
 * auto-playing image carousel whose taps open a web page, and wires the customer-service dial
 * dialog and the three ranking bars. operation(), which refresh() reuses, loads four statistics
 * into text views and requests three ranked teacher lists; addTeacherInfoToLinearLayout renders
 * each list as a row padded to three slots. The injected fields and the root view are shared with
 * the network callbacks, so they must be bound in onCreateViewImpl before init or operation use
 * them, and onDestroy nulls them.
 */
package com.galbebex.mobile.teacher.view.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.view.activity.MainActivity;
import com.galbebex.mobile.teacher.view.activity.WebActivity;
import com.galbebex.mobile.teacher.view.activity.home.StudentListActivity;
import com.galbebex.mobile.teacher.view.activity.home.TeacherDetailActivity;
import com.galbebex.mobile.teacher.view.activity.home.TeacherListActivity;
import com.galbebex.mobile.teacher.view.activity.me.PersonSettingActivity;
import com.galbebex.mobile.teacher.view.activity.order.OrderListActivity;
import com.galbebex.mobile.teacher.base.BaseFragment;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.TeacherPagerBean;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.AlertDialog;
import com.galbebex.mobile.teacher.widget.AutoPlayManager;
import com.galbebex.mobile.teacher.widget.HeaderOnlyTitleView;
import com.galbebex.mobile.teacher.widget.ImageIndicatorView;
import com.galbebex.mobile.teacher.widget.network.NetworkImageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页页面
 */

public class FragmentHome extends BaseFragment {

	@ViewInject(R.id.header)
	private HeaderOnlyTitleView header;

	@ViewInject(R.id.tvBrowserQuantity)
	private TextView tvBrowserQuantity;
	@ViewInject(R.id.tvClassHours)
	private TextView tvClassHours;
	@ViewInject(R.id.tvMonthClassHours)
	private TextView tvMonthClassHours;
	@ViewInject(R.id.tvMonthIncome)
	private TextView tvMonthIncome;
	
	@ViewInject(R.id.barMostPopular)
	private RelativeLayout barMostPopular;
	@ViewInject(R.id.barHighestMonthIncome)
	private RelativeLayout barHighestMonthIncome;
	@ViewInject(R.id.barRaveReviews)
	private RelativeLayout barRaveReviews;

	@ViewInject(R.id.rlMyOrder)
	private RelativeLayout rlMyOrder;
	@ViewInject(R.id.rlMyAppoint)
	private RelativeLayout rlMyAppoint;
	@ViewInject(R.id.rlMyStudent)
	private RelativeLayout rlMyStudent;
	@ViewInject(R.id.rlMyData)
	private RelativeLayout rlMyData;

	/**
	 * Not injected: it is looked up from the root view only when the ad response succeeds, so it
	 * stays null until then.
	 */
	private NetworkImageIndicatorView imageIndicatorView;

	@ViewInject(R.id.llTeacherMostPopular)
	private LinearLayout llTeacherMostPopular;
	@ViewInject(R.id.llTeacherHighestMonthIncome)
	private LinearLayout llTeacherHighestMonthIncome;
	@ViewInject(R.id.llTeacherRaveReviews)
	private LinearLayout llTeacherRaveReviews;

	/**
	 * Kept so the ad callback, which runs after init returns, can still find the carousel inside
	 * the inflated layout.
	 */
	private View view = null;
	
	/**
	 * Replaced by a new bean on every operation() call, so each refresh starts from the same
	 * request parameters.
	 */
	private TeacherPagerBean pagerBean = null;

	@Override
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, container, false);
		// Injection must follow inflation because the @ViewInject fields and the @OnClick handler
		// bind against this view; without it every annotated field stays null.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyTitleView.HeaderCallback() {
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(getActivity(), R.string.menu_home));
			}
		});
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", "t_main_page");
		
		xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/ad.action"), params,
				new XUtil.PostCallbackIA() {
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,
								ResultModel.class);
						// A non-200 code or an onFailure leaves the carousel unbuilt and shows no
						// message.
						if (resultModel.getCode().equals("200")) {
							StringMap datas = (StringMap) resultModel.getDatas();
							final List<StringMap> adList = (List<StringMap>) datas.get("list");

							imageIndicatorView = (NetworkImageIndicatorView) view.findViewById(R.id.imageIndicatorView);
							// Height is derived from the current width at a 458:1242 ratio with
							// integer division, e.g. width 1080 gives 1080*458/1242 = 398.
							imageIndicatorView.setLayoutParams(new RelativeLayout.LayoutParams(imageIndicatorView.getWidth(), imageIndicatorView.getWidth()* 458 / 1242));
							imageIndicatorView.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {
										@Override
										public void onPosition(int previous,int current) {

										}
							});

							imageIndicatorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
										@Override
										public void OnItemClick(View view, int position) {
											// The click position indexes adList directly, which
											// works because urlList below is built in the same
											// order, so image i belongs to ad i.
											StringMap map = adList.get(position);
											Intent i = new Intent(getActivity(),WebActivity.class);
											i.putExtra("title", (String)map.get("title"));
											i.putExtra("url", (String) map.get("direct"));
											startActivity(i);
										}
							});
							 
							List<String> urlList = new ArrayList<String>();
							for(StringMap map : adList){
								urlList.add((String)map.get("pic"));
							}

							imageIndicatorView.setupLayoutByImageUrl(urlList,-1);
							imageIndicatorView.show();
							AutoPlayManager autoBrocastManager = new AutoPlayManager(imageIndicatorView);
							autoBrocastManager.setBroadcastEnable(true);
							// Counts and intervals are passed as given (5, then 5000 and 3000);
							// loop() is called last so rotation starts with these settings already
							// applied.
							autoBrocastManager.setBroadCastTimes(5); 
							autoBrocastManager.setBroadcastTimeIntevel(5 * 1000, 3 * 1000);
							autoBrocastManager.loop(); 
							
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

		Button	btnCustomService = (Button) view.findViewById(R.id.btnCustomService);
		// TextView.setHeight takes pixels, so the button is exactly 90 px tall regardless of
		// screen density.
		btnCustomService.setHeight(90);
		btnCustomService.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				// The dialog cannot be dismissed by touching outside it; its buttons read "back"
				// (cancel) and "dial" (other).
				AlertDialog alertDialog = AlertDialog
						.createBuilder(getActivity(),getActivity().getSupportFragmentManager())
						.setDialogTitle(ResourceUtil.getStringByID(getActivity(), R.string.contact_custom_service))
						.setDialogContent(ResourceUtil.getStringByID(getActivity(), R.string.call_alert_msg))
						.setCancelButtonTitle("返回").setOtherButtonTitles("拨打")
						.setCancelableOnTouchOutside(false).show();
				alertDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
					public void onOtherButtonClick(AlertDialog inputDialog,
							int index) {

						// ACTION_DIAL only opens the dialer with the service number filled in; the
						// user still has to place the call.
						Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ ResourceUtil.getStringByID(getActivity(), R.string.custom_service_phone)));
        				startActivity(intent); 	
						
					}

					public void onDismiss(AlertDialog inputDialog,
							boolean isCancel) {

					}
				});
			}
		});
				
		
		// The three ranking bars open the same list screen and differ only in the "type" extra
		// naming the sort order.
		barMostPopular.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				Intent intent = new Intent(getActivity(),TeacherListActivity.class);
				intent.putExtra("type", Constant.SORT_BY_MOST_POPULAR);
				startActivity(intent);
			}
		});
		
		
		barHighestMonthIncome.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				Intent intent = new Intent(getActivity(),TeacherListActivity.class);
				intent.putExtra("type", Constant.SORT_BY_HIGHEST_MONTH_INCOME);
				startActivity(intent);
			}
		});
		
		barRaveReviews.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				Intent intent = new Intent(getActivity(),TeacherListActivity.class);
				intent.putExtra("type", Constant.SORT_BY_RAVE_REVIEWS);
				startActivity(intent);
			} 
		});
	}


	@Override
	public void operation() {
		pagerBean = new TeacherPagerBean();
		
		// The statistics request sends no parameters; a failure shows the NETWORK_ERROR text and a
		// non-200 code shows the server's content message.
		xUtil.sendRequestByPostSilence(getActivity(),XUtil.setMethod("/statistics.action"), null,new XUtil.PostCallbackIA() {

			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData,ResultModel.class);
				if (resultModel.getCode().equals("200")) {
					StringMap datas = (StringMap) resultModel.getDatas();
					
					// Each of the four keys must hold a JSON string, since Gson stores JSON
					// numbers in a StringMap as Double and this cast would then fail.
					tvBrowserQuantity.setText((String)datas.get("look"));
					tvClassHours.setText((String)datas.get("classHour"));
					tvMonthClassHours.setText((String)datas.get("hour"));
					tvMonthIncome.setText((String)datas.get("income"));
					
				} else {
					baseUtil.makeText(getActivity(),resultModel.getContent());
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
			}
		});
		
		// Three rows matches the three slots each ranking row is padded to below.
		pagerBean.setRows(3);
		// This request and the statistics request run independently, so their responses may arrive
		// in either order; each updates only its own views.
		queryTeacherList(pagerBean);

	}

	@Override
	protected void onInvisible() {
		System.gc();
	}

	// 有新消息时刷新首页数据
	public void refresh() {
		// Only the data requests run again; the carousel, dialog and click listeners built in init
		// are not rebuilt.
		operation();
	}


	@OnClick({ R.id.rlMyOrder, R.id.rlMyAppoint, R.id.rlMyStudent,R.id.rlMyData})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlMyOrder:
			Intent intent0 = new Intent(getActivity(),OrderListActivity.class);
			intent0.putExtra("type",0 );
			startActivity(intent0);
			break;
		case R.id.rlMyAppoint:
			((MainActivity) getActivity()).getPager().setCurrentItem(1);
			break;
		case R.id.rlMyStudent:
			Intent intent = new Intent(getActivity(),StudentListActivity.class);
			startActivity(intent);
			break;
		case R.id.rlMyData:
			Intent intent1 = new Intent(getActivity(),PersonSettingActivity.class);
			// Request code 0; the result comes back through onActivityResult below.
			startActivityForResult(intent1, 0);
			break;
		}
	}


	
	
	@SuppressWarnings("unchecked")
	private void queryTeacherList(final TeacherPagerBean pagerBean){ 
		
		// The bean supplies the POST parameters, including the row count set in operation().
		Map paramsMap = pagerBean.genRequestParams(); 

		xUtil.sendRequestByPost(getActivity(), XUtil.setMethod("/teacherList.action"), paramsMap,new XUtil.PostCallbackIA() {

			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				
				if (resultModel.getCode().equals("200")) {
					// Rows are cleared only on a 200 response, so a failed refresh keeps the
					// previous teachers visible while a successful one does not stack duplicates.
					llTeacherMostPopular.removeAllViews();
					llTeacherHighestMonthIncome.removeAllViews();
					llTeacherRaveReviews.removeAllViews();
					
					StringMap datas = (StringMap) resultModel.getDatas();
					ArrayList<StringMap> hitsList = (ArrayList<StringMap>) datas.get("hitsList");
					ArrayList<StringMap> incomeList = (ArrayList<StringMap>) datas.get("incomeList");
					ArrayList<StringMap> commentList = (ArrayList<StringMap>) datas.get("commentList");

					// The third argument picks the label format for the info line of each entry.
					addTeacherInfoToLinearLayout(hitsList, llTeacherMostPopular, "hitsList");
					addTeacherInfoToLinearLayout(incomeList, llTeacherHighestMonthIncome, "incomeList");
					addTeacherInfoToLinearLayout(commentList, llTeacherRaveReviews, "commentList");
				} else {
					baseUtil.makeText(getActivity(), resultModel.getContent());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
			}
		});
	}
	
	/**
	 * 
	 * 填充导师信息到layout
	 * */
	private void addTeacherInfoToLinearLayout(ArrayList<StringMap> list,
			LinearLayout layout, String type) {
		// Each list must be non-null; every entry becomes one tappable item appended to the row.
		for (final StringMap map : list) {
			View vTeacher = View.inflate(getActivity(),R.layout.item_teacher_horizontal, null);

			LinearLayout llTeacher = (LinearLayout) vTeacher.findViewById(R.id.llTeacher);
			// Zero width with weight 1 splits the row equally, so with three children each takes a
			// third.
			LinearLayout.LayoutParams paramLinear = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			llTeacher.setLayoutParams(paramLinear);
			
			layout.addView(vTeacher);

			ImageView ivHeader = (ImageView) vTeacher.findViewById(R.id.ivHeader);
			String headerPicture = (String) map.get("headPicture");
			// Gson parses JSON numbers into Double, so sex arrives as e.g. 1.0 and is truncated to
			// 1 before being passed to the image loader.
			int sex = ((Double)map.get("sex")).intValue();
			
			// With an empty or null picture no load is started and the layout's default image
			// remains.
			if (!StringUtils.isEmpty(headerPicture)){ 
				xUtil.displayImage(getActivity(), ivHeader, headerPicture, sex, 1);
			}
			
			TextView tvName = (TextView) vTeacher.findViewById(R.id.tvName);
			tvName.setText((String)map.get("tutorName"));

			TextView tvInfo = (TextView) vTeacher.findViewById(R.id.tvInfo);
			if (type.equals("hitsList")) {
				// Student count, e.g. record 12.0 renders as "学生12名".
				tvInfo.setText("学生" + ((Double)map.get("record")).intValue() + "名");

			} else if (type.equals("incomeList")) {
				// Income keeps the Double's own formatting, e.g. 3500.0 renders as "月收入￥3500.0".
				tvInfo.setText("月收入￥" + (Double) map.get("record"));

			} else if (type.equals("commentList")) {
				// Positive-review count, e.g. record 8.0 renders as "8次好评".
				tvInfo.setText(((Double)map.get("record")).intValue() + "次好评");
			}
			
			vTeacher.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {

					String[] userInfo = baseUtil.getLoginUserInfo(getActivity());
					// picHide must be the string "1" to hide photos; any other value shows them.
					boolean isHidePhoto = map.get("picHide").equals("1") ? true : false;
					boolean isSelf = false;
					if (userInfo != null){
						// The tutor counts as the current user when tutorId equals the third
						// element of the stored login info; with no login info isSelf stays false.
						isSelf = map.get("tutorId").equals(userInfo[2]) ? true : false;
					}
					
					Intent intent = new Intent(getActivity(),TeacherDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("tutorId",(String) map.get("tutorId"));
					bundle.putBoolean("isHidePhoto", isHidePhoto);
					bundle.putBoolean("isSelf", isSelf);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
		
		// Pad with invisible placeholders so each row always holds three items
		int count = 3 - list.size();
		// One entry gives 3 - 1 = 2 placeholders; with three or more entries the count is zero or
		// negative and the loop adds nothing.
		for (int i = 0; i < count; i++) {
			View vTeacher = View.inflate(getActivity(),R.layout.item_teacher_horizontal, null);

			LinearLayout llTeacher = (LinearLayout) vTeacher.findViewById(R.id.llTeacher);
			LinearLayout.LayoutParams paramLinear = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			llTeacher.setLayoutParams(paramLinear);
			// INVISIBLE rather than GONE, so each placeholder still takes its third of the width
			// and real items keep their size and position.
			vTeacher.setVisibility(View.INVISIBLE);
			layout.addView(vTeacher);
		}
	}
	
	// 个人设置里退出登录后交回登录页：打开它并关闭主页面
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when settings returned RESULT_OK and the user is no longer logged in;
		// otherwise the result is ignored.
		if (resultCode == Activity.RESULT_OK && !baseUtil.isLogin(getActivity())) {
			// The returned intent itself is started, so in this case settings must supply a
			// non-null intent naming the next screen.
			startActivity(data);
			getActivity().finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Any loading dialog still showing is dismissed before the view references are dropped.
		xUtil.dimissLoadingDialog();
		// Clearing every view and data field lets the destroyed layout be collected once the
		// system releases this fragment.
		tvBrowserQuantity = null;
		tvClassHours = null;
		tvMonthClassHours = null;
		tvMonthIncome = null;
		barMostPopular = null;
		barHighestMonthIncome = null;
		barRaveReviews = null;
		rlMyOrder = null;
		rlMyAppoint = null;
		rlMyStudent = null;
		rlMyData  = null;
		imageIndicatorView = null;
		view = null;
		pagerBean = null;
		llTeacherMostPopular = null;
		llTeacherHighestMonthIncome = null;
		llTeacherRaveReviews = null;
		System.gc();
		super.onDestroy();
	}
}
