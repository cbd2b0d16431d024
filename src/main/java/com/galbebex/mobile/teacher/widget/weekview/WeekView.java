/*
 * Draws a week grid of hour rows and day columns, and turns touches into listener callbacks. Each
 * onDraw first asks MonthChangeListener for every month the visible days touch, once per
 * year-month. It then lays out hour lines, date labels and event boxes from the view size and
 * records every drawn box in shownEvents and shownRects. The GestureDetector hit-tests taps and
 * long presses against those lists. It maps empty-cell taps back to a day and hour with the same
 * geometry helpers, and a horizontal fling shifts firstDay by numberOfVisibleDays and redraws.
 */
package com.galbebex.mobile.teacher.widget.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 周视图：顶部为日期，左侧为 0-23 点，每天一列、每小时一格，从本周一起显示 numberOfVisibleDays 天，左右滑动翻页。
 * 画出 MonthChangeListener 按月给出的事件；点事件、长按事件、点空白时段分别回调对应的监听器
 */
public class WeekView extends View {

	public interface MonthChangeListener {
		/**
		 * newMonth 从 1 起
		 */
		List<WeekViewEvent> onMonthChange(int newYear, int newMonth);
	}

	public interface EventClickListener {
		void onEventClick(WeekViewEvent event, RectF eventRect);
	}

	public interface EventLongPressListener {
		void onEventLongPress(WeekViewEvent event, RectF eventRect);
	}

	public interface EmptyViewClickListener {
		/**
		 * time 为点中的那一天那一小时的整点
		 */
		void onEmptyViewClicked(Calendar time);
	}

	private MonthChangeListener monthChangeListener;
	private EventClickListener eventClickListener;
	private EventLongPressListener eventLongPressListener;
	private EmptyViewClickListener emptyViewClickListener;

	private int numberOfVisibleDays = 7;
	private int columnGap = 2;
	private int textSize = 20;
	private int eventTextSize = 20;
	// 第一列的日期（零点）
	private Calendar firstDay = Calendar.getInstance();
	private List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
	// 已取过事件的月份，"年-月"
	private Set<String> loadedMonths = new HashSet<String>();
	// 上次绘制的事件及其位置，供点击查找
	private List<WeekViewEvent> shownEvents = new ArrayList<WeekViewEvent>();
	private List<RectF> shownRects = new ArrayList<RectF>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GestureDetector gestureDetector;

