/*
 * Runs a home-screen calendar widget that cycles through upcoming events with a flip animation.
 * Each widget instance is backed by a pooled CalendarWidgetContentProvider keyed by widget id,
 * created on demand wherever it is missing. The first onUpdate books a self-renewing alarm chain.
 * Every 5 seconds HAS_UPDATE_EVENT_MSG reloads the event list and draws the current event in both
 * slots. About 100 ms later PROCESS_ANIMATION_EVENT_MSG draws the current and next event, flips
 * the view groups and makes the next event current. Taps come back as a package-prefixed broadcast
 * that opens either a chosen app or the config activity.
 */
package org.garnevex.widget.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import org.garnevex.app.provider.InstalledAppInfoProvider;
import org.garnevex.calendar.provider.CalendarEventContainer;
import org.garnevex.calendar.provider.CalendarProviderPoolManager;
import org.garnevex.calendar.provider.CalendarWidgetContentProvider;
import org.garnevex.flip.widget.config.activity.ConfigActivityCalendar;
import org.garnevex.rate.control.RateController;
import org.garnevex.trial.R;

public class WidgetProviderCalendar extends AppWidgetProvider 
{
    private static final boolean DEBUG = false;
    private static final String TAG = "CalendarWidget";

    /**
     * These strings match the framework's widget actions, so onReceive can hand them to the base
     * class, which routes them to onUpdate, onDeleted, onEnabled and onDisabled.
     */
    private static final String ACTION_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    // called when the user deletes a widget instance
    private static final String ACTION_DELETED = "android.appwidget.action.APPWIDGET_DELETED";

    // called when the user places the first instance
    private static final String ACTION_ENABLED = "android.appwidget.action.APPWIDGET_ENABLED";
    // called when the user removes the last instance
    private static final String ACTION_DISABLED = "android.appwidget.action.APPWIDGET_DISABLED";
    
    
    
    /**
     * This is a suffix: the full action is the package name plus this string.
     * registerOnTouchPendingIntent and onReceive must build it the same way or taps go unmatched.
     */
    public static final String CALENDAR_CLICK_ACTION 		= ".CALENDAR_CLICK_ACTION";
    public static final String PROCESS_ANIMATION_EVENT_MSG   = "org.garnevex.calendar.PROCESS_ANIMATION_EVENT";
    public static final String HAS_UPDATE_EVENT_MSG          = "org.garnevex.calendar.HAS_UPDATE_EVENT"; 
    
    /**
     * This is the period in milliseconds between event-list refreshes. The alarm is rebooked by
     * each HAS_UPDATE_EVENT_MSG broadcast.
     */
    private static final int S_UPDATE_EVENT_INTERVAL = 5000;
    
    /**
     * The flip broadcast fires this many milliseconds after each prepare redraw.
     */
    private static final int S_ANIMATION_DELAY = 100;
	
	/**
	 * Both PREPARE and ONUPDATE_SERVICE reload the event list and show the current event in both
	 * slots. ANIMATE_TO_NEXT shows current and next and flips. The mode also picks the layout
	 * through getLayoutFileResourceID.
	 */
	public static final int S_MODE_PREPARE = 0;
    public static final int S_MODE_ANIMATE_TO_NEXT =  1;
    public static final int S_MODE_ONUPDATE_SERVICE =  2;
	
    
	private static final int S_BACKGROUND_ID = R.id.calendar_background; 
    
    private static final int S_SEPARATOR_ID =  R.id.bigSep;
    
    private static final int S_MONTHDAY_TEXT_ID = R.id.date;
    
    private static final int S_MONTH_TEXT_ID = R.id.month;
    

    private static final int S_EVENT_DATE_GROUP_ID = R.id.eventDate; 
    
    private static final int S_EVENT_TITLE_GROUP_ID = R.id.eventTitle;
    
