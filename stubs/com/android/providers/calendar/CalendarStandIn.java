/*
 * Stand-in for Android's calendar content provider (authority com.android.calendar), which the
 * host device supplies and Robolectric does not. It keeps calendars and events in an in-memory
 * SQLite database, takes inserts through CalendarContract.Calendars/Events.CONTENT_URI and answers
 * the Calendars query and the Instances/when/<begin>/<end> query the app makes.
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CalendarStandIn extends ContentProvider {

	private static final int CALENDARS = 1;
	private static final int EVENTS = 2;
	private static final int INSTANCES = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("com.android.calendar", "calendars", CALENDARS);
		MATCHER.addURI("com.android.calendar", "events", EVENTS);
		MATCHER.addURI("com.android.calendar", "instances/when/#/#", INSTANCES);
	}

	/** One row per event, under the column names of CalendarContract.Instances. */
	private static final String INSTANCE_ROWS = "(SELECT _id AS event_id, dtstart AS begin, dtend AS end, title, description,"
			+ " calendar_id, eventColor FROM events)";

	private SQLiteOpenHelper mDatabase;

	@Override
	public boolean onCreate() {
		mDatabase = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, calendar_displayName TEXT,"
						+ " ownerAccount TEXT, calendar_color INTEGER)");
				db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
						+ " dtstart INTEGER, dtend INTEGER, eventColor INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = MATCHER.match(uri) == CALENDARS ? "calendars" : "events";
		return ContentUris.withAppendedId(uri, mDatabase.getWritableDatabase().insert(table, null, values));
	}

	/** Instances are the events that overlap the window [begin, end) given in the path. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mDatabase.getReadableDatabase();
		if (MATCHER.match(uri) == CALENDARS)
			return db.query("calendars", projection, selection, selectionArgs, null, null, sortOrder);
		String begin = uri.getPathSegments().get(2);
		String end = uri.getPathSegments().get(3);
		return db.query(INSTANCE_ROWS, projection, "begin < ? AND end > ?", new String[] {end, begin}, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
