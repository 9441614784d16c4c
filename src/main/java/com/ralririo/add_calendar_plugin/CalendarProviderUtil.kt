package com.ralririo.add_calendar_plugin

import android.app.Activity

object CalendarProviderUtil { // SKELETON
  fun CheckCalendarReadPermission(activity: Activity?): Boolean = false
  fun CheckCalendarWritePermission(activity: Activity?): Boolean = false
  fun addEvent(activity: Activity?, title: String?, note: String?, startTime: Long?, endTime: Long?, alert: List<Int>?, rule: String?): String? = null
  fun updateEvent(activity: Activity?, eventId: String, title: String?, note: String?, startTime: Long?, endTime: Long?, alert: List<Int>?, rule: String?): String? = null
  fun deleteEvent(activity: Activity?, eventId: String): Boolean = false
}
