/*
 * Shows a teacher's teaching-settings screen. It loads the number of teaching areas and the
 * audition switch state from the server, and lets the user toggle that switch or open the area and
 * lesson screens. init wires the header back button, sends the area request, then the switch
 * request, and then attaches the switch click listener. Each reply is parsed with Gson into
 * ResultModel. A code of "200" updates views and fields, any other code shows the server's content
 * text, and a transport failure shows the network-error message. The raw area reply is kept in
 * areaJson and handed to the area screen, and returning from that screen reloads the areas.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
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
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.activity.lesson.LessonListActivity;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseSettingActivity extends BaseActivity {

	@ViewInject(R.id.tvAreaNum)
	private TextView tvAreaNum;
	@ViewInject(R.id.ivSwitch)
	private ImageView ivSwitch;
	
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;

	/**
	 * Holds the whole raw JSON of the last successful area reply, not just the list. It stays null
	 * until that reply arrives, and until then tapping the area row does nothing.
	 */
	private String areaJson;//所有的教学区域
	
	/**
	 * Last confirmed audition state: 0 shows the yes icon and any other value the no icon. It
	 * starts at 0 before the first reply arrives.
	 */
	private int trailSwitch;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_course_setting);
		ViewUtils.inject(this);

	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(CourseSettingActivity.this, R.string.teaching_setting));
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
		refreshArea();
		getLessonSwitch();
		// The listener is attached without waiting for the switch reply, so a tap before that
		// reply acts on the default 0 and asks for 1.
		addListener();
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
		header = null;
		System.gc();
		super.onDestroy();
	}
	
	@OnClick({R.id.rlLessonSet,R.id.rlTeachArea,R.id.rlTeachArea})
	public void onclick(View view){
		Intent intent;
		switch (view.getId()) {
		case R.id.rlTeachArea://教学区域管理
			// Navigation is skipped until the area reply has arrived, because the area screen
			// receives its data only through the "areaJson" extra.
			if(areaJson != null){
				intent = new Intent(this, TeachingAreaActivity.class);
				intent.putExtra("areaJson",areaJson);
				// Started for a result so that onActivityResult reloads the area count when the
				// user comes back.
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.rlLessonSet://课程设置
			intent = new Intent(this, LessonListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	/**
	 * 获取课程试听状态（0表示开启，1表示关闭）
	 */
	private void getLessonSwitch() { 
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("viewName", getClass().getName());
		
		xUtil.sendRequestByPost(this, XUtil.setMethod("/preferential.action?action=auditionStatus"), paramsMap,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							// Gson maps untyped JSON objects to StringMap and JSON numbers to
							// Double, which is why the value is cast to Double and then truncated
							// with intValue, e.g. 1.0 becomes 1.
							StringMap datas = (StringMap) resultModel.getDatas();
							trailSwitch = ((Double) datas.get("auditionStatus")).intValue();
							if (trailSwitch == 0) {
								ivSwitch.setImageResource(R.drawable.toggle_button_yes);
							}else{
								ivSwitch.setImageResource(R.drawable.toggle_button_no);
							}
						} else {
							baseUtil.makeText(CourseSettingActivity.this, resultModel.getContent());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(getApplication(), Constant.NETWORK_ERROR);
						}
				});
	}
	
	/**
	 * 添加试听开关的监听事件
	 */
	private void addListener(){
		
		ivSwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * 保存开启或关闭状态
	 */
	public void save(){
		// Requests the opposite of the confirmed state: 0 becomes 1, and any other value, such as
		// 1 or 2, becomes 0.
		final int status;
		if (trailSwitch==0) {
				status=1;
			}else{
				status=0;
		}
		Map hashMap = new HashMap<String, Object>();
		// The status goes out as text, e.g. 1 becomes "1" through concatenation with "".
		hashMap.put("auditionStatus", status + "");
		hashMap.put("viewName", getClass().getName());
		
		xUtil.sendRequestByPost(this,
				XUtil.setMethod("/preferential.action?action=updateAuditionStatus"), hashMap,
				new XUtil.PostCallbackIA() {

					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
						if (resultModel.getCode().equals("200")){
							// Applies the sent state only after a 200 reply, so a failed request
							// leaves both the icon and the field as they were.
							trailSwitch=status;
							if(trailSwitch!=0){
								ivSwitch.setImageResource(R.drawable.toggle_button_no);
							}else{
								ivSwitch.setImageResource(R.drawable.toggle_button_yes);
							}
						}else
							baseUtil.makeText(CourseSettingActivity.this,resultModel.getContent());
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(getApplication(), Constant.NETWORK_ERROR);
					}

				});
	}
	/**
	 * 获取所有教学区域
	 */
	private void refreshArea() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("viewName", getClass().getName());
		xUtil.sendRequestByPost(this, XUtil.setMethod("/teacherSchool.action"), paramsMap,
				new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						String jsonData = (String) responseInfo.result;
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(jsonData,ResultModel.class);
						if (resultModel.getCode().equals("200")) {
							// Stores the full reply text, not only its datas part, so the area
							// screen gets the same JSON shape this screen parsed.
							areaJson = jsonData;
							StringMap datas = (StringMap) resultModel.getDatas();
							List<StringMap> teacherSchoolList = (List<StringMap>) datas.get("teacherSchool");
							if (teacherSchoolList != null) {
								// If the reply has no "teacherSchool" list, the previously shown
								// count stays on screen.
								tvAreaNum.setText(""+teacherSchoolList.size());
							}
						} else {
							baseUtil.makeText(CourseSettingActivity.this, resultModel.getContent());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(CourseSettingActivity.this, Constant.NETWORK_ERROR);
					}

				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the request or result code is, so even backing out of the area screen
		// without changes refreshes the count.
		refreshArea();
	}

}
