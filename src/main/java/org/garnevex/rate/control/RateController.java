/*
 * Decides when to deliver a rate-prompt notification, keeping its state in static fields shared by
 * every call in the process. The asked flag is read lazily from the default SharedPreferences, and
 * the first eligible call only records a start time. Later calls compare the elapsed seconds with
 * a five-day duration; once it is reached, the prompt is delivered and "asked" is persisted, after
 * which every call does nothing. The method is synchronized, so concurrent callers cannot both
 * pass the checks and prompt twice.
 */
package org.garnevex.rate.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import org.garnevex.notification.center.NotificationHelper;

/*
 * Controller of triggering rate popup window
 */

public class RateController {
	private static final String TAG = "RateController";
	private static final String S_UNKNOWN = "unknown";
	private static final String S_ASKED = "asked";
	private static final String S_NOT_ASKED = "not_asked";
	private static final String S_ASK_RATE_PREF = "AskRatePref";
	
	//ask common user to rate after how many sec. (now is 5 days)
	private static final long S_DURATION = 5l*24*3600;
	private static final long S_ONE_DAY_SECONDS = 24*3600;
	
	private static Time sStartTime = null;
	private static long sStartTimeMillis = -1;
	/**
	 * Stays "unknown" until the first call reads the stored value, then holds "asked" or
	 * "not_asked".
	 */
	private static String sAskedRate = S_UNKNOWN;

	/*
	 * The duration is counted from the first call in this process
	 */
	public static synchronized void triggerPopupRateDialog(String triggerSource, Context context) {
		if (sAskedRate.equals(S_UNKNOWN))
		{
			sAskedRate = PreferenceManager.getDefaultSharedPreferences(context)
					.getString(S_ASK_RATE_PREF, S_NOT_ASKED);
			Log.i(TAG, "read from SharedPreferences : "+ sAskedRate);
		}
			
		if (!sAskedRate.equals(S_ASKED))
		{
			// The first call only starts the count and can never prompt; the start time is not
			// persisted, so each new process restarts the five days.
			if (sStartTime == null)
			{
				sStartTime = new Time();
				sStartTime.setToNow();
				sStartTimeMillis = sStartTime.toMillis(false);
				
				Log.i(TAG, "Start downcount rate popup at: " + sStartTime.format("%m/%d %H:%M:%S"));
				Log.i(TAG, "Start downcount rate popup at: " + sStartTimeMillis);
			}
			else
			{
				Time curTime = new Time();
				curTime.setToNow();
				long curTimeMillis = curTime.toMillis(false);
				
				// has not asked
				if ( (curTimeMillis - sStartTimeMillis) / 1000 >= RateController.S_DURATION )
				{
					askUserToRate(context);
					
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(S_ASK_RATE_PREF, S_ASKED);
					editor.commit();
					
					// Re-reading updates the cache to "asked", which blocks all later prompts in
					// this process.
					sAskedRate = sp.getString(S_ASK_RATE_PREF, S_NOT_ASKED);
				}
			}
		}
	}

	private static void askUserToRate(Context context) {
		NotificationHelper notiHelper = new NotificationHelper(context);
		notiHelper.deliverAskRateMessage();
	}
}
