/*
 * Binds the big flip clock to its own static state container and config activity, and adds a
 * tappable config icon. When the widget's mBShowConfigIcon preference is set, updateConfigIcon
 * draws the icon and its touch area, and registerConfigIconTouchListener attaches a broadcast to
 * that touch area; when it is off, neither happens.
 */
package org.garnevex.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import org.garnevex.flip.bitmap.factory.WidgetDisplayProviderClock;
import org.garnevex.flip.widget.config.activity.ConfigActivityClockBig;
import org.garnevex.trial.R;

public class WidgetProviderClockBig extends WidgetProviderClock {
	
	///////////////// Begin static definition. //////////////////////////
	protected static PerWidgetTypeStaticMemberContainerClock myPSMC = new PerWidgetTypeStaticMemberContainerClock();
	///////////////// End static definition. //////////////////////////
	
	@Override
	public PerWidgetTypeStaticMemberContainerClock getPSMC() {
		// The container is static, so every big clock widget shares one set of change and flip
		// flags, kept apart from the small and debug types.
		return myPSMC;
	}

	@Override
	public Class<?> getConfigActivityClass() {
		return ConfigActivityClockBig.class;
	}

	@Override
	public String getClassName() {
		return WidgetProviderClockBig.class.getName();
	}
	
	@Override
	public Class<?> getMyClass() {
		return WidgetProviderClockBig.class;
	}
	/**
	 * register the touch event for R.id.config_touch_area,
	 * delivered to onReceive
	 * @param views
	 * @param context
	 * @param id
	 * @param wdp 
	 */
	@Override
	public  void registerConfigIconTouchListener(RemoteViews views, Context context, int id, WidgetDisplayProviderClock wdp){
		
		boolean bShowConfig = wdp.mPrefContainer.mBShowConfigIcon;
		if( bShowConfig){
			
			Intent intent = new Intent(context, this.getMyClass());
			intent.setAction(context.getPackageName()+ WIDGET_ON_CLICK_CONFIG_ACTION);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			// Using the widget id as the request code keeps each widget's config intent distinct,
			// and the config action string sets it apart from the click action on the group view.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent( R.id.config_touch_area, pendingIntent);
		}
		
	}
	
	/**
	 * draw the config icon if it is enabled 
	 * @param view
	 * @param wdp
	 */	
	@Override
	public  void updateConfigIcon( RemoteViews view, WidgetDisplayProviderClock wdp){
		boolean bShowConfig = wdp.mPrefContainer.mBShowConfigIcon;
		if( bShowConfig){
			// The touch area bitmap is drawn into the same view that receives the click handler,
			// so the tap target has the size of that bitmap.
			view.setImageViewBitmap(R.id.config, wdp.mConfigIconBitmap);
			view.setImageViewBitmap(R.id.config_touch_area, wdp.getTouchAreaBitmap());
		} 

	}
	
	
	
}
