/*
 * Opens a dialog with a date picker and a 24-hour time picker. It starts from the time already in
 * the given EditText, or from now, and on OK writes the choice back to that EditText. The same
 * pattern is used both to read the old text and to write the new one, so the field always holds
 * text in the form this class can parse again.
 */
package com.galbebex.mobile.teacher.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.galbebex.mobile.teacher.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框：确定后把选中的时间按 "yyyy-MM-dd HH:mm" 写入输入框
 */
public class DateTimePickDialogUtil {

	/**
	 * One instance serves both the parse in dateTimePicKDialog and the format in the OK handler,
	 * which keeps reading and writing in the same pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Activity activity;
	private String title;

	public DateTimePickDialogUtil(Activity activity, String title) {
		this.activity = activity;
		this.title = title;
	}

	/**
	 * 弹出对话框，输入框里已有时间时从该时间开始选，否则从现在开始
	 */
	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		Calendar calendar = Calendar.getInstance();
		try {
			// Empty or malformed text throws ParseException. That is swallowed on purpose, so the
			// calendar keeps the current time as the starting point.
			calendar.setTime(sdf.parse(inputDate.getText().toString()));
		} catch (ParseException e) {
		}
		View view = LayoutInflater.from(activity).inflate(R.layout.date_time_picker, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		// Calendar.MONTH is 0-based, the same as DatePicker, so the month passes through
		// unchanged.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		return new AlertDialog.Builder(activity).setTitle(title).setView(view)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar chosen = Calendar.getInstance();
						// Seconds and milliseconds are left at the current time's values, but the
						// pattern drops them, so they never reach the text.
						chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(sdf.format(chosen.getTime()));
					}
				}).setNegativeButton(R.string.btn_cancel, null).show();
	}
}
