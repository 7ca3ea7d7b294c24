/*
 * Reads one calendar widget's settings from its own preferences file, named by appending the
 * widget id to a fixed prefix. Keys that were never stored return fixed defaults. It also copies
 * stored list values into a preference screen's ListPreferences and reads them back from there.
 */
package org.garnevex.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.util.Log;

import org.garnevex.resource.AppConstantDef;

public class PreferenceManagerCalendar
{
	public static final String S_PREF_KEY_CALENDAR_ID = "prefCalendarID";
	public static final String S_PREF_KEY_ACCOUNT = "prefCalendarAccount";
	public static final String S_PREF_KEY_CLICK_2 = "prefClick2";

	public static final String S_PREF_KEY_TEXT_COLOR = "PrefColorAlphaCalendarText";
	public static final String S_PREF_KEY_BG_COLOR = "PrefColorAlphaCalendarBG";
	public static final String S_PREF_KEY_DATE_FIELD = "prefShowDateField";
	public static final String S_PREF_KEY_SHOW_NEW_BACKGROUND = "prefShowNewBackground";

	public static final int PREF_TEXT_COLOR_DFT = 0xFF534E4E;
	public static final int PREF_BG_COLOR_DFT = 0xC1FFFFFF;
	public static final String PREF_ACCOUNT_DFT = "no-account@gmail.com";
	public static final boolean PREF_DATE_FIELD_DFT_VAL = true;
	public static final boolean PREF_NEW_BACKGROUND_DFT_VAL = true;
	private static final String TAG = "PreferenceManagerCalendar";

	public Context mContext;
	public int mWidgetID;
	public SharedPreferences mSharedPreferences;

	/**
	 * This field is static, so every construction overwrites it with the app's package name and
	 * all instances share it.
	 */
	public static String S_CLICK_PACKAGE_NAME = "";

	public PreferenceManagerCalendar(Context context, int widgetID)
	{
		mContext = context;
		mWidgetID = widgetID;
		mSharedPreferences = mContext.getSharedPreferences(AppConstantDef.CALENDAR_WIDGET_PREF_FILE_PREFIX + mWidgetID, Context.MODE_PRIVATE);
		S_CLICK_PACKAGE_NAME = mContext.getPackageName();
	}

	public String loadAccountFromSP()
	{
		String val = mSharedPreferences.getString(S_PREF_KEY_ACCOUNT, PREF_ACCOUNT_DFT);
		Log.i(TAG, "load account from sharedPreferences :" + val);
		return val;
	}

	public int loadTextColorFromSP()
	{
		return mSharedPreferences.getInt(S_PREF_KEY_TEXT_COLOR, PREF_TEXT_COLOR_DFT);
	}

	public int loadBackgroundColorFromSP()
	{
		return mSharedPreferences.getInt(S_PREF_KEY_BG_COLOR, PREF_BG_COLOR_DFT);
	}

	public boolean loadBackgroundStyleFromSP()
	{
		return mSharedPreferences.getBoolean(S_PREF_KEY_SHOW_NEW_BACKGROUND,
				PREF_NEW_BACKGROUND_DFT_VAL);
	}

	public boolean loadShowDateFieldFromSP()
	{
		return mSharedPreferences.getBoolean(S_PREF_KEY_DATE_FIELD, PREF_DATE_FIELD_DFT_VAL);
	}

	public String loadClickPackageNameFromSP()
	{
		// Unlike the other loaders, this default is computed at call time from the context's
		// package name.
		return mSharedPreferences.getString(S_PREF_KEY_CLICK_2, mContext.getPackageName());
	}

	/**
	 * Does nothing when key names no preference on the screen. The findPreference result is cast
	 * to ListPreference, so a key of another preference type throws ClassCastException. A stored
	 * value that is not among the entry values is replaced by defVal: stored "3" with entries "1"
	 * and "2" shows defVal.
	 */
	public void setSPValueToDynamicListPreferenceWithDefault(String key, PreferenceFragment prefes, String defVal)
	{
		String val = mSharedPreferences.getString(key, defVal);
		ListPreference p = (ListPreference) prefes.findPreference(key);
		if (p != null)
		{
			boolean bContainValue = false;
			CharSequence[] values = p.getEntryValues();
			for (CharSequence v : values)
			{
				if (val.equals(v))
				{
					bContainValue = true;
					break;
				}
			}
			if (bContainValue)
			{

				p.setValue(val);
			}
			else
			{
				p.setValue(defVal);
			}
		}
	}

	/**
	 * Returns the value held by the on-screen ListPreference rather than the stored one;
	 * defaultValue is used only when the preference is not found.
	 */
	public String findListPreferenceCurrentValue(String key, PreferenceFragment prefes, String defaultValue)
	{
		String result = defaultValue;
		ListPreference p = (ListPreference) prefes.findPreference(key);
		if (p != null)
		{
			result = p.getValue();
		}
		return result;
	}

	/**
	 * The account string itself is the preference key, and "all" is returned when nothing is
	 * stored for it.
	 */
	public String getEnabledIDviaAccount(String account)
	{
		return mSharedPreferences.getString(account, "all");
	}

	public boolean getDateFieldValue()
	{
		// Same key and default as loadShowDateFieldFromSP, so the two return the same value.
		return mSharedPreferences.getBoolean(S_PREF_KEY_DATE_FIELD, PREF_DATE_FIELD_DFT_VAL);
	}
}
