/*
 * Callback with no arguments, invoked as changed.
 */
package com.quarera.netacalendar.listener;

public interface OnChangeCalendarListener {
	abstract void changed();
}
