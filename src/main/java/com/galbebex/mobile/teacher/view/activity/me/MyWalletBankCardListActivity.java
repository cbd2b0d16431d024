/*
 * Shows the bank card stored in the cached teacher profile JSON (preference "teacherInfo"), and
 * labels the header button "modify" or "add" depending on whether a card number is stored. Tapping
 * that button opens the bind screen for a result. On RESULT_OK the label becomes "modify", the
 * card row is redrawn from the updated preference, and tvMsg fades in and then out. Leaving by the
 * back button or through the key listener always sets RESULT_OK with an intent naming
 * PersonSettingActivity before finishing.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.TeacherSelfInfoModel;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.widget.HeaderHasOtherButtonView;

public class MyWalletBankCardListActivity extends BaseActivity {

	@ViewInject(R.id.header)
	private HeaderHasOtherButtonView	header;

	@ViewInject(R.id.llBankCard)
	private LinearLayout					llBankCard;

	@ViewInject(R.id.tvMsg)
	private TextView							tvMsg;
	
	/**
	 * Kept from the header callback so onActivityResult can relabel the button after a successful
	 * bind.
	 */
	private TextView otherButton = null;
	/**
	 * Request code for the bind screen; onActivityResult switches only on the result code.
	 */
	private int REQUEST_CODE = 0;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wallet_bank_card_list);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {

		// 初始化标题
		header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {

			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(MyWalletBankCardListActivity.this,
						R.string.bank_card_bind));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent returnIntent = new Intent(MyWalletBankCardListActivity.this,
								PersonSettingActivity.class);
						setResult(RESULT_OK, returnIntent);
						MyWalletBankCardListActivity.this.finish();// 返回
					}
				});
			}

			@Override
			public void otherButton(TextView btnOther) {
				otherButton = btnOther;
				// Reads the same cached profile that renderView uses, so the button label and the
				// card row agree on whether a card exists.
				String teacherInfoJson = baseUtil.getStringSharedPreferences(
						MyWalletBankCardListActivity.this, "SYSTEM_INFORMATION_TEACHER",
						"teacherInfo", null);
				if (!StringUtils.isEmpty(teacherInfoJson)) {
					TeacherSelfInfoModel teacherInfo = new TeacherSelfInfoModel(teacherInfoJson)
							.getModel();
					if (!StringUtils.isEmpty(teacherInfo.getBankCard()))
						btnOther.setText(ResourceUtil.getStringByID(MyWalletBankCardListActivity.this, R.string.modify));
					else
						btnOther.setText(ResourceUtil.getStringByID(MyWalletBankCardListActivity.this, R.string.add));
				}else{
					btnOther.setText(ResourceUtil.getStringByID(MyWalletBankCardListActivity.this, R.string.add));
				}
				
				btnOther.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent bindIntent = new Intent(MyWalletBankCardListActivity.this,MyWalletBindBankCardActivity.class);
						// Tells the bind screen which activity class to name in its result intent;
						// it checks for exactly this string.
						bindIntent.putExtra("fromPage", "MyWalletBankCardList");
						MyWalletBankCardListActivity.this.startActivityForResult(bindIntent,REQUEST_CODE);
					}
				});
			}
		
		});
		
		// Does the same as the header back button, so every exit reports RESULT_OK to the caller.
		setKeyDownListener(new OnKeyListener() {
			
			@Override
			public void onKeyDown(int keyCode, KeyEvent event) {
				Intent returnIntent = new Intent(MyWalletBankCardListActivity.this,
						PersonSettingActivity.class);
				setResult(RESULT_OK, returnIntent);
				MyWalletBankCardListActivity.this.finish();// 返回
			}
		});
	}

	/**
	 * 渲染页面
	 */
	private void renderView(){
		String teacherInfoJson = baseUtil.getStringSharedPreferences(this,
				"SYSTEM_INFORMATION_TEACHER", "teacherInfo", null);
		String bankName = null;
		String bankCard = null;
		if (!StringUtils.isEmpty(teacherInfoJson)) {
			TeacherSelfInfoModel teacherInfo = new TeacherSelfInfoModel(teacherInfoJson)
					.getModel();
			bankName = teacherInfo.getBankName();
			bankCard = teacherInfo.getBankCard();
		}
		
		// Nothing is drawn when no card number is cached. removeAllViews stops a second render,
		// for example after a bind, from stacking a duplicate row.
		if(!StringUtils.isEmpty(bankCard)){
			llBankCard.removeAllViews();
			View view = LayoutInflater.from(this).inflate(R.layout.item_bank_card, null);
			TextView tvTitle =  (TextView) view.findViewById(R.id.tvTitle);
			TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);
			tvTitle.setText(bankName);
			// Only the last four characters are shown: for a 16-character number, substring(12,
			// 16). Numbers shorter than 16 leave the description at its layout default.
			if(!StringUtils.isEmpty(bankCard) && bankCard.length() >= 16){
				tvDescription.setText("尾号"+bankCard.substring(bankCard.length()-4, bankCard.length()));
			}
			llBankCard.addView(view);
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

		// Clears the view and button references before destruction and requests a garbage
		// collection.
		header = null;
		llBankCard = null;
		tvMsg=null;
		otherButton=null;
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		// Any RESULT_OK is treated as a successful bind, whatever the request code.
		switch (resultCode) {
		case RESULT_OK:
			otherButton.setText(ResourceUtil.getStringByID(this, R.string.modify));
			renderView();
			// The message fades from 0.3 to 1.0 alpha over 2000 ms, then the end listener starts a
			// fade from 1.0 to 0.0 over another 2000 ms, so the message is visible for about 4 s
			// in total.
			AlphaAnimation showAnim = new AlphaAnimation(0.3f,1.0f);
			final AlphaAnimation hideAnim = new AlphaAnimation(1.0f,0.0f);
			showAnim.setDuration(2000);
			hideAnim.setDuration(2000);
			tvMsg.startAnimation(showAnim);
			tvMsg.setVisibility(View.VISIBLE);
			showAnim.startNow();
			// Attached after the animation starts; this still works because the end callback can
			// only run later on the UI thread, after this method returns.
			showAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					tvMsg.startAnimation(hideAnim);
					hideAnim.startNow();
				}
			});
			hideAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					// Set to GONE after the fade-out so the hidden message stops taking up layout
					// space.
					tvMsg.setVisibility(View.GONE);
				}
			});
			break;
		default:
			break;
		}
	}

	
}
