/*
 * Turns an ImageIndicatorView's pages automatically on the main thread. loop() schedules next
 * after startMillis; each run moves one page forward, wrapping from the last page to the first,
 * and reschedules itself after intervalMillis. The chain ends when auto-play is disabled, when
 * there are fewer than 2 pages, when the round limit is reached, or when destroy() is called.
 */
package com.galbebex.mobile.teacher.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * 图片轮播的自动翻页：等 startMillis 后每隔 intervalMillis 翻到下一张，到最后一张再回到第一张
 */
public class AutoPlayManager {

	private final ImageIndicatorView imageIndicatorView;
	/**
	 * Bound to the main looper, so page changes always run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean broadcastEnable = false;
	// 轮播几轮，-1 为不限
	private int broadcastTimes = -1;
	/**
	 * Counts single page turns since the last loop(); it is compared against rounds times the page
	 * count.
	 */
	private int turnCount = 0;
	private long startMillis = 3000;
	private long intervalMillis = 3000;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			int total = imageIndicatorView.getTotalCount();
			// For example, with broadcastTimes 2 and 4 pages, the chain stops after 8 turns.
			// Returning without reposting ends the chain until loop() is called again.
			if (!broadcastEnable || total < 2 || (broadcastTimes >= 0 && turnCount >= broadcastTimes * total)) {
				return;
			}
			turnCount++;
			// With 4 pages, index 3 wraps to (3 + 1) % 4 = 0.
			imageIndicatorView.setCurrentItem((imageIndicatorView.getCurrentIndex() + 1) % total);
			handler.postDelayed(this, intervalMillis);
		}
	};

	public AutoPlayManager(ImageIndicatorView imageIndicatorView) {
		this.imageIndicatorView = imageIndicatorView;
	}

	public void setBroadcastEnable(boolean broadcastEnable) {
		this.broadcastEnable = broadcastEnable;
	}

	public void setBroadCastTimes(int broadcastTimes) {
		this.broadcastTimes = broadcastTimes;
	}

	public void setBroadcastTimeIntevel(long startMillis, long intervalMillis) {
		this.startMillis = startMillis;
		this.intervalMillis = intervalMillis;
	}

	/**
	 * 开始自动翻页
	 */
	public void loop() {
		// Removing any pending run first keeps a second loop() from starting a parallel chain that
		// would turn pages twice as often.
		handler.removeCallbacks(next);
		turnCount = 0;
		handler.postDelayed(next, startMillis);
	}

	public void destroy() {
		// Only cancels the pending run; calling loop() later starts again from a turn count of 0.
		handler.removeCallbacks(next);
	}
}
