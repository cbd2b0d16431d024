/*
 * Drives the countdown on a send-code button: while it runs the button is disabled and shows the
 * whole seconds left, and on finish it is enabled again with its label restored from a string
 * resource. Optional background resources mark the two states.
 */
package com.galbebex.mobile.teacher.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

class SmsCodeTimer extends CountDownTimer {

	public static final int TIME_COUNT = 61000;
	private TextView btn;
	private int endStrRid;
	private int normalColor;
	private int timingColor;

	public SmsCodeTimer(long millisInFuture, long countDownInterval, TextView smsCode, TextView btn, int endStrRid) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
		this.endStrRid = endStrRid;
	}

	public SmsCodeTimer(TextView smsCode, TextView btn, int endStrRid) {
		// Uses the full span as the tick interval instead of one second.
		super(TIME_COUNT, TIME_COUNT);
		this.btn = btn;
		this.endStrRid = endStrRid;
	}

	public SmsCodeTimer(TextView etSmsCode, TextView button) {
		super(TIME_COUNT, 1000);
		this.btn = button;
		this.endStrRid = R.string.sms_code;
	}
	
	public SmsCodeTimer(TextView smsCode, TextView btn, int normalColor, int timingColor) {
		this(smsCode, btn);
		this.normalColor = normalColor;
		this.timingColor = timingColor;
	}

	@Override
	public void onFinish() {
		// Zero means no background was given, so the button keeps its current one.
		if (normalColor > 0)
			btn.setBackgroundResource(normalColor);
		btn.setEnabled(true);
		btn.setText(endStrRid);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (timingColor > 0)
			btn.setBackgroundResource(timingColor);
		btn.setEnabled(false);
		// Integer division drops the remainder, so 60999 ms left shows 60秒.
		btn.setText(millisUntilFinished / 1000 + "秒");
	}

}
