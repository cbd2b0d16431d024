/*
 * Callback for a click on a view, carrying year, month and day.
 */
package com.quarera.netacalendar.listener;

import android.view.View;

public interface OnCalendarClickListener {
	abstract void click(View v,int byear,int bmonth,int bDay);
}
