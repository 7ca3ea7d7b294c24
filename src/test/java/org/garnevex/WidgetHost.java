package org.garnevex;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Calendar;

import com.android.providers.calendar.CalendarStandIn;

import org.garnevex.flip.bitmap.factory.FlipWidgetHelperResource;
import org.garnevex.flip.bitmap.factory.WidgetDisplayProviderPoolManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Does the launcher's and the system's part for the widgets: places them, delivers the alarms they
 * book, taps them and draws what they show.
 */
public class WidgetHost {

	public final Context context = RuntimeEnvironment.getApplication();
	public final AppWidgetManager manager = AppWidgetManager.getInstance(context);
	public final ShadowAppWidgetManager widgets = shadowOf(manager);
	public final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	public WidgetHost() {
		// Each update may bring another layout, so the launcher inflates it anew.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
	}

	/** Moves the device clock forward to the given time of day on 17 December 2026. */
	public static void setClock(int hour, int minute, int second) {
		Calendar target = Calendar.getInstance();
		target.set(2026, Calendar.DECEMBER, 17, hour, minute, second);
		target.set(Calendar.MILLISECOND, 0);
		ShadowSystemClock.advanceBy(Duration.ofMillis(target.getTimeInMillis() - now()));
	}

	/** The device clock's wall time, which the app's code reads. */
	public static long now() {
		Time time = new Time();
		time.setToNow();
		return time.toMillis(false);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Binds the widget id to the provider and sends it the update the launcher sends. */
	public void place(int id, Class<?> provider) throws Exception {
		ComponentName component = new ComponentName(context, provider);
		widgets.bindAppWidgetId(id, component);
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component);
		update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
		deliver(update);
	}

	/** Hands an explicit broadcast to a new instance of its receiver, as Android does. */
	public void deliver(Intent intent) throws Exception {
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance();
		receiver.onReceive(context, intent);
		idle();
	}

	/** Lets time run to the earliest booked alarm and sends it, as AlarmManager does; null when none is booked. */
	public Intent deliverNextAlarm() throws Exception {
		ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
		if (next == null)
			return null;
		if (next.triggerAtTime > SystemClock.elapsedRealtime())
			ShadowSystemClock.advanceBy(Duration.ofMillis(next.triggerAtTime - SystemClock.elapsedRealtime()));
		Intent intent = shadowOf(next.operation).getSavedIntent();
		deliver(intent);
		return intent;
	}

	/** Delivers alarms in order until one with the action has gone to the provider; false if none came. */
	public boolean deliverUntil(String action, Class<?> provider) throws Exception {
		for (int i = 0; i < 50; i++) {
			Intent sent = deliverNextAlarm();
			if (sent == null)
				return false;
			if (sent.getAction().equals(action) && sent.getComponent().getClassName().equals(provider.getName()))
				return true;
		}
		return false;
	}

	/** The preference fragment that a settings screen shows as its content. */
	public static PreferenceFragment settingsOf(Activity screen) {
		return (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** The clock pool's entry for the widget, or null. */
	public static FlipWidgetHelperResource poolEntry(int widgetId) {
		for (FlipWidgetHelperResource entry : WidgetDisplayProviderPoolManager.sEntries)
			if (entry != null && entry.mWidgetId == widgetId)
				return entry;
		return null;
	}

	public View view(int widgetId) {
		return widgets.getViewFor(widgetId);
	}

	public static Bitmap bitmapOf(View root, int viewId) {
		ImageView image = (ImageView) root.findViewById(viewId);
		return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** Lays the view out at its natural size and draws it over a plain backdrop. */
	public static Bitmap render(View view) {
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xFF3F6E8C);
		view.draw(canvas);
		return bitmap;
	}

	/** Installs another app with a launcher activity. */
	public void installApp(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** Registers the calendar provider stand-in and a Google account that owns the calendars added next. */
	public void registerCalendars(String account) {
		Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar");
		shadowOf(AccountManager.get(context)).addAccount(new Account(account, "com.google"));
	}

	public long addCalendar(String account, String name, int color) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
		values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
		values.put(CalendarContract.Calendars.OWNER_ACCOUNT, account);
		values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
		return ContentUris.parseId(context.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values));
	}

	/** Adds an event starting the given number of minutes from now on the device clock. */
	public void addEvent(long calendarId, String title, long startInMinutes, long minutes, int color) {
		long start = now() + startInMinutes * 60000;
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.DTSTART, start);
		values.put(CalendarContract.Events.DTEND, start + minutes * 60000);
		values.put(CalendarContract.Events.EVENT_COLOR, color);
		context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
	}

	public Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
