/*
 * Posts status-bar notifications for trial and full-version prompts, and records in the
 * "notification" shared preferences which one-time messages have been shown. Each process method
 * checks a per-message boolean flag, posts the message only when the flag is unset, then sets the
 * flag after posting. So the trial and get-full messages each appear at most once while their flag
 * stays stored. All three notifications use the same tag and id, so posting one replaces whichever
 * of them is still showing.
 */
package org.garnevex.notification.center;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import org.garnevex.resource.AppConstantDef;
import org.garnevex.resource.AppResource;
import org.garnevex.trial.R;

public class NotificationHelper
{
	private static final String TAG = "Notification";
	private Context mContext;

	public NotificationHelper(Context context)
	{
		mContext = context;
	}

	/**
	 * These message ids also serve as the boolean keys in the preferences file.
	 */
	private static final String S_GET_FULL_ON_MARKET     = "GetFullOnMarket";
	private static final String S_TRIAL_OPEN_SETTING     = "TrialOpenSetting";
	private static final String S_NOTI_GROUP_1           = "Group1";
	private static final int    S_ID                     = 0x1000;
	private static final String MESSAGE_SHARED_PREFERENCE_PATH = "notification";

	public void processTrialMessage()
	{
		boolean bTrialMessageDelivered = checkMessageDelivered(S_TRIAL_OPEN_SETTING);
		if (!bTrialMessageDelivered)
		{
			deliverTrialMessage();
		}
		else
		{
			Log.e(TAG, "TrialMessage has been delivered");
		}
	}

	public void processGetFullMessage()
	{
		boolean bGetFullMessageDelivered = checkMessageDelivered(S_GET_FULL_ON_MARKET);
		if (!bGetFullMessageDelivered)
		{
			deliverGetFullMessage();
		}
		else
		{
			Log.e(TAG, "GetFullMessage has been delivered");
		}
	}
	
	/**
	 * Unlike the other two messages, this one keeps no delivered flag, so every call posts it
	 * again. Tapping it opens the full or trial market page in a new task, chosen by
	 * isFullVersion. Auto-cancel removes the notification after the tap.
	 */
	public void deliverAskRateMessage()
	{
		Notification.Builder builder = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Would you like to rate \"a+ widgets\"?")
				.setContentText(
						"It seems that you have used this app for a while, do you like to give this app a rate?");
		
		String uri = null;
		if(AppConstantDef.isFullVersion(mContext))
		{
			uri = AppResource.MARKET_URI;
		}
		else
		{
			uri = AppResource.MARKET_URI_TRIAL;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, 0);
		builder.setContentIntent(pi);
		builder.setAutoCancel(true);
		// Get an instance of the NotificationManager service
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	
		notificationManager.notify(S_NOTI_GROUP_1, S_ID, builder.build());
	}

	private void deliverGetFullMessage()
	{
		Notification.Builder builder = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(mContext.getResources().getString(R.string.get_full_noti_title))
				.setContentText(mContext.getResources().getString(R.string.get_full_noti_text));

		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(AppResource.MARKET_URI));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, 0);
		builder.setContentIntent(pi);
		builder.setAutoCancel(true);
		// Get an instance of the NotificationManager service
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(S_NOTI_GROUP_1, S_ID, builder.build());

		// The flag is recorded only after notify returns, so an exception while posting leaves it
		// unset and the message is tried again on the next call.
		setMessageDelivered(S_GET_FULL_ON_MARKET);
	}

	/**
	 * This message sets no content intent, so tapping it opens nothing.
	 */
	private void deliverTrialMessage()
	{
		// prepare delivered message
		Notification.Builder builder = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(mContext.getResources().getString(R.string.new_trial_noti_title))
				.setContentText(mContext.getResources().getString(R.string.new_trial_noti_text));

		// Get an instance of the NotificationManager service
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(S_NOTI_GROUP_1, S_ID, builder.build());
		setMessageDelivered(S_TRIAL_OPEN_SETTING);
	}

	/**
	 * Returns false for a message that was never recorded, which is what triggers its first
	 * delivery.
	 */
	private boolean checkMessageDelivered(String messageID)
	{
		SharedPreferences sp = mContext.getSharedPreferences(MESSAGE_SHARED_PREFERENCE_PATH,
				Context.MODE_PRIVATE);

		return sp.getBoolean(messageID, false);
	}

	private void setMessageDelivered(String messageID)
	{
		SharedPreferences sp = mContext.getSharedPreferences(MESSAGE_SHARED_PREFERENCE_PATH,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(messageID, true);
		// commit writes synchronously, so the flag is stored before the method returns and a later
		// checkMessageDelivered sees it.
		editor.commit();
	}

}
