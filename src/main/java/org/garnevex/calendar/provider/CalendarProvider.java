/*
 * Reads one account's calendars and their upcoming event instances from the Android calendar
 * content provider, and keeps up to five events from the enabled calendars in mEvents. The
 * constructor parses the enabled-ID string and loads the account's calendar IDs and colours.
 * refreshEventList reloads both of these, then walks the instances in the next year in begin order
 * and keeps only those that pass isMyEnabledCalendar. getNextEventOf steps through that ordered
 * list by start time and wraps back to the first event. sGetCalendarIDsByAccount is static and
 * uses no instance state.
 */
package org.garnevex.calendar.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.garnevex.preference.PreferenceManagerCalendar;

/**
 * Retrieve related calendar information from calendar database
 * not organize for widget renderer
 */
public class CalendarProvider {
    private static final boolean DEBUG = false;
    public static final String TAG = "CalendarProvider";

    /**
     * Column order must match the PROJECTION_*_INDEX constants below, and both Calendars queries
     * in this class share this array.
     */
    public static String[] ACCOUNT_CALENDAR_PROJECTION = new String[]{
        CalendarContract.Calendars._ID,           // 0
        CalendarContract.Calendars.ACCOUNT_NAME,  // 1
        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, // 2
        CalendarContract.Calendars.OWNER_ACCOUNT, //3
        CalendarContract.Calendars.CALENDAR_COLOR, //4
    };

    private static final int PROJECTION_ID_INDEX = 0;
    private static final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
    private static final int PROJECTION_DISPLAY_NAME_INDEX = 2;
    private static final int PROJECTION_OWNER_ACCOUNT_INDEX = 3;
    private static final int PROJECTION_CALENDAR_COLOR_INDEX = 4;


    /**
     * EVENT_ID sits at position 0, so refreshEventList reads it through PROJECTION_ID_INDEX, which
     * is also 0 in the calendar projection.
     */
    public static String[] CALENDAR_EVENT_PROJECTION = new String[] {
        CalendarContract.Instances.EVENT_ID,      // 0 event_id
        CalendarContract.Instances.BEGIN,           // 1 begin
        CalendarContract.Instances.END,             // 2 end
        CalendarContract.Instances.TITLE,            // 3 title
        CalendarContract.Instances.DESCRIPTION, // 4
        CalendarContract.Instances.CALENDAR_ID, // 5
        CalendarContract.Instances.EVENT_COLOR, //6 event_color
    };

    private static final int PROJECTION_BEGIN_INDEX = 1;
    private static final int PROJECTION_END_INDEX = 2;
    private static final int PROJECTION_TITLE_INDEX = 3;
    private static final int PROJECTION_DESCRIPTION_INDEX = 4;
    private static final int PROJECTION_CALENDAR_ID_INDEX = 5;
    private static final int PROJECTION_EVENT_COLOR_INDEX = 6;

    /**
     * Filled by refreshEventList in ascending begin order with at most NUMS_OF_EVENT entries, and
     * read directly by CalendarWidgetContentProvider.
     */
    public ArrayList<CalendarEventContainer> mEvents = new ArrayList<CalendarEventContainer>();
    private String mAccount;
    private String mEnabledIDString;
    /**
     * False when the enabled string is "all", and then every calendar of the account passes
     * isMyEnabledCalendar.
     */
    private boolean mHasEnabledIDList;
    private Context mContext;
    /**
     * Rebuilt on each queryCalendarIDByAccount call, and left empty for the default account value.
     */
    private ArrayList<AccountIDContainer> mAccountIDs = new ArrayList<AccountIDContainer>();
    private ArrayList<Long> mEnabledIDs = new ArrayList<Long>();

    class AccountIDContainer {
        String mAccount; 
        long mCalendarID;
        int mCalendarColor;

        public AccountIDContainer(String account, long id, int color){
            this.mAccount = account;
            this.mCalendarID = id;
            this.mCalendarColor = color;
        }
    }

    private static final boolean bGetAllCalendar = true;
    private static final int NUMS_OF_EVENT = 5;

    /**
     * Creates a provider for the given account and enabled calendar IDs
     * @param context
     * @param account
     * @param enabledIDString "all" or space separated calendar IDs
     */
    public CalendarProvider(final Context context, final String account, final String enabledIDString){
        this.mContext = context;
        this.mAccount = account;
        this.mEnabledIDString = enabledIDString;
        this.mEvents.clear();
        this.mAccountIDs.clear(); 
        // The enabled IDs are parsed and the account's calendars loaded here, but no events are
        // read until refreshEventList runs.
        this.initEnabledIDList();

        this.queryCalendarIDByAccount();
    }

