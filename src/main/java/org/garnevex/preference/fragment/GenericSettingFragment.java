/*
 * Abstract base for preference screens that inflates its layout from the subclass's getResourceID
 * in onCreate and then fills the screen once, on the first onStart after creation. That first
 * start calls the subclass hooks in a fixed order: dynamic lists, static lists, displayed values,
 * summaries, enable states, then second-level data. These run only when
 * hasFragmentPreferenceManager reports true, and the change listener is registered either way.
 * onPreferenceChange then keeps each list preference's summary set to the label of the newly
 * chosen value.
 */
package org.garnevex.preference.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.garnevex.debug.helper.DebugHelper;

/*
 *  
 *  Generic Class for Setting Fragment
 *  
 */

public abstract class GenericSettingFragment extends PreferenceFragment implements
		Preference.OnPreferenceChangeListener {

	public Context mContext = null;
	public static final String S_PREF_MARKET_PREF = "prefLunchMarket"; 

	/**
	 * Set true in onCreate and cleared at the end of the first onStart, so the hooks run once per
	 * creation and not each time the fragment returns to the foreground.
	 */
	public boolean mDoLoadSPValueInOnStart;

	public abstract void registerListPreferenceChangedListener();

	public abstract void loadSecondLevelDataFromSharedPreferences();

	public abstract boolean hasFragmentPreferenceManager();

	public abstract void loadStaticListPreference();

	public abstract void loadDynamicListPreference();

	public abstract void displayValueAtScreen();

	public abstract void loadSummarys();

	public abstract void setPreferenceEnableDisable();

	public abstract void commitFragmentToSharePreference();

	public abstract int getResourceID();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(getResourceID());

		mDoLoadSPValueInOnStart = true;
	}

	public void setContext(Context curContext) {
		mContext = curContext;
	}

	/**
	 * Loads the preference values only on the first start after onCreate.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (mDoLoadSPValueInOnStart) {

			if (hasFragmentPreferenceManager()) // pManager != null
			{

				loadDynamicListPreference();

				loadStaticListPreference();

				/* save load value to screen */
				displayValueAtScreen();

				loadSummarys();

				setPreferenceEnableDisable();

				loadSecondLevelDataFromSharedPreferences();
			} else {
				DebugHelper
						.dump("AppSettingFragment::onStart - pManager==null");
			}

			// Placed outside the manager check, so registration happens on the first start whether
			// or not the hooks ran.
			registerListPreferenceChangedListener();

			mDoLoadSPValueInOnStart = false;
		}

	}
	
	
	protected void setCurrentValuetoListPreferenceSummary(ListPreference lp) {
		// Shows the human-readable label for the current value instead of the stored value.
		lp.setSummary(lp.getEntry());
	}

	/**
	 * (onPreferenceChange): listener of data-preference change
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference instanceof ListPreference) {
			ListPreference lp = (ListPreference) preference;

			if (newValue instanceof String) {
				String val = (String) newValue;
				String entryName = findListPreferenceEntryByValue(lp,
						val);
				lp.setSummary(entryName);
			}
		}

		// Returning true lets the framework store newValue; returning false would reject the
		// change.
		return true; // update value to SharedPreference automatic
	}

	/**
	 * Finds the label by walking the parallel entryValues and entries arrays; e.g. entryValues
	 * ["1","2"] with entries ["One","Two"] and val "2" gives "Two", and an unmatched val gives "".
	 */
	protected String findListPreferenceEntryByValue(
			ListPreference listPreference, String val) {
		String sRet = "";
		CharSequence[] entries = listPreference.getEntries();
		CharSequence[] entryValues = listPreference.getEntryValues();
		int size = entries.length;
		for (int i = 0; i < size; i++) {
			if (entryValues[i].equals(val)) {
				sRet = (String) entries[i];
				break;
			}
		}
		return sRet;
	}
}
