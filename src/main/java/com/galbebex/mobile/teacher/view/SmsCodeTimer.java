/*
 * A countdown for the SMS verification code button, built on CountDownTimer. Each tick disables
 * the button and shows the remaining seconds. Finishing re-enables the button and restores its
 * label string. The caller creates the timer and must call start() to begin. The short
 * constructors run for TIME_COUNT, 61 seconds, ticking every second.
 */
package com.galbebex.mobile.teacher.view;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

/**短信验证码按钮的倒计时 */
public class SmsCodeTimer extends CountDownTimer {
	/** 倒计时总时长 */
	public static final int TIME_COUNT = 61000;
	/** 普通状态颜色 */
	private int normalColor;
	/** 计时时颜色 */
	private int timingColor;
	/** 结束按钮显示字符串Resource ID */
	private int endStrRid;
	private TextView smsCode;
	private TextView btn;

	public SmsCodeTimer(long millisInFuture, long countDownInterval,
			TextView smsCode, TextView btn, int endStrRid) {
		super(millisInFuture, countDownInterval);
		this.smsCode = smsCode;
		this.btn = btn;
		this.endStrRid = endStrRid;
	}

	public SmsCodeTimer(TextView smsCode, TextView btn) {
		// 总的时间长度和每一秒的时间
		super(TIME_COUNT, 1000);
		// 按钮
		this.smsCode = smsCode;
		this.btn = btn;
		// 按钮默认状态
		this.endStrRid = R.string.sms_code;

	}

	public SmsCodeTimer(TextView smsCode, TextView btn, int normalColor,
			int timingColor) {
		this(smsCode, btn);
		this.normalColor = normalColor;
		this.timingColor = timingColor;
	}

	public SmsCodeTimer(TextView smsCode, TextView btn, int endStrRid) {
		super(TIME_COUNT, 1000);
		this.smsCode = smsCode;
		this.btn = btn;
		this.endStrRid = endStrRid;
	}

	@Override
	/**计时完毕时触发*/
	public void onFinish() {
		// The colour fields are background resource ids; they stay 0 unless the colour constructor
		// is used, and 0 leaves the background unchanged.
		if (normalColor > 0) {
			btn.setBackgroundResource(normalColor);
		}
		btn.setEnabled(true);
		btn.setText(endStrRid);
	}

	@Override
	/**计时过程显示 */
	public void onTick(long millisUntilFinished) {
		if (timingColor > 0) {
			btn.setBackgroundResource(timingColor);
		}
		btn.setEnabled(false);
		// Integer division floors the remaining time: with 61000 ms total, the first tick reports
		// just under 61000 ms and shows "60秒".
		btn.setText(millisUntilFinished / 1000 + "秒");
	}
}
