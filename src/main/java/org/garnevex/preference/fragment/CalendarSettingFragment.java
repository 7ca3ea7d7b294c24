/*
 * Calendar widget settings page: it fills the account list from the device's Google accounts and
 * the click list from installed apps, copies the values saved through mManager onto the screen,
 * and writes them back in one shared-preferences commit. Enabled calendar IDs are kept separately
 * in mEnabledID. Clicking the calendar ID entry starts a picker with the selected account and that
 * account's stored ID string. An OK result replaces mEnabledID, and commit stores it under the
 * account name as its key.
 */
package org.garnevex.preference.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import org.garnevex.app.provider.InstalledAppInfoProvider;
import org.garnevex.app.provider.MyAppInfoClass;
import org.garnevex.calendar.activity.CalendarIDSelectListActivity;
import org.garnevex.calendar.provider.AccountHelper;
import org.garnevex.preference.PreferenceManagerCalendar;
import org.garnevex.resource.AppConstantDef;
import org.garnevex.resource.AppResource;
import org.garnevex.trial.R;

/**
 * Settings page for the calendar widget. mManager must be set through setWidgetPreferenceManager
 * before the display, load or commit methods run, because they use it without checks.
 */
public class CalendarSettingFragment extends GenericSettingFragment
{
	private static final String TAG = "CalendarSettingFragment";
	
	/**
	 * Bundle keys shared with the picker: both are sent, and KEY_ENABLE_ID is also read back from
	 * its result.
	 */
	public static final String KEY_ENABLE_ID = "enable";
	public static final String KEY_ACCOUNT = "account";
	/**
	 * Matched in onActivityResult to pick out the picker's result.
	 */
	public static final int REQUEST_CODE_ENABLED_ID = 1;
	
	public PreferenceManagerCalendar mManager = null;
	
