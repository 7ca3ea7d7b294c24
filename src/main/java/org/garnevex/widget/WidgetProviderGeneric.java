/*
 * Drives periodic refresh for clock widgets with a chain of self-booked one-shot alarms, and
 * routes each broadcast to hooks that subclasses implement. onReceive first reads every widget id
 * bound to the concrete subclass, then dispatches on the action string: update events go to
 * onUpdate, animation events to onAnimationUpdate, click actions launch activities, and timer
 * actions book the next alarms. All shared state lives in the container returned by getPSMC(): the
 * last seen time fields, the change and animation flags, the last screen rotation and the two
 * flags that start and continue the chain. The first onUpdate with at least one widget starts the
 * chain, and onDisabled clears the flags so the next TIME_CHECK tick no longer books another.
 */
package org.garnevex.widget;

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
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RemoteViews;

import org.garnevex.app.provider.InstalledAppInfoProvider;
import org.garnevex.debug.helper.DebugHelper;
import org.garnevex.flip.bitmap.factory.WidgetDisplayProviderClock;
import org.garnevex.flip.bitmap.factory.WidgetDisplayProviderPoolManager;
import org.garnevex.rate.control.RateController;

public abstract class WidgetProviderGeneric extends AppWidgetProvider {
	private static final boolean	DEBUG						= false;
	private static final String		TAG							= "WidgetProviderGeneric";
	
	/**
	 * These suffixes are appended to the package name in onReceive, so the full click action is
	 * package name plus suffix.
	 */
	public static final String WIDGET_ON_CLICK_ACTION = ".ON_WIDGET_CLICK";
	public static final String WIDGET_ON_CLICK_CONFIG_ACTION = ".ON_WIDGET_CLICK_CONFIG";
	/**
	 * Extra key for the package name that handleOntouchEvent uses to choose which activity a click
	 * opens.
	 */
	public static final String WIDGET_ON_CLICK_BEHAVIOR = "EXTRA_ON_WIDGET_CLICK_ACTION";
	public static final String TIME_CHECK_MSG = "org.garnevex.TIME_CHECK";
	public static final String HAS_UPDATE_EVENT_MSG = "org.garnevex.HAS_UPDATE_EVENT";
	public static final String PROCESS_ANIMATION_EVENT_MSG = "org.garnevex.PROCESS_ANIMATION_EVENT";
	public static final String SCREEN_ROTATION_CHECK_MSG = "org.garnevex.SCREEN_ROTATION_CHECK";
	
	public static final int UPDATE_STEP_0 = 0;
	public static final int UPDATE_STEP_1 = 1;
	
	/**
	 * Delay for the TIME_CHECK and rotation alarms; it is added to elapsedRealtime, so it is in
	 * milliseconds.
	 */
	public abstract int getAlarmInterval();
	
