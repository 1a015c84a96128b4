/*
 * Keeps a local calendar for programme reminders in the Android calendar provider and adds events
 * to it. createCalendar reuses the id of a calendar whose name matches CALENDAR_NAME, found
 * through queryCalendars, or inserts a new local calendar and takes the id from the returned URI.
 * The id is kept in the static mCALID, which addEvent writes every event under, so createCalendar
 * has to run first; until then mCALID holds 0. Calendar inserts and deletes go through URIs marked
 * as sync-adapter calls for the local account.
 */
package com.fenrotix.smartrcu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.fenrotix.smartrculibrary.common.Debug;

public class CalendarUtil {
	private static String TAG = "CalendarUtil";	
	private static final String ACCOUNT_NAME = "User@HomePlay";
	private static final String CALENDAR_NAME = "EPG節目表提醒";
	/**
	 * Id of the calendar that addEvent writes into; set only by createCalendar and shared by all
	 * callers since it is static.
	 */
	private static long mCALID;
	
	private static final Uri CAL_URI = Calendars.CONTENT_URI;
	private static final Uri EVENT_URI = Events.CONTENT_URI;
	
	/**
	 * Column values for a new local calendar; owner and account name equal ACCOUNT_NAME so the
	 * calendar belongs to the same account that buildCalUri names.
	 */
	private static ContentValues buildNewCalContentValues(){
		ContentValues cv = new ContentValues();
		cv.put(Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
		cv.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		cv.put(Calendars.NAME, CALENDAR_NAME);
		cv.put(Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
		cv.put(Calendars.CALENDAR_COLOR, 0x2A0FC3);
		cv.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_ROOT);
		cv.put(Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
		cv.put(Calendars.VISIBLE, 1);
		cv.put(Calendars.SYNC_EVENTS, 1);
		return cv;
	}
	
	/**
	 * The calendar provider accepts inserts into the calendars table only from sync adapters, so
	 * the URI carries CALLER_IS_SYNCADAPTER together with the account name and the local account
	 * type.
	 */
	private static Uri buildCalUri(){
		return CAL_URI.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
				.appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
	}
	
	public static void createCalendar(final Context ctx) {
		// The Context is cast to Activity because queryCalendars needs managedQuery; a null result
		// means no calendar named CALENDAR_NAME exists yet.
		String str_calId = queryCalendars((Activity) ctx);
		if (str_calId != null) {
			mCALID = Long.valueOf(str_calId).longValue();
		} else {
			ContentResolver cr = ctx.getContentResolver();
			ContentValues cv = buildNewCalContentValues();

			Uri calUri = buildCalUri();
			Uri newCalUri = cr.insert(calUri, cv);
			// The provider returns the new row's URI, whose last path segment is the calendar id,
			// so a URI ending in calendars/7 gives 7.
			mCALID = Long.valueOf(newCalUri.getLastPathSegment()).longValue();
		}
	}
	
	public static void deleteCalendar(final Context ctx, long calId) {
		ContentResolver cr = ctx.getContentResolver();
		// Deleting uses the same sync-adapter URI with the id appended; mCALID is left unchanged.
		Uri calUri = ContentUris.withAppendedId(buildCalUri(), calId);
		cr.delete(calUri, null, null);
	}

	public static void addEvent(final Context ctx, String title, String description, String location, long dtstart, long dtend) {
		ContentResolver cr = ctx.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put(Events.CALENDAR_ID, mCALID);
		cv.put(Events.TITLE, title);
		cv.put(Events.DTSTART, dtstart);
		cv.put(Events.DTEND, dtend);
		cv.put(Events.EVENT_LOCATION, location);
		cv.put(Events.DESCRIPTION, description);
		cv.put(Events.EVENT_TIMEZONE, "Asia/Taipei");   // Use android.text.format.Time.getCurrentTimezone() to get current TimeZone.
		cr.insert(buildEventUri(), cv);
	}
	
	public static Uri buildEventUri(){
		return EVENT_URI.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Events.ACCOUNT_NAME, ACCOUNT_NAME)
				.appendQueryParameter(Events.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
	}

	public static String queryCalendars(Activity activity) {
		String value = null;
		Cursor cursor = null;
		String[] CALENDAR_PROJECTION = new String[] {
				"_id", // 0
				"name", // 1
		};
		String CALENDAR_SELECTION = null;
		Uri calendars = Uri.parse("content://com.android.calendar/calendars");
		cursor = activity.managedQuery(calendars, CALENDAR_PROJECTION,
				CALENDAR_SELECTION, null, null);
		// Scans every calendar row; when several carry CALENDAR_NAME the last one read wins, and
		// an empty cursor or no match leaves null.
		if (cursor.moveToFirst()) {
			String calName;
			String calId;
			int nameColumn = cursor.getColumnIndex(CALENDAR_PROJECTION[1]);
			int idColumn = cursor.getColumnIndex(CALENDAR_PROJECTION[0]);
			do {
				calName = cursor.getString(nameColumn);
				calId = cursor.getString(idColumn);
				Debug.d(TAG, "calName["+calName+"] calId["+calId+"]");
				if (calName != null && calName.equals(CALENDAR_NAME)) {
					value = calId;
				}
			} while (cursor.moveToNext());
		}
		return value;
	}
}
