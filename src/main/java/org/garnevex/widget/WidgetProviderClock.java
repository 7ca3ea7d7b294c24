/*
 * Drives the flip-clock app widgets in two passes per tick. onMyWidgetTypeUpdate builds each
 * widget from the step-0 layout, with each changed field showing its previous value in both flip
 * slots. It records which fields will flip in the shared container from getPSMC and, when any
 * will, books a timer carrying PROCESS_ANIMATION_EVENT_MSG. onMyWidgetTypeAnimationUpdate then
 * rebuilds from the step-1 layout with the previous and current values in the two slots and calls
 * showNext so each flagged field flips. Subclasses supply the per-type static container, the
 * config icon hooks and their own class for click intents.
 */
package org.garnevex.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import org.garnevex.debug.helper.DebugHelper;
import org.garnevex.flip.bitmap.factory.FlipWidgetHelperResource;
import org.garnevex.flip.bitmap.factory.WidgetDisplayProviderClock;
import org.garnevex.flip.bitmap.factory.WidgetDisplayProviderPoolManager;
import org.garnevex.preference.PreferenceManagerClock;
import org.garnevex.resource.AppResource;
import org.garnevex.trial.R;

public abstract class WidgetProviderClock extends WidgetProviderGeneric {
	
	protected static Handler handler = new Handler();
	/**
	 * Returned by getAlarmInterval as the spacing of the time-check loop; the debug provider
	 * passes that value to registerWidgetUpdateNextTimer when it books its next check.
	 */
	private   static final int S_CLOCK_ALARM_TRIGGER_INTERVAL = 1000;
	private   static final boolean    DEBUG = false;
	@Override
	public void registerOnTouchListener(RemoteViews views, Context context, int id, String action, WidgetDisplayProviderClock wdp){ 
		// An action equal to AppResource.NULL_STRING means there is no click target, so the widget
		// gets no click handler at all rather than one carrying an empty extra.
		if (!action.equals(AppResource.NULL_STRING)) {
			Intent intent = new Intent(context, this.getMyClass());
			intent.setAction(context.getPackageName() + WIDGET_ON_CLICK_ACTION);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			intent.putExtra(WIDGET_ON_CLICK_BEHAVIOR, action);
			// The widget id is the request code, so each widget gets its own PendingIntent;
			// PendingIntent matching ignores extras, so a shared request code would let
			// FLAG_UPDATE_CURRENT overwrite one widget's id and behavior extras with another's.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The handler goes on the id from getGroupLayoutFileID, so a tap anywhere in that view
			// group fires the broadcast.
			views.setOnClickPendingIntent(getGroupLayoutFileID(wdp), pendingIntent);
		}
	}
	
