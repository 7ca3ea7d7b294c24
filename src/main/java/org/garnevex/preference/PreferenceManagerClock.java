/*
 * Reads and writes one widget's clock settings in a private SharedPreferences file named by a
 * prefix plus the widget id, so each widget id keeps its own settings. Getters read each key with
 * a matching default. List settings are stored as numeric strings, and the getters parse them and
 * map them to enums or to seconds. toClockPreferenceContainer gathers every getter's result into
 * one object. A second group of methods finds preferences in a PreferenceFragment by key, either
 * reading their current values or pushing stored values into them.
 * writeSharedPreferencesBackToDefault overwrites the display settings in one commit.
 */
package org.garnevex.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.util.Log;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import org.garnevex.resource.AppConstantDef;

///////////////////////////////////////////////////////////////////
////
////Preference manager class
////This class is to manager Shared Preference of widget and find 
////Preference Activity related operations
////
///////////////////////////////////////////////////////////////////


public class PreferenceManagerClock
{
	/**
	 * Static, so every instance shares it; each constructor call overwrites it with the context's
	 * package name, and the reset writes it as the click action.
	 */
	public static String S_CLICK_PACKAGE_NAME = "";
    public static final String S_PREF_KEY_AC_TEXT = "PrefColorAlphaText";
    public static final String S_PREF_KEY_AC_BG = "PrefColorAlphaBG";
    public static final String S_PREF_KEY_FONTSTYLE = "prefFontStyle";
    public static final String S_PREF_KEY_EFFECT = "prefEffect";
    public static final String S_PREF_KEY_ANISPEED = "prefAniSpeed";
    public static final String S_PREF_KEY_FREQ = "prefUpdateFreq";
    public static final String S_PREF_KEY_24H = "pref24H";
    public static final String S_PREF_KEY_SHADOW = "prefShadow";
    public static final String S_PREF_KEY_CLICK_2 = "prefClick2";
    public static final String S_PREF_KEY_DATE_FORMAT = "prefDateFormat";
    public static final String S_PREF_KEY_SHOW_CONFIG_ICON = "prefShowConfigIcon";
    public static final String S_PREF_KEY_SHOW_NEW_BACKGROUND = "prefShowNewBackground";
    public static final String S_PREF_KEY_VERSION = "prefVersion";
    public static final String S_PREF_KEY_WIDGET_SIZE = "prefWidgetSize";
    public static final String S_PREF_KEY_LICENSE = "prefLicense";
    public static final String S_PREF_KEY_MARKET = "prefMarket";

    public static final int S_TEXT_ALPHA_COLOR_DFT_VAL = -1;
    public static final int S_BG_ALPHA_COLOR_DFT_VAL = 0x3f000000;
    public static final String S_FONT_STYLE_LIST_PREFERENCE_DFT_VAL = "1";
    public static final String S_EFFECT_LIST_PREFERENCE_DFT_VAL = "1";
    /**
     * Written by the reset in place of the DFT value, so a reset widget gets effect "3" rather
     * than "1".
     */
    public static final String S_EFFECT_LIST_PREFERENCE_TRIAL_VAL = "3";
    public static final String S_ANI_SPEED_LIST_PREFERENCE_DFT_VAL = "1";
    /**
     * Default "5" maps to a 1-second interval in getSPFreq; the trial value "1" maps to 10
     * seconds.
     */
    public static final String S_FREQ_LIST_PREFERENCE_DFT_VAL = "5";
    public static final String S_FREQ_LIST_PREFERENCE_TRIAL_VAL = "1";

    public static final boolean S_H24_CHECK_BOX_PREFERENCE_DFT_VAL = false;
    public static final boolean S_SHADOW_CHECK_BOX_PREFERENCE_DFT_VAL = true;

    public static final String S_DATE_FORMAT_LIST_PREFERENCE_DFT_VAL = "1";
    public static final boolean S_SHOW_CONFIG_DFT_VAL = true;
    public static final boolean S_SHOW_NEW_BACKGROUND_DFT_VAL = true;
    public int mWidgetID;
    public Context mContext;
    public SharedPreferences mSharedPreferences;

    /**
     * Built per instance and holds the entry/value arrays for the list preferences, read through
     * getDataInfo.
     */
    public PreferenceManagerClockEntryValueHelper mHelper;

    private static final boolean DEBUG = false;
    private static final String TAG = "PreferenceManager";


