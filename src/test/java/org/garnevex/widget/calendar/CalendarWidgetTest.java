/*
 * Robolectric tests for the calendar widget and its event source. Before each test the clock is
 * set to 09:00 and three calendars are added: two belong to the account ME and one to another
 * account. Each event is given by its start offset and length in minutes from now, and a colour of
 * 0 means it takes its calendar's colour. Tests place widgets through WidgetHost and read texts
 * and bitmaps from the view. They deliver messages to check the flip to the next event and the
 * trial cut-off, and they call CalendarProvider and CalendarEventContainer directly for event
 * selection and text formatting. Preferences live in "widget_cal_<id>".
 */
package org.garnevex.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;

import org.garnevex.WidgetHost;
import org.garnevex.calendar.provider.CalendarEventContainer;
import org.garnevex.calendar.provider.CalendarProvider;
import org.garnevex.calendar.provider.CalendarProviderPoolManager;
import org.garnevex.flip.widget.config.activity.ConfigActivityCalendar;
import org.garnevex.trial.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalendarWidgetTest {

	private static final String ME = "me@example.com";

	private final WidgetHost host = new WidgetHost();
	/**
	 * Calendar ids returned by addCalendar; the selector tests filter by them.
	 */
	private long work;
	private long home;

	@Before
	public void addCalendars() {
		new WidgetProviderCalendar().onDisabled(host.context);
		WidgetHost.setClock(9, 0, 0);
		host.registerCalendars(ME);
		work = host.addCalendar(ME, "Work", 0xFF2266CC);
		home = host.addCalendar(ME, "Home", 0xFF33AA33);
		long other = host.addCalendar("other@example.com", "Other", 0xFF999999);
		// Dentist starts 24*60 + 60 = 1500 minutes after 09:00, which is 10:00 the next day. It
		// lasts 60 minutes and has colour 0, so the widget uses the Work colour.
		host.addEvent(work, "Dentist", 24 * 60 + 60, 60, 0);
		// Team lunch starts two days and 180 minutes on, at 12:00. It lasts 90 minutes and has its
		// own colour.
		host.addEvent(home, "Team lunch", 2 * 24 * 60 + 180, 90, 0xFFCC3333);
		// This event starts soonest but belongs to another account, so it must never be shown.
		host.addEvent(other, "Not mine", 30, 30, 0);
	}

	private SharedPreferences.Editor prefs(int id) {
		return host.context.getSharedPreferences("widget_cal_" + id, Context.MODE_PRIVATE).edit();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetShowsTodayAndTheNextEventThenFlipsToTheOneAfter() throws Exception {
		prefs(5).putString("prefCalendarAccount", ME).putInt("PrefColorAlphaCalendarText", 0xFF112233).commit();
		host.place(5, WidgetProviderCalendar.class);

		View view = host.view(5);
		// The clock's date is December 17, so the first event reads December 18.
		assertEquals("17", text(view, R.id.date));
		assertEquals("DEC", text(view, R.id.month));
		assertEquals("Dentist", text(view, R.id.e_title_1));
		assertEquals("December 18, Fri", text(view, R.id.eventD1));
		assertEquals("10:00 AM - 11:00 AM", text(view, R.id.e_time_1));
		assertEquals(0xFF112233, ((TextView) view.findViewById(R.id.e_title_1)).getCurrentTextColor());
		assertEquals(0xFF2266CC, WidgetHost.bitmapOf(view, R.id.e_title_color_1).getPixel(0, 0));
		assertNotNull(WidgetHost.bitmapOf(view, R.id.calendar_background));

		// One animation frame flips the title flipper to child 1, which shows the event after
		// Dentist.
		host.deliverUntil(WidgetProviderCalendar.PROCESS_ANIMATION_EVENT_MSG, WidgetProviderCalendar.class);
		view = host.view(5);
		assertEquals("Team lunch", text(view, R.id.e_title_2));
		assertEquals(1, ((ViewFlipper) view.findViewById(R.id.eventTitle)).getDisplayedChild());
		assertEquals(0xFFCC3333, WidgetHost.bitmapOf(view, R.id.e_title_color_2).getPixel(0, 0));
		assertEquals("Team lunch", CalendarProviderPoolManager.getCalendarWidgetContentProvider(5).mCurrentEvent.mTitle);
	}

	@Test
	public void withoutAccountOrDateFieldTheWidgetShowsLess() throws Exception {
		// No account is stored, so the widget shows the empty-event title, and turning off the
		// date field blanks the date and the separator.
		prefs(6).putBoolean("prefShowDateField", false).commit();
		host.place(6, WidgetProviderCalendar.class);

		assertEquals(CalendarEventContainer.S_EMPTY_EVENT_TITLE, text(host.view(6), R.id.e_title_1));
		assertEquals("", text(host.view(6), R.id.date));
		assertNull(WidgetHost.bitmapOf(host.view(6), R.id.bigSep));
	}

	@Test
	public void trialStopsTheFlipAnimationTenMinutesAfterTheWidgetWasMadeAcrossTheFullHour() throws Exception {
		// The widget is placed at 09:55. At 10:04, nine minutes later, there is no toast. At
		// 10:06, eleven minutes later, the animation is removed even though the hour has changed
		// in between.
		WidgetHost.setClock(9, 55, 0);
		prefs(7).putString("prefCalendarAccount", ME).commit();
		host.place(7, WidgetProviderCalendar.class);

		WidgetHost.setClock(10, 4, 0);
		host.deliverUntil(WidgetProviderCalendar.HAS_UPDATE_EVENT_MSG, WidgetProviderCalendar.class);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNotNull(((ViewFlipper) host.view(7).findViewById(R.id.eventTitle)).getInAnimation());

		WidgetHost.setClock(10, 6, 0);
		host.deliverUntil(WidgetProviderCalendar.HAS_UPDATE_EVENT_MSG, WidgetProviderCalendar.class);
		assertEquals("Calendar widget:7 trial time reach", ShadowToast.getTextOfLatestToast());
		assertNull(((ViewFlipper) host.view(7).findViewById(R.id.eventTitle)).getInAnimation());
	}

	@Test
	public void tapOpensTheCalendarSettings() throws Exception {
		host.place(8, WidgetProviderCalendar.class);
		host.view(8).findViewById(R.id.calendar_widget_touch_area).performClick();
		WidgetHost.idle();
		assertEquals(ConfigActivityCalendar.class.getName(), host.nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyEnabledCalendarsOfTheAccountCountAndTheCursorWrapsAround() {
		// The selector "all" takes both of ME's calendars and leaves out the other account's.
		CalendarProvider all = new CalendarProvider(host.context, ME, "all");
		all.refreshEventList();
		assertEquals(2, all.mEvents.size());
		// getNextEventOf wraps from the last event back to the first, and the empty event leads to
		// the first.
		assertEquals("Team lunch", all.getNextEventOf(all.mEvents.get(0)).mTitle);
		assertEquals("Dentist", all.getNextEventOf(all.mEvents.get(1)).mTitle);
		assertEquals("Dentist", all.getNextEventOf(CalendarEventContainer.getEmptyEvent()).mTitle);

		// A selector that pads the home calendar id with spaces selects only that calendar.
		CalendarProvider homeOnly = new CalendarProvider(host.context, ME, " " + home + " ");
		homeOnly.refreshEventList();
		assertEquals(1, homeOnly.mEvents.size());
		assertEquals("Team lunch", homeOnly.mEvents.get(0).mTitle);

		// An empty selector finds no events, so asking for the next event returns the empty event.
		CalendarProvider none = new CalendarProvider(host.context, ME, "");
		none.refreshEventList();
		assertEquals(CalendarEventContainer.S_EMPTY_EVENT_TITLE, none.getNextEventOf(CalendarEventContainer.getEmptyEvent()).mTitle);
	}

	@Test
	public void eventTextsNameMonthsThroughTheYearAndTheEndDayWhenItDiffers() {
		Calendar start = Calendar.getInstance();
		// 22:00 on September 30 to 01:30 on October 1 crosses a day, so the duration text names
		// the end date.
		start.set(2026, Calendar.SEPTEMBER, 30, 22, 0, 0);
		Calendar end = Calendar.getInstance();
		end.set(2026, Calendar.OCTOBER, 1, 1, 30, 0);
		CalendarEventContainer event = new CalendarEventContainer(host.context, 1, "Night shift", "", start, end, 0, work, 0xFF2266CC);
		assertEquals("September 30, Wed", event.getStartDateString());
		assertEquals("10:00 PM - October 1, 1:30 AM", event.getDurationString());
		assertEquals(0xFF2266CC, event.getEventColor());

		// When the event ends on the same day, the end time is shown without a date.
		end.set(2026, Calendar.SEPTEMBER, 30, 23, 0, 0);
		assertEquals("10:00 PM - 11:00 PM", event.getDurationString());
	}
}