    private void initEnabledIDList(){
        // Any string other than "all" is split on spaces and each token parsed with
        // Long.parseLong, so "3 7" gives [3, 7] and a non-numeric token throws
        // NumberFormatException. An empty string yields no tokens, which leaves the filter on with
        // an empty list, so no calendar passes.
        if(this.mEnabledIDString.equals("all")){
            this.mHasEnabledIDList = false;
        }else{
            this.mHasEnabledIDList = true;

            StringTokenizer st = new StringTokenizer(this.mEnabledIDString, " ");
            while(st.hasMoreTokens()){
                String token = st.nextToken();
                long id = Long.parseLong(token);
                this.mEnabledIDs.add(id);
            }
        }
    }

    public void queryCalendarIDByAccount(){

        // Clearing first makes repeated calls replace the list rather than append to it. The
        // default account returns with the list empty, so isMyEnabledCalendar then rejects every
        // event.
        mAccountIDs.clear();
        if(this.mAccount.equals(PreferenceManagerCalendar.PREF_ACCOUNT_DFT)){
            return ;
        }

        ContentResolver cr = this.mContext.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;  
        String selection = "((account_name = ?))";
        String[] selectionArgs = new String[] {this.mAccount}; 

        Cursor cur = cr.query(uri, ACCOUNT_CALENDAR_PROJECTION, selection, selectionArgs, null);

        long calendarID;
        String displayName;
        String accountName;
        String ownerName;
        int calendarColor;
        while (cur.moveToNext()) {
            calendarID = cur.getLong(PROJECTION_ID_INDEX);
            displayName = cur.getString(PROJECTION_DISPLAY_NAME_INDEX);
            accountName = cur.getString(PROJECTION_ACCOUNT_NAME_INDEX);
            ownerName = cur.getString(PROJECTION_OWNER_ACCOUNT_INDEX);
            calendarColor = cur.getInt(PROJECTION_CALENDAR_COLOR_INDEX);

            // The stored account is mAccount rather than the row's name, and the two are equal
            // because of the selection above.
            this.mAccountIDs.add(new AccountIDContainer(this.mAccount, calendarID, calendarColor)); 
        }
        cur.close();
    }

    private boolean isMyEnabledCalendar(long id){

        // The id must belong to this account and, while the filter is on, also appear in
        // mEnabledIDs. For example, with account calendars {3, 5} and enabled "3 7", id 3 passes,
        // 5 fails because it is not enabled, and 7 fails because it belongs to no calendar of the
        // account.
        for(AccountIDContainer c : this.mAccountIDs){
            if(c.mCalendarID == id){
                if(!this.mHasEnabledIDList) return true;

                int size = this.mEnabledIDs.size();
                for(int i = 0 ; i < size ; ++i){
                    long enabledID = this.mEnabledIDs.get(i);
                    if(id == enabledID) return true;//widget user choose to enabled this id 
                }
            }
        }

        return false;
    }

    /**
     * Returns 0 for an unknown id. refreshEventList calls this only after isMyEnabledCalendar has
     * matched the id, so there the id is always found.
     */
    private int getCalendarColor(long id){
        for(AccountIDContainer c : this.mAccountIDs){
            if(c.mCalendarID == id)
                return c.mCalendarColor;
        }
        
        return 0;
    }