	public WeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		firstDay.set(Calendar.HOUR_OF_DAY, 0);
		firstDay.set(Calendar.MINUTE, 0);
		firstDay.set(Calendar.SECOND, 0);
		firstDay.set(Calendar.MILLISECOND, 0);
		// 退到本周一
		firstDay.add(Calendar.DAY_OF_MONTH, -((firstDay.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what lets the detector go on to report taps, long
				// presses and flings.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Hit-testing uses the boxes of the last draw, so before the first draw nothing is
				// found.
				int index = findEvent(e.getX(), e.getY());
				if (index >= 0) {
					if (eventClickListener != null) {
						eventClickListener.onEventClick(shownEvents.get(index), shownRects.get(index));
					}
				} else if (emptyViewClickListener != null && e.getX() > timeColumnWidth() && e.getY() > headerHeight()) {
					Calendar time = (Calendar) firstDay.clone();
					// Column index from x: with an 80px time column and 40px days, x=170 gives
					// 90/40=2, the third day.
					time.add(Calendar.DAY_OF_MONTH, (int) ((e.getX() - timeColumnWidth()) / dayWidth()));
					// A tap on the very bottom edge would give row 24, so it is clamped to 23;
					// minutes stay 0 because firstDay is at midnight.
					time.set(Calendar.HOUR_OF_DAY, Math.min(23, (int) ((e.getY() - headerHeight()) / hourHeight())));
					emptyViewClickListener.onEmptyViewClicked(time);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int index = findEvent(e.getX(), e.getY());
				if (index >= 0 && eventLongPressListener != null) {
					eventLongPressListener.onEventLongPress(shownEvents.get(index), shownRects.get(index));
				}
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					// Negative velocity (finger moving left) goes forward a page; months newly in
					// view are fetched by loadEvents on the next draw.
					firstDay.add(Calendar.DAY_OF_MONTH, velocityX < 0 ? numberOfVisibleDays : -numberOfVisibleDays);
					invalidate();
				}
				return true;
			}
		});
	}

	public void setMonthChangeListener(MonthChangeListener monthChangeListener) {
		this.monthChangeListener = monthChangeListener;
	}

	public void setOnEventClickListener(EventClickListener eventClickListener) {
		this.eventClickListener = eventClickListener;
	}

	public void setEventLongPressListener(EventLongPressListener eventLongPressListener) {
		this.eventLongPressListener = eventLongPressListener;
	}

	public void setEmptyViewClickListener(EmptyViewClickListener emptyViewClickListener) {
		this.emptyViewClickListener = emptyViewClickListener;
	}

	public void setNumberOfVisibleDays(int numberOfVisibleDays) {
		this.numberOfVisibleDays = numberOfVisibleDays;
		invalidate();
	}

	public void setColumnGap(int columnGap) {
		this.columnGap = columnGap;
		invalidate();
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		invalidate();
	}

	public void setEventTextSize(int eventTextSize) {
		this.eventTextSize = eventTextSize;
		invalidate();
	}

	/**
	 * 加入一个事件并重画
	 */
	public void cacheEvent(WeekViewEvent event) {
		events.add(event);
		invalidate();
	}

	private float headerHeight() {
		// Two text heights; the date labels sit on a baseline at 1.4 text heights.
		return textSize * 2;
	}

	private float timeColumnWidth() {
		paint.setTextSize(textSize);
		// Sets the paint's text size as a side effect, which is why onDraw sets it again before
		// drawing.
		return paint.measureText("00:00") + textSize;
	}

	private float dayWidth() {
		return (getWidth() - timeColumnWidth()) / numberOfVisibleDays;
	}

	private float hourHeight() {
		// The area below the header is split into 24 equal hour rows.
		return (getHeight() - headerHeight()) / 24;
	}

	private int findEvent(float x, float y) {
		// Walks backwards so that, where boxes overlap, the one drawn last (on top) wins.
		for (int i = shownRects.size() - 1; i >= 0; i--) {
			if (shownRects.get(i).contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 显示的日子所在的月份，未取过事件的向 MonthChangeListener 取
	 */
	private void loadEvents() {
		Calendar day = (Calendar) firstDay.clone();
		for (int i = 0; i < numberOfVisibleDays; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			int year = day.get(Calendar.YEAR), month = day.get(Calendar.MONTH) + 1;
			// The listener is checked first, so months seen while no listener is set are not
			// marked and get fetched once one is; Set.add returning false skips months already
			// fetched.
			if (monthChangeListener != null && loadedMonths.add(year + "-" + month)) {
				events.addAll(monthChangeListener.onMonthChange(year, month));
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Loading here means a month's events appear in the same frame it comes into view.
		loadEvents();
		float header = headerHeight(), left = timeColumnWidth(), dayWidth = dayWidth(), hourHeight = hourHeight();
		paint.setTextSize(textSize);
		paint.setColor(Color.GRAY);
		// 时刻与横线
		for (int hour = 0; hour < 24; hour++) {
			float y = header + hour * hourHeight;
			canvas.drawLine(left, y, getWidth(), y, paint);
			// Label inset by half a text height, baseline one text height below its line.
			canvas.drawText(String.format("%02d:00", hour), textSize / 2, y + textSize, paint);
		}
		// 日期
		SimpleDateFormat format = new SimpleDateFormat("E M/d");
		Calendar day = (Calendar) firstDay.clone();
		for (int i = 0; i < numberOfVisibleDays; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			String label = format.format(day.getTime());
			// Centers the label in its day column.
			canvas.drawText(label, left + i * dayWidth + (dayWidth - paint.measureText(label)) / 2, textSize * 1.4f, paint);
		}
		// 事件：所在的一列，从开始到结束（跨天的画到当天结束），至少一行字高
		shownEvents.clear();
		shownRects.clear();
		paint.setTextSize(eventTextSize);
		for (WeekViewEvent event : events) {
			Calendar start = event.getStartTime(), end = event.getEndTime();
			// Fractional day offset from firstDay's midnight: a Tuesday 09:00 start in a week from
			// Monday gives 1.375, column 1.
			float days = (start.getTimeInMillis() - firstDay.getTimeInMillis()) / 86400000f;
			if (days < 0 || days >= numberOfVisibleDays) {
				continue;
			}
			int column = (int) days;
			// Top from the start's clock time: 9:30 lies 9.5 rows below the header.
			float top = header + (start.get(Calendar.HOUR_OF_DAY) + start.get(Calendar.MINUTE) / 60f) * hourHeight;
			// Height from the duration in hours: 90 minutes is 1.5 rows.
			float bottom = (end.getTimeInMillis() - start.getTimeInMillis()) / 3600000f * hourHeight + top;
			// At least 1.5 event text heights tall, and never past the last row, so a multi-day
			// event stops at the bottom of its first day.
			bottom = Math.min(Math.max(bottom, top + eventTextSize * 1.5f), header + 24 * hourHeight);
			RectF rect = new RectF(left + column * dayWidth + columnGap, top, left + (column + 1) * dayWidth, bottom);
			paint.setColor(event.getColor());
			canvas.drawRect(rect, paint);
			// The clip keeps a long name inside its box; save and restore undo the clip for the
			// next event.
			canvas.save();
			canvas.clipRect(rect);
			paint.setColor(Color.WHITE);
			canvas.drawText(event.getName(), rect.left + columnGap, rect.top + eventTextSize, paint);
			canvas.restore();
			shownEvents.add(event);
			shownRects.add(rect);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector, whose callbacks do all the handling.
		return gestureDetector.onTouchEvent(event);
	}
}
