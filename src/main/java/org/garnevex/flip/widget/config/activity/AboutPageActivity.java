/*
 * Shows AboutPageFragment as the whole content of an activity, with the action bar's up arrow
 * enabled; pressing up behaves like the back key.
 */
package org.garnevex.flip.widget.config.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import org.garnevex.preference.fragment.AboutPageFragment;

public class AboutPageActivity extends Activity {

	AboutPageFragment mFragment;
	


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.app.ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
    	mFragment = new AboutPageFragment();

        // Replacing android.R.id.content makes the fragment fill the window without a layout file.
        getFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();

        
		
	}
	

	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
		case android.R.id.home:
            // Up closes through back handling rather than by starting a parent activity.
            this.onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }


	}


	

}