    public void refreshEventList(){
        // The list is cleared before the account check, so the default account ends with no
        // events.
        this.mEvents.clear();

        if(this.mAccount.equals(PreferenceManagerCalendar.PREF_ACCOUNT_DFT)){
            return ;
        }

        // Re-querying picks up calendars that were added or removed, and colour changes, since
        // construction.
        this.queryCalendarIDByAccount();

        Time nowTime = new Time();
        nowTime.setToNow();

        Calendar beginTime = Calendar.getInstance();
        // Time.month and Calendar months are both zero-based, so the fields copy across directly.
        // Seconds and milliseconds keep the values from getInstance.
        beginTime.set(nowTime.year, nowTime.month, nowTime.monthDay, nowTime.hour, nowTime.minute);
        long startMillis = beginTime.getTimeInMillis();

        Calendar endTime = Calendar.getInstance();
        // A start on month 5, day 10 of year Y ends on month 5, day 10 of year Y+1. Because
        // Calendar is lenient, day 29 of month 1 in a non-leap year rolls over to month 2, day 1.
        endTime.set(nowTime.year+1, nowTime.month, nowTime.monthDay, nowTime.hour, nowTime.minute);
        long endMillis = endTime.getTimeInMillis(); // one year look ahead

        Cursor cursor = null;

        // The Instances URI takes the begin and end millis as path segments, and the provider
        // expands recurring events into one row per occurrence within that range.
        Uri.Builder eventsUriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(eventsUriBuilder, startMillis);
        ContentUris.appendId(eventsUriBuilder, endMillis);
        Uri eventsUri = eventsUriBuilder.build();

        // No selection is passed, so the calendar filtering happens in Java. Sorting by BEGIN
        // ascending makes the first accepted rows the soonest events.
        cursor = mContext.getContentResolver().query(eventsUri, CALENDAR_EVENT_PROJECTION, null, null,CalendarContract.Instances.BEGIN+" ASC");

        String title;
        String descriptions;
        long beginVal;
        long endVal;
        long calendarID;
        long eventID;
        int eventColor;
        int calendarColor;

        int eventNum = 0;
        // Rows from other calendars are skipped without being counted, and the loop ends at the
        // end of the cursor or once NUMS_OF_EVENT events are kept.
        while(cursor.moveToNext() && eventNum < NUMS_OF_EVENT){
            eventID = cursor.getLong(PROJECTION_ID_INDEX);
            title = cursor.getString(PROJECTION_TITLE_INDEX);
            //description sometimes might be null
            descriptions = cursor.getString(PROJECTION_DESCRIPTION_INDEX);
            beginVal = cursor.getLong(PROJECTION_BEGIN_INDEX);
            endVal = cursor.getLong(PROJECTION_END_INDEX);
            calendarID = cursor.getLong(PROJECTION_CALENDAR_ID_INDEX);
            eventColor = cursor.getInt(PROJECTION_EVENT_COLOR_INDEX);

            // Begin and end are converted in the device's default time zone.
            Calendar bCalendar = Calendar.getInstance();
            bCalendar.setTimeInMillis(beginVal);

            Calendar eCalendar = Calendar.getInstance();
            eCalendar.setTimeInMillis(endVal);


           if(this.isMyEnabledCalendar(calendarID)){
               calendarColor = getCalendarColor(calendarID);
               this.mEvents.add(new CalendarEventContainer(mContext, eventID, title, descriptions, bCalendar, eCalendar, eventColor, calendarID, calendarColor));
               ++eventNum;
           }
        }

        cursor.close();
    }

    /**
     * @param currentEvent
     * @return an event occurred after 'currentEvent', the first event if none, or an empty event
     */
    public CalendarEventContainer getNextEventOf(CalendarEventContainer currentEvent){
        // A null start time makes this return the first event.
        Calendar startTime = currentEvent.mStartTime;

        if(null == startTime) {
            if(this.mEvents.size() > 0){
                return mEvents.get(0);

            }else{
                return CalendarEventContainer.getEmptyEvent();
            }

        }else{
            if(this.mEvents.size() > 0){
                // Returns the first event that starts strictly after the current one. Events with
                // an equal start time are skipped, and after the last event it wraps to index 0.
                // For example, with starts at 9:00, 10:00 and 11:00 and a current event at 11:00,
                // the 9:00 event is returned.
                for(CalendarEventContainer event : this.mEvents){
                    if(event.mStartTime.after(startTime)){
                        return event;
                    }
                }

                return this.mEvents.get(0);

            }else{
                return CalendarEventContainer.getEmptyEvent();
            }
        }
    }

    /**
     * Returns the id, display name and colour of every calendar of the account, with no enabled-ID
     * filtering, or an empty list when the account has none.
     */
    public static ArrayList<CalendarIDContainer> sGetCalendarIDsByAccount(Context c, String account){

        ContentResolver cr = c.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;  
        String selection = "((account_name = ?))";
        String[] selectionArgs = new String[] {account}; 

        Cursor cur = cr.query(uri, ACCOUNT_CALENDAR_PROJECTION, selection, selectionArgs, null);

        long calendarID;
        String displayName;
        int calendarColor;

        ArrayList<CalendarIDContainer> ids = new ArrayList<CalendarIDContainer>();
        while (cur.moveToNext()) {
            calendarID = cur.getLong(PROJECTION_ID_INDEX);
            displayName = cur.getString(PROJECTION_DISPLAY_NAME_INDEX);
            calendarColor = cur.getInt(PROJECTION_CALENDAR_COLOR_INDEX);
            
            ids.add(new CalendarIDContainer(c, calendarID, displayName, calendarColor)); 
        }
        cur.close();

        return ids;
    }
}