	/**
	 * Enabled calendar IDs for the selected account, with null meaning not loaded yet. The value
	 * comes from the picker result, or from shared preferences when loaded and when the account
	 * changes.
	 */
	private String mEnabledID = null;			
	
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		mEnabledID = null;//only load once while fragment created, otherwise will never be changed
	}
	
	@Override
	public int getResourceID(){
		return R.xml.calendar_settings;
	}
	
	/**
	 * The list preferences need their entries in place first, since displayAccountAtScreen reads
	 * the account entries to choose what to select.
	 */
	@Override
	public void displayValueAtScreen(){
		displayAccountAtScreen();
		displayTextColorValueAtScreen();
		displayBackgroundColorValueAtScreen();
		displayBackgroundStyleValueAtScreen();
		displayClickValueAtScreen();
		displayDateFieldValueAtScreen();
	}
	
	private void displayTextColorValueAtScreen(){
		int textColor = mManager.loadTextColorFromSP();
		ColorPickerPreference textColorPreference = (ColorPickerPreference)findPreference("PrefColorAlphaCalendarText");
		// The stored color reaches the picker through its change callback.
		textColorPreference.onColorChanged( textColor );
	}
	
	private void displayClickValueAtScreen(){
		// The app's own package name is the fallback, which is the value of the first "open
		// settings" entry built in loadInstalledAppPreference.
		mManager.setSPValueToDynamicListPreferenceWithDefault( 
				"prefClick2", this, 
				getActivity().getPackageName() );
	}

	private void displayBackgroundColorValueAtScreen(){
		int bgColor = mManager.loadBackgroundColorFromSP();
		ColorPickerPreference bgColorPreference = (ColorPickerPreference)findPreference("PrefColorAlphaCalendarBG");
		bgColorPreference.onColorChanged( bgColor );
	}

	private void displayBackgroundStyleValueAtScreen(){
		boolean bNewBackground = mManager.loadBackgroundStyleFromSP();
		CheckBoxPreference preference = (CheckBoxPreference)findPreference("prefShowNewBackground");
		preference.setChecked( bNewBackground );
	}
	
	private void displayDateFieldValueAtScreen(){
		boolean bDateField = mManager.loadShowDateFieldFromSP();
		CheckBoxPreference preference = (CheckBoxPreference)findPreference("prefShowDateField");
		preference.setChecked( bDateField );
	}
	
	private void displayAccountAtScreen(){
		String account = mManager.loadAccountFromSP();
		Log.i(TAG, "account:"+account);
		ListPreference accountLP = (ListPreference)findPreference("prefCalendarAccount");
		String[] entries = (String[])accountLP.getEntries();
		
		// With no entries it shows a toast and leaves the selection alone. A stored
		// PREF_ACCOUNT_DFT means no real account was saved, so it selects the first entry.
		// Otherwise the stored account name is selected.
		if( entries.length == 0 ){
			Toast.makeText( getActivity(), "no google account found", Toast.LENGTH_SHORT ).show();
			return;
		}else if( account.equals(PreferenceManagerCalendar.PREF_ACCOUNT_DFT) ){
			accountLP.setValueIndex( 0 );
		}else{
			accountLP.setValue( account );
		}
	}

	/**
	 * Only the account and click lists show their current value as the summary.
	 */
	@Override
	public void loadSummarys()
	{
		setCurrentValuetoListPreferenceSummary(
				(ListPreference)findPreference("prefCalendarAccount") );
		setCurrentValuetoListPreferenceSummary(
				(ListPreference)findPreference("prefClick2") );
	}

	@Override
	public void registerListPreferenceChangedListener()
	{
		// The account listener is what lets onPreferenceChange reload the ID string when the
		// account changes.
		findPreference( "prefCalendarAccount" ).setOnPreferenceChangeListener( this );
		findPreference( "prefClick2" ).setOnPreferenceChangeListener( this );
	}
	
	@Override
	public boolean onPreferenceChange( Preference preference, Object newValue )
	{
		// Another account brings its own stored ID list; the one held belongs to the old account.
		if( preference.getKey().equals(PreferenceManagerCalendar.S_PREF_KEY_ACCOUNT) ){
			// Example: switching from account A to account B makes mEnabledID hold B's stored
			// string, so committing without opening the picker keeps B's saved IDs.
			mEnabledID = mManager.getEnabledIDviaAccount( (String)newValue );
		}
		return super.onPreferenceChange( preference, newValue );
	}
	
	@Override
	public void commitFragmentToSharePreference()
	{
		// One editor collects every key, and the single commit at the end writes them together.
		SharedPreferences.Editor editor = mManager.mSharedPreferences.edit();
		{
			//set account
			String accountValue = ((ListPreference)findPreference("prefCalendarAccount"))
					.getValue();
			Log.d(TAG, "commit - account:"+accountValue);
			editor.putString( "prefCalendarAccount", accountValue);

			//set color
			int textColor = ((ColorPickerPreference)findPreference("PrefColorAlphaCalendarText"))
					.getCurrentColor();
			editor.putInt( "PrefColorAlphaCalendarText", textColor );
	
			int bgColor = ((ColorPickerPreference)findPreference("PrefColorAlphaCalendarBG"))
					.getCurrentColor();
			editor.putInt( "PrefColorAlphaCalendarBG", bgColor );		
			
			//set display background style
			boolean bNewBackground = ((CheckBoxPreference)findPreference("prefShowNewBackground"))
					.isChecked();
			editor.putBoolean( "prefShowNewBackground", bNewBackground );
			
			//store selected app info
			String clickVal2 = mManager.findListPreferenceCurrentValue(
					"prefClick2", this, getActivity().getPackageName() );
			editor.putString( "prefClick2", clickVal2 );
	
			//store calender IDs
			Log.d(TAG, "commit - mEnabledID:"+mEnabledID);
			// The key is the account name itself, so each account keeps its own ID string next to
			// the fixed keys. A null value removes that key from the editor's result.
			editor.putString(accountValue, mEnabledID);
			
			boolean dateField = ((CheckBoxPreference)findPreference("prefShowDateField"))
					.isChecked();
			editor.putBoolean( "prefShowDateField", dateField );
			
			// store current version
			String versionName = "1.0.1";
	        // If the lookup of this app's own package fails, the literal set above is stored as
	        // the version.
	        try {
	        	PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(
	                    getActivity().getPackageName(), 0 );
	            versionName = pInfo.versionName;
	        }
	        catch (PackageManager.NameNotFoundException e) {
	            Log.e( TAG, "get package version failed");
	        }
			editor.putString( "prefVersion", versionName );
		}
		
		//commit
		editor.commit();
	}

	@Override
	public boolean hasFragmentPreferenceManager(){
		// True once setWidgetPreferenceManager has been given a non-null manager.
		return mManager!=null;
	}
	
	public void setWidgetPreferenceManager( PreferenceManagerCalendar manager ){
		mManager = manager;
	}
	
	@Override
	public void loadDynamicListPreference()
	{		
		loadAccountInfoPreference();
		loadInstalledAppPreference();
	}

	@Override
	public void loadStaticListPreference(){}
	
	/**
	 * Builds two index-aligned arrays. Index 0 is the "open settings" label with this package's
	 * name as its value. Index 1 is "none" with NULL_STRING. After that comes one entry per
	 * installed app. For example, 3 apps give 5 entries, and selection starts at index 0 until a
	 * stored value is applied.
	 */
	public void loadInstalledAppPreference()
	{
		ListPreference click2LP = (ListPreference)findPreference("prefClick2");		
		ArrayList<MyAppInfoClass> mAppList = new ArrayList<MyAppInfoClass>();
		InstalledAppInfoProvider
		.updateAppInDrawerInfo( mManager.mContext, mAppList );
		
		ArrayList<String> ea = new ArrayList<String>();
		ArrayList<String> eva = new ArrayList<String>();
		
		ea.add( mManager.mContext.getResources()
			.getString( R.string.actOpenSet ) );
		
		eva.add( mManager.mContext.getPackageName() );
		
		ea.add( mManager.mContext.getResources().
			getString( R.string.actNone ) );
		eva.add( AppResource.NULL_STRING );
		
		for( MyAppInfoClass app : mAppList )
		{
			ea.add(app.label);
			eva.add(app.packageName);
		}

		int size = ea.size();
		String[] entries = new String[size];
		String[] entryValues = new String[size];
		ea.toArray( entries );
		eva.toArray( entryValues );
		click2LP.setEntries( entries );
		click2LP.setEntryValues( entryValues );
		click2LP.setValueIndex(0);
	}
	
	private void loadAccountInfoPreference(){
		ListPreference accountPreference = ((ListPreference)findPreference(("prefCalendarAccount")));
		if( accountPreference==null ){
			Log.e( TAG, "can not find account preference" );
		}
		
		// Each Google account's name is used as both label and value, so the stored account value
		// is the name. With no accounts, the single PREF_ACCOUNT_DFT entry is what
		// displayAccountAtScreen treats as "no account".
		Account[] accounts = AccountHelper.getUserAccountsByType( 
				getActivity(), AppConstantDef.S_ACCOUNT_GOOGLE_TYPE );
		int size = accounts.length;
		if( size > 0 ){
			Log.i(TAG, "loadAccountInfoPreference "+size+" google account found");
			String[] entries = new String[size];
			String[] entryValues = new String[size];
			for( int i = 0 ; i < size ; i++ ){
				entries[i] = accounts[i].name;
				entryValues[i] = accounts[i].name;
			}
			accountPreference.setEntries( entries );
			accountPreference.setEntryValues( entryValues );
			accountPreference.setValueIndex( 0 );
		}else{
			Log.e(TAG, "loadAccountInfoPreference no google account found");
			String[] entries = new String[1];
			String[] entryValues = new String[1];
			entries[0] = PreferenceManagerCalendar.PREF_ACCOUNT_DFT;
			entryValues[0] = PreferenceManagerCalendar.PREF_ACCOUNT_DFT;
			accountPreference.setEntries( entries );
			accountPreference.setEntryValues( entryValues );
			accountPreference.setValueIndex( 0 );			
		}
	}

	@Override
	public void setPreferenceEnableDisable(){}

	
	/**
	 * The picker receives the ID string stored for the account now selected in the list, read
	 * through mManager and not from mEnabledID.
	 */
	private void registerCalendarIDSelectorPreferenceClickListener(){
		Preference calendarIDPref = findPreference( "prefCalendarID" );
		calendarIDPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick( Preference preference ){
				Intent intent = new Intent( getActivity(), CalendarIDSelectListActivity.class );
				
				ListPreference accountPref = (ListPreference)findPreference("prefCalendarAccount");
				String account = accountPref.getValue();
				String idStr = mManager.getEnabledIDviaAccount( account );
				
				Bundle bundle = new Bundle();
				bundle.putString( KEY_ACCOUNT, account );
				bundle.putString( KEY_ENABLE_ID, idStr );				
				intent.putExtras( bundle );
				
				startActivityForResult( intent, REQUEST_CODE_ENABLED_ID );
				return true;
			}
		});
	}
	
	/**
	 * The click listener is set again on every start, and each call replaces the previous one.
	 */
	public void onStart()
	{
		Log.d(TAG, "onStart");
		super.onStart();
		registerCalendarIDSelectorPreferenceClickListener();
	}
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		// A cancel or any other result code leaves mEnabledID as it was.
		if( requestCode == REQUEST_CODE_ENABLED_ID && resultCode == Activity.RESULT_OK ){
			mEnabledID = data.getStringExtra( KEY_ENABLE_ID );
			Log.d(TAG, "onActivityResult rst:"+mEnabledID);
		}
	}

	/**
	 * Loading only while mEnabledID is null keeps a picker result or an account-switch reload from
	 * being overwritten by the stored value.
	 */
	@Override
	public void loadSecondLevelDataFromSharedPreferences(){
		String account = mManager.loadAccountFromSP();
		if( mEnabledID == null ){
			mEnabledID = mManager.getEnabledIDviaAccount(account);
			Log.d(TAG, "Load celanderIDs via account:"+account+" id:"+mEnabledID);
		}
	}
}
