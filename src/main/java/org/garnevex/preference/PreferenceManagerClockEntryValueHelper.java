/*
 * Holds, for each list preference key, the display entries and the stored values as two arrays
 * matched by index. The arrays are built once in the constructor from string resources and fixed
 * strings. getDataInfo looks a key up and returns one of the two arrays. The value strings are the
 * numeric codes that PreferenceManagerClock parses, so the two classes must stay in step.
 */
package org.garnevex.preference;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import org.garnevex.resource.AppResource;
import org.garnevex.trial.R;

///////////////////////////////////////////////////////////////////
////
////Helper class of PreferenceManager, cause we will have to get 
////entry and value based ont key from PreferenceActivity, but 
////preference of Activity's interface don't provide function for 
////this. So just keep this map here.
////
///////////////////////////////////////////////////////////////////
public class PreferenceManagerClockEntryValueHelper
{
    ArrayList<Data> data;
    Context context;

    /**
     * Selectors for getDataInfo; any field other than ID_ENTRY returns the value array.
     */
    public static final int ID_ENTRY = 1;
    public static final int ID_VALUE = 2;

    public PreferenceManagerClockEntryValueHelper(Context c)
    {
        data = new ArrayList<Data>();
        context = c;

        Resources res = c.getResources();
        {
            // Font entries and values come from AppResource arrays rather than from string
            // resources.
            data.add(new Data(
                PreferenceManagerClock.S_PREF_KEY_FONTSTYLE, AppResource.fontEntArray, AppResource.fontValArray));
            String[] te = {
                res.getString(R.string.alpha_slide),
                res.getString(R.string.slide),
                res.getString(R.string.alpha_slide_horizontal),
                res.getString(R.string.slide_horizontal),
                res.getString(R.string.alpha),
                res.getString(R.string.tran_type_one),
                res.getString(R.string.none)};

            // Entry i is shown for value tv[i], so menu order differs from numeric order:
            // alpha_slide is "1" and none is "3", matching the S_TRAN_EFF codes.
            String[] tv = {
                "1",
                "4",
                "6",
                "5",
                "2",
                "7",
                "3"};

            data.add(new Data(
                PreferenceManagerClock.S_PREF_KEY_EFFECT, te, tv));
            String[] ae = {
                res.getString(R.string.relax),
                res.getString(R.string.fast)
            };
            String[] av = {
                "1",
                "2"
            };

            data.add(new Data(
                PreferenceManagerClock.S_PREF_KEY_ANISPEED, ae, av));

            String[] ue = {
                res.getString(R.string.sec1),
                res.getString(R.string.sec5),
                res.getString(R.string.sec10),
                res.getString(R.string.sec15),
                res.getString(R.string.sec30)
            };
            // Ordered to match ue: sec1 is shown for "5", which getSPFreq maps to 1 second, and
            // sec30 is shown for "3", which maps to 30.
            String[] uv = {
                "5",
                "4",
                "1",
                "2",
                "3",
            };

            data.add(new Data(
                PreferenceManagerClock.S_PREF_KEY_FREQ, ue, uv));

            String[] de = {
                    "14 July 2014",
                    "2014 July 14",
                    "Wednesday, Jul 14",
                    "Jul 14, Wednesday"
            };
            String[] dv = {
                    "1",
                    "2",
                    "3",
                    "4"
            };

            data.add(new Data(
                    PreferenceManagerClock.S_PREF_KEY_DATE_FORMAT, de, dv));
        }
    }


    /**
     * A linear scan that stops at the first matching key; returns null when no entry has the key.
     */
    public String[] getDataInfo(String key, int field)
    {
        String[] ss = null;
        for (Data d : data)
        {
            if (d.key.equals(key))
            {
                ss = field == ID_ENTRY ? d.entry : d.value;
                break;
            }
        }

        return ss;
    }
    /**
     * Non-static inner class; the constructor stores the given array references as they are.
     */
    class Data
    {
        String key;
        String [] entry;
        String [] value;
        Data(String k, String[] e, String[] v)
        {
            key = k;
            entry = e;
            value = v;
        }
    };
}
