/*
 * Repeats an action while the button is held down: a long press starts a runnable that calls the
 * listener, reposts itself every intervalTime milliseconds, and stops once the button is no longer
 * pressed or has no listener.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 长按时按固定间隔重复执行动作的按钮，松开即停
 */
public class LongClickButton extends Button {

	private LongClickRepeatListener repeatListener;
	private long intervalTime;

	public LongClickButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				post(repeat);
				// Returning true consumes the long press, so the release does not also fire a
				// normal click.
				return true;
			}
		});
	}

	// 按住期间每隔 intervalTime 毫秒执行一次
	private final Runnable repeat = new Runnable() {
		@Override
		public void run() {
			if (isPressed() && repeatListener != null) {
				repeatListener.repeatAction();
				postDelayed(this, intervalTime);
			}
		}
	};

	/**
	 * 设置长按重复的动作和间隔（毫秒）
	 */
	public void setLongClickRepeatListener(LongClickRepeatListener listener, long intervalTime) {
		this.repeatListener = listener;
		this.intervalTime = intervalTime;
	}

	public interface LongClickRepeatListener {
		void repeatAction();
	}
}
