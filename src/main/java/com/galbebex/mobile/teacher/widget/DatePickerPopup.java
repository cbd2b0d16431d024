/*
 * A popup from the bottom of the screen with three NumberPickers for year (the given year plus or
 * minus 10), month (1 to 12) and day. Changing the year or the month resets the day's maximum to
 * that month's length. OK reports year, month and day to the listener and closes the popup.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.galbebex.mobile.teacher.R;

import java.util.Calendar;

/**
 * 从底部弹出的日期选择：年、月（1-12），可选是否选日，点确定后回调
 */
public class DatePickerPopup extends PopupWindow {

	private NumberPicker npYear;
	private NumberPicker npMonth;
	private NumberPicker npDay;

	public DatePickerPopup(Context context, int year, int month, int day, boolean canChooseDay,
			final OnDateChangeListener listener) {
		super(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(context.getResources().getColor(R.color.white));

		LinearLayout pickers = new LinearLayout(context);
		pickers.setGravity(Gravity.CENTER);
		// A year outside the given year plus or minus 10 cannot be chosen; the starting value is
		// clamped into range by picker.
		npYear = picker(context, pickers, year - 10, year + 10, year);
		npMonth = picker(context, pickers, 1, 12, month);
		// The day starts with a maximum of 31, which updateDayRange lowers just below.
		npDay = picker(context, pickers, 1, 31, day);
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		npYear.setOnValueChangedListener(dayRange);
		npMonth.setOnValueChangedListener(dayRange);
		// Called once here so the starting month already has its correct day limit.
		updateDayRange();
		setCanChooseDay(canChooseDay);

		Button btnOk = new Button(context);
		btnOk.setText(R.string.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The day is reported even when its picker is hidden, so year-and-month
					// callers receive whatever day was set.
					listener.onDateChange(npYear.getValue(), npMonth.getValue(), npDay.getValue());
				}
				dismiss();
			}
		});
		content.addView(pickers);
		content.addView(btnOk);

		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take touches and Back. A background drawable is set, here a
		// transparent one, because PopupWindow needs one to close on outside touches.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	private static NumberPicker picker(Context context, LinearLayout parent, int min, int max,
			int value) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Clamps the starting value into range, so for example month 13 shows as 12 and month 0 as
		// 1.
		picker.setValue(Math.max(min, Math.min(max, value)));
		// Blocking descendant focus keeps the picker's text field from opening the keyboard, so
		// values change only by scrolling.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		parent.addView(picker);
		return picker;
	}

	// 日的范围随年月变化
	private void updateDayRange() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Calendar months are 0-based, hence the minus one. clear() first leaves no leftover time
		// fields.
		calendar.set(npYear.getValue(), npMonth.getValue() - 1, 1);
		// A leap-year February gives 29 and other Februaries give 28. NumberPicker lowers the
		// current day if it is above the new maximum, so day 31 becomes 30 in a 30-day month.
		npDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 是否可以选日，不能选时只选年月
	 */
	public void setCanChooseDay(boolean canChooseDay) {
		// GONE removes the column from the layout, so the year and month pickers are centred on
		// their own.
		npDay.setVisibility(canChooseDay ? View.VISIBLE : View.GONE);
	}

	/**
	 * 日期选定，month 从 1 开始
	 */
	public interface OnDateChangeListener {
		public void onDateChange(int year, int month, int day);
	}
}
