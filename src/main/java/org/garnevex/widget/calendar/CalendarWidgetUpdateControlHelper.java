/*
 * Holds one flag telling whether the first update PendingIntent has fired.
 */
package org.garnevex.widget.calendar;

public class CalendarWidgetUpdateControlHelper {
	boolean mBFirstUpdatePendingIntentFired = false;
}
