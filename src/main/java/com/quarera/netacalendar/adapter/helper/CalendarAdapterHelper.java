/*
 * Year bounds and a date array, held statically and shared by every subclass.
 */
package com.quarera.netacalendar.adapter.helper;

public class CalendarAdapterHelper {

	public static int STARTYEAR = 1970;
    public static int ENDYEAR = 2050;
    public static int[] SEL_DATE = new int[3];
}