    /**
     * Numeric codes stored as strings under S_PREF_KEY_EFFECT; getSPEffect switches on them, and
     * the helper's effect value list uses the same numbers. S_TRAN_EFF_NEW_2 has no case in
     * getSPEffect and reaches its default branch.
     */
    public static final int S_TRAN_EFF_ALPHA_SLIDE = 1;
    public static final int S_TRAN_EFF_ALPHA = 2;
    public static final int S_TRAN_EFF_NONE = 3;
    public static final int S_TRAN_EFF_SLIDE = 4;
    public static final int S_TRAN_EFF_SLIDE_HORIZONTAL = 5;
    public static final int S_TRAN_EFF_ALPHA_SLIDE_HORIZONTAL = 6;
    public static final int S_TRAN_EFF_NEW_1 = 7;
    public static final int S_TRAN_EFF_NEW_2 = 8;

    public PreferenceManagerClock(Context c, int id)
    {
        mContext = c;
        // The file name includes the id, so managers for different widget ids read separate files.
        // An id with no saved file gives every getter its default.
        mSharedPreferences = c.getSharedPreferences(AppConstantDef.WIDGET_PREF_FILE_PREFIX+id, Context.MODE_PRIVATE);
        mWidgetID = id;
        mHelper = new PreferenceManagerClockEntryValueHelper(c);
        S_CLICK_PACKAGE_NAME = c.getPackageName();
    }

    ////////////////////////////////////////////////////////////
    ////
    ////SharedPreference operations
    ////
    ////////////////////////////////////////////////////////////
    public int getSPTextARGB()
    {
        return mSharedPreferences.getInt(S_PREF_KEY_AC_TEXT, S_TEXT_ALPHA_COLOR_DFT_VAL);
    }
    public int getSPBGARGB()
    {
        return mSharedPreferences.getInt(S_PREF_KEY_AC_BG, S_BG_ALPHA_COLOR_DFT_VAL);
    }

    public boolean getSPShadow()
    {
        return mSharedPreferences.getBoolean(S_PREF_KEY_SHADOW, S_SHADOW_CHECK_BOX_PREFERENCE_DFT_VAL);
    }
    public boolean getSP24H()
    {
        return mSharedPreferences.getBoolean(S_PREF_KEY_24H, S_H24_CHECK_BOX_PREFERENCE_DFT_VAL);
    }
    public String getSPFontStyle()
    {
        return mSharedPreferences.getString(S_PREF_KEY_FONTSTYLE, S_FONT_STYLE_LIST_PREFERENCE_DFT_VAL);
    }

    public static enum AniSpeed
    {
        relax,
        fast
    };
    public AniSpeed getSPAniSpeed()
    {
        String val = mSharedPreferences.getString(S_PREF_KEY_ANISPEED, S_ANI_SPEED_LIST_PREFERENCE_DFT_VAL);
        // parseInt throws NumberFormatException if the stored string is not a number; numbers
        // other than 1 and 2 fall back to relax.
        int intVal = Integer.parseInt(val);

        AniSpeed a;
        switch (intVal)
        {
            case 1:
                a = AniSpeed.relax;
                break;
            case 2:
                a = AniSpeed.fast;
                break;
            default:
                a = AniSpeed.relax;
                break;
        }

        return a;
    }
    // Maps the stored list value to an update interval in seconds
    public int getSPFreq()
    {
        String val = mSharedPreferences.getString(S_PREF_KEY_FREQ, S_FREQ_LIST_PREFERENCE_DFT_VAL);
        int intVal = Integer.parseInt(val);

        int freq;
        // Example: stored "4" gives 5 and "3" gives 30; any value outside 1..5 gives 10, the same
        // as "1".
        switch (intVal)
        {
            case 1:
                freq = 10;
                break;
            case 2:
                freq = 15;
                break;
            case 3:
                freq = 30;
                break;
            case 4:
                freq = 5;
                break;
            case 5:
                freq = 1;
                break;
            default:
                freq = 10;
                break;
        }
        return freq;
    }

