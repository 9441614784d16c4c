/*
 * Writes events and their reminders into one local calendar through Android's calendar provider,
 * using the passed Activity for its content resolver and permission checks. Adding, editing and
 * deleting share eventValues for the event columns and addReminders for the reminder rows. Only
 * adding asks calendarId for the calendar, which is created on first use. Event ids travel as
 * decimal strings and are parsed back to Long for provider URIs.
 */
package com.ralririo.add_calendar_plugin

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Color
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import java.util.TimeZone

/** Events in the app's own local calendar, through Android's calendar provider. */
object CalendarProviderUtil {
  /**
   * Serves as the calendar's account name, name, display name and owner, and is half of the key
   * that calendarId searches by.
   */
  private const val ACCOUNT_NAME = "ralririo"

  fun CheckCalendarReadPermission(activity: Activity?): Boolean =
    activity!!.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED

  fun CheckCalendarWritePermission(activity: Activity?): Boolean =
    activity!!.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED

  fun addEvent(activity: Activity?, title: String?, note: String?, startTime: Long?, endTime: Long?, alert: List<Int>?, rule: String?): String? {
    val values = eventValues(title, note, startTime, endTime, rule)
    values.put(Events.CALENDAR_ID, calendarId(activity!!))
    // The insert answers the new row's URI, whose last segment parseId reads as the id that the
    // reminders need.
    val eventId = ContentUris.parseId(activity.contentResolver.insert(Events.CONTENT_URI, values)!!)
    addReminders(activity, eventId, alert)
    return eventId.toString()
  }

  fun updateEvent(activity: Activity?, eventId: String, title: String?, note: String?, startTime: Long?, endTime: Long?, alert: List<Int>?, rule: String?): String? {
    val resolver = activity!!.contentResolver
    resolver.update(ContentUris.withAppendedId(Events.CONTENT_URI, eventId.toLong()), eventValues(title, note, startTime, endTime, rule), null, null)
    // Reminders are replaced, not merged: an edit with alert [5] leaves only the 5-minute row.
    resolver.delete(Reminders.CONTENT_URI, "${Reminders.EVENT_ID} = ?", arrayOf(eventId))
    addReminders(activity, eventId.toLong(), alert)
    return eventId
  }

  fun deleteEvent(activity: Activity?, eventId: String): Boolean {
    val resolver = activity!!.contentResolver
    resolver.delete(Reminders.CONTENT_URI, "${Reminders.EVENT_ID} = ?", arrayOf(eventId))
    // True only when the event row was removed, so deleting the same id twice answers false.
    return resolver.delete(ContentUris.withAppendedId(Events.CONTENT_URI, eventId.toLong()), null, null) > 0
  }

  /** The id of the app's local calendar, created (as its sync adapter) the first time. */
  private fun calendarId(activity: Activity): Long {
    activity.contentResolver.query(Calendars.CONTENT_URI, arrayOf(Calendars._ID),
      "${Calendars.ACCOUNT_NAME} = ? AND ${Calendars.ACCOUNT_TYPE} = ?", arrayOf(ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL), null)
      ?.use { if (it.moveToFirst()) return it.getLong(0) }
    val values = ContentValues().apply {
      put(Calendars.NAME, ACCOUNT_NAME)
      put(Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
      put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
      put(Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME)
      put(Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
      put(Calendars.CALENDAR_COLOR, Color.BLUE)
      put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER)
      put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
      put(Calendars.VISIBLE, 1)
      put(Calendars.SYNC_EVENTS, 1)
    }
    // The provider accepts a new calendar only from a sync adapter, hence CALLER_IS_SYNCADAPTER
    // with the account name and type on the URI.
    val uri = Calendars.CONTENT_URI.buildUpon()
      .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
      .appendQueryParameter(Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
      .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
      .build()
    return ContentUris.parseId(activity.contentResolver.insert(uri, values)!!)
  }

  /** A recurring event (with a rule) has a DURATION instead of a DTEND. */
  private fun eventValues(title: String?, note: String?, startTime: Long?, endTime: Long?, rule: String?) = ContentValues().apply {
    put(Events.TITLE, title)
    put(Events.DESCRIPTION, note)
    put(Events.DTSTART, startTime)
    put(Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
    put(Events.RRULE, rule)
    // Each branch nulls the other column, so an update that switches between single and recurring
    // leaves no stale DTEND or DURATION.
    if (rule == null) {
      put(Events.DTEND, endTime)
      putNull(Events.DURATION)
    } else {
      putNull(Events.DTEND)
      // Seconds in RFC 5545 form: 1700000000000 to 1700001800000 is 1800000 ms, so P1800S; integer
      // division drops any fraction of a second.
      put(Events.DURATION, "P${(endTime!! - startTime!!) / 1000}S")
    }
  }

  private fun addReminders(activity: Activity, eventId: Long, alert: List<Int>?) {
    alert?.forEach {
      activity.contentResolver.insert(Reminders.CONTENT_URI, ContentValues().apply {
        put(Reminders.EVENT_ID, eventId)
        put(Reminders.MINUTES, it)
        put(Reminders.METHOD, Reminders.METHOD_ALERT)
      })
    }
  }
}