	@Override
	public void onMyWidgetTypeUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		// With no widget ids nothing is drawn and no animation timer is booked.
		if (N > 0 ) {
			for (int i = 0; i < N; i++) {
				int appWidgetId = appWidgetIds[i]; 
				
				FlipWidgetHelperResource fwhr = WidgetDisplayProviderPoolManager.getWidgetResourceAndCheckValid(appWidgetId, context);
				
				
				WidgetDisplayProviderClock wdp = fwhr.mWidgetDisplayProvider;
				DebugHelper.dump2("[OnUpdate] FlipWidgetHelperResource valid=" + fwhr.mBIsValid);
				String action = wdp.mPrefContainer.mClickOpenPackageName;
				
				// UPDATE_STEP_0 selects the layout for the still frame that comes before the flip.
				RemoteViews views = new RemoteViews(context.getPackageName(), this.getLayoutFile(appWidgetId, UPDATE_STEP_0));
				
				// Any effect other than none counts as animated. With none, digits are drawn at
				// their current value and the animation frame passes the widget over.
				boolean bWidgetHasAnimation = wdp.mPrefContainer.mEffect != PreferenceManagerClock.TransitionEffect.none;
				
				// This has to run before the check after the loop, because it is what sets the bA
				// flags from the bHour, bMinute and bSecond change flags.
				this.setRemoteViewsUpdateBitmap(views, wdp,  bWidgetHasAnimation );
					
				this.registerOnTouchListener(views, context, appWidgetId, action, wdp);
				
				
				
				
				this.registerConfigIconTouchListener(views, context, appWidgetId,  wdp);
				// Tell the AppWidgetManager to perform an update on the current app widget
				appWidgetManager.updateAppWidget(appWidgetId, views);
				
			}
			// The flags belong to the container shared by every widget of this type, so one
			// animation frame is booked per batch, not per widget; if no field changed, no frame
			// is booked and the still frame stays.
			if( getPSMC().bAHour || getPSMC().bAMinute ||  getPSMC().bASecond ){
				registerWidgetUpdateNextTimer(context, WidgetDisplayProviderClock.WIDGET_ANIMATION_ALARM_TRIGGER_TIME,
	      		  PROCESS_ANIMATION_EVENT_MSG);
			}
			
		}
		
		
	}
	
	@Override
	public void onMyWidgetTypeAnimationUpdate(Context context, AppWidgetManager appWidgetManager, 
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i]; 
			
			FlipWidgetHelperResource rs = WidgetDisplayProviderPoolManager.getWidgetResourceAndCheckValid(appWidgetId, context);
	    	
	    	
			WidgetDisplayProviderClock wdp = rs.mWidgetDisplayProvider;
			// A widget without effect already shows the current value.
			if (wdp.mPrefContainer.mEffect == PreferenceManagerClock.TransitionEffect.none) {
				continue;
			}
			
			int second = getPSMC().second;
			// Example: with mFreq 5, seconds 35 and 40 draw a frame while 36 to 39 skip it, and
			// the widget keeps showing its still frame.
			if (second % wdp.mPrefContainer.mFreq != 0 ) {
				// only update the widget every mFreq seconds
				continue;
			}
	    	
			String action = wdp.mPrefContainer.mClickOpenPackageName;
			
			// UPDATE_STEP_1 selects the animated layout, whose fields hold two slots; showNext in
			// setRemoteViewsAnimationBitmap moves each flipping field from its first slot to its
			// second.
			RemoteViews views = new RemoteViews(context.getPackageName(), this.getLayoutFile(appWidgetId, UPDATE_STEP_1));
			
			this.setRemoteViewsAnimationBitmap(views, wdp);
			this.registerOnTouchListener(views, context, appWidgetId, action, wdp);
			this.registerConfigIconTouchListener(views, context, appWidgetId,  wdp);
			// Tell the AppWidgetManager to perform an update on the current app widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		
	}

	@Override
	public int getAlarmInterval(){
		return S_CLOCK_ALARM_TRIGGER_INTERVAL;
	}
	
	/**
	 *  layout widget view group ID, used for register on touch listener. 
	 * @param wdp 
	 * @return 
	 */
	@Override
	public int getGroupLayoutFileID(WidgetDisplayProviderClock wdp) {
		// wdp is not consulted, so every widget of a type that keeps this method gets the same
		// small view group id.
		return R.id.widget_view_group_small;
	}

	@Override
	public int getLayoutFile(int appWidgetId, int aniState){
		// The layout depends on both the widget id and the animation step, and the pool manager
		// resolves the pair.
		return WidgetDisplayProviderPoolManager.getWidgetLayoutFileID(appWidgetId, aniState);
	}
	
	/**
	 *  set the remote views Bitmaps for an animation frame;
	 *  each animated field flips from the previous to the current value
	 *  
	 */
	public void setRemoteViewsAnimationBitmap(RemoteViews views, WidgetDisplayProviderClock wdp) {
		
		views.setImageViewBitmap(R.id.sep, wdp.getSeparatorBitmap());
		views.setImageViewBitmap(R.id.d, wdp.getCurrentDateStaticBitmap());
		// The AM/PM image is set only in 12-hour mode; in 24-hour mode that view keeps whatever
		// the layout gives it.
		if (!wdp.mPrefContainer.mBMode24H )
		{
			views.setImageViewBitmap(R.id.ampm, wdp.getAMPMBitmap());
		}
		
		// 2 digit of hour
		
		if (getPSMC().bAHour) {
			// Slot h0 shows the previous hour and h1 the current one; showNext then switches
			// hourField from h0 to h1, which is the flip.
			views.setImageViewBitmap(R.id.h0, wdp.getPreviousHourStaticBitmap(getPSMC().timeHelper));
			views.setImageViewBitmap(R.id.h1, wdp.getCurrentHourStaticBitmap(getPSMC().timeHelper));
			views.showNext(R.id.hourField);
		} else {
			// Without a pending flip both slots hold the current value and showNext is not called,
			// so the field stays still.
			views.setImageViewBitmap(R.id.h0, wdp.getCurrentHourStaticBitmap(getPSMC().timeHelper));
			views.setImageViewBitmap(R.id.h1, wdp.getCurrentHourStaticBitmap(getPSMC().timeHelper));
		}
		
		if (getPSMC().bAMinute) {
			views.setImageViewBitmap(R.id.m0, wdp.getPreviousMinuteStaticBitmap(getPSMC().timeHelper));
			views.setImageViewBitmap(R.id.m1, wdp.getCurrentMinuteStaticBitmap(getPSMC().timeHelper));
			views.showNext(R.id.minuteField);
		} else {
			views.setImageViewBitmap(R.id.m0, wdp.getCurrentMinuteStaticBitmap(getPSMC().timeHelper));
			views.setImageViewBitmap(R.id.m1, wdp.getCurrentMinuteStaticBitmap(getPSMC().timeHelper));
		}

		// The second digits flip through subField in the same way as hour and minute.
		if (getPSMC().bASecond) {
			views.setImageViewBitmap(R.id.s0, wdp.getPreviousSecondStaticBitmap(getPSMC().timeHelper));
			views.setImageViewBitmap(R.id.s1, wdp.getCurrentSecondStaticBitmap(getPSMC().timeHelper));
			views.showNext(R.id.subField);
		} else {
			views.setImageViewBitmap(R.id.s0, wdp.getCurrentSecondStaticBitmap(getPSMC().timeHelper));
			views.setImageViewBitmap(R.id.s1, wdp.getCurrentSecondStaticBitmap(getPSMC().timeHelper));
		}
		
		// background
		views.setImageViewBitmap(R.id.background_view, wdp.mBackgroundBitmap);
		
		// The config icon is redrawn on every frame because the RemoteViews is built fresh from
		// the layout each time.
		this.updateConfigIcon(views, wdp);
		
	}
	

	
	/**
	 *  set on timer changed event, the remote views Bitmaps
	 * @param views
	 * @param wdp
	 * @param bWidgetHasAnimation 
	 */
	public void setRemoteViewsUpdateBitmap(RemoteViews views, WidgetDisplayProviderClock wdp, boolean bWidgetHasAnimation) {
		
		views.setImageViewBitmap(R.id.sep, wdp.getSeparatorBitmap());
		views.setImageViewBitmap(R.id.d, wdp.getCurrentDateStaticBitmap());
		if (!wdp.mPrefContainer.mBMode24H )
		{
			views.setImageViewBitmap(R.id.ampm, wdp.getAMPMBitmap());
		}
		
		// 2 digit of hour
		if (getPSMC().bHour && bWidgetHasAnimation) {
			// Both slots get the previous value, so the still frame shows the old digits until the
			// animation frame switches to the current one.
			views.setImageViewBitmap(R.id.h0, wdp.getPreviousHourStaticBitmap(getPSMC().timeHelper));
			views.setImageViewBitmap(R.id.h1, wdp.getPreviousHourStaticBitmap(getPSMC().timeHelper) );
			// bHour is true on this branch, so the flag ends up the same as in the else branch;
			// the branches differ only in which bitmaps they draw.
			getPSMC().bAHour = true;
		} else {
			// Without a change, or with no effect, the current value is drawn. The flag follows
			// the field's change for the whole batch, so an animated widget beside this one
			// still gets its frame.
			views.setImageViewBitmap(R.id.h0, wdp.getCurrentHourStaticBitmap(getPSMC().timeHelper));
			views.setImageViewBitmap(R.id.h1, wdp.getCurrentHourStaticBitmap(getPSMC().timeHelper) );
			getPSMC().bAHour = getPSMC().bHour;
		}
		
		if (getPSMC().bMinute&& bWidgetHasAnimation) {
			views.setImageViewBitmap(R.id.m0, wdp.getPreviousMinuteStaticBitmap(getPSMC().timeHelper));
			views.setImageViewBitmap(R.id.m1, wdp.getPreviousMinuteStaticBitmap(getPSMC().timeHelper));
			getPSMC().bAMinute = true;
		} else {
			views.setImageViewBitmap(R.id.m0, wdp.getCurrentMinuteStaticBitmap(getPSMC().timeHelper));
			views.setImageViewBitmap(R.id.m1, wdp.getCurrentMinuteStaticBitmap(getPSMC().timeHelper));
			getPSMC().bAMinute = getPSMC().bMinute;
		}
		
		if (getPSMC().bSecond &&bWidgetHasAnimation) {
			views.setImageViewBitmap(R.id.s0, wdp.getPreviousSecondStaticBitmap(getPSMC().timeHelper));
			views.setImageViewBitmap(R.id.s1, wdp.getPreviousSecondStaticBitmap(getPSMC().timeHelper));
			getPSMC().bASecond = true;
		} else {
			views.setImageViewBitmap(R.id.s0, wdp.getCurrentSecondStaticBitmap(getPSMC().timeHelper));
			views.setImageViewBitmap(R.id.s1, wdp.getCurrentSecondStaticBitmap(getPSMC().timeHelper));
			getPSMC().bASecond = getPSMC().bSecond;
		}
		
		// background
		views.setImageViewBitmap(R.id.background_view, wdp.mBackgroundBitmap);
		
		// The subclass decides whether a config icon appears; the small and debug providers leave
		// this hook empty.
		this.updateConfigIcon(views, wdp);
		
	}

}
