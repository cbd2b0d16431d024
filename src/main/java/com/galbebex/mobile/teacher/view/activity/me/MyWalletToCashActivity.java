/*
 * Runs the wallet withdrawal screen: it shows the bound bank card, limits the amount field to at
 * most two decimals, and posts a withdrawal request once the teacher enters a transaction
 * password. operation() calls renderView, which reads the bank card from the saved teacher info
 * and the balance and minimum from the launching intent. The pay click checks the amount against
 * both values before opening the password dialog. The header's extra button opens the bind-card
 * screen for a result, and a RESULT_OK from it relabels the button, re-renders the card and fades
 * in a message.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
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
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.model.business.TeacherSelfInfoModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.EmojiEditText;
import com.galbebex.mobile.teacher.widget.HeaderHasOtherButtonView;
import com.galbebex.mobile.teacher.widget.InputDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyWalletToCashActivity extends BaseActivity{
	@ViewInject(R.id.header)private HeaderHasOtherButtonView header;
	@ViewInject(R.id.tvMsg)private TextView tvMsg;
	@ViewInject(R.id.tvPay)private TextView tvPay;
	@ViewInject(R.id.etTurnOutAmount)private EmojiEditText etTurnOutAmount;
	@ViewInject(R.id.llBankCard)private LinearLayout llBankCard;
	/**
	 * Balance that can be withdrawn and the per-withdrawal minimum, both kept as decimal strings
	 * from the intent extras and parsed with Double.parseDouble on each comparison.
	 */
	private String canToCashBalance;
	private String minCash;
	/**
	 * Request code passed to the bind-card screen; onActivityResult does not compare against it.
	 */
	private int REQUEST_CODE=0;
	/**
	 * Filled by renderView from the saved teacher info; a non-empty bankCard is what allows a
	 * withdrawal in click.
	 */
	private String bankName=null;
	private String bankCard=null;
	/**
	 * Kept from the header callback so onActivityResult can relabel the button after a card is
	 * bound.
	 */
	private TextView otherButton=null;
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wallet_to_cash);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderHasOtherButtonView.HeaderCallback(){

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(MyWalletToCashActivity.this, R.string.toCash));
				
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						MyWalletToCashActivity.this.finish();
						
					}
					
				});
				
			}

			@Override
			public void otherButton(TextView btnOther) {
				otherButton=btnOther;
				// The label depends on the saved teacher info: a stored card gives modify, and a
				// missing info string or empty card gives add.
				String teacherInfoJson=baseUtil.getStringSharedPreferences(MyWalletToCashActivity.this, "SYSTEM_INFORMATION_TEACHER", "teacherInfo", null);
				if (!StringUtils.isEmpty(teacherInfoJson)) {
					TeacherSelfInfoModel teacherInfo=new TeacherSelfInfoModel(teacherInfoJson).getModel();
					if (!StringUtils.isEmpty(teacherInfo.getBankCard())) {
						btnOther.setText(ResourceUtil.getStringByID(MyWalletToCashActivity.this, R.string.modify));						
					}else {
						btnOther.setText(ResourceUtil.getStringByID(MyWalletToCashActivity.this, R.string.add));
					}
				}else {
					btnOther.setText(ResourceUtil.getStringByID(MyWalletToCashActivity.this, R.string.add));
				}
				btnOther.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
							// The same bind screen serves both add and modify; its result comes
							// back through onActivityResult.
							Intent bindIntent=new Intent(MyWalletToCashActivity.this, MyWalletBindBankCardActivity.class);
							bindIntent.putExtra("fromPage", "MyWalletBankCardList");
							startActivityForResult(bindIntent, REQUEST_CODE);
					}

				});

			}});
		
	}

	@SuppressWarnings("deprecation")
	private void renderView() {
		// If no teacher info is saved, bankName and bankCard keep their earlier values, so a later
		// call does not clear an already shown card.
		String teacherInfoJson=baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "teacherInfo", null);
		if (!StringUtils.isEmpty(teacherInfoJson)) {
			Gson gson=new Gson();
			TeacherSelfInfoModel teacherInfo=gson.fromJson(teacherInfoJson, TeacherSelfInfoModel.class);
			bankName=teacherInfo.getBankName();
			bankCard=teacherInfo.getBankCard();
		}
		if (!StringUtils.isEmpty(bankCard)) {
			// Clearing first keeps the list at one card view when renderView runs again after a
			// bind.
			llBankCard.removeAllViews();
			View view=LayoutInflater.from(this).inflate(R.layout.item_bank_card,null);
			TextView tvTitle=(TextView) view.findViewById(R.id.tvTitle);
			TextView tvDescription=(TextView)view.findViewById(R.id.tvDescription);
			tvTitle.setText(bankName);
			// Only cards of 16 or more digits get a tail; a 19-digit number shows its last four
			// digits, and a shorter one keeps the layout's default description.
			if (!StringUtils.isEmpty(bankCard)&&bankCard.length()>=16) {
				tvDescription.setText("尾号"+bankCard.substring(bankCard.length()-4,bankCard.length()));
			}
			llBankCard.addView(view);
		}
		/*
		 * 获取传参 ，设置tiHint
		 */
		canToCashBalance=getIntent().getStringExtra("canToCashBalance");
		minCash=getIntent().getStringExtra("minCash");
		//可提现余额不小于最低提现金额时，可提现
		if (Double.parseDouble(canToCashBalance)>=Double.parseDouble(minCash)) {
			etTurnOutAmount.setHint("可提现"+canToCashBalance+"元");
			tvPay.setBackgroundResource(R.drawable.selector_button_dark_yellow);
			tvPay.setEnabled(true);
			etTurnOutAmount.setEnabled(true);
		}else {
			etTurnOutAmount.setHint("余额小于"+minCash+"元，不可提现");	
			tvPay.setBackgroundResource(R.color.lightgray);;
			tvPay.setEnabled(false);
			etTurnOutAmount.setEnabled(false);
		}
		
		etTurnOutAmount.setNoEmojiTextWatcher(new EmojiEditText.NoEmojiTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
				// Digits, an optional point and at most two decimals; an empty string matches, so
				// the trim below never runs on empty text. Typing "12.345" fails and is cut back
				// to "12.34".
				Pattern pattern = Pattern.compile("^[0-9]*\\.?[0-9]{0,2}$");
				Matcher matcher = pattern.matcher(s);
				boolean b = matcher.matches();
				if (!b) {
					//去掉最后一个字符
					CharSequence cs = s.subSequence(0, s.length()-1);
					etTurnOutAmount.setText(cs);
					// Puts the cursor back at the end after the text is replaced.
					etTurnOutAmount.setSelection(cs.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		etTurnOutAmount.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Pads on the key-up of Enter only, so a single press pads once; returning false
				// leaves the event to the field.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					completeDigit();
				}
				return false;
			}
		});

	}
	/**
	 * 初始化数字,使其2位小数
	 */
	private void completeDigit() {
		// Pads the amount to two decimals: "" becomes "0.00", "5" becomes "5.00", "5." and "5.1"
		// get zeros until two decimals remain, and "5.12" stays as it is.
		String s = etTurnOutAmount.getText().toString();
		if (TextUtils.isEmpty(s)) {
			etTurnOutAmount.setText("0.00");
		} else {
			if (s.contains(".")) {
				String pointAfterStr = s.substring(s.indexOf(".")+1, s.length());
				int len = pointAfterStr.length();
				// Appends 2 minus len zeros; when len is already 2 or more the loop body never
				// runs.
				for (int i = 2; i > len; i--) {
					s += "0";
				}
			} else {
				s =s+".00";
			}
			etTurnOutAmount.setText(s);
		}
	}

	@Override
	public void operation() {
		renderView();

	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		//记得销毁吧 
		xUtil.dimissLoadingDialog();
		// Drops the view and button references before the base class tears down.
		header=null;
		llBankCard=null;
		etTurnOutAmount=null;
		tvPay=null;
		tvMsg=null;
		otherButton=null;
		System.gc();
		super.onDestroy();
	}
	@OnClick({R.id.tvPay})
	public void click(View v){
		switch (v.getId()) {
		case R.id.tvPay:
			// Without a bound card nothing is validated or sent; only the bind prompt is shown.
			if (!StringUtils.isEmpty(bankCard)) {
				//补齐两位小数
				completeDigit();
				// Read after padding, so the value compared below is the same text the user sees
				// and the same string sent as money.
				final String money=etTurnOutAmount.getText().toString();
				if (StringUtils.isEmpty(money)) {
					baseUtil.makeText(this, Constant.PLEASE_INPUT_MONEY);
				}else if (Double.parseDouble(money)<Double.parseDouble(minCash)) {
					baseUtil.makeText(this, "每次提现金额不能少于"+minCash+"元");
				}else if (Double.parseDouble(money)>Double.parseDouble(canToCashBalance)) {
					baseUtil.makeText(this, "余额不足");
				}else {
					//提现 还需要输入交易密码
					InputDialog confirmInputDialog = null;
					// The withdrawal is sent only from this dialog's confirm button, with the
					// typed text as the password; cancelling or dismissing sends nothing.
					confirmInputDialog = InputDialog.createBuilder(MyWalletToCashActivity.this, getSupportFragmentManager())
							.setDialogTitle(ResourceUtil.getStringByID(MyWalletToCashActivity.this, R.string.hint_password))
							.setCancelButtonTitle(ResourceUtil.getStringByID(MyWalletToCashActivity.this, R.string.btn_cancel))//
							.setOtherButtonTitles(ResourceUtil.getStringByID(MyWalletToCashActivity.this, R.string.btn_ok))//
							.setCancelableOnTouchOutside(false).show();

					confirmInputDialog.setInputDialogListener(new InputDialog.InputDialogListener() {

						@Override
						public void onOtherButtonClick(String content, int index) {
							//调用接口 发送 生成提现请求
							Map<String, Object> paramsMap = new HashMap<String, Object>();
							paramsMap.put("money", money);
							paramsMap.put("password", content);
							paramsMap.put("viewName", this.getClass().getName());
							// Posts money, password and viewName to the applycash action; the
							// response body is read as a JSON string in onSuccess.
							xUtil.sendRequestByPost(MyWalletToCashActivity.this, XUtil.setMethod("/account.action?action=applycash"), paramsMap, new XUtil.PostCallbackIA() {
										@Override
										public <T> void onSuccess(ResponseInfo<T> responseInfo) {
											String jsonData= (String) responseInfo.result;
											Gson gson=new Gson();
											ResultModel resultModel=gson.fromJson(jsonData, ResultModel.class);
											// Code "200" means the request was accepted; any other
											// code shows the server's content message and keeps
											// the screen open.
											if (resultModel.getCode().equals("200")) {
												@SuppressWarnings("unchecked")
												StringMap<String> map=(StringMap<String>) resultModel.getDatas();
												@SuppressWarnings("unused")
												String transactionSerialNumber=map.get("transactionSerialNumber");
												AlertDialog.Builder builder = new AlertDialog.Builder(MyWalletToCashActivity.this);
												builder.setMessage(Constant.MSG_APPLY_TO_CASH)
												       .setCancelable(false)
												       .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
												           // Returns RESULT_OK to the caller and closes, so the
												           // wallet screen can react to the new withdrawal.
												           public void onClick(DialogInterface dialog, int which) {
																Intent intent = new Intent(MyWalletToCashActivity.this,MyWalletActivity.class);
																setResult(RESULT_OK, intent);
																MyWalletToCashActivity.this.finish();
																
															}
												        }).show();
												builder.create();
											}else {
												baseUtil.makeText(MyWalletToCashActivity.this, resultModel.getContent());
											}
												
												
										}

										@Override
										public void onFailure(HttpException error, String msg) {
											// The request may have reached the server before the
											// failure, so the message asks the user to check the
											// result later rather than retry.
											baseUtil.makeText(MyWalletToCashActivity.this, "网络异常，请稍后查看提现结果");
										}
									});

						}

						@Override
						public void onDismiss(InputDialog inputDialog, boolean isCancel) {

						}
					});
				}
			}else {
				baseUtil.makeText(this, "绑定银行卡后，才能提现");
			}
			break;
		default:
			break;
		}
	}
	//界面跳转的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only resultCode is checked; requestCode is ignored because this screen starts a single
		// activity for result. After a successful bind, the label switches to modify and the
		// bound card is taken from the saved teacher info.
		switch (resultCode) {
		case RESULT_OK:
			otherButton.setText(ResourceUtil.getStringByID(this, R.string.modify));
			renderView();
			//添加成功，提示显示后两秒消失
			final AlphaAnimation showAnim = new AlphaAnimation(0.3F,1.0F);
			final AlphaAnimation hideAnim = new AlphaAnimation(1.0F,0.0F);
			showAnim.setDuration(2000);
			hideAnim.setDuration(2000);
			
			tvMsg.startAnimation(showAnim);
			tvMsg.setVisibility(View.VISIBLE);			
			//开始动画
            showAnim.startNow(); 
 
            //设置监听
            showAnim.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
					// Chains the fade-out to the end of the fade-in.
					tvMsg.startAnimation(hideAnim);
					hideAnim.startNow();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationStart(Animation animation) {
					
				}
            });
            
          //设置监听
            hideAnim.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hides the view once faded, so it takes no layout space until the next bind.
					tvMsg.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationStart(Animation animation) {		
				}      
            });
			break;

		default:
			
			break;
		}
	
	}
	
}