    public static enum TransitionEffect
    {
        slide,
        alpha,
        none,
        alpha_slide,
        slide_horizontal,
        alpha_slide_horizontal,
        tran_type1
    }
    public TransitionEffect getSPEffect()
    {
        String val = mSharedPreferences.getString(S_PREF_KEY_EFFECT, S_EFFECT_LIST_PREFERENCE_DFT_VAL);
        // A non-numeric stored string makes parseInt throw here.
        int intVal = Integer.parseInt(val);

        TransitionEffect effect;
        // The default "1" gives alpha_slide, which is also what the default branch gives, so both
        // an unset key and an unknown code end up as alpha_slide.
        switch (intVal)
        {
            case S_TRAN_EFF_ALPHA_SLIDE:
                effect = TransitionEffect.alpha_slide;
                break;
            case S_TRAN_EFF_ALPHA:
                effect = TransitionEffect.alpha;
                break;
            case S_TRAN_EFF_NONE:
                effect = TransitionEffect.none;
                break;
            case S_TRAN_EFF_SLIDE:
                effect = TransitionEffect.slide;
                break;
            case S_TRAN_EFF_SLIDE_HORIZONTAL:
                effect = TransitionEffect.slide_horizontal;
                break;
            case S_TRAN_EFF_ALPHA_SLIDE_HORIZONTAL:
                effect = TransitionEffect.alpha_slide_horizontal;
                break;
            case S_TRAN_EFF_NEW_1:
                effect = TransitionEffect.tran_type1;
                break;
            default:
                effect = TransitionEffect.alpha_slide;
                break;
        }
        return effect;
    }
    public String getSPClickAction2()
    {
        // When no click action was saved, the default is this app's own package name.
        return mSharedPreferences.getString(S_PREF_KEY_CLICK_2, mContext.getPackageName());
    }
    public int getSPWidgetSize()
    {
        return mSharedPreferences.getInt(S_PREF_KEY_WIDGET_SIZE, AppConstantDef.SIZE_UNKNOWN);
    }

    public String getSPDateFormat()
    {
        return mSharedPreferences.getString(S_PREF_KEY_DATE_FORMAT, S_DATE_FORMAT_LIST_PREFERENCE_DFT_VAL);
    }

