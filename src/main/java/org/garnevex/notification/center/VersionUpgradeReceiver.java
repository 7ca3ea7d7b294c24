/*
 * For each broadcast it receives, a non-full install asks NotificationHelper to post the one-time
 * trial message; on full versions it does nothing.
 */
package org.garnevex.notification.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.garnevex.resource.AppConstantDef;

public class VersionUpgradeReceiver extends BroadcastReceiver
{

	private static final boolean DEBUG = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!AppConstantDef.isFullVersion(context))
		{
			NotificationHelper nHelper = new NotificationHelper(context);
			nHelper.processTrialMessage();
		}
	}

}
