/*
 * Turns taps and drags on a full-screen image pager into three outcomes: close the screen, report
 * a click, or let the ViewPager change pages. A single tap starts a 500 ms timer that finishes the
 * hosting LearningCardBigImgActivity, and a second tap inside that window cancels the timer and
 * calls the item-click listener instead. Paging only goes through when the current TouchImageView
 * allows it or is already at the edge the finger drags away from. mCurrentView must be set, as
 * CommonPagerAdapter.setPrimaryItem does, before any touch arrives, because both touch methods
 * read it on every event.
 */
package com.galbebex.mobile.teacher.view.activity.learningcard;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galbebex.mobile.teacher.widget.gallery.TouchView.TouchImageView;

import java.util.Timer;
import java.util.TimerTask;

public class BigImageViewPager extends ViewPager {
	
	public TouchImageView mCurrentView;
	protected OnItemClickListener mOnItemClickListener;
	
	public BigImageViewPager(Context context) {
		super(context);
	}
	
	public BigImageViewPager(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	/**
	 * Finger position at the last ACTION_DOWN; handleMotionEvent measures MOVE and UP displacement
	 * from here.
	 */
	PointF last;
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private float[] handleMotionEvent(MotionEvent event) {
		float[] result = null;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last = new PointF(event.getX(0), event.getY(0));
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			PointF curr = new PointF(event.getX(0), event.getY(0));
			float curX = curr.x - last.x;
			float curY = curr.y - last.y;
			result = new float[] { curX, curY };
			break;
		}
		return result;
	}
	
	/**
	 * Largest movement in pixels on either axis that still counts as a tap.
	 */
	private static final int CLICK_ACTION_THRESHHOLD = 5;
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consumed = false;
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			float x = ev.getX(); 
		    float y = ev.getY();
			// A second tap within 500 ms reports a click; otherwise the first tap closes the
			// activity when its timer fires.
			boolean isAClick = isAClick(startX, x, startY, y);
			if (isAClick) {
				if (isSingleClick) {
					isSingleClick = false;
					timer.cancel();
					timer = null;
					if(mOnItemClickListener != null){
						mOnItemClickListener.onItemClicked(mCurrentView, getCurrentItem());
					}
				} else {
					isSingleClick = true;
					TimerTask task = new TimerTask() {
					    public void run() {
							((LearningCardBigImgActivity)mCurrentView.getContext()).finish();
					    }
					};
					timer = new Timer();
					// The task runs on the Timer's own thread after 500 ms unless a second tap
					// cancels it first.
					timer.schedule(task, 500);
				}
			} else {
				super.onTouchEvent(ev);
			}
		}
		// Records the tap origin after the UP check, so these values are only read by the UP of
		// the same gesture.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			startX = ev.getX();  
        	startY = ev.getY();  
		}
		
		float[] extraxed = handleMotionEvent(ev);
		
		// Checks run in order: free scrolling, then right edge with a leftward drag (dx<0), then
		// left edge with a rightward drag (dx>0), then a DOWN or other null-result event while at
		// either edge, so the pager sees the gesture start. In any other case the event is left
		// unconsumed.
		if (mCurrentView.pagerCanScroll()) {
			consumed = super.onTouchEvent(ev);
		}
		else if (extraxed != null && mCurrentView.onRightSide && extraxed[0] < 0) {
			consumed = super.onTouchEvent(ev);
		}
		else if (extraxed != null && mCurrentView.onLeftSide && extraxed[0] > 0) {
			consumed = super.onTouchEvent(ev);
		}
		else if (extraxed == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			consumed = super.onTouchEvent(ev);
		}
		return consumed;
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean consumed = false;
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			float x = ev.getX(); 
		    float y = ev.getY();
			boolean isAClick = isAClick(startX, x, startY, y);
			if (isAClick) {
				if (isSingleClick) {
					isSingleClick = false;
					timer.cancel();
					timer = null;
					if(mOnItemClickListener != null){
						mOnItemClickListener.onItemClicked(mCurrentView, getCurrentItem());
					}
				} else {
					isSingleClick = true;
					TimerTask task = new TimerTask() {
					    public void run() {
							((LearningCardBigImgActivity)mCurrentView.getContext()).finish();
					    }
					};
					timer = new Timer();
					timer.schedule(task, 500);
				}
			} else {
				super.onInterceptTouchEvent(ev);
			}
		}
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			startX = ev.getX();  
        	startY = ev.getY();  
		}
		float[] extraxed = handleMotionEvent(ev);
		if (mCurrentView.pagerCanScroll()) {
			try {
				// Exceptions from the superclass interception are swallowed and the event is
				// treated as not intercepted.
				consumed = super.onInterceptTouchEvent(ev);
			} catch (Exception e) {
				consumed = false;
			}
		}
		else if (extraxed != null && mCurrentView.onRightSide && extraxed[0] < 0) {
			consumed = super.onInterceptTouchEvent(ev);
		}
		else if (extraxed != null && mCurrentView.onLeftSide && extraxed[0] > 0) {
			consumed = super.onInterceptTouchEvent(ev);
		}
		else if (extraxed == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			consumed = super.onInterceptTouchEvent(ev);
		}
		return consumed;
	}
	
	/**
	 * Both axes must stay within the threshold. For example, a start of (10,10) and an end of
	 * (14,16) gives dy=6, which is above 5, so it is not a click.
	 */
	private boolean isAClick(float startX, float endX, float startY, float endY) {  
	    float differenceX = Math.abs(startX - endX);  
	    float differenceY = Math.abs(startY - endY);  
	    if (differenceX > CLICK_ACTION_THRESHHOLD/* =5 */|| differenceY > CLICK_ACTION_THRESHHOLD) {  
	        return false;  
	    }  
	    return true;  
	}
	
	public interface OnItemClickListener {
		public void onItemClicked(View view, int index);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}
	
	private float startX;
	private float startY;
	/**
	 * True between the first tap and either its timer firing or a second tap arriving.
	 */
	private boolean isSingleClick = false;
	private Timer timer;
}
