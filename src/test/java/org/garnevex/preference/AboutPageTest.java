/*
 * Exercises the about screen's preferences under Robolectric: the store entry, the licence link,
 * the about and change-log dialogs, the licence page, and an alpha dialog preference added at
 * runtime. JUnit builds a new instance for each test, so every test gets a freshly set up activity
 * and its preference fragment from the field initialisers. open() clicks a dialog preference and
 * casts its dialog to AlertDialog, and text() reads one TextView from that dialog.
 */
package org.garnevex.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.SeekBar;
import android.widget.TextView;

import org.garnevex.WidgetHost;
import org.garnevex.custom.preference.AlphaPreference;
import org.garnevex.flip.widget.config.activity.AboutPageActivity;
import org.garnevex.license.activity.LicenseActivity;
import org.garnevex.trial.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AboutPageTest {

	private final Activity page = Robolectric.buildActivity(AboutPageActivity.class).setup().get();
	private final PreferenceFragment about = WidgetHost.settingsOf(page);

	private AlertDialog open(DialogPreference preference) {
		// performClick needs the screen that holds the preference. The cast below expects every
		// dialog opened here to be an AlertDialog.
		preference.performClick(about.getPreferenceScreen());
		return (AlertDialog) preference.getDialog();
	}

	private static String text(android.app.Dialog dialog, int id) {
		// An id missing from the dialog makes findViewById return null, and the call then throws a
		// NullPointerException.
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void marketItemOffersTheFullVersionAndLicenceItemOpensTheLicences() {
		Preference market = about.findPreference("prefLunchMarket");
		assertEquals("Get full version", market.getTitle());
		market.performClick(about.getPreferenceScreen());
		// The activity start is only recorded on the page's shadow and read back here; nothing is
		// launched.
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=org.garnevex", started.getDataString());

		about.findPreference("prefLicense").performClick(about.getPreferenceScreen());
		assertEquals(LicenseActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutAndChangeLogDialogsShowTheirTexts() {
		// Checks the author, version and contact lines by view id, then dismisses the dialog
		// before opening the change log.
		AlertDialog dialog = open((DialogPreference) about.findPreference("prefAbout"));
		assertEquals("Author: Jordan Sample", text(dialog, R.id.about_dialog_textview_author));
		assertEquals("Version: 1.0.1 (trial version)", text(dialog, R.id.about_dialog_textview_version));
		assertEquals("Send Feedback", text(dialog, R.id.about_dialog_textview_contect));
		dialog.dismiss();

		dialog = open((DialogPreference) about.findPreference("prefChangeLog"));
		// Only the beginning of the change log text is checked.
		assertTrue(text(dialog, R.id.change_log_content_textview).startsWith("1.0.1\n- Flip clocks"));
	}

	@Test
	public void licencePageShowsBothLicenceTexts() {
		Activity licences = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		assertTrue(((TextView) licences.findViewById(R.id.license_pkg_ann_color_picker)).getText().toString().contains("Apache License"));
		assertTrue(((TextView) licences.findViewById(R.id.license_pkg_ann_free_font)).getText().toString().contains("DejaVu Sans"));
		shadowOf(licences).clickMenuItem(android.R.id.home);
		// The home item finishes the page through posted work, so the looper is idled before
		// isFinishing is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(licences.isFinishing());
	}

	@Test
	public void alphaDialogShowsThePercentOnOkAndKeepsItOnCancel() {
		// Built with null attributes and given a key, then added to the screen so performClick has
		// a screen to pass.
		AlphaPreference alpha = new AlphaPreference(page, null);
		alpha.setKey("prefAlpha");
		about.getPreferenceScreen().addPreference(alpha);
		AlertDialog dialog = open(alpha);
		((SeekBar) dialog.findViewById(R.id.alpha_seekbar)).setProgress(40);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("40%", alpha.getSummary());

		dialog = open(alpha);
		((SeekBar) dialog.findViewById(R.id.alpha_seekbar)).setProgress(70);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("40%", alpha.getSummary());
		assertEquals(40, alpha.getAlphaValue());
	}
}
