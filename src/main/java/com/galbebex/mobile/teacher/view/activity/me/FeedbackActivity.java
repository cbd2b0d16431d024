/*
 * Lets a teacher type feedback and post it to the server with the OK button. init sets the header
 * title and back action, and onClick builds a form from the typed text and this class's name as
 * viewName, then sends it through xUtil. A "200" reply shows a success toast and closes the
 * screen. Any other code shows the server's content and keeps the screen open with the text
 * intact, while a transport failure shows the network-error message and logs the detail.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.EmojiEditText;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity{

	public static float rating;//得分
	
	@ViewInject(R.id.btnOk)
	private Button btnOk;
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;
	@ViewInject(R.id.etWords)
	private EmojiEditText etWords;//反馈
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText("意见反馈");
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
	
	/**
	 * 渲染数据
	 * @param jsonData
	 */
	private void render(String jsonData){
		
	}

	@Override
	public void operation() {		
	}
    
	 
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@OnClick({R.id.btnOk})
	public void onClick(View view){
		
		if (view.getId() == R.id.btnOk) {
			Map paramMap = new HashMap<String, Object>();
			// Concatenating with "" turns the editor's content into a plain String for the form,
			// so an empty box is sent as an empty string.
			paramMap.put("content", etWords.getText() + "");
			// viewName carries the activity's full class name, the same convention the other
			// requests here use.
			paramMap.put("viewName",getClass().getName());
			
			xUtil.sendRequestByPost(this,
					XUtil.setMethod("/suggestion.action?action=save"), paramMap,
					new XUtil.PostCallbackIA() {

						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String jsonData = (String) responseInfo.result;
							Gson gson = new Gson();
							ResultModel resultModel = gson.fromJson(jsonData,
									ResultModel.class);
							if (resultModel.getCode().equals("200")){
								baseUtil.makeText(FeedbackActivity.this, "提交成功");
								// The screen closes only on success, so after a server error the
								// typed text remains available for another attempt.
								finish();
								
							}else{
								baseUtil.makeText(FeedbackActivity.this,
										resultModel.getContent());
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							baseUtil.makeText(FeedbackActivity.this,Constant.NETWORK_ERROR);
							// The failure detail goes only to the log; the user sees just the
							// generic network message.
							baseUtil.infoLog( msg);
						}

					});
			
			}
		
	}

	
}