    public boolean getSPShowConfig()
    {
        return mSharedPreferences.getBoolean(S_PREF_KEY_SHOW_CONFIG_ICON, S_SHOW_CONFIG_DFT_VAL);
    }
    public boolean getSPNewBackground()
    {
        return mSharedPreferences.getBoolean(S_PREF_KEY_SHOW_NEW_BACKGROUND, S_SHOW_NEW_BACKGROUND_DFT_VAL);
    }
    public String getSPWidgetVersion()
    {
        // The default is computed on every call, so a widget with no stored version reports the
        // installed app version, which costs a package lookup.
        return mSharedPreferences.getString(S_PREF_KEY_VERSION, getAppCurrentVersion());
    }
    public String getAppCurrentVersion()
    {
        String ret = "1.0.1";

        try
        {
            // Flag 0 asks for no extra package details, since only versionName is read. If the
            // lookup throws, the fixed fallback string set above is returned.
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            ret = pinfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    ////////////////////////////////////////////////////////////
    ////
    ////UI operations related with Preference activity
    ////
    ////////////////////////////////////////////////////////////
    public int findColorPickerPreferenceCurrentValue(String key, PreferenceFragment fragment)
    {
        // The cast throws ClassCastException if the key belongs to a preference of another type.
        ColorPickerPreference p = (ColorPickerPreference)fragment.findPreference(key);

        // Any key other than the text key gets the background default. That default is returned
        // only when the fragment has no preference for the key.
        int defaultVal  = key.equals(S_PREF_KEY_AC_TEXT) ?
            S_TEXT_ALPHA_COLOR_DFT_VAL :
            S_BG_ALPHA_COLOR_DFT_VAL;

        if (p != null)
        {
            defaultVal = p.getCurrentColor();
        }

        return defaultVal;
    }
    public String findListPreferenceCurrentValue(String key, PreferenceFragment fragment, String defaultValue)
    {
        // When the preference exists, its value is returned even if it is null because nothing is
        // selected; defaultValue is used only when the key has no preference.
        ListPreference p = (ListPreference)fragment.findPreference(key);

        String defaultVal  = defaultValue;

        if (p != null)
        {
            defaultVal = p.getValue();
        }
        return defaultVal;
    }
    public boolean findCheckBoxPreferenceCurrentValue(String key, PreferenceFragment fragment, boolean nullVal)
    {
        CheckBoxPreference p = (CheckBoxPreference)fragment.findPreference(key);
        boolean retVal  = nullVal;

        if (p != null)
        {
            retVal = p.isChecked();
        }
        return retVal;
    }
    public void setSPValueToDynamicListPreferenceWithDefault(String key, PreferenceFragment fragment, String defVal)
    {
        // The stored value is checked against the list's entry values before it is applied. A
        // stale stored value the list no longer offers (e.g. "9") makes the preference show
        // defVal, and SharedPreferences keeps the stale value.
        String val = mSharedPreferences.getString(key, defVal);
        ListPreference p = (ListPreference)fragment.findPreference(key);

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
    public void setSPValueToColorPickerPreference(String key, PreferenceFragment fragment, int dftVal)
    {
        int val = mSharedPreferences.getInt(key, dftVal);
        ColorPickerPreference p = (ColorPickerPreference)fragment.findPreference(key);

        // onColorChanged is the picker's change callback, called here to show the stored color.
        p.onColorChanged(val);
    }
    public void setSPValueToListPreference(String key, PreferenceFragment fragment, String defaultValue)
    {
        String val = mSharedPreferences.getString(key, defaultValue);
        ListPreference p = (ListPreference)fragment.findPreference(key);

        if (p != null)
        {
            // Unlike the dynamic variant, the stored value is set without checking it against the
            // entry values.
            p.setValue(val);
        }
    }
    public void setSPValueToCheckBoxPreference(String key, PreferenceFragment fragment, boolean defaultVal)
    {
        boolean val = mSharedPreferences.getBoolean(key, defaultVal);
        CheckBoxPreference p = (CheckBoxPreference)fragment.findPreference(key);
        if (p != null)
        {
            p.setChecked(val);
        }
    }

    public ClockWidgetPreferenceContainer toClockPreferenceContainer()
    {
        // Each field is read fresh from SharedPreferences; the argument order must match the
        // container constructor's parameter order.
        return new ClockWidgetPreferenceContainer(
                mWidgetID,
                getSPTextARGB(),
                getSPBGARGB(),
                getSPShadow(),
                getSP24H(),
                getSPEffect(),
                getSPFontStyle(),
                getSPAniSpeed(),
                getSPFreq(),
                getSPClickAction2(),
                getSPWidgetSize(),
                getSPDateFormat(),
                getSPShowConfig(),
                getSPNewBackground());
    }

    public void writeSharedPreferencesBackToDefault()
    {
        Log.i(TAG, "writeSharedPreferencesBackToDefault widget:"+mWidgetID);
        // All puts go into one editor. commit writes them synchronously, so getters called
        // afterwards see the reset values. The version and widget size keys are left as they are.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(S_PREF_KEY_AC_TEXT, S_TEXT_ALPHA_COLOR_DFT_VAL);
        editor.putInt(S_PREF_KEY_AC_BG, S_BG_ALPHA_COLOR_DFT_VAL);
        editor.putString(S_PREF_KEY_FONTSTYLE, S_FONT_STYLE_LIST_PREFERENCE_DFT_VAL);
        // Writes the trial effect "3", which getSPEffect maps to none.
        editor.putString(S_PREF_KEY_EFFECT, S_EFFECT_LIST_PREFERENCE_TRIAL_VAL);
        editor.putString(S_PREF_KEY_ANISPEED, S_ANI_SPEED_LIST_PREFERENCE_DFT_VAL);
        editor.putBoolean(S_PREF_KEY_SHADOW, S_SHADOW_CHECK_BOX_PREFERENCE_DFT_VAL);
        editor.putBoolean(S_PREF_KEY_24H, S_H24_CHECK_BOX_PREFERENCE_DFT_VAL);
        editor.putString(S_PREF_KEY_CLICK_2, S_CLICK_PACKAGE_NAME);
        // Writes the trial frequency "1", which getSPFreq maps to a 10-second interval.
        editor.putString(S_PREF_KEY_FREQ, S_FREQ_LIST_PREFERENCE_TRIAL_VAL);
        editor.putString(S_PREF_KEY_DATE_FORMAT,S_DATE_FORMAT_LIST_PREFERENCE_DFT_VAL );
        editor.putBoolean(S_PREF_KEY_SHOW_CONFIG_ICON, S_SHOW_CONFIG_DFT_VAL);
        editor.putBoolean(S_PREF_KEY_SHOW_NEW_BACKGROUND, S_SHOW_NEW_BACKGROUND_DFT_VAL);
        editor.commit();
    }
}
