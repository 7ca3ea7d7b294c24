/*
 * Calendar-widget version of the configuration screen: it supplies a CalendarSettingFragment and a
 * PreferenceManagerCalendar to ConfigActivityGeneric's save flow. On save, it asks
 * CalendarProviderPoolManager to remove the widget's content provider and broadcasts an update
 * message carrying the widget ID. In the trial build, a dialog naming the calendar trial interval
 * must be acknowledged before that happens.
 */
package org.garnevex.flip.widget.config.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.garnevex.calendar.provider.CalendarProviderPoolManager;
import org.garnevex.calendar.provider.CalendarWidgetContentProvider;
import org.garnevex.preference.PreferenceManagerCalendar;
import org.garnevex.preference.fragment.CalendarSettingFragment;
import org.garnevex.preference.fragment.GenericSettingFragment;
import org.garnevex.resource.AppResource;
import org.garnevex.trial.R;
import org.garnevex.widget.calendar.WidgetProviderCalendar;

public class ConfigActivityCalendar extends ConfigActivityGeneric {

	
	
	protected CalendarSettingFragment calendarSettingFragment = null;
	protected PreferenceManagerCalendar pManager = null;

	
	@Override
	public Context getContext() {	
		return this;
	}
	
	@Override
	public GenericSettingFragment getFragment() {
		// Created on first call and reused, so the base class's onCreate and this class share one
		// instance.
		if (calendarSettingFragment == null)
			calendarSettingFragment = new CalendarSettingFragment();
		return calendarSettingFragment;
	}
	
	

	
	
	// using fragment here 
	@Override
	public void createPreferenceManagerAndRegisterToFragment() {
		// Needs getFragment to have run first, since calendarSettingFragment is assigned there;
		// ConfigActivityGeneric.onCreate calls them in that order.
		pManager = new PreferenceManagerCalendar(getContext(), mWidgetID );
		calendarSettingFragment.setWidgetPreferenceManager(pManager);				
	}



	@Override
	public boolean hasPreferenceManager() {
		// Stays false when onCreate finished early because no widget ID arrived, which makes
		// saving do nothing.
		return (pManager != null); 
	}

	


	@Override
	protected void invalidateWidgetSetting(int widgetID) {
		CalendarProviderPoolManager.removeCalendarWidgetContentProvider(widgetID);
	}

	

	@Override
	public void notifyWidgetUpdate() {
		// Action string and extra key must match what the calendar receiver listens for.
		Intent calendarIntent = new Intent(WidgetProviderCalendar.HAS_UPDATE_EVENT_MSG);
		calendarIntent.putExtra(AppResource.S_INTENT_EXTRA_WIDGET_ID, mWidgetID);
		this.sendBroadcast(calendarIntent);		
	}

	
	@Override
	public void popupTrialMessageDialog() {
		
		// This interval is formatted into the trial message string.
		int calendarLimit = CalendarWidgetContentProvider.sTrialInterval;		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.trial_popup_title));
		builder.setMessage(this.getResources().getString(R.string.trial_popup_message_calendar, calendarLimit));
		builder.setPositiveButton(this.getResources().getString(R.string.trial_popup_ok_button_string), 
				new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			                // Accepting the dialog still completes the save: the provider is
			                // removed, RESULT_OK is returned and the update is broadcast.
			                applySettingFinalCleanupMode();
			        }
		});
		
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}



	
}
