/*
 * Robolectric tests for the big, small and debug clock widget providers. Tests seed "widget_<id>"
 * preferences, place widgets through WidgetHost, and call deliverUntil to run provider messages
 * until the named one has been handled. They then compare the bitmaps in host.view(id) with digit
 * bitmaps drawn by the provider's mDebugWidgetHelper. Pool entries are reached through static
 * calls, so @Before runs the disable callback of all three providers to start each test clean. The
 * tests cover ViewFlipper children switching on animation frames, tap targets, the trial reset,
 * layout alternation, 12/24-hour hours, date width, second snapping and rotation rebuilds.
 */
package org.garnevex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.format.Time;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import java.time.Duration;

import org.garnevex.WidgetHost;
import org.garnevex.flip.bitmap.factory.FlipWidgetHelperResource;
import org.garnevex.flip.bitmap.factory.WidgetDisplayProviderClock;
import org.garnevex.flip.bitmap.factory.WidgetDisplayProviderPoolManager;
import org.garnevex.flip.widget.config.activity.ConfigActivityClockBig;
import org.garnevex.preference.PreferenceManagerClock;
import org.garnevex.resource.AppConstantDef;
import org.garnevex.trial.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {

	/**
	 * The message that plays a flip frame; deliverUntil returns true once it has handled it.
	 */
	private static final String ANIMATION = WidgetProviderGeneric.PROCESS_ANIMATION_EVENT_MSG;

	private final WidgetHost host = new WidgetHost();

	@Before
	public void removeEarlierWidgets() {
		new WidgetProviderClockBig().onDisabled(host.context);
		new WidgetProviderClockSmall().onDisabled(host.context);
		new WidgetProviderClockDebug().onDisabled(host.context);
	}

	private SharedPreferences.Editor prefs(int id) {
		return host.context.getSharedPreferences("widget_" + id, Context.MODE_PRIVATE).edit();
	}

	private static WidgetDisplayProviderClock provider(int id) {
		return WidgetHost.poolEntry(id).mWidgetDisplayProvider;
	}

	/**
	 * Returns the index of the child a field's ViewFlipper shows. The tests read 1 as the h1/m1/s1
	 * side that a frame flips to, and 0 as the h0/m0/s0 side.
	 */
	private static int shown(View view, int flipperId) {
		return ((ViewFlipper) view.findViewById(flipperId)).getDisplayedChild();
	}

	@Test
	public void bigClockShowsTheTimeInItsLayoutAndFlipsOnTheNextFrame() throws Exception {
		// In twelve-hour mode, 21:47:25 shows hour 9 (21 - 12), minute 47 and second 25 on the
		// children the animation flips to.
		WidgetHost.setClock(21, 47, 25);
		prefs(1).putString("prefEffect", "4").putString("prefAniSpeed", "1").commit();
		host.place(1, WidgetProviderClockBig.class);
		assertTrue(host.deliverUntil(ANIMATION, WidgetProviderClockBig.class));

		View view = host.view(1);
		WidgetDisplayProviderClock.DebugWidgetHelper digits = provider(1).mDebugWidgetHelper;
		assertTrue(digits.getHourDigitBitmap(9).sameAs(WidgetHost.bitmapOf(view, R.id.h1)));
		assertTrue(digits.getMinuteDigitBitmap(47).sameAs(WidgetHost.bitmapOf(view, R.id.m1)));
		assertTrue(digits.getSubDigitBitmap(25).sameAs(WidgetHost.bitmapOf(view, R.id.s1)));
		// After the animated frame, both the hour and the second flippers show child 1.
		assertEquals(1, shown(view, R.id.hourField));
		assertEquals(1, shown(view, R.id.subField));
		// Every other part of the layout must carry a bitmap after the first frame.
		for (int id : new int[] {R.id.sep, R.id.d, R.id.ampm, R.id.background_view, R.id.config, R.id.config_touch_area})
			assertNotNull(WidgetHost.bitmapOf(view, id));
		int layout = WidgetDisplayProviderPoolManager.getWidgetLayoutFileID(1, 1);
		assertTrue(layout == R.layout.wlsr1 || layout == R.layout.wlsr2);
	}

	@Test
	public void anAnimatedClockStillFlipsWhenAClockWithoutEffectIsUpdatedAfterIt() throws Exception {
		// Widget 21 animates with effect "2". Widget 23 uses effect "3", which maps to the single
		// wln layout that never alternates.
		WidgetHost.setClock(15, 0, 4);
		prefs(21).putString("prefEffect", "2").putString("prefAniSpeed", "2").commit();
		prefs(23).putString("prefEffect", "3").commit();
		host.place(21, WidgetProviderClockBig.class);
		host.place(23, WidgetProviderClockBig.class);
		assertTrue(host.deliverUntil(WidgetProviderGeneric.TIME_CHECK_MSG, WidgetProviderClockBig.class));
		// The time check advances the widgets, and the animation that follows must still flip
		// widget 21 even though widget 23 has no effect.
		assertTrue(host.deliverUntil(ANIMATION, WidgetProviderClockBig.class));

		// The second is read after delivery, because delivering messages can move the clock past
		// 15:00:04.
		Time now = new Time();
		now.setToNow();
		View animated = host.view(21);
		assertTrue(provider(21).mDebugWidgetHelper.getSubDigitBitmap(now.second).sameAs(WidgetHost.bitmapOf(animated, R.id.s1)));
		assertEquals(1, shown(animated, R.id.subField));
		View still = host.view(23);
		// The still widget shows the same second on child 0, since it never flips.
		assertTrue(provider(23).mDebugWidgetHelper.getSubDigitBitmap(now.second).sameAs(WidgetHost.bitmapOf(still, R.id.s0)));
		assertEquals(0, shown(still, R.id.subField));
	}

	@Test
	public void smallClockIsDrawnSmallerAndWithoutConfigIcon() throws Exception {
		// Only widget 2 stores SIZE_SMALL, so its minute digit bitmap must be shorter than that of
		// the big widget 1.
		prefs(2).putInt("prefWidgetSize", AppConstantDef.SIZE_SMALL).commit();
		host.place(1, WidgetProviderClockBig.class);
		host.place(2, WidgetProviderClockSmall.class);

		int big = WidgetHost.bitmapOf(host.view(1), R.id.m0).getHeight();
		int small = WidgetHost.bitmapOf(host.view(2), R.id.m0).getHeight();
		// The failure message reports both heights.
		assertTrue(small + " < " + big, small < big);
		// The small widget leaves the config image without a bitmap.
		assertNull(WidgetHost.bitmapOf(host.view(2), R.id.config));
	}

	@Test
	public void debugClockAdvancesEveryFieldOnEachTimeCheck() throws Exception {
		host.place(3, WidgetProviderClockDebug.class);
		assertTrue(host.deliverUntil(ANIMATION, WidgetProviderClockDebug.class));
		View before = host.view(3);
		// On the debug clock, each time check changes every field, not only the seconds.
		assertTrue(host.deliverUntil(WidgetProviderGeneric.TIME_CHECK_MSG, WidgetProviderClockDebug.class));
		assertTrue(host.deliverUntil(ANIMATION, WidgetProviderClockDebug.class));
		View after = host.view(3);

		for (int[] field : new int[][] {{R.id.hourField, R.id.h0, R.id.h1}, {R.id.minuteField, R.id.m0, R.id.m1},
				{R.id.subField, R.id.s0, R.id.s1}}) {
			assertEquals(1, shown(after, field[0]));
			// The previous front child (index 1) becomes the new back child (index 0), and the new
			// front shows a different bitmap.
			assertTrue(WidgetHost.bitmapOf(before, field[2]).sameAs(WidgetHost.bitmapOf(after, field[1])));
			assertFalse(WidgetHost.bitmapOf(before, field[2]).sameAs(WidgetHost.bitmapOf(after, field[2])));
		}
	}

	@Test
	public void tapsOpenTheSettingsTheChosenAppOrNothing() throws Exception {
		// Widget 11 has no stored target, 12 targets an installed app, 13 targets a package that
		// was never installed, and 14 stores "null".
		host.installApp("com.example.notes");
		prefs(12).putString("prefClick2", "com.example.notes").commit();
		prefs(13).putString("prefClick2", "com.example.removed").commit();
		prefs(14).putString("prefClick2", "null").commit();
		for (int id = 11; id <= 14; id++)
			host.place(id, WidgetProviderClockBig.class);

		host.view(11).findViewById(R.id.widget_view_group_small).performClick();
		WidgetHost.idle();
		Intent started = host.nextStartedActivity();
		assertEquals(ConfigActivityClockBig.class.getName(), started.getComponent().getClassName());
		assertEquals(11, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		host.view(12).findViewById(R.id.widget_view_group_small).performClick();
		WidgetHost.idle();
		assertEquals("com.example.notes", host.nextStartedActivity().getComponent().getPackageName());

		// An unknown package falls back to the settings screen, opened for widget 13.
		host.view(13).findViewById(R.id.widget_view_group_small).performClick();
		WidgetHost.idle();
		assertEquals(13, host.nextStartedActivity().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		// With "null", the main area gets no click listener at all.
		assertFalse(host.view(14).findViewById(R.id.widget_view_group_small).hasOnClickListeners());

		// Even with no tap action on the main area, the config touch area still opens widget 14's
		// settings.
		host.view(14).findViewById(R.id.config_touch_area).performClick();
		WidgetHost.idle();
		started = host.nextStartedActivity();
		assertEquals(ConfigActivityClockBig.class.getName(), started.getComponent().getClassName());
		assertEquals(14, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void trialResetsTheWidgetOnceThirtyMinutesAfterItsEntryWasMade() throws Exception {
		WidgetHost.setClock(8, 15, 0);
		prefs(1).putString("prefEffect", "4").putInt("PrefColorAlphaText", 0xFFFF0000).commit();
		host.place(1, WidgetProviderClockBig.class);
		FlipWidgetHelperResource entry = WidgetHost.poolEntry(1);
		// Moves the entry's save timestamp back 31 minutes, one minute past the 30-minute trial
		// span, so the next update resets the widget.
		entry.mUserSavedTimeStamp.set(entry.mUserSavedTimeStamp.toMillis(true) - 31 * 60 * 1000);

		assertTrue(host.deliverUntil(WidgetProviderGeneric.HAS_UPDATE_EVENT_MSG, WidgetProviderClockBig.class));

		assertEquals("Trial time is up: the widget is back to its default settings", ShadowToast.getTextOfLatestToast());
		NotificationManager notifications = (NotificationManager) host.context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		SharedPreferences stored = host.context.getSharedPreferences("widget_1", Context.MODE_PRIVATE);
		// The reset writes effect "3" and a text colour of -1 (all bits set) back into the file.
		assertEquals("3", stored.getString("prefEffect", null));
		assertEquals(-1, stored.getInt("PrefColorAlphaText", 0));
		WidgetDisplayProviderClock reset = provider(1);
		// The in-memory provider switches to TransitionEffect.none as well, so the widget redraws
		// at once with defaults.
		assertEquals(PreferenceManagerClock.TransitionEffect.none, reset.mPrefContainer.mEffect);
		assertTrue(reset.mDebugWidgetHelper.getMinuteDigitBitmap(15).sameAs(WidgetHost.bitmapOf(host.view(1), R.id.m1)));

		// Aging the timestamp again must not post a second notification; the count stays at 1.
		entry.mUserSavedTimeStamp.set(entry.mUserSavedTimeStamp.toMillis(true) - 31 * 60 * 1000);
		assertTrue(host.deliverUntil(WidgetProviderGeneric.HAS_UPDATE_EVENT_MSG, WidgetProviderClockBig.class));
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void layoutAlternatesWithinThePairOfTheStoredEffectAndSpeed() {
		// Each row holds an effect value, a speed value and the two layouts of their pair. Effect
		// "3" has only wln.
		Object[][] pairs = {
				{"4", "1", R.layout.wlsr1, R.layout.wlsr2}, {"4", "2", R.layout.wlsf1, R.layout.wlsf2},
				{"2", "1", R.layout.wlar1, R.layout.wlar2}, {"2", "2", R.layout.wlaf1, R.layout.wlaf2},
				{"1", "1", R.layout.wlasr1, R.layout.wlasr2}, {"1", "2", R.layout.wlasf1, R.layout.wlasf2},
				{"6", "1", R.layout.wlashr1, R.layout.wlashr2}, {"6", "2", R.layout.wlashf1, R.layout.wlashf2},
				{"5", "1", R.layout.wlshr1, R.layout.wlshr2}, {"5", "2", R.layout.wlshf1, R.layout.wlshf2},
				{"7", "1", R.layout.wltype1r1, R.layout.wltype1r2}, {"7", "2", R.layout.wltype1f1, R.layout.wltype1f2},
				{"3", "2", R.layout.wln, R.layout.wln}};
		int id = 40;
		for (Object[] pair : pairs) {
			id++;
			prefs(id).putString("prefEffect", (String) pair[0]).putString("prefAniSpeed", (String) pair[1]).commit();
			// Loads the pool entry for the fresh id from its stored preferences before any layout
			// is asked for.
			WidgetDisplayProviderPoolManager.getWidgetResourceAndCheckValid(id, host.context);
			// Calls with arguments 1, 0, 1, 0 return the first, second, second and first layout.
			// The result therefore depends on earlier calls and not only on the argument.
			assertEquals(pair[2], WidgetDisplayProviderPoolManager.getWidgetLayoutFileID(id, 1));
			assertEquals(pair[3], WidgetDisplayProviderPoolManager.getWidgetLayoutFileID(id, 0));
			assertEquals(pair[3], WidgetDisplayProviderPoolManager.getWidgetLayoutFileID(id, 1));
			assertEquals(pair[2], WidgetDisplayProviderPoolManager.getWidgetLayoutFileID(id, 0));
		}
	}

	@Test
	public void hourFoldsAfterNoonOnlyInTwelveHourMode() throws Exception {
		// At 13:05, twelve-hour mode shows hour 1. The 24-hour widget shows 13 and leaves the
		// AM/PM image empty.
		WidgetHost.setClock(13, 5, 0);
		prefs(1).putString("prefEffect", "3").commit();
		prefs(2).putString("prefEffect", "3").putBoolean("pref24H", true).commit();
		host.place(1, WidgetProviderClockBig.class);
		host.place(2, WidgetProviderClockBig.class);

		assertTrue(provider(1).mDebugWidgetHelper.getHourDigitBitmap(1).sameAs(WidgetHost.bitmapOf(host.view(1), R.id.h0)));
		assertTrue(provider(2).mDebugWidgetHelper.getHourDigitBitmap(13).sameAs(WidgetHost.bitmapOf(host.view(2), R.id.h0)));
		assertNull(WidgetHost.bitmapOf(host.view(2), R.id.ampm));
	}

	@Test
	public void midnightHourIsTwelveInTwelveHourMode() throws Exception {
		// At 00:59:59, twelve-hour mode shows hour 12. After the next update the same 12 sits on
		// child 0, the side a flip leaves behind.
		WidgetHost.setClock(0, 59, 59);
		prefs(1).putString("prefEffect", "4").commit();
		host.place(1, WidgetProviderClockBig.class);
		assertTrue(host.deliverUntil(ANIMATION, WidgetProviderClockBig.class));
		Bitmap twelve = provider(1).mDebugWidgetHelper.getHourDigitBitmap(12);
		assertTrue(twelve.sameAs(WidgetHost.bitmapOf(host.view(1), R.id.h1)));

		assertTrue(host.deliverUntil(WidgetProviderGeneric.HAS_UPDATE_EVENT_MSG, WidgetProviderClockBig.class));
		assertTrue(twelve.sameAs(WidgetHost.bitmapOf(host.view(1), R.id.h0)));
	}

	@Test
	public void aLongerDateAfterMidnightIsDrawnWhole() throws Exception {
		WidgetHost.setClock(23, 59, 58);
		// Starts at 23:59:58 on the following day. Five more seconds pass midnight, and the next
		// date drawn in format "3" is wider, which it must show uncut.
		ShadowSystemClock.advanceBy(Duration.ofDays(1));
		prefs(1).putString("prefEffect", "3").putString("prefDateFormat", "3").commit();
		host.place(1, WidgetProviderClockBig.class);
		int friday = WidgetHost.bitmapOf(host.view(1), R.id.d).getWidth();

		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		assertTrue(host.deliverUntil(WidgetProviderGeneric.TIME_CHECK_MSG, WidgetProviderClockBig.class));
		assertTrue(host.deliverUntil(WidgetProviderGeneric.HAS_UPDATE_EVENT_MSG, WidgetProviderClockBig.class));
		assertTrue(WidgetHost.bitmapOf(host.view(1), R.id.d).getWidth() > friday);
	}

	@Test
	public void secondsSnapDownToTheUpdateFrequency() throws Exception {
		// At second 37 with frequency value "4", the widget shows 35, the step boundary at or
		// below 37.
		WidgetHost.setClock(10, 20, 37);
		prefs(1).putString("prefEffect", "3").putString("prefUpdateFreq", "4").commit();
		host.place(1, WidgetProviderClockBig.class);

		assertTrue(provider(1).mDebugWidgetHelper.getSubDigitBitmap(35).sameAs(WidgetHost.bitmapOf(host.view(1), R.id.s0)));
	}

	@Test
	public void onlyATurnBetweenPortraitAndLandscapeRebuildsTheWidgets() throws Exception {
		host.place(1, WidgetProviderClockBig.class);
		WidgetDisplayProviderClock before = provider(1);
		WindowManager windows = (WindowManager) host.context.getSystemService(Context.WINDOW_SERVICE);

		// Turning 180 degrees keeps the orientation, so the pool keeps the same provider object.
		shadowOf(windows.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
		assertTrue(host.deliverUntil(WidgetProviderGeneric.SCREEN_ROTATION_CHECK_MSG, WidgetProviderClockBig.class));
		assertSame(before, provider(1));

		// Turning 90 degrees switches orientation, so a new provider is built and records the new
		// rotation.
		shadowOf(windows.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		assertTrue(host.deliverUntil(WidgetProviderGeneric.SCREEN_ROTATION_CHECK_MSG, WidgetProviderClockBig.class));
		assertNotSame(before, provider(1));
		assertEquals(Surface.ROTATION_90, provider(1).rotation);
	}
}
