/*
 * Clock widget settings page: static lists get their entries from mManager.mHelper tables, and the
 * click list gets them from installed apps. The display step copies each stored value, or a
 * default, into its preference. Commit reads each one back, mostly with the same defaults, and
 * writes it under the same key in one editor commit. A second commit then stores widgetSize. The
 * size is given through setWidgetSize and decides whether the config-icon checkbox is enabled and
 * what its display default is.
 */
package org.garnevex.preference.fragment;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;

import java.util.ArrayList;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import org.garnevex.app.provider.InstalledAppInfoProvider;
import org.garnevex.app.provider.MyAppInfoClass;
import org.garnevex.custom.preference.FontListPreference;
import org.garnevex.debug.helper.DebugHelper;
import org.garnevex.preference.PreferenceManagerClock;
import org.garnevex.preference.PreferenceManagerClockEntryValueHelper;
import org.garnevex.resource.AppConstantDef;
import org.garnevex.resource.AppResource;
import org.garnevex.trial.R;

/**
 * Settings page for the clock widget. mManager must be set through setWidgetPreferenceManager before
 * display or commit. widgetSize decides whether the config-icon option applies.
 */
public class ClockSettingFragment extends GenericSettingFragment
{
	private static final String TAG = "ClockSettingFragment";
	/**
	 * Stays SIZE_UNKNOWN until setWidgetSize is called. Only SIZE_BIG enables the config-icon
	 * option, and the value is also saved as prefWidgetSize.
	 */
	public int widgetSize = AppConstantDef.SIZE_UNKNOWN;

	public PreferenceManagerClock mManager = null;
	
	@Override
	public int getResourceID(){
		return R.xml.clock_settings;
	}
	
	/**
	 * Each call loads the key from shared preferences and falls back to the given default when it
	 * is missing. Keys and defaults match the ones commitFragmentToSharePreference reads back.
	 */
	@Override
	public void displayValueAtScreen()
	{
		mManager.setSPValueToColorPickerPreference(
				"PrefColorAlphaText", this, PreferenceManagerClock.S_TEXT_ALPHA_COLOR_DFT_VAL );
		mManager.setSPValueToColorPickerPreference(
				"PrefColorAlphaBG",   this, PreferenceManagerClock.S_BG_ALPHA_COLOR_DFT_VAL );
		mManager.setSPValueToListPreference(
				"prefFontStyle", this, PreferenceManagerClock.S_FONT_STYLE_LIST_PREFERENCE_DFT_VAL );
		mManager.setSPValueToListPreference(
				"prefEffect",     this, PreferenceManagerClock.S_EFFECT_LIST_PREFERENCE_DFT_VAL );
		mManager.setSPValueToListPreference(
				"prefUpdateFreq",this, PreferenceManagerClock.S_FREQ_LIST_PREFERENCE_DFT_VAL );
		mManager.setSPValueToDynamicListPreferenceWithDefault(
				"prefClick2",    this, PreferenceManagerClock.S_CLICK_PACKAGE_NAME        );
		mManager.setSPValueToListPreference(
				"prefAniSpeed", this, PreferenceManagerClock.S_ANI_SPEED_LIST_PREFERENCE_DFT_VAL );
		mManager.setSPValueToCheckBoxPreference(
				"prefShadow",     this, true      );
		mManager.setSPValueToCheckBoxPreference(
				"pref24H",   this, false     );
		mManager.setSPValueToListPreference(
				"prefDateFormat",this, PreferenceManagerClock.S_DATE_FORMAT_LIST_PREFERENCE_DFT_VAL );
		
		// The display default depends on size: true for a big widget, false for every other size,
		// including SIZE_UNKNOWN.
		if( widgetSize == AppConstantDef.SIZE_BIG ){
			mManager.setSPValueToCheckBoxPreference(
					"prefShowConfigIcon",
					this,
					true  );//default here is irregular
		}else{
			mManager.setSPValueToCheckBoxPreference(
					"prefShowConfigIcon",
					this,
					false  );
		}
		
		mManager.setSPValueToCheckBoxPreference(
				"prefShowNewBackground", this, 
				true );
	}