    private static final int S_EVENT_DURATION_GROUP_ID = R.id.event_time;
	
	
    /**
     * In each pair, index 0 is the view for the current event and index 1 is the view for the next
     * one. The static block below fills them.
     */
    private static int[] sEventDate = new int[2];
    private static int[] sEventTitle = new int[2];
    private static int[] sEventTime = new int[2];
    private static int[] sEventColor = new int[2];    
    
    
    /**
     * This helper is shared by all instances across broadcasts. Its flag records whether the alarm
     * chain has already been booked.
     */
    private static CalendarWidgetUpdateControlHelper sUpdateHelper = 
    		new CalendarWidgetUpdateControlHelper();

    

    static 
    {
        sEventDate[0] = R.id.eventD1;
        sEventDate[1] = R.id.eventD2;
        sEventTitle[0] = R.id.e_title_1;
        sEventTitle[1] = R.id.e_title_2;
        sEventTime[0] = R.id.e_time_1;
        sEventTime[1] = R.id.e_time_2;       
        sEventColor[0] = R.id.e_title_color_1;
        sEventColor[1] = R.id.e_title_color_2;     
    }
    
    
    /**
     * The array is indexed by Time.month, which runs 0 to 11, so January is at index 0.
     */
    private static int[] sMonthShortTermResourceIDs = new int[]
    {
    	R.string.sjan,
    	R.string.sfeb,
    	R.string.smar,
    	R.string.sapl,
    	R.string.smay,
    	R.string.sjune,
    	R.string.sjuly,
    	R.string.saug,
    	R.string.ssep,
    	R.string.soct,
    	R.string.snov,
    	R.string.sdec
    };    
    
    
    
	@Override
	public void onEnabled(Context context) 
	{
		Log.i(TAG, "onEnabled");
			
	}
	

