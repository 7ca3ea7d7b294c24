package org.garnevex.preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import org.garnevex.WidgetHost;
import org.garnevex.calendar.activity.CalendarDebugActivity;
import org.garnevex.calendar.activity.CalendarIDSelectListActivity;
import org.garnevex.calendar.provider.CalendarProviderPoolManager;
import org.garnevex.flip.widget.config.activity.ConfigActivityCalendar;
import org.garnevex.trial.R;
import org.garnevex.widget.calendar.WidgetProviderCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CalendarSettingsTest {

	private static final String ME = "me@example.com";

	private final WidgetHost host = new WidgetHost();

	/**
	 * Opens the screen with only the widget id and no configure action. setup() runs the full
	 * lifecycle, so the fragment is ready on return.
	 */
	private Activity open(int widgetId) {
		Intent intent = new Intent(host.context, ConfigActivityCalendar.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(ConfigActivityCalendar.class, intent).setup().get();
	}

	@Test
	public void settingsRoundTripWithTheCalendarsPickedForTheAccount() throws Exception {
		new WidgetProviderCalendar().onDisabled(host.context);
		host.registerCalendars(ME);
		long work = host.addCalendar(ME, "Work", 0xFF2266CC);
		long home = host.addCalendar(ME, "Home", 0xFF33AA33);
		host.addEvent(work, "Dentist", 60, 60, 0);
		host.addEvent(home, "Team lunch", 120, 60, 0);
		// The widget is placed before its settings open, so the widget has a view to check once
		// Save is done.
		host.place(5, WidgetProviderCalendar.class);

		Activity screen = open(5);
		PreferenceFragment settings = WidgetHost.settingsOf(screen);
		ListPreference account = (ListPreference) settings.findPreference("prefCalendarAccount");
		// Only the registered Google account is offered as an entry.
		assertArrayEquals(new CharSequence[] {ME}, account.getEntries());
		assertEquals(ME, account.getSummary());

		// Clicks the list row at the picker preference's order plus one. The next lines expect
		// this to start the picker for result.
		settings.getPreferenceScreen().onItemClick(null, null, settings.findPreference("prefCalendarID").getOrder() + 1, 0);
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CalendarIDSelectListActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(ME, picker.intent.getStringExtra("account"));
		// The picker is started with "all" enabled, since nothing has been picked yet.
		assertEquals("all", picker.intent.getStringExtra("enable"));
		// The returned result enables only the Home calendar's id.
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("enable", "" + home));

		((ColorPickerPreference) settings.findPreference("PrefColorAlphaCalendarText")).onColorChanged(0xFF112233);
		shadowOf(screen).clickMenuItem(R.id.menu_save);
		AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
		// The trial dialog's message must mention ten minutes before OK continues the save.
		assertTrue(shadowOf(trial).getMessage().toString().contains("10 minutes"));
		trial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WidgetHost.idle();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The file name ends in the widget id, so widget 5 reads widget_cal_5.
		SharedPreferences stored = host.context.getSharedPreferences("widget_cal_5", Context.MODE_PRIVATE);
		assertEquals(ME, stored.getString("prefCalendarAccount", null));
		// The account name is the key, and the value is the picker's id string, unchanged.
		assertEquals("" + home, stored.getString(ME, null));
		assertEquals(0xFF112233, stored.getInt("PrefColorAlphaCalendarText", 0));
		// Save also pushes the same id string to the widget's live provider in the pool.
		assertEquals("" + home, CalendarProviderPoolManager.getCalendarWidgetContentProvider(5).mEnabledIDInfo);
		TextView title = (TextView) host.view(5).findViewById(R.id.e_title_1);
		// Dentist belongs to Work, which was not enabled, so the first title shown is the Home
		// event, drawn in the picked text colour.
		assertEquals("Team lunch", title.getText().toString());
		assertEquals(0xFF112233, title.getCurrentTextColor());
	}

	@Test
	public void switchingTheAccountKeepsTheCalendarsStoredForEach() {
		String other = "other@example.com";
		host.registerCalendars(ME);
		shadowOf(AccountManager.get(host.context)).addAccount(new Account(other, "com.google"));
		SharedPreferences stored = host.context.getSharedPreferences("widget_cal_7", Context.MODE_PRIVATE);
		// Ids are stored padded with spaces, one set per account. commit() writes them
		// synchronously, so the screen reads them when it is created.
		stored.edit().putString("prefCalendarAccount", ME).putString(ME, " 1 ").putString(other, " 2 ").commit();

		Activity screen = open(7);
		PreferenceFragment settings = WidgetHost.settingsOf(screen);
		ListPreference account = (ListPreference) settings.findPreference("prefCalendarAccount");
		settings.getPreferenceScreen().onItemClick(null, null, account.getOrder() + 1, 0);
		WidgetHost.idle();
		// Picks the row whose index matches the other account's value in the list preference.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(account.findIndexOfValue(other));
		WidgetHost.idle();
		shadowOf(screen).clickMenuItem(R.id.menu_save);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertEquals(other, stored.getString("prefCalendarAccount", null));
		// The other account's padded ids come back unchanged, so switching accounts keeps each
		// account's stored calendars.
		assertEquals(" 2 ", stored.getString(other, null));
	}

	@Test
	public void withoutGoogleAccountsThePlaceholderIsListed() {
		// No accounts are registered in this test, so the list falls back to a placeholder value.
		ListPreference account = (ListPreference) WidgetHost.settingsOf(open(6)).findPreference("prefCalendarAccount");
		assertEquals("no-account@gmail.com", account.getValue());
	}

	@Test
	public void pickerTogglesRowsAndReturnsTheSelectedIds() {
		host.registerCalendars(ME);
		long work = host.addCalendar(ME, "Work", 0xFF2266CC);
		long home = host.addCalendar(ME, "Home", 0xFF33AA33);
		// The enable string is padded with spaces around the Work id, and only the Work row starts
		// checked.
		Intent intent = new Intent(host.context, CalendarIDSelectListActivity.class)
				.putExtra("account", ME).putExtra("enable", " " + work + " ");
		Activity picker = Robolectric.buildActivity(CalendarIDSelectListActivity.class, intent).setup().get();
		ListView rows = (ListView) picker.findViewById(R.id.calendar_id_list);
		// Makes the ListView create its rows, so getChildAt returns them without a layout pass.
		shadowOf(rows).populateItems();
		assertEquals("Work", ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());
		assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
		assertFalse(((CheckBox) rows.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
		// A pixel inside the second row's swatch matches the Home calendar's colour.
		assertEquals(0xFF33AA33, WidgetHost.bitmapOf(rows.getChildAt(1), R.id.image).getPixel(10, 10));

		// Checks the Home row and unchecks the Work row, so the result below holds only Home's id,
		// with no padding.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
		assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
		picker.finish();

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("" + home, shadowOf(picker).getResultIntent().getStringExtra("enable"));
	}

	@Test
	public void debugScreenLogsItsStart() {
		// setup() runs create, start and resume; the test expects the first two log lines under
		// the tag to be onCreate and onResume, in that order.
		Robolectric.buildActivity(CalendarDebugActivity.class).setup();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DebugCalendarActivity");
		assertEquals("onCreate", logs.get(0).msg);
		assertEquals("onResume", logs.get(1).msg);
	}
}