	@Override
	public void commitFragmentToSharePreference(){				
		// All widget keys go through this one editor and are committed together further down.
		SharedPreferences.Editor editor = mManager.mSharedPreferences.edit();
		
		// The widget ID is used only in the log lines.
		int widgetID = mManager.mWidgetID;
		{
			int textARGBVal = mManager.findColorPickerPreferenceCurrentValue(
					"PrefColorAlphaText", this );
			// The color is logged as hex, for example opaque white 0xFFFFFFFF appears as
			// "ffffffff".
			Log.i( TAG, "-- onCommit" +
				" id:"+widgetID+
				" textARGB:"+Integer.toHexString(textARGBVal) );
			editor.putInt( "PrefColorAlphaText", textARGBVal );
			
			int bgARGBVal = mManager.findColorPickerPreferenceCurrentValue(
					"PrefColorAlphaBG", this );
			Log.i( TAG, "-- onCommit" +
					" id:"+widgetID+
					" bgARGB:"+Integer.toHexString(bgARGBVal));
			editor.putInt( "PrefColorAlphaBG", bgARGBVal );
		}
		
		{
			String fontVal = mManager.findListPreferenceCurrentValue(
					"prefFontStyle",
					this,
					PreferenceManagerClock.S_FONT_STYLE_LIST_PREFERENCE_DFT_VAL);
			Log.i( TAG, "-- onCommit" +
					" id:"+widgetID+
					" fontStyle:"+fontVal );
			editor.putString( "prefFontStyle", fontVal );
		}

		{
			String aniSpeedVal = mManager.findListPreferenceCurrentValue(
					"prefAniSpeed",
					this,
					PreferenceManagerClock.S_ANI_SPEED_LIST_PREFERENCE_DFT_VAL );
			Log.i( TAG, "-- onCommit" +
					 " id:"+widgetID +
					 " aniSpeed:"+aniSpeedVal );
			editor.putString( "prefAniSpeed", aniSpeedVal );
		}
		
		{
			boolean shadowVal = mManager.findCheckBoxPreferenceCurrentValue(
					"prefShadow", this, true );
			Log.i( TAG, "-- onCommit" +
					" id:"+widgetID+
					" shadow:"+shadowVal );
			editor.putBoolean( "prefShadow", shadowVal );
		}
		
		{
			boolean b24HVal = mManager.findCheckBoxPreferenceCurrentValue(
					"pref24H",
					this,
					false );
			Log.i( TAG, "-- onCommit" +
					" id:"+widgetID+
					" 24H:"+b24HVal );
			editor.putBoolean( "pref24H", b24HVal );
		}

		{
			String effectVal = mManager.findListPreferenceCurrentValue(
					"prefEffect",
					this,
					PreferenceManagerClock.S_EFFECT_LIST_PREFERENCE_DFT_VAL );
			Log.i( TAG, "-- onCommit" +
					" id:"+widgetID+
					" effect:"+effectVal );
			editor.putString( "prefEffect", effectVal );
		}

		{
			String freqVal = mManager.findListPreferenceCurrentValue( 
					"prefUpdateFreq",
					this,
					PreferenceManagerClock.S_FREQ_LIST_PREFERENCE_DFT_VAL );
			Log.i( TAG, "-- onCommit" +
					" id:"+widgetID+
					" freq:"+freqVal );
			editor.putString( "prefUpdateFreq", freqVal );
		}

		{
			String clickVal2 = mManager.findListPreferenceCurrentValue(
					"prefClick2",
					this,
					PreferenceManagerClock.S_CLICK_PACKAGE_NAME );
			Log.i( TAG, "-- onCommit" +
					" id:"+widgetID+
					" click2:"+clickVal2 );
			editor.putString( "prefClick2", clickVal2 );
		}
		
		{
			String dateFormat = mManager.findListPreferenceCurrentValue(
					"prefDateFormat",
					this,
					PreferenceManagerClock.S_DATE_FORMAT_LIST_PREFERENCE_DFT_VAL );
			Log.i( TAG, "-- onCommit" +
					" id:"+widgetID+
					" dateFormat:"+dateFormat );
			editor.putString( "prefDateFormat", dateFormat );
		}
		
		{
			boolean showConfig = mManager.findCheckBoxPreferenceCurrentValue(
					"prefShowConfigIcon",
					this,
					true );//default here is irregular
			editor.putBoolean( "prefShowConfigIcon", showConfig );
		}
		
		{
			boolean newBackground = mManager.findCheckBoxPreferenceCurrentValue(
					"prefShowNewBackground",
					this,
					true );
			editor.putBoolean( "prefShowNewBackground", newBackground );
		}		
		
		{		
			//save app version in the share preference
			editor.putString( "prefVersion", mManager.getAppCurrentVersion() );
		}
		
		// The widget size is written afterwards through its own editor and commit.
		editor.commit();
		
		saveWidgetSizeToSharePreference();
	}

	@Override
	public void registerListPreferenceChangedListener(){
		// Font style gets no listener because its summary is a fixed text set in loadSummarys, not
		// the selected value.
		Preference prefer = null;
		prefer = findPreference( "prefEffect" );
		prefer.setOnPreferenceChangeListener( this );
		prefer = findPreference( "prefAniSpeed" );
		prefer.setOnPreferenceChangeListener( this );		
		prefer = findPreference( "prefClick2" );
		prefer.setOnPreferenceChangeListener( this );		
		prefer = findPreference( "prefUpdateFreq" );
		prefer.setOnPreferenceChangeListener( this );
		prefer = findPreference( "prefDateFormat" );
		prefer.setOnPreferenceChangeListener( this );				
	}

