/*
 * Runs the clock widget on counters of its own instead of the real time, so every tick flips all
 * three fields. Each time check advances the hour, minute and second counters, marks all fields
 * changed and books an update. The update draws the previous counter values in both slots and sets
 * every flip flag, so the parent books an animation frame, which draws the previous and current
 * counter values and flips each field. No config icon is drawn or wired, and the animation frame
 * ignores the effect and frequency preferences.
 */
package org.garnevex.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import org.garnevex.flip.bitmap.factory.FlipWidgetHelperResource;
import org.garnevex.flip.bitmap.factory.WidgetDisplayProviderClock;
import org.garnevex.flip.bitmap.factory.WidgetDisplayProviderPoolManager;
import org.garnevex.flip.widget.config.activity.ConfigActivityClockBig;
import org.garnevex.trial.R;

public class WidgetProviderClockDebug extends WidgetProviderClock {
	
	private static int sHourCounter = 0;
	private static int sMinuteCounter = 0;
	private static int sSecondCounter = 0;
	/**
	 * Wraps below zero: with sHourCounter at 0 the previous hour is 23, matching the point where
	 * the counter itself wraps.
	 */
	private static int getPreviousHour()
	{
		int rst = sHourCounter - 1;
		if( rst < 0 ){
			rst = 23;
		}
		return rst;
	}
	private static int getPreviousMinute()
	{
		// Example: with sMinuteCounter at 0, 0 - 1 gives -1, so 59 is returned.
		int rst = sMinuteCounter - 1;
		if( rst < 0 ){
			rst = 59;
		}
		return rst;
	}
	private static int getPreviousSecond() {
		// Same wrap for seconds: a counter of 0 yields 59 as the old digit of the flip.
		int rst = sSecondCounter - 1;
		if( rst < 0 ){
			rst = 59;
		}
		return rst;
	}
	
	///////////////// Begin static definition. //////////////////////////
	protected static PerWidgetTypeStaticMemberContainerClock myPSMC = new PerWidgetTypeStaticMemberContainerClock();

	@Override
	public String getClassName() {
		return WidgetProviderClockDebug.class.getName();
	}

	@Override
	public Class<?> getMyClass() {
		return WidgetProviderClockDebug.class;
	}

	@Override
	public Class<?> getConfigActivityClass() {
		// Reuses the big clock's config activity.
		return ConfigActivityClockBig.class;
	}
	
	/**
	 * Left empty, so the debug widget has no config tap target.
	 */
	@Override
	public void registerConfigIconTouchListener(RemoteViews views,
			Context context, int id, WidgetDisplayProviderClock wdp) {
		
	}

	@Override
	public void updateConfigIcon(RemoteViews view,
			WidgetDisplayProviderClock wdp) {
		
	}
	
	@Override
	public PerWidgetTypeStaticMemberContainerClock getPSMC() {
		return myPSMC;
	}

	@Override
	protected void bookNextTimeChangedCheckScreenEvent(Context c){
		// The next check is booked first, so the loop keeps running one interval at a time until
		// onDisabled clears the chain flag.
		if(getPSMC().bContinueTriggerNextTimeChangedEvent)
			registerWidgetUpdateNextTimer(c, getAlarmInterval(), TIME_CHECK_MSG);
		
        // All three fields are marked changed on every tick, so each update prepares a flip for
        // hour, minute and second at once.
        getPSMC().bHour = true;
        getPSMC().bMinute = true;
        getPSMC().bSecond = true;
      
        // update clock image
        
        // hour count up to 23 and then clear to 0
        sHourCounter++;
        // Example: from 23 the increment gives 24, which resets to 0, and getPreviousHour then
        // reports 23 as the old digit. Every counter steps by one per tick, so hours move as fast
        // as seconds.
        if( sHourCounter >= 24 ){
        	sHourCounter = 0;
        }
        
        // minute count up to 59 and then clear to 0
        sMinuteCounter++;
        if( sMinuteCounter >= 60 ){
        	sMinuteCounter = 0;
        }
        
        // second count up to 59 and then clear to 0
        sSecondCounter++;
        if( sSecondCounter >= 60 ){
        	sSecondCounter = 0;
        }
        
        // trigger a widget update so the new counter values are drawn
        registerWidgetUpdateNextTimer(c, WidgetDisplayProviderClock.WIDGET_UPDATE_ALARM_TRIGGER_TIME, HAS_UPDATE_EVENT_MSG);
        
        bDropEvent = true;
	}
	
