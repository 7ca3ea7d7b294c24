/*
 * Holds a process-wide fixed table of up to MAX_CALENDAR_WIDGET_NUM CalendarWidgetContentProvider
 * instances, keyed by their widget ID. Insertion takes the first free slot without checking for an
 * existing entry with the same ID. Lookup returns the first match, removal clears every match, and
 * cleanup empties the whole table.
 */
package org.garnevex.calendar.provider;

import android.util.Log;

public class CalendarProviderPoolManager {

    /**
     * When all slots are taken, insertCalendarWidgetContentProvider stores nothing and logs
     * nothing.
     */
    public static final int MAX_CALENDAR_WIDGET_NUM = 32;

    private static final String TAG ="CalendarProviderPoolManager";

    public static CalendarWidgetContentProvider  [] sCalendarWidgetContentProviders
            = new CalendarWidgetContentProvider[MAX_CALENDAR_WIDGET_NUM];

    static {
        for(int i = 0 ; i < MAX_CALENDAR_WIDGET_NUM ; i ++){
            sCalendarWidgetContentProviders[i] = null;
        }
    }

    public static CalendarWidgetContentProvider getCalendarWidgetContentProvider(int id){
        for(int i = 0 ; i < MAX_CALENDAR_WIDGET_NUM ; ++ i){
            // Linear scan that returns the first matching slot, or null when no slot matches.
            if(sCalendarWidgetContentProviders[i] != null && sCalendarWidgetContentProviders[i].mWidgetID == id) {
                return sCalendarWidgetContentProviders[i];
            }
        }
        
        return null;
    }

    public static void insertCalendarWidgetContentProvider(CalendarWidgetContentProvider p){
        for(int i = 0 ; i < MAX_CALENDAR_WIDGET_NUM ; ++ i){
            // An ID that is already present gets a second slot, because nothing here checks for
            // duplicates.
            if(sCalendarWidgetContentProviders[i] == null) {
                sCalendarWidgetContentProviders[i] = p;

                Log.i(TAG, "insert provider to index:"+i);
                break;
            }
        }
        
    }

    /**
     * Remove all providers whose widgetID equals id
     * @param id
     */
    public static void removeCalendarWidgetContentProvider(int id){
        for(int i = 0 ; i < MAX_CALENDAR_WIDGET_NUM ; ++ i){
            // The loop does not break, so every slot holding this widget ID is cleared.
            if(sCalendarWidgetContentProviders[i] != null && sCalendarWidgetContentProviders[i].mWidgetID == id) {
                sCalendarWidgetContentProviders[i] = null;

                Log.e(TAG, "remove calendar provider of widgetID:"+id + " at index:"+i);
            }
        }
    }

    public static void cleanupProviderPool(){
        // Each occupied slot is logged at error level and then cleared.
        for(int i = 0 ; i < MAX_CALENDAR_WIDGET_NUM ; ++ i){
            if(sCalendarWidgetContentProviders[i] != null){
                Log.e(TAG, "ERROR clean up "+sCalendarWidgetContentProviders[i].mWidgetID);
                sCalendarWidgetContentProviders[i] = null;
            }

        }//end for

        Log.i(TAG, "clean up complete!");
    }

}