	@Override
	public void loadSummarys()
	{
		Preference prefer = null;
		prefer = findPreference( "prefEffect" );
		setCurrentValuetoListPreferenceSummary( (ListPreference)prefer );
		prefer = findPreference( "prefAniSpeed" );
		setCurrentValuetoListPreferenceSummary( (ListPreference)prefer );		
		prefer = findPreference( "prefClick2" );
		setCurrentValuetoListPreferenceSummary( (ListPreference)prefer );		
		prefer = findPreference( "prefUpdateFreq" );
		setCurrentValuetoListPreferenceSummary( (ListPreference)prefer );
		prefer = findPreference( "prefDateFormat" );
		setCurrentValuetoListPreferenceSummary( (ListPreference)prefer );
		prefer = findPreference( "prefFontStyle" );
		FontListPreference flp = (FontListPreference)prefer;
		// The font summary is formatted with the number of fonts, not the selected font.
		String flpSummary = mManager.mContext.getResources().getString( R.string.setting_font_summary, 
				Integer.valueOf( AppResource.SUPPORTED_FONT_NUM ) );
		flp.setSummary( flpSummary );
	}

	/**
	 * Same layout as the calendar page: "open settings" with this package's name first, "none"
	 * with NULL_STRING second, then each installed app's label and package name at matching
	 * indexes. Selection starts at index 0.
	 */
	@Override
	public void loadDynamicListPreference()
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
	
	/**
	 * Writes one DebugHelper line per app with its label and package name.
	 */
	public void dumpAppListInfo( ArrayList<MyAppInfoClass> appList )
	{
		for( MyAppInfoClass app : appList )
		{
			DebugHelper.dump( "Label: "+app.label+" package name: "+app.packageName );
		}
	}
	
	/**
	 * A key whose helper data is missing keeps the entries from the XML, because
	 * initListPreference does nothing in that case.
	 */
	@Override
	public void loadStaticListPreference()
	{
		initListPreference( "prefFontStyle" );
		
		initListPreference( "prefEffect"     );

		initListPreference( "prefAniSpeed" );

		initListPreference( "prefUpdateFreq" );

		initListPreference( "prefDateFormat" );
	}

	@Override
	public boolean onPreferenceChange( Preference preference, Object newValue )
	{
		// The base result is ignored and true is always returned, so every change is accepted.
		super.onPreferenceChange( preference, newValue );
		
		if( preference instanceof ColorPickerPreference )
		{
		}
		
		return true;
	}
	
	/**
	 * Fills a list from mHelper by key: ID_ENTRY yields the labels and ID_VALUE the stored values.
	 * Nothing happens without a manager, when the key is missing, or when either array is null.
	 * Otherwise the selection resets to the first entry.
	 */
	public void initListPreference( String key )
	{
		if( null == mManager )
		{
			return;
		}

		ListPreference lp = (ListPreference)findPreference( key );
		if( lp != null )
		{
			String[] ent = mManager.mHelper.getDataInfo( key, PreferenceManagerClockEntryValueHelper.ID_ENTRY );
			String[] val = mManager.mHelper.getDataInfo( key, PreferenceManagerClockEntryValueHelper.ID_VALUE );
			
			if( ent != null && val != null )
			{
				lp.setEntries( ent );
				lp.setEntryValues( val );
				lp.setValueIndex(0);
			}
		}
	}

	/**
	 * The checkbox stays enabled only for SIZE_BIG. Any other size, including SIZE_UNKNOWN, greys
	 * it out while its value remains stored.
	 */
	@Override
	public void setPreferenceEnableDisable()
	{
		Preference p = findPreference( "prefShowConfigIcon" );
		if( p != null )
		{
			Log.e( TAG, "widget size:"+widgetSize );
			if( widgetSize == AppConstantDef.SIZE_BIG ){
				p.setEnabled( true );
			}else{
				p.setEnabled( false );
			}
		}
	}

	/**
	 * Stores widgetSize exactly as held, which is SIZE_UNKNOWN if setWidgetSize was never called.
	 */
	public void saveWidgetSizeToSharePreference()
	{
		SharedPreferences.Editor editor = mManager.mSharedPreferences.edit();
		editor.putInt( "prefWidgetSize" , widgetSize );
		editor.commit();
	}

	public void setWidgetSize(int size){
		widgetSize = size;
	}

	public void setWidgetPreferenceManager( PreferenceManagerClock pm ){
		mManager = pm;
	}

	/**
	 * True once setWidgetPreferenceManager has been given a non-null manager.
	 */
	@Override
	public boolean hasFragmentPreferenceManager(){
		return mManager != null;
	}

	/**
	 * The clock page has no per-account or other second-level data, so there is nothing to load
	 * here.
	 */
	@Override
	public void loadSecondLevelDataFromSharedPreferences(){}	
}
