/*
 * Shared configuration screen for clock widgets, with subclasses choosing the size through
 * getWidgetSizeMode. It hands a ClockSettingFragment, told that size, and a PreferenceManagerClock
 * to ConfigActivityGeneric's save flow. Saving flags the widget's entry in
 * WidgetDisplayProviderPoolManager as invalid, so its provider is rebuilt from the new preferences
 * on the next fetch. It then broadcasts WidgetProviderGeneric's update message with the widget ID.
 */
package org.garnevex.flip.widget.config.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.garnevex.flip.bitmap.factory.FlipWidgetHelperResource;
import org.garnevex.flip.bitmap.factory.WidgetDisplayProviderPoolManager;
import org.garnevex.preference.PreferenceManagerClock;
import org.garnevex.preference.fragment.ClockSettingFragment;
import org.garnevex.preference.fragment.GenericSettingFragment;
import org.garnevex.resource.AppResource;
import org.garnevex.trial.R;
import org.garnevex.widget.WidgetProviderGeneric;

abstract public class ConfigActivityClock extends ConfigActivityGeneric {



	
	protected ClockSettingFragment settingFragment = null;
	protected PreferenceManagerClock pManager = null;

	

	
	@Override
	public Context getContext() {	
		return this;
	}
	
	@Override
	public GenericSettingFragment getFragment() {
		if (settingFragment == null) {
			settingFragment = new ClockSettingFragment();
		}
		
		// The size is set on every call, so a reused fragment still matches this subclass.
		settingFragment.setWidgetSize(this.getWidgetSizeMode());
		
		
		
		return settingFragment;
	}


	// using fragment here 
	@Override
	public void createPreferenceManagerAndRegisterToFragment() {
		// settingFragment must already exist; getFragment creates it before this runs in onCreate.
		pManager = new PreferenceManagerClock(getContext(), mWidgetID );
		settingFragment.setWidgetPreferenceManager(pManager);				
	}



	@Override
	public boolean hasPreferenceManager() {
		return (pManager != null); 
	}


	@Override
	protected void invalidateWidgetSetting(int widgetID) {
		// This only marks the pool entry; the new effect or speed takes hold when the widget next
		// fetches its resource.
		WidgetDisplayProviderPoolManager.invalidateWidgetHelperResource(widgetID);		
	}



	@Override
	public void notifyWidgetUpdate() {
		Intent clockIntent = new Intent(WidgetProviderGeneric.HAS_UPDATE_EVENT_MSG);
		clockIntent.putExtra(AppResource.S_INTENT_EXTRA_WIDGET_ID, mWidgetID);
		this.sendBroadcast(clockIntent);		
	}



	

	@Override
	public void popupTrialMessageDialog() {
		
		// The trial message uses the clock reset interval, not the calendar one.
		int clockLimit = FlipWidgetHelperResource.sTrialResetInterval;		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.trial_popup_title));
		builder.setMessage(this.getResources().getString(R.string.trial_popup_message, clockLimit ));
		builder.setPositiveButton(this.getResources().getString(R.string.trial_popup_ok_button_string), 
				new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			                applySettingFinalCleanupMode();
			        }
		});
		
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	
	
	/**
	 * Subclasses return an AppConstantDef size constant.
	 */
	public abstract int getWidgetSizeMode();
	
	
}
