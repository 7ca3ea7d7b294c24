/*
 * Checks the notices the app posts, read back through Robolectric's shadow NotificationManager.
 * One test covers the notice posted after a package-replaced broadcast. The other covers the rate
 * prompt from RateController, which is posted only after enough time passes on the shadow clock.
 * Between steps, cancelAll empties the shadow, so each count covers only the latest step.
 */
package org.garnevex.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.time.Duration;

import org.garnevex.WidgetHost;
import org.garnevex.rate.control.RateController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	/**
	 * WidgetHost is used here only for its application context.
	 */
	private final Context context = new WidgetHost().context;
	private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notifications = shadowOf(manager);

	@Test
	public void upgradeShowsTheTrialNoticeOnlyOnce() {
		context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		WidgetHost.idle();
		// Exactly one notice after the first upgrade; its title is checked below.
		assertEquals(1, notifications.size());
		Notification notice = notifications.getAllNotifications().get(0);
		assertEquals("Thanks for trying the widgets", notice.extras.getString(Notification.EXTRA_TITLE));

		manager.cancelAll();
		// Sent again after cancelAll: no notice is expected, so the notice appears only once
		// across upgrades.
		context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		WidgetHost.idle();
		assertEquals(0, notifications.size());
	}

	@Test
	public void ratePromptComesFiveDaysAfterTheFirstCheckAndNeverAgain() {
		RateController.triggerPopupRateDialog("clock", context);
		// Five days minus one minute after the first check, no prompt is posted.
		ShadowSystemClock.advanceBy(Duration.ofDays(5).minusMinutes(1));
		RateController.triggerPopupRateDialog("clock", context);
		assertEquals(0, notifications.size());

		// Exactly five days after the first check, a call passing another name posts the prompt.
		// The wait is therefore counted from the first check, whatever name it gave.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		RateController.triggerPopupRateDialog("calendar", context);
		assertEquals(1, notifications.size());
		// contentIntent is a PendingIntent; its saved intent's data string is compared.
		assertEquals("market://details?id=org.garnevex.trial",
				shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent().getDataString());

		manager.cancelAll();
		// After the prompt was posted once, six more days bring no new prompt.
		ShadowSystemClock.advanceBy(Duration.ofDays(6));
		RateController.triggerPopupRateDialog("clock", context);
		assertEquals(0, notifications.size());
	}
}
