/*
 * Holds one calendar event's fields and formats them for display: a start-date label that reads as
 * today for the current date, a short time range that adds the end date when the event ends on
 * another day, and a pipe-separated debug string. The formatters need the Context for string
 * resources, and the two time strings return "" when their Calendar fields are null. getEmptyEvent
 * builds a placeholder with no times and no context, so its formatters return "" without touching
 * resources. clone copies fields one by one and shares the same Calendar objects.
 */
package org.garnevex.calendar.provider;

import android.content.Context;
import android.text.format.Time;

import java.text.DateFormat;
import java.util.Calendar;

import org.garnevex.trial.R;

public class CalendarEventContainer {
    private final static boolean DEBUG = false;
    
    public final static String TAG = "CalendarEventContainer";
    
    public final static String S_EMPTY_EVENT_TITLE = "No upcoming event";
    
    /**
     * Indexed by DAY_OF_WEEK minus one: Calendar.SUNDAY is 1, so it maps to index 0.
     */
    public static int sWeekDayResourceIDs[] = {R.string.sun, R.string.mon, R.string.tue, R.string.wed, R.string.thu, R.string.fri, R.string.sat};
    
    /**
     * Indexed directly by Calendar.MONTH, which counts from 0 for January.
     */
    public static int sMonthResourceIDs[] = {R.string.jan, R.string.feb, R.string.mar, R.string.apl, R.string.may, R.string.june, R.string.july, R.string.aug, R.string.sep, R.string.oct, R.string.nov, R.string.dec};
    
    public Context mContext;
    
    public long mEventID;
    
    public String mTitle;
    
    public String mDescription;
    
    public Calendar mStartTime;
    
    public Calendar mEndTime;
    
    public int mEventColor;
    
    public long mCalendarID;
    
    public int mCalendarColor;
        
    public CalendarEventContainer(Context context, long eventID, String title, String description, Calendar startTime, Calendar endTime, int eventColor,
            long calendarID, int calendarColor) {
        mContext=context;
        mTitle = title;
        mEventID = eventID;
        mStartTime = startTime;
        mEndTime = endTime;
        mDescription = description;
        mEventColor = eventColor;
        mCalendarID = calendarID;
        mCalendarColor = calendarColor;
    }
    
    
    public int getEventColor() {
        // An event colour of 0 means the event has no colour of its own, so the calendar's colour
        // is used instead.
        return ((mEventColor != 0) ? mEventColor : mCalendarColor);
    }
    
    public String getStartDateString() {
        if (mStartTime == null)
            return "";

        String rst = "";
        int month = mStartTime.get(Calendar.MONTH);
        int day = mStartTime.get(Calendar.DAY_OF_MONTH);
        int weekDay = mStartTime.get(Calendar.DAY_OF_WEEK);
        Time now = new Time();
        now.setToNow();
        
        int nowMonth = now.month;
        int nowDay = now.monthDay;
        // Only the month and the day are compared; the year is not checked.
        if ((month == nowMonth) && (day == nowDay)) {
            rst += mContext.getResources().getString(R.string.today);
        } else {
            // Example: a Wednesday gives DAY_OF_WEEK 4 and index 3, and January gives MONTH 0, so
            // the result is the jan string, then the day, then the wed string, as in "Jan 15,
            // Wed".
            String weekDayString = mContext.getResources().getString(sWeekDayResourceIDs[weekDay-1]);
            String monthString = mContext.getResources().getString(sMonthResourceIDs[month]);
            rst = monthString + " " + day + ", " + weekDayString;
        }
        return rst;
    }
    
    private String getCrossDayExtraString() {
        int sMonth = mStartTime.get(Calendar.MONTH);
        int sDay = mStartTime.get(Calendar.DAY_OF_MONTH);
        int eMonth = mEndTime.get(Calendar.MONTH);
        int eDay = mEndTime.get(Calendar.DAY_OF_MONTH);
        String rst = "";
        // An event that starts and ends on the same date adds nothing. Otherwise the end month and
        // day go before the end time; for example, an event from 22:00 on the 30th to 01:00 on the
        // 31st reads like "10:00 PM - Mar 31, 1:00 AM", with the times formatted for the locale.
        if ((eMonth == sMonth) && (eDay == sDay)) {
            //do nothing
        } else {
            String monthString = mContext.getResources().getString(sMonthResourceIDs[eMonth]);
            rst= monthString + " " + eDay + ", ";
        }
        return rst;
    }
    
    public String getDurationString() {
        if ((mStartTime == null) || (mEndTime == null))
           return "";
        
        // SHORT gives the default locale's hours-and-minutes format, with no date.
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        
        String startTimeString = dateFormat.format(mStartTime.getTime());
        String endTimeString = dateFormat.format(mEndTime.getTime());
        
        return startTimeString + " - " + getCrossDayExtraString() + endTimeString;
    }
    
    @Override
    public String toString() {
        if ((mStartTime == null) || (mEndTime == null))
           return "Empty event";
        
        String rst  = "";
        
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        
        rst += mCalendarID + "|" + mEventID + "|" + mTitle + "|" + mDescription + "|"
                + dateFormat.format(mStartTime.getTime()) + "|" + dateFormat.format(mEndTime.getTime())
                + "|" + Long.toHexString(mEventColor);
        
        return rst;
    }


    public static CalendarEventContainer getEmptyEvent() {
        // The placeholder has a null context, ID -1, event colour -1, calendar ID -1 and calendar
        // colour 0; because its event colour is non-zero, getEventColor returns -1.
        return new CalendarEventContainer(null, -1, S_EMPTY_EVENT_TITLE, "", null, null, -1, -1, 0);
    }
    
    public static CalendarEventContainer clone(CalendarEventContainer each) {
        return new CalendarEventContainer(each.mContext, each.mEventID, each.mTitle, each.mDescription, each.mStartTime,
                each.mEndTime, each.mEventColor, each.mCalendarID, each.mCalendarColor);
    }
}
