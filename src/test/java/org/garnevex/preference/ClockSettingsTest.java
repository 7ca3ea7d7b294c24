/*
 * Robolectric tests that drive the clock widget's configure screens and check what they load, save
 * and list. Each test seeds the per-widget SharedPreferences file "widget_<id>", opens a configure
 * activity with ACTION_APPWIDGET_CONFIGURE and reads the PreferenceFragment that
 * WidgetHost.settingsOf finds in it. The tests check that stored values appear in the preferences
 * and that the save, cancel and about menu items act on the result, the file and the widget's pool
 * entry. The last test builds PreferenceManagerClock directly, to show that list labels, list
 * values and the values the widget parses line up index by index.
 */
package org.garnevex.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import org.garnevex.WidgetHost;
import org.garnevex.custom.preference.FontListImageViewCreateHelper;
import org.garnevex.custom.preference.FontListPreference;
import org.garnevex.flip.bitmap.factory.WidgetDisplayProviderPoolManager;
import org.garnevex.flip.widget.config.activity.AboutPageActivity;
import org.garnevex.flip.widget.config.activity.ConfigActivityClockBig;
import org.garnevex.flip.widget.config.activity.ConfigActivityClockSmall;
import org.garnevex.resource.AppConstantDef;
import org.garnevex.trial.R;
import org.garnevex.widget.WidgetProviderClockBig;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ClockSettingsTest {

	/**
	 * JUnit makes a new test instance for every test, so each test gets its own WidgetHost, and
	 * its context is the one that every preference file and activity below uses.
	 */
	private final WidgetHost host = new WidgetHost();

	@Before
	public void removeEarlierWidgets() {
		// Runs the big clock provider's disable callback before every test. Pool and layout state
		// are read below through static WidgetDisplayProviderPoolManager calls, which are not tied
		// to one test instance.
		new WidgetProviderClockBig().onDisabled(host.context);
	}

	/**
	 * Returns the preference file that the configure screen and the widget read for one id; for
	 * example, id 1 maps to "widget_1".
	 */
	private SharedPreferences stored(int id) {
		return host.context.getSharedPreferences("widget_" + id, Context.MODE_PRIVATE);
	}

	/**
	 * Targets the intent explicitly at the given activity class, then runs create, start and
	 * resume through setup(). It returns the controller so callers can reach the live activity.
	 */
	private ActivityController<? extends Activity> open(Class<? extends Activity> screen, int widgetId) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(host.context, screen);
		// Passing INVALID_APPWIDGET_ID leaves the extra out entirely, which is how the last check
		// of the cancel test launches a screen without a widget id.
		if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(screen, intent).setup();
	}

	@Test
	public void screenShowsStoredValuesAndSaveAppliesThemToTheWidget() throws Exception {
		// Installs another app, so the tap-target list has a third-party package to offer besides
		// the fixed entries.
		host.installApp("com.example.notes");
		// Values are seeded before the widget is placed and the screen opened, so the screen has
		// to load them from the file and not show defaults.
		stored(1).edit().putInt("PrefColorAlphaText", 0xFF00FF00).putString("prefEffect", "2")
				.putBoolean("pref24H", true).commit();
		host.place(1, WidgetProviderClockBig.class);

		Activity screen = open(ConfigActivityClockBig.class, 1).get();
		PreferenceFragment settings = WidgetHost.settingsOf(screen);
		ColorPickerPreference text = (ColorPickerPreference) settings.findPreference("PrefColorAlphaText");
		ListPreference effect = (ListPreference) settings.findPreference("prefEffect");
		ListPreference click = (ListPreference) settings.findPreference("prefClick2");
		assertEquals(0xFF00FF00, text.getCurrentColor());
		assertEquals("2", effect.getValue());
		// The summary shows the label of the selected entry, not its raw value "2".
		assertEquals("Fade", effect.getSummary());
		assertTrue(((CheckBoxPreference) settings.findPreference("pref24H")).isChecked());
		List<CharSequence> apps = Arrays.asList(click.getEntryValues());
		// The first two tap-target values are fixed: the app's own package, whose label is "Open
		// settings", and then the literal string "null", which the widget tests treat as no tap
		// action. Installed apps follow them.
		assertEquals(Arrays.asList("org.garnevex.trial", "null"), apps.subList(0, 2));
		assertTrue(apps.contains("com.example.notes"));
		// The config icon option is enabled on the big clock screen; the small clock screen
		// disables it, as the next test checks.
		assertTrue(settings.findPreference("prefShowConfigIcon").isEnabled());

		// These edits go through the preference objects, as a user's picks would, and they reach
		// the file only through save.
		text.onColorChanged(0xFFFF0000);
		effect.setValue("4");
		// Save does not finish the screen at once. It shows the trial dialog first, and the result
		// stays RESULT_CANCELED until the dialog's positive button is pressed.
		shadowOf(screen).clickMenuItem(R.id.menu_save);
		AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Trial version", shadowOf(trial).getTitle());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		trial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the button click run before the result, the stored values and
		// the pool entry are checked.
		WidgetHost.idle();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(screen.isFinishing());
		assertEquals(0xFFFF0000, stored(1).getInt("PrefColorAlphaText", 0));
		assertEquals("4", stored(1).getString("prefEffect", null));
		// Saving also records which size of screen was used, SIZE_BIG for ConfigActivityClockBig.
		assertEquals(AppConstantDef.SIZE_BIG, stored(1).getInt("prefWidgetSize", 0));
		// The pool entry's display provider holds the new text colour, so the save reaches the
		// drawn widget and not only the file.
		assertEquals(0xFFFF0000, WidgetHost.poolEntry(1).mWidgetDisplayProvider.mPrefContainer.textRGB);
		int layout = WidgetDisplayProviderPoolManager.getWidgetLayoutFileID(1, 1);
		// Effect "4" belongs to the wlsr layout pair. Either member is accepted because the
		// returned layout alternates from call to call.
		assertTrue(layout == R.layout.wlsr1 || layout == R.layout.wlsr2);
	}

	@Test
	public void cancelAboutAndMissingIdLeaveTheSettingsAlone() {
		// Widget 2 is opened on the small screen without being placed first.
		ActivityController<? extends Activity> controller = open(ConfigActivityClockSmall.class, 2);
		Activity screen = controller.get();
		PreferenceFragment settings = WidgetHost.settingsOf(screen);
		assertFalse(settings.findPreference("prefShowConfigIcon").isEnabled());
		((ListPreference) settings.findPreference("prefEffect")).setValue("4");

		// About starts AboutPageActivity; only the cancel that follows is checked to finish the
		// screen.
		shadowOf(screen).clickMenuItem(R.id.menu_about);
		assertEquals(AboutPageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		shadowOf(screen).clickMenuItem(R.id.menu_cancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		// The in-memory change of the effect to "4" was never saved, so cancel leaves widget_2
		// without the key.
		assertFalse(stored(2).contains("prefEffect"));

		// With no EXTRA_APPWIDGET_ID, the configure screen is already finishing once setup()
		// returns.
		assertTrue(open(ConfigActivityClockBig.class, AppWidgetManager.INVALID_APPWIDGET_ID).get().isFinishing());
	}

	@Test
	public void storedTapTargetThatIsNoLongerListedFallsBackToOpenSettings() {
		// The stored package was never installed through installApp, so it is not among the list's
		// entry values.
		stored(3).edit().putString("prefClick2", "com.example.removed").commit();
		PreferenceFragment settings = WidgetHost.settingsOf(open(ConfigActivityClockBig.class, 3).get());
		ListPreference click = (ListPreference) settings.findPreference("prefClick2");
		// The screen swaps the unknown value for the app's own package, which the list labels
		// "Open settings".
		assertEquals("org.garnevex.trial", click.getValue());
		assertEquals("Open settings", click.getSummary());
	}

	@Test
	public void fontDialogPreviewsEveryFontAndStoresTheTappedOne() {
		PreferenceFragment settings = WidgetHost.settingsOf(open(ConfigActivityClockBig.class, 4).get());
		FontListPreference fonts = (FontListPreference) settings.findPreference("prefFontStyle");
		// The summary states the font count, and the dialog below must have a row for each of the
		// 36 fonts.
		assertEquals("36 fonts to choose from", fonts.getSummary());
		fonts.performClick(settings.getPreferenceScreen());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter rows = dialog.getListView().getAdapter();
		assertEquals(36, rows.getCount());
		// Every row previews the sample time "10:08" and has a typeface set.
		for (int i = 0; i < rows.getCount(); i++) {
			TextView preview = (TextView) rows.getView(i, null, dialog.getListView()).findViewById(R.id.font_list_preference_text_view);
			assertEquals("10:08", preview.getText().toString());
			assertNotNull(preview.getTypeface());
		}
		// Draws the same sample at size 40 and reads the single pixel row at y = 20. Any non-zero
		// pixel shows that the helper painted glyphs onto the bitmap.
		Bitmap sample = FontListImageViewCreateHelper.createBitmap("10:08", Typeface.DEFAULT, 40);
		int[] row = new int[sample.getWidth()];
		sample.getPixels(row, 0, sample.getWidth(), 0, 20, sample.getWidth(), 1);
		assertTrue(Arrays.stream(row).anyMatch(pixel -> pixel != 0));

		// Tapping row index 4 stores value "5", so font values count from one, and the tap also
		// closes the dialog.
		rows.getView(4, null, dialog.getListView()).performClick();
		assertEquals("5", fonts.getValue());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void listEntriesMatchTheValuesTheWidgetReads() {
		// The manager is built for widget 5 without any activity, and its helper hands out the
		// label and value arrays of each list.
		PreferenceManagerClock manager = new PreferenceManagerClock(host.context, 5);
		String[] effectLabels = manager.mHelper.getDataInfo("prefEffect", PreferenceManagerClockEntryValueHelper.ID_ENTRY);
		String[] effectValues = manager.mHelper.getDataInfo("prefEffect", PreferenceManagerClockEntryValueHelper.ID_VALUE);
		// Each expected string joins the enum name that getSPEffect parses with the label at the
		// same index. If the labels, values or parsing fall out of order, this fails.
		String[] expected = {"alpha_slide:Fade and slide", "slide:Slide", "alpha_slide_horizontal:Fade and slide sideways",
				"slide_horizontal:Slide sideways", "alpha:Fade", "tran_type1:Zoom", "none:None"};
		for (int i = 0; i < effectValues.length; i++) {
			// Each value is committed and then read back through the manager, so the check covers
			// parsing and not just the arrays.
			manager.mSharedPreferences.edit().putString("prefEffect", effectValues[i]).commit();
			assertEquals(expected[i], manager.getSPEffect().name() + ":" + effectLabels[i]);
		}
		String[] freqLabels = manager.mHelper.getDataInfo("prefUpdateFreq", PreferenceManagerClockEntryValueHelper.ID_ENTRY);
		String[] freqValues = manager.mHelper.getDataInfo("prefUpdateFreq", PreferenceManagerClockEntryValueHelper.ID_VALUE);
		int[] seconds = {1, 5, 10, 15, 30};
		for (int i = 0; i < freqValues.length; i++) {
			manager.mSharedPreferences.edit().putString("prefUpdateFreq", freqValues[i]).commit();
			assertEquals(seconds[i], manager.getSPFreq());
			// A label for 1 must contain "second", and the others must name the count, for example
			// "15 seconds". The label is passed as the failure message.
			assertTrue(freqLabels[i], freqLabels[i].contains(seconds[i] == 1 ? "second" : seconds[i] + " seconds"));
		}
	}
}
