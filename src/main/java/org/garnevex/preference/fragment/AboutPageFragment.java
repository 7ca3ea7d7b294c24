/*
 * Builds an about screen from a preference XML and wires two of its entries: a market entry that
 * opens the market URI, titled as a rating prompt in the full version and as an upgrade prompt
 * otherwise, and a license entry that opens LicenseActivity. The wiring runs in onStart, but only
 * on the first start after onCreate.
 */
package org.garnevex.preference.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.garnevex.license.activity.LicenseActivity;
import org.garnevex.preference.PreferenceManagerClock;
import org.garnevex.resource.AppConstantDef;
import org.garnevex.resource.AppResource;
import org.garnevex.trial.R;

public class AboutPageFragment extends PreferenceFragment
{
	/**
	 * Set in onCreate and cleared on the first onStart, so returning from the market or license
	 * screen does not redo the setup.
	 */
	private boolean bConfigPreferenceItems = true;
	public static final String S_PREF_MARKET_PREF = "prefLunchMarket";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		this.addPreferencesFromResource( R.xml.about_dummy_settings );
		bConfigPreferenceItems = true;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if(bConfigPreferenceItems == true){
			bConfigPreferenceItems = false;
			
			initConfigurablePreferences();
			
			registerLinkToLicensePreferenceClickListener();
		}
	}
	
	public void initConfigurablePreferences(){
		Preference p = findPreference( S_PREF_MARKET_PREF );
		if(p!=null){
			if(AppConstantDef.isFullVersion( getActivity() )){
				p.setTitle( R.string.rate_app_title);
				p.setSummary( R.string.rate_app_summary );
			}	
			else{
				p.setTitle( R.string.get_full_version_title);
				p.setSummary( R.string.get_full_version_summary );
			}
			
			// Both versions open the same market URI; only the title and summary differ.
			p.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener(){
				@Override
				public boolean onPreferenceClick( Preference preference ){
					Intent intent = new Intent( Intent.ACTION_VIEW );
					intent.setData( Uri.parse(AppResource.MARKET_URI) );
					// NEW_TASK starts the market in its own task, apart from this settings screen.
					intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					startActivity( intent );
					return false;
				}
			});
		}
	}
	
	protected void registerLinkToLicensePreferenceClickListener()
	{
		Preference licensePref = findPreference( PreferenceManagerClock.S_PREF_KEY_LICENSE );
		if( licensePref != null )
		{
			licensePref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener(){
				@Override
				public boolean onPreferenceClick( Preference preference ){
					Intent intent = new Intent( getActivity(), LicenseActivity.class );
					startActivity( intent );						
					// Returning true marks the click as handled.
					return true;
				}
			});
		}
	}
}
