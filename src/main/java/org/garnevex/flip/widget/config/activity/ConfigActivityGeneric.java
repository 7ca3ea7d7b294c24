/*
 * Template for widget configuration activities. onCreate marks the result as cancelled, shows the
 * subclass's fragment and reads the widget ID from the launching intent. If an ID is present, the
 * subclass creates and attaches its preference manager. The options menu cancels, saves or opens
 * the about page. Saving commits the fragment to SharedPreferences, then finishes at once; outside
 * the full version it first shows the subclass's trial dialog, whose button calls
 * applySettingFinalCleanupMode.
 */
package org.garnevex.flip.widget.config.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.garnevex.preference.fragment.GenericSettingFragment;
import org.garnevex.resource.AppConstantDef;
import org.garnevex.trial.R;


abstract public class ConfigActivityGeneric extends Activity {

	private static final boolean DEBUG = false;
	protected int mWidgetID;
	protected GenericSettingFragment fragment = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
        mWidgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
        

        
        // Until a save sets RESULT_OK, backing out reports cancellation to the widget host.
        setResult(RESULT_CANCELED);
        
        // getFragment runs before the widget ID is read, so building the fragment cannot rely on
        // mWidgetID.
        fragment = getFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();

        
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mWidgetID = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}		
		
	    // Without an ID the activity closes and no preference manager is created, so
	    // hasPreferenceManager later returns false.
	    if (mWidgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
	        finish();
	    } else {
	    	createPreferenceManagerAndRegisterToFragment();
	    }
	    

	}
	
	public abstract Context getContext();
	public abstract GenericSettingFragment getFragment();
	
	
	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.activity_main, menu);
	    return true;
	}
	
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())        
        {
        case R.id.menu_cancel:
        {
        	cancelWidgetSettings();
            break;
        }
        case R.id.menu_save:
        {
        	applyWidgetSettings();
            break;
        }    
        case R.id.menu_about:
        {
        	launchAboutPageActivity();
            break;
        }
        default:
            return super.onOptionsItemSelected(item);
        }
		// Handled items reach this after their break; only unknown items go to the superclass.
		return true;
	}



	private void launchAboutPageActivity() {
    	Intent intent = new Intent(this,AboutPageActivity.class);
    	startActivity(intent);
	}
	
	
	protected void cancelWidgetSettings() {
		this.setResult(RESULT_CANCELED);
		this.finish();
	}
	
    
    protected void applyWidgetSettings() {
        if (mWidgetID != AppWidgetManager.INVALID_APPWIDGET_ID) {
    	    if (hasPreferenceManager()) {

        	    // Preferences are committed before the trial check, so they are written even when
        	    // the trial dialog is shown.
        	    if (fragment != null)
	    			fragment.commitFragmentToSharePreference();
    	    	
        		if (AppConstantDef.isFullVersion(getContext()) == false) {
        			// cannot save
        			// pop up message and return
        			popupTrialMessageDialog();
        			return;
        		} else {
        			applySettingFinalCleanupMode();    			
        		}
    			
        		
    	    }

        }    	
    }
    
    
    // used for subclass to check constraints like the trial limits
    protected void applySettingFinalCleanupMode() {
    	
    	// Invalidation comes before the update broadcast, so the rebuild sees the new preferences.
    	invalidateWidgetSetting(mWidgetID);
    	
    	Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetID);
        setResult(RESULT_OK, resultValue);
    	// finish does not end this method; the broadcast below is still sent.
    	finish(); 	
    	
    	// notify the widget to update
    	notifyWidgetUpdate();
    	
    	
    }
    

    // this should vary for each subclass
    protected abstract void invalidateWidgetSetting(int widgetID);
    public abstract void notifyWidgetUpdate();    
    
    




     

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         Log.d("ConfigActivity", "newConfig:" + newConfig);
   }

    

    

    
    public abstract boolean hasPreferenceManager();
    public abstract void createPreferenceManagerAndRegisterToFragment();
    
    
    
    //// template method
    public abstract void popupTrialMessageDialog();
    
    
}
