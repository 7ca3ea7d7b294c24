/*
 * Binds the small flip clock to its own static state container and its config activity. It
 * supplies empty config-icon hooks, so no icon is drawn and no config tap target is registered,
 * and it leaves all drawing and scheduling to the parent provider.
 */
package org.garnevex.widget;

import android.content.Context;
import android.widget.RemoteViews;

import org.garnevex.flip.bitmap.factory.WidgetDisplayProviderClock;
import org.garnevex.flip.widget.config.activity.ConfigActivityClockSmall;

public class WidgetProviderClockSmall extends WidgetProviderClock {
	
	///////////////// Begin static definition. //////////////////////////
	protected static PerWidgetTypeStaticMemberContainerClock myPSMC = new PerWidgetTypeStaticMemberContainerClock();
	///////////////// End static definition. //////////////////////////
	
	@Override
	public PerWidgetTypeStaticMemberContainerClock getPSMC() {
		// The container is static, so all small widgets share one set of flags, kept apart from
		// the big and debug types.
		return myPSMC;
	}

	@Override
	public Class<?> getConfigActivityClass() {
		return ConfigActivityClockSmall.class;
	}
	
	@Override
	public String getClassName()
	{
		return WidgetProviderClockSmall.class.getName();
	}

	@Override
	public Class<?> getMyClass() {
		return WidgetProviderClockSmall.class;
	}
	/**
	 * the small widget has no config icon, so nothing is registered
	 */
	@Override
	public  void registerConfigIconTouchListener(RemoteViews views, Context context, int id,  WidgetDisplayProviderClock wdp){
		
	}
	@Override
	public  void updateConfigIcon( RemoteViews view, WidgetDisplayProviderClock wdp){
		
	}
	


	
}
