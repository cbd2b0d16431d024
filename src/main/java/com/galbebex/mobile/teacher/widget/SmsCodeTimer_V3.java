/*
 * Runs the same send-code button countdown as the int-based timer, but takes its two state
 * backgrounds as Drawable objects and applies them directly instead of resource ids.
 */
package com.galbebex.mobile.teacher.widget;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

class SmsCodeTimer_V3 extends CountDownTimer {

	public static final int TIME_COUNT = 61000;
	private TextView btn;
	private int endStrRid;
	private Drawable normalColor;
	private Drawable timingColor;

	public SmsCodeTimer_V3(long millisInFuture, long countDownInterval, TextView smsCode, TextView btn, int endStrRid) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
		this.endStrRid = endStrRid;
	}

	public SmsCodeTimer_V3(TextView smsCode, TextView btn, int endStrRid) {
		super(TIME_COUNT, TIME_COUNT);
		this.btn = btn;
		this.endStrRid = endStrRid;
	}

	public SmsCodeTimer_V3(TextView etSmsCode, TextView button) {
		// Default setup: 61 seconds, one tick per second, ending on the sms_code label.
		super(TIME_COUNT, 1000);
		this.btn = button;
		this.endStrRid = R.string.sms_code;
	}
	
	public SmsCodeTimer_V3(TextView smsCode, TextView btn, Drawable normalColor, Drawable timingColor) {
		this(smsCode, btn);
		this.normalColor = normalColor;
		this.timingColor = timingColor;
	}

	@Override
	public void onFinish() {
		// A null drawable means none was given, so the background stays as it is.
		if (normalColor != null)
			btn.setBackgroundDrawable(normalColor);
		btn.setEnabled(true);
		btn.setText(endStrRid);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (timingColor != null)
			btn.setBackgroundDrawable(timingColor);
		btn.setEnabled(false);
		// Whole seconds by integer division, for example 5400 ms left shows 5秒.
		btn.setText(millisUntilFinished / 1000 + "秒");
	}

}