	public static boolean bDropEvent = false;


    /**
     *  overwrite the setRemoteViewsAnimationBitmap in parent
     */
    @Override
    public void setRemoteViewsAnimationBitmap(RemoteViews views,
			WidgetDisplayProviderClock wdp) {
		
		views.setImageViewBitmap(R.id.sep, wdp.getSeparatorBitmap());
		views.setImageViewBitmap(R.id.d, wdp.getCurrentDateStaticBitmap());
		
		// Both slots come from the counters through mDebugWidgetHelper rather than from
		// timeHelper; no AM/PM bitmap and no config icon are drawn here.
		views.setImageViewBitmap(R.id.h0, wdp.mDebugWidgetHelper.getHourDigitBitmap(getPreviousHour()));
		views.setImageViewBitmap(R.id.h1, wdp.mDebugWidgetHelper.getHourDigitBitmap(sHourCounter));
		views.showNext(R.id.hourField);
		
		views.setImageViewBitmap(R.id.m0, wdp.mDebugWidgetHelper.getMinuteDigitBitmap(getPreviousMinute()));
		views.setImageViewBitmap(R.id.m1, wdp.mDebugWidgetHelper.getMinuteDigitBitmap(sMinuteCounter));
		views.showNext(R.id.minuteField);
		
		views.setImageViewBitmap(R.id.s0, wdp.mDebugWidgetHelper.getSubDigitBitmap(getPreviousSecond()));
		views.setImageViewBitmap(R.id.s1, wdp.mDebugWidgetHelper.getSubDigitBitmap(sSecondCounter));
		views.showNext(R.id.subField);
		
		// background
		views.setImageViewBitmap(R.id.background_view, wdp.mBackgroundBitmap);
	
	}

	/**
	 * overwrite the setRemoteViewsUpdateBitmap
	 * 
	 */
    @Override
    public void setRemoteViewsUpdateBitmap(RemoteViews views,
			WidgetDisplayProviderClock wdp, boolean bWidgetHasAnimation_IGNORE) {
		
		views.setImageViewBitmap(R.id.sep, wdp.getSeparatorBitmap());
		views.setImageViewBitmap(R.id.d, wdp.getCurrentDateStaticBitmap());
		views.setImageViewBitmap(R.id.h0, wdp.mDebugWidgetHelper.getHourDigitBitmap(getPreviousHour()));
		views.setImageViewBitmap(R.id.h1, wdp.mDebugWidgetHelper.getHourDigitBitmap(getPreviousHour()));
		// The flags are set unconditionally and the animation argument is ignored, so the parent's
		// update always books an animation frame for this type.
		getPSMC().bAHour = true;
		
		views.setImageViewBitmap(R.id.m0, wdp.mDebugWidgetHelper.getMinuteDigitBitmap(getPreviousMinute()));
		views.setImageViewBitmap(R.id.m1, wdp.mDebugWidgetHelper.getMinuteDigitBitmap(getPreviousMinute()));
		
		getPSMC().bAMinute = true;
		
		views.setImageViewBitmap(R.id.s0, wdp.mDebugWidgetHelper.getSubDigitBitmap(getPreviousSecond()));
		views.setImageViewBitmap(R.id.s1, wdp.mDebugWidgetHelper.getSubDigitBitmap(getPreviousSecond()));
		getPSMC().bASecond = true;
		
		// background
		views.setImageViewBitmap(R.id.background_view, wdp.mBackgroundBitmap);
		
	}
	
	@Override
	public void onMyWidgetTypeAnimationUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		final int N = appWidgetIds.length;
			
		// Unlike the parent, this loop makes no effect or mFreq check, so every widget flips on
		// every frame, and the config icon listener is not registered.
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			
			FlipWidgetHelperResource rs = WidgetDisplayProviderPoolManager.getWidgetResourceAndCheckValid(appWidgetId, context);
	    	
	    	
			WidgetDisplayProviderClock wdp = rs.mWidgetDisplayProvider;
			
			String action = wdp.mPrefContainer.mClickOpenPackageName;
			
			RemoteViews views = new RemoteViews(context.getPackageName(), this.getLayoutFile(appWidgetId, UPDATE_STEP_1)  );
			
			this.setRemoteViewsAnimationBitmap(views, wdp );
						
			this.registerOnTouchListener(views, context, appWidgetId, action, wdp);
			
			// Tell the AppWidgetManager to perform an update on the current app widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		
	}
	
}