	// ====================================================
	public abstract PerWidgetTypeStaticMemberContainerClock getPSMC();
	public abstract int getGroupLayoutFileID(WidgetDisplayProviderClock wdp);
	public abstract int getLayoutFile(int appWidgetId, int aniState);
	public abstract void registerOnTouchListener(RemoteViews rv, Context context, int appWidgetId, String packageName, WidgetDisplayProviderClock wdp);
	public abstract void registerConfigIconTouchListener(RemoteViews rv, Context context, int appWidgetId, WidgetDisplayProviderClock wdp);
	public abstract void onMyWidgetTypeUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds);
	public abstract void onMyWidgetTypeAnimationUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds);
	public abstract void updateConfigIcon(RemoteViews rv, WidgetDisplayProviderClock wdp);
	public abstract Class<?> getConfigActivityClass();
	public abstract Class<?> getMyClass();
	public abstract String getClassName();
	
	// ====================================================	
	@Override public void onEnabled(Context context){
		super.onEnabled(context);
		DebugHelper.dump("onEnabled is called");
	}
	
	@Override public void onDisabled(Context context){
		super.onDisabled(context);
		DebugHelper.dump("onDisabled is called");
		
		// With both flags false, a pending TIME_CHECK tick books no further alarms, and the next
		// non-empty onUpdate starts the chain again; rotation -1 makes onUpdate read the rotation
		// afresh.
		getPSMC().bContinueTriggerNextTimeChangedEvent = false;
		getPSMC().bFirstTimeChangedEventIsTriggered = false;
		getPSMC().screenRotation = -1;
		WidgetDisplayProviderPoolManager.cleanupRoutine();
	}
	
	@Override public void onDeleted(Context context, int[] appWidgetIds){
		super.onDeleted(context, appWidgetIds);
		// Delete resource used by the WidgetId being deleted
       final int N = appWidgetIds.length;
       for (int i=0; i<N; i++) {
           int appWidgetId = appWidgetIds[i];
           // Frees the per-widget resources and preferences, so a later id starts with no leftover
           // state.
           WidgetDisplayProviderPoolManager.deleteWidgetHelperResourceAndSharedPreferences(context, appWidgetId);
       }
	}
	
	public void onAnimationUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		onMyWidgetTypeAnimationUpdate(context, appWidgetManager, appWidgetIds);
			
		// The animation flags are cleared only after the subclass has drawn, so each animation
		// event sees the flags that were set before it.
		getPSMC().bAHour = false;
		getPSMC().bAMinute = false;
		getPSMC().bASecond = false;
	}
	
	@Override public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		final int N = appWidgetIds.length;
		
		// -1 marks the rotation as unknown, either at startup or after onDisabled.
		if(getPSMC().screenRotation == -1 )
			getPSMC().screenRotation = getCurrentScreenRotation(context);
		
		if(N > 0){
			// Only the first non-empty update starts the chain; later updates just redraw, and
			// ticks then keep the chain going.
			if(!getPSMC().bFirstTimeChangedEventIsTriggered){
				getPSMC().bFirstTimeChangedEventIsTriggered = true;
				getPSMC().bContinueTriggerNextTimeChangedEvent = true;
				bookNextTimeChangedCheckScreenEvent(context);
			}
			
			onMyWidgetTypeUpdate(context, appWidgetManager, appWidgetIds);
		}
	}
	
	@Override public void onReceive(Context context, Intent intent){
		super.onReceive(context, intent);
		final String actionStr = intent.getAction();
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// The ids are looked up by the subclass's class name, so each subclass acts only on its
		// own widgets.
		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClassName());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		
		if(actionStr.equals(PROCESS_ANIMATION_EVENT_MSG)){
			onAnimationUpdate(context, appWidgetManager, appWidgetIds);	
			
		}else if(actionStr.equals(HAS_UPDATE_EVENT_MSG) || actionStr.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)){
			onUpdate(context, appWidgetManager, appWidgetIds);
			
		}else if(actionStr.equals(context.getPackageName() + WIDGET_ON_CLICK_ACTION)){
			Log.e(TAG, "onReceive - " + WIDGET_ON_CLICK_ACTION);
			
			int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
			String behavior = intent.getExtras().getString(WIDGET_ON_CLICK_BEHAVIOR);
			
			handleOntouchEvent(context, behavior, appWidgetId);
			
		}else if(actionStr.equals(context.getPackageName() + WIDGET_ON_CLICK_CONFIG_ACTION)){
			Log.e(TAG, "onReceive - " + WIDGET_ON_CLICK_CONFIG_ACTION);
			int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
			launchWidgetConfigActivity(context, appWidgetId);
		}else if(actionStr.equals(TIME_CHECK_MSG)){
			// Each TIME_CHECK tick compares the time again and books the next tick, which keeps
			// the chain running.
			bookNextTimeChangedCheckScreenEvent(context);
			RateController.triggerPopupRateDialog("clock", context);

		}else if(actionStr.equals(Intent.ACTION_USER_PRESENT)){
			onUpdate(context, appWidgetManager, appWidgetIds);
			
		}else if(actionStr.equals(SCREEN_ROTATION_CHECK_MSG)){
			
			int r = getCurrentScreenRotation(context);
			// Only a change between portrait-type and landscape-type rotations forces a redraw; a
			// 180-degree turn does not.
			boolean bDoInvalidate = checkScreenIsRotated(r);
			
			if(bDoInvalidate){
				// Invalidate resources of all widgets after an orientation change, then redraw
				final int N = appWidgetIds.length;
				for (int i=0; i<N; i++) {
					int appWidgetId = appWidgetIds[i];
					WidgetDisplayProviderPoolManager.invalidateWidgetHelperResource(appWidgetId);
				}
				onUpdate(context, appWidgetManager, appWidgetIds);
			}
			// The new reading is stored after the check, so the next comparison is made against
			// it.
			getPSMC().screenRotation = r;
		}
	}
	
	/**
	 * Compares the current hour, minute and second with the stored ones, sets a change flag for
	 * each field that differs and stores the new value. For example, stored 10:15:30 and now
	 * 10:15:31 sets only bSecond. If any field changed and the screen status call returns true, an
	 * update alarm is booked. The next check and rotation alarms are booked only while the
	 * continue flag is set.
	 */
	protected void bookNextTimeChangedCheckScreenEvent(Context c){
		getPSMC().bHour = false;
		getPSMC().bMinute = false;
		getPSMC().bSecond = false;
		
		getPSMC().timeHelper.updateTimeToCurrent();
		Time now = getPSMC().timeHelper.mTime;
		
		if(now.hour != getPSMC().hour){ getPSMC().bHour = true; getPSMC().hour = now.hour;}
		if(now.minute != getPSMC().minute){ getPSMC().bMinute = true; getPSMC().minute = now.minute;}
		if(now.second != getPSMC().second){ getPSMC().bSecond = true; getPSMC().second = now.second;}
		
		if(getPSMC().bHour || getPSMC().bMinute || getPSMC().bSecond){
			// The update alarm fires HAS_UPDATE_EVENT_MSG, which onReceive turns into onUpdate
			// after WIDGET_UPDATE_ALARM_TRIGGER_TIME.
			if(WidgetDisplayProviderClock.getScreenStatus(WidgetDisplayProviderClock.WIDGET, WidgetDisplayProviderClock.WIDGET, -1))
				registerWidgetUpdateNextTimer(c, WidgetDisplayProviderClock.WIDGET_UPDATE_ALARM_TRIGGER_TIME, HAS_UPDATE_EVENT_MSG);
		}
		
		if(getPSMC().bContinueTriggerNextTimeChangedEvent){
			registerWidgetUpdateNextTimer(c, getAlarmInterval(), TIME_CHECK_MSG);
			registerWidgetUpdateNextTimer(c, getAlarmInterval(), SCREEN_ROTATION_CHECK_MSG);
		}
	}
	
	protected void launchWidgetConfigActivity(Context context, int appWidgetId){
		Intent intent = new Intent(context, getConfigActivityClass());
		// NEW_TASK is needed because the receiver's context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		context.startActivity(intent);
	}
	
	protected void launchInstalledActivity(String packageName, Context context){
		PackageManager manager = context.getPackageManager();
		// getLaunchIntentForPackage returns null when the package has no launchable activity;
		// callers reach this only after checkAppInstalled succeeds.
		Intent intent = manager.getLaunchIntentForPackage(packageName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	protected void handleOntouchEvent(Context context, String packageName, int appWidgetId){
		Log.e(TAG, "handleOntouchEvent packageName:" + packageName);
		// A click that names this app's own package opens the config screen instead of launching
		// an app.
		if(packageName.equals(context.getPackageName())){
			launchWidgetConfigActivity(context, appWidgetId);
		}else if(InstalledAppInfoProvider.checkAppInstalled(packageName, context)){
			launchInstalledActivity(packageName, context);
		}else{    // application is not installed.
			launchWidgetConfigActivity(context, appWidgetId);
		}

	}
	
	public void registerWidgetUpdateNextTimer(Context context, long trigger_time, String actionStr){
        if(context != null) {
     
            // Intent to be executed in the future by OS.
            Intent i = new Intent(context, getMyClass());
            i.setAction(actionStr);
            // Every alarm uses request code 1 but a different action, so the TIME_CHECK, rotation
            // and update alarms stay separate PendingIntents. FLAG_ONE_SHOT makes each usable
            // once, which is why every tick must book the next one.
            PendingIntent pi = PendingIntent.getBroadcast(context, 1, i, PendingIntent.FLAG_ONE_SHOT);
     
            // get the AlarmManager
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
     
            // register a one-shot alarm after the given delay
            long triggerTime = SystemClock.elapsedRealtime() + trigger_time;
            
            // ELAPSED_REALTIME does not wake the device, so an alarm that comes due while the
            // device sleeps fires when it next wakes.
            am.set(AlarmManager.ELAPSED_REALTIME, triggerTime, pi);
        }
    }

	public static int getCurrentScreenRotation(Context c){
		 WindowManager manager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		 Display display = manager.getDefaultDisplay();
		 // Returns one of the Surface.ROTATION_* constants.
		 return display.getRotation();
	}
	
	public void dumpNoneRegularEvents(String actionStr){
			if(!actionStr.equals(TIME_CHECK_MSG) && !actionStr.equals(HAS_UPDATE_EVENT_MSG) && !actionStr.equals(SCREEN_ROTATION_CHECK_MSG)){
			}
	}
	
	/**
	 * True only when the rotation switches between the 0/180 pair and the 90/270 pair. For
	 * example, 0→90 gives true and 0→180 gives false. A stored value of -1 matches neither pair,
	 * so it gives false.
	 */
	public boolean checkScreenIsRotated(int r){
		if(    ( (getPSMC().screenRotation == Surface.ROTATION_0) || (getPSMC().screenRotation == Surface.ROTATION_180) ) && ( (r == Surface.ROTATION_90) || (r == Surface.ROTATION_270))
			|| ( (getPSMC().screenRotation == Surface.ROTATION_90) || (getPSMC().screenRotation == Surface.ROTATION_270) ) && ( (r == Surface.ROTATION_0)|| (r == Surface.ROTATION_180))){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Keeps a context, manager and widget id for a later run, which only logs the context and
	 * application context.
	 */
	public class OnUpdateRunnable implements Runnable{
		Context mContext;
		AppWidgetManager mMgr;
		int mID;
		
		public OnUpdateRunnable(Context c, AppWidgetManager mgr, int id){
			mContext = c;
			mMgr = mgr;
			mID = id;
		}
		
		public void run() {
			Log.i("DUMP", "Context:" + mContext + " id:" + mID);
			Log.i("DUMP", "" + mContext.getApplicationContext());
				
		}
	};

}
