/*
 * Drives the app's widgets end to end in one Robolectric test run, with a single WidgetHost
 * standing in for the launcher and the system. run() places the clocks and configures two of them,
 * then hands over to calendar() and aboutAndNotices(). Each step sees the widget bindings, booked
 * alarms and shadow clock left by the steps before it. Activity screens are drawn by drawScreen
 * and widgets by WidgetHost.render. save writes each bitmap as a PNG under the out directory,
 * while progress is printed to standard output.
 */
package org.garnevex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import org.garnevex.WidgetHost;
import org.garnevex.calendar.activity.CalendarIDSelectListActivity;
import org.garnevex.flip.widget.config.activity.AboutPageActivity;
import org.garnevex.flip.widget.config.activity.ConfigActivityCalendar;
import org.garnevex.flip.widget.config.activity.ConfigActivityClockBig;
import org.garnevex.flip.widget.config.activity.ConfigActivityClockSmall;
import org.garnevex.license.activity.LicenseActivity;
import org.garnevex.trial.R;
import org.garnevex.widget.WidgetProviderClockBig;
import org.garnevex.widget.WidgetProviderClockDebug;
import org.garnevex.widget.WidgetProviderClockSmall;
import org.garnevex.widget.calendar.WidgetProviderCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays the launcher for the widgets: places them, delivers the alarms they book, taps them and
 * opens their screens, printing what happens and writing what they show to target/example/.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetHostExample {

	/**
	 * One host for the whole run: its shadowed widget and alarm managers hold the bindings and
	 * booked alarms that later steps build on.
	 */
	private final WidgetHost host = new WidgetHost();
	/**
	 * A relative path, so it resolves against the directory the test runs in.
	 */
	private final File out = new File("target/example");

	@Test
	public void run() throws Exception {
		// Must run before any save: FileOutputStream throws if the directory is absent, while
		// mkdirs just returns false when it already exists.
		out.mkdirs();
		// The device clock shows the machine's time.
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - WidgetHost.now()));

		// place sends the update broadcast at once, so each clock books its first alarms here,
		// before any alarm is delivered.
		host.place(1, WidgetProviderClockBig.class);
		host.place(2, WidgetProviderClockSmall.class);
		System.out.println("placed the big clock as widget 1 and the small clock as widget 2");
		// With a null picture, only Save and the trial dialog run for the small clock, and its
		// settings keep their values.
		configure(ConfigActivityClockSmall.class, 2, null);
		host.place(3, WidgetProviderClockDebug.class);
		System.out.println("placed the debug clock as widget 3");
		// Delivers at most 12 alarms and stops early when none is booked. The shadow clock jumps
		// to each trigger time, so the drawn clocks are ahead of the machine's time.
		deliverAlarms(12);
		save(WidgetHost.render(host.view(1)), "clock-big");
		save(WidgetHost.render(host.view(2)), "clock-small");
		save(WidgetHost.render(host.view(3)), "clock-debug");

		// idle runs the work the click posted, so the started activity is already recorded when
		// nextStartedActivity reads it.
		host.view(1).findViewById(R.id.widget_view_group_small).performClick();
		WidgetHost.idle();
		Intent started = host.nextStartedActivity();
		System.out.println("tap on the big clock started " + started.getComponent().getShortClassName());

		// This configuration changes the text colour and effect before Save; the six alarms that
		// follow let widget 1 redraw with them.
		configure(ConfigActivityClockBig.class, 1, "clock-settings");
		deliverAlarms(6);
		save(WidgetHost.render(host.view(1)), "clock-big-saved");

		calendar();
		aboutAndNotices();
	}

	/** The about page with its two dialogs, the licence page, and the notice an upgrade posts. */
	private void aboutAndNotices() throws Exception {
		// setup() takes the activity through create, start and resume, so its preference fragment
		// exists before settingsOf looks it up.
		Activity about = Robolectric.buildActivity(AboutPageActivity.class).setup().get();
		save(drawScreen(about.getWindow().getDecorView()), "about");
		PreferenceFragment page = WidgetHost.settingsOf(about);
		// Both keys name dialog preferences. Each dialog is opened, drawn, saved under a name
		// chosen from its key, and dismissed before the next one opens.
		for (String key : new String[] {"prefAbout", "prefChangeLog"}) {
			DialogPreference item = (DialogPreference) page.findPreference(key);
			item.performClick(page.getPreferenceScreen());
			save(drawScreen(item.getDialog().getWindow().getDecorView()), key.equals("prefAbout") ? "about-dialog" : "change-log");
			item.getDialog().dismiss();
		}
		Activity licences = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		save(drawScreen(licences.getWindow().getDecorView()), "licences");

		NotificationManager notifications = (NotificationManager) host.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears whatever earlier steps posted, so the first count covers only the first upgrade
		// broadcast.
		notifications.cancelAll();
		// The cancelAll at the end of each round makes the second count show only what a repeated
		// upgrade posts.
		for (int i = 1; i <= 2; i++) {
			host.context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
			// sendBroadcast only queues the intent; idling the main looper delivers it before the
			// count is read.
			WidgetHost.idle();
			System.out.println("upgrade " + i + ": " + shadowOf(notifications).size() + " notification(s) posted");
			for (Notification n : shadowOf(notifications).getAllNotifications())
				System.out.println("  " + n.extras.getString(Notification.EXTRA_TITLE) + " - " + n.extras.getString(Notification.EXTRA_TEXT));
			notifications.cancelAll();
		}
	}

	/** Two calendars of one account with a few events, a calendar widget, its settings and the calendar picker. */
	private void calendar() throws Exception {
		String account = "me@example.com";
		host.registerCalendars(account);
		// addCalendar returns the row id parsed from the inserted URI, and the events below use it
		// to join a calendar.
		long work = host.addCalendar(account, "Work", 0xFF2266CC);
		long home = host.addCalendar(account, "Home", 0xFF33AA33);
		// Arguments after the title are start in minutes from now, length in minutes and colour.
		// For example, 26 * 60 = 1560 minutes puts the lunch 26 hours ahead, and 3 * 24 * 60 =
		// 4320 puts the review three days ahead.
		host.addEvent(work, "Dentist", 90, 60, 0);
		host.addEvent(home, "Team lunch", 26 * 60, 90, 0xFFCC3333);
		host.addEvent(work, "Release review", 3 * 24 * 60, 45, 0);
		host.place(5, WidgetProviderCalendar.class);
		System.out.println("placed the calendar as widget 5");

		// Unlike configure(), this intent carries only the widget id and no configure action.
		Intent intent = new Intent(host.context, ConfigActivityCalendar.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
		Activity screen = Robolectric.buildActivity(ConfigActivityCalendar.class, intent).setup().get();
		save(drawScreen(screen.getWindow().getDecorView()), "calendar-settings");
		PreferenceFragment settings = WidgetHost.settingsOf(screen);
		// The click goes to list position 2. The next line expects this click to have started an
		// activity for result, so that row must start the picker.
		settings.getPreferenceScreen().onItemClick(null, null, 2, 0);
		// The recorded request's intent is reused twice: once to build the picker activity, and
		// once to match its result back to the screen.
		Intent pickerIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(CalendarIDSelectListActivity.class, pickerIntent).setup().get();
		save(drawScreen(picker.getWindow().getDecorView()), "calendar-picker");
		picker.finish();
		// Feeds the picker's own result code and intent to the settings screen, as the system
		// would once the picker finishes.
		shadowOf(screen).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		System.out.println("picker returned calendars \"" + shadowOf(picker).getResultIntent().getStringExtra("enable") + "\"");
		// Save runs after the result arrives, so the calendars the picker returned are part of
		// what gets stored.
		saveBehindTrialDialog(screen, 5);

		// deliverUntil stops after 50 alarms or when none is booked, and its result is ignored.
		// The widget is drawn in whatever state it reached.
		host.deliverUntil(WidgetProviderCalendar.HAS_UPDATE_EVENT_MSG, WidgetProviderCalendar.class);
		save(WidgetHost.render(host.view(5)), "calendar");
		// The search resumes from the clock and alarms where the previous one stopped.
		host.deliverUntil(WidgetProviderCalendar.PROCESS_ANIMATION_EVENT_MSG, WidgetProviderCalendar.class);
		save(WidgetHost.render(host.view(5)), "calendar-flipped");
		System.out.println("the calendar flipped to \""
				+ ((TextView) host.view(5).findViewById(R.id.e_title_2)).getText() + "\"");
	}

	/** Opens a settings screen as the launcher does, and saves it; the big clock's gets a new colour and effect. */
	private void configure(Class<? extends Activity> screenClass, int id, String picture) throws Exception {
		// Carries the configure action and the widget id, as the launcher's intent does.
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(host.context, screenClass);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
		// Only when a picture is asked for: the colour is set as if picked in the dialog, and the
		// effect list's value is set directly.
		if (picture != null) {
			PreferenceFragment settings = WidgetHost.settingsOf(screen);
			((ColorPickerPreference) settings.findPreference("PrefColorAlphaText")).onColorChanged(0xFFFFC04D);
			((ListPreference) settings.findPreference("prefEffect")).setValue("4");
			save(drawScreen(screen.getWindow().getDecorView()), picture);
			System.out.println("settings of widget " + id + ": text colour #FFC04D, effect slide");
		}
		// Save runs for every configured widget, with or without a picture.
		saveBehindTrialDialog(screen, id);
	}

	/** Save, then OK on the trial dialog that Save shows. */
	private static void saveBehindTrialDialog(Activity screen, int id) {
		shadowOf(screen).clickMenuItem(R.id.menu_save);
		// Takes the most recently shown alert dialog, which is expected to be the one Save opened.
		AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Save shows: " + shadowOf(trial).getTitle() + " - " + shadowOf(trial).getMessage());
		trial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets work posted by the OK click finish before the screen's result code is read.
		WidgetHost.idle();
		// Any code other than RESULT_OK is printed as RESULT_CANCELED.
		System.out.println("OK returned " + (shadowOf(screen).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED")
				+ " for widget " + id);
	}

	/**
	 * count is an upper bound; the loop returns at the first null, when no alarm is booked.
	 */
	private void deliverAlarms(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			Intent sent = host.deliverNextAlarm();
			if (sent == null)
				return;
			System.out.println("alarm " + sent.getAction() + " -> " + sent.getComponent().getShortClassName());
		}
	}

	/**
	 * Idles first so pending layout and posted work are done. The decor is then re-measured at its
	 * current size, unlike render, which uses the view's natural size.
	 */
	private static Bitmap drawScreen(View decor) {
		WidgetHost.idle();
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		// createBitmap needs a width and height above zero, so the decor must already have been
		// laid out by the activity setup.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void save(Bitmap bitmap, String name) throws Exception {
		File file = new File(out, name + ".png");
		// try-with-resources closes the stream even if compress throws. PNG is lossless, so the
		// quality value 100 does not change the output.
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("wrote " + file);
	}
}