	@Override
	public void onDisabled(Context context) 
	{
		Log.i(TAG, "onDisabled");
		
        // Enter relevant functionality for when the last widget is disabled
        CalendarProviderPoolManager.cleanupProviderPool();
		
		// Clearing the flag lets the next first widget's onUpdate book the alarm chain again.
		sUpdateHelper.mBFirstUpdatePendingIntentFired = false;
	}
	

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) 
    {
    	Log.i(TAG, "onDelete");
    	
    	// Each deleted widget's provider leaves the pool. A later broadcast for the same id would
    	// build a fresh provider.
    	int numsOfWidget = appWidgetIds.length;
    	for (int i = 0; i < numsOfWidget; i++)
    	{
    		int widgetID = appWidgetIds[i];
    		//delete the content provider from provider pool.
    		CalendarProviderPoolManager.removeCalendarWidgetContentProvider(widgetID);
    	}        
    }	
	
	
	@Override
	public void onUpdate(Context context, 
						 AppWidgetManager appWidgetManager, 
						 int[] appWidgetIds) 
	{
		for (int i = 0; i < appWidgetIds.length; i++) 
		{
			int appWidgetId = appWidgetIds[i];
			//perform the update
			processWidgetUpdate(context, appWidgetManager, appWidgetId, S_MODE_ONUPDATE_SERVICE);
        }

		// Only the first onUpdate while the flag is clear books the chain. After that, the
		// HAS_UPDATE_EVENT_MSG branch in onReceive keeps rebooking it.
		if (appWidgetIds.length > 0)
		{
			// Using Alarm manager to book an event every 5 seconds, to update widget.
			if (sUpdateHelper.mBFirstUpdatePendingIntentFired == false)
			{
				bookAllPendingIntent(context, S_UPDATE_EVENT_INTERVAL,  HAS_UPDATE_EVENT_MSG);	
				sUpdateHelper.mBFirstUpdatePendingIntentFired = true;
			}
		}
	}
		
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// The current widget ids are looked up on every broadcast, so each tick redraws all placed
		// instances.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), 
                WidgetProviderCalendar.class.getName());
        // should consider the multiple instance case.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);	
		
		
		String action = intent.getAction();

		// Standard widget actions go to the base class for dispatch. Every other action is handled
		// here.
		if  (  action.equals(ACTION_UPDATE) 
			 ||action.equals(ACTION_DELETED) 
			 ||action.equals(ACTION_DISABLED)
			 ||action.equals(ACTION_ENABLED)
		    )
		{
			super.onReceive(context, intent);
		}
		else if (action.equals(HAS_UPDATE_EVENT_MSG))
		{	
			for (int i = 0; i < appWidgetIds.length; i++)
			{
				processWidgetUpdate(context, appWidgetManager, appWidgetIds[i], S_MODE_PREPARE);
			}
			
		    // Both alarms are rebooked only while instances exist. With none, the chain stops.
		    // Both alarms use request code 1, but their actions differ, so neither replaces the
		    // other.
		    if (appWidgetIds.length > 0)
		    {
		    	bookAllPendingIntent(context, S_ANIMATION_DELAY, PROCESS_ANIMATION_EVENT_MSG);
		    	
		        //need to book a next update event
		        bookAllPendingIntent(context, S_UPDATE_EVENT_INTERVAL, HAS_UPDATE_EVENT_MSG);
		    }
		    
		    // The rate dialog trigger is given the "calendar" key on every refresh tick.
		    RateController.triggerPopupRateDialog("calendar", context);	
		}
		else if (action.equals(PROCESS_ANIMATION_EVENT_MSG))
		{
			for (int i = 0; i < appWidgetIds.length; i++)
			{
				processWidgetUpdate(context, appWidgetManager, appWidgetIds[i], S_MODE_ANIMATE_TO_NEXT);				
			}
		}
		
		else if (  action.equals(context.getPackageName() + CALENDAR_CLICK_ACTION) )
		{
			//handle touch event
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			// The default of -1 marks a click intent that carries no widget id, and such clicks
			// are ignored.
			if (appWidgetId != -1)
			{  
				CalendarWidgetContentProvider calendarContentProvider = 
					CalendarProviderPoolManager.getCalendarWidgetContentProvider(appWidgetId);
				// This creates and pools a missing provider the same way processWidgetUpdate does,
				// so a tap always has a click target to read.
				if (calendarContentProvider == null)
				{
					calendarContentProvider = new CalendarWidgetContentProvider(context, appWidgetId);
					CalendarProviderPoolManager.insertCalendarWidgetContentProvider(calendarContentProvider);
				}
				
				handleOntouchEvent(context, calendarContentProvider.mClickPackageName, appWidgetId);
			}
						
		}
		
		
	}	
	
	
    //launch other application by package name
    protected void launchInstalledActivity(String packageName, Context context)
    {
    	PackageManager manager = context.getPackageManager();
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a broadcast
		// receiver context rather than an activity.
		Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
    	launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(launchIntent);
    }	
	
    
    protected void handleOntouchEvent(Context context, String packageName, int appWidgetId)
    {
        Log.e(TAG, "handleOntouchEvent packageName:" + packageName);
        
        // A click target equal to this package, or a package that is not installed, opens the
        // config activity. Only an installed foreign package is launched directly.
        if (packageName.equals(context.getPackageName()))
        {
        	//launch activity inside
	        launchCalendarWidgetConfigActivity(context, appWidgetId);
        }
        else if (InstalledAppInfoProvider.checkAppInstalled(packageName, context))
        {
        	//launch the app.
        	launchInstalledActivity(packageName, context);
        }
        else
        {
        	//not installed. launch inside activity.
        	launchCalendarWidgetConfigActivity(context, appWidgetId);
        }
    }
	
	
    private void processWidgetUpdate(Context context, 
    								 AppWidgetManager widgetManager,
    								 int appWidgetId,
    								 int mode)
	{
    	// This gets the instance's provider from the pool, or builds and inserts one if the pool
    	// has none for this id.
    	CalendarWidgetContentProvider calendarContentProvider = 
    		CalendarProviderPoolManager.getCalendarWidgetContentProvider(appWidgetId);
    	if (calendarContentProvider == null)
    	{
    		calendarContentProvider = new CalendarWidgetContentProvider(context, appWidgetId);
    		CalendarProviderPoolManager.insertCalendarWidgetContentProvider(calendarContentProvider);
    	}
    	
    	
        // Only the non-animating modes reload the list. The flip reuses the list loaded about 100
        // ms earlier by the prepare tick.
        if (  (mode==S_MODE_PREPARE)
        	||(mode==S_MODE_ONUPDATE_SERVICE)
           )
        {
        	//refresh event list
        	calendarContentProvider.renewCalendarList();
        } 
		
		// Each pass builds a fresh RemoteViews from the mode-specific layout, so every view it
		// needs is set again below.
		RemoteViews views = 
					 new RemoteViews(context.getPackageName(), 
									 calendarContentProvider.getLayoutFileResourceID(mode));
		
		//prepare the views by calendarContentProvider
		prepareRemoteViews(context, views,
						   calendarContentProvider,
						   mode);
		
		
		// The click intent is attached on every pass because the new RemoteViews has no handlers
		// from earlier updates.
		registerOnTouchPendingIntent(context, views, appWidgetId,
									 calendarContentProvider);
		
        // This replaces the widget's whole view with the one just built.
        widgetManager.updateAppWidget(appWidgetId, views);
	}
	
	
	
	private void registerOnTouchPendingIntent(Context context, RemoteViews views,
				                              int appWidgetId, 
				                              CalendarWidgetContentProvider calendarContentProvider)
	{
		//register the handling pending intent for touch event
		Intent intent = new Intent(context, WidgetProviderCalendar.class);
		
		// The request code is the widget id, so each instance gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes the extras on an existing one.
		intent.setAction(context.getPackageName() + CALENDAR_CLICK_ACTION);

		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent pendingIntent = 
				PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		views.setOnClickPendingIntent(calendarContentProvider.getTouchAreaGroupID(), pendingIntent);				
	}

	
	private void prepareRemoteViews(Context context, RemoteViews views,
			 						CalendarWidgetContentProvider calendarContentProvider,
			 						int mode)
	{
		// The date header is drawn only when the provider's flag is set.
		if (calendarContentProvider.mShowDateField) 
		{
			Time time = new Time();
			time.setToNow();
			// monthDay runs 1 to 31, so the seventh of the month shows as "7".
			String sD = "" + time.monthDay;
			String sM = context.getResources().getString(
					sMonthShortTermResourceIDs[time.month]);
			views.setTextViewText(S_MONTHDAY_TEXT_ID, sD);
			views.setTextViewText(S_MONTH_TEXT_ID, sM);

			views.setTextColor(S_MONTHDAY_TEXT_ID, calendarContentProvider.mTextColor);
			views.setTextColor(S_MONTH_TEXT_ID, calendarContentProvider.mTextColor);

			views.setImageViewBitmap(S_SEPARATOR_ID, calendarContentProvider
							.getSeparatorBitmap(
									CalendarWidgetContentProvider.S_SEPARATOR_WIDTH,
									CalendarWidgetContentProvider.S_SEPARATOR_HEIGHT, calendarContentProvider.mTextColor));
		}
				
		views.setImageViewBitmap(S_BACKGROUND_ID, 
								calendarContentProvider.getBackgroundBitmap(calendarContentProvider.mBackgroundColor));
		
		CalendarEventContainer firstEventContainer = null;
		CalendarEventContainer nextEventContainer = null;
		
		// bNeedAnimation starts true. It is cleared when there was no current event yet and the
		// first event had to be taken instead.
		if (   mode == S_MODE_PREPARE
			||mode == S_MODE_ONUPDATE_SERVICE
		   )
		{
			calendarContentProvider.bNeedAnimation = true;
			// should check the current item is null or not.
			if (calendarContentProvider.mCurrentEvent == null)
			{
				calendarContentProvider.setFirstEventToCurrentEvent();
				calendarContentProvider.bNeedAnimation = false;
			}
			
			// Both slots get copies of the same current event, so either flipper child shows it
			// before the flip.
			firstEventContainer = 
				CalendarEventContainer.clone(calendarContentProvider.mCurrentEvent);
			
			nextEventContainer = 
				CalendarEventContainer.clone(calendarContentProvider.mCurrentEvent);
			
		}
		else
		{
			//handle animation: show the current event and the next one.
			if (calendarContentProvider.mCurrentEvent == null)
			{
				calendarContentProvider.setFirstEventToCurrentEvent();
			}
			
			// In animation mode, slot 0 keeps the current event and slot 1 gets the next one,
			// which the flip below brings into view.
			firstEventContainer = 
				CalendarEventContainer.clone(calendarContentProvider.mCurrentEvent);
			
			nextEventContainer = 
				CalendarEventContainer.clone(calendarContentProvider.getNextCalendarEvent());
		}

		
		// Text colour is set on every pass because each RemoteViews starts from the plain layout.
		views.setTextColor(sEventDate[0], calendarContentProvider.mTextColor);
		views.setTextColor(sEventDate[1], calendarContentProvider.mTextColor);
		
		views.setTextViewText(sEventDate[0], firstEventContainer.getStartDateString());
		views.setTextViewText(sEventDate[1], nextEventContainer.getStartDateString());
		

		views.setTextColor(sEventTitle[0], calendarContentProvider.mTextColor);
		views.setTextColor(sEventTitle[1], calendarContentProvider.mTextColor);
		
		views.setTextViewText(sEventTitle[0], firstEventContainer.mTitle);
		views.setTextViewText(sEventTitle[1], nextEventContainer.mTitle);		

		views.setTextColor(sEventTime[0], calendarContentProvider.mTextColor);
		views.setTextColor(sEventTime[1], calendarContentProvider.mTextColor);
		
		
		views.setTextViewText(sEventTime[0], firstEventContainer.getDurationString());
		views.setTextViewText(sEventTime[1], nextEventContainer.getDurationString());
		
		// Each 1x1 bitmap is filled with the event's colour to act as its colour marker.
		views.setImageViewBitmap(sEventColor[0],  
				calendarContentProvider.createEventColorBitmap(1, 1, firstEventContainer.getEventColor()));
		
		views.setImageViewBitmap(sEventColor[1],
				calendarContentProvider.createEventColorBitmap(1, 1, nextEventContainer.getEventColor()));
		
		
		// showNext moves each flipper group from its slot 0 child to slot 1. Then the shown event
		// becomes current. For example, with current A and next B: prepare shows A/A, this mode
		// shows A/B and flips to B, and the next prepare shows B/B.
		if (mode == S_MODE_ANIMATE_TO_NEXT)
		{
		    views.showNext(S_EVENT_DATE_GROUP_ID);
		    views.showNext(S_EVENT_TITLE_GROUP_ID);
		    views.showNext(S_EVENT_DURATION_GROUP_ID);

		 	calendarContentProvider.mCurrentEvent = CalendarEventContainer.clone(nextEventContainer);			
		}					
	}
    
	
    private void bookAllPendingIntent(Context context, long delayTime, String msgStr)
    {
        // The explicit component sends the broadcast back to this provider, where onReceive
        // matches it by action.
        Intent allIntent = new Intent(context, WidgetProviderCalendar.class); 
        allIntent.setAction(msgStr);
        
        // Request code 1 combined with the action identifies the alarm. FLAG_ONE_SHOT lets the
        // PendingIntent be sent once.
        PendingIntent pendingIntent = 
        	         PendingIntent.getBroadcast(context, 1, allIntent,
        			                            PendingIntent.FLAG_ONE_SHOT);
        
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The delay is measured on the elapsed-realtime clock, so changes to wall-clock time don't
        // shift it. ELAPSED_REALTIME does not wake the device, so the alarm is delivered when it
        // is next awake.
        long triggerAtTime = SystemClock.elapsedRealtime() + delayTime;
        am.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime, pendingIntent);
    }	

	
	
	/**
	 * This opens the settings screen for one instance. The widget id extra tells the activity
	 * which instance to configure, and NEW_TASK is needed because the caller is a receiver.
	 */
	private static void launchCalendarWidgetConfigActivity(Context context, int appWidgetId)
	{
		Intent intent = new Intent(context, ConfigActivityCalendar.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		context.startActivity(intent);		
	}
	
}
