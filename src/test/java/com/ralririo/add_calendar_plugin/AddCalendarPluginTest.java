/*
 * Drives the calendar plug-in through its Flutter channel under Robolectric and checks each effect
 * by reading the provider's tables back. The tests cover adding, editing and deleting a recurring
 * event, editing without an id, missing permissions after a rotation, and the v1 registrar path.
 */
package com.ralririo.add_calendar_plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import com.talnora.ralririo.Dart;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AddCalendarPluginTest {
  /**
   * A 30-minute event body without braces, which call wraps: endTime minus startTime is 1800000
   * ms.
   */
  static final String ARGS = "'title':'Stand-up','note':'room 4','startTime':1700000000000,'endTime':1700001800000";

  Dart dart;

  Dart.Reply call(String method, String json) throws Exception {
    return dart.call("add_calendar_plugin", method, Dart.fromJson("{" + json + "}"));
  }

  /** Rows of the provider as "col=value,..." lines. */
  static List<String> rows(Uri uri, String selection, String... columns) {
    List<String> rows = new ArrayList<>();
    try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns, selection, null, "_id")) {
      while (c.moveToNext()) {
        StringBuilder row = new StringBuilder();
        // Each column becomes name=value in the order given; a SQL null reads as the text null,
        // which the assertions rely on.
        for (int i = 0; i < columns.length; i++) row.append(i > 0 ? "," : "").append(columns[i]).append('=').append(c.getString(i));
        rows.add(row.toString());
      }
    }
    return rows;
  }

  @Test
  public void addsEditsAndDeletesAnEventWithItsReminders() throws Exception {
    dart = Dart.launch(new Intent());
    Object id = call("addEvent", ARGS + ",'alert':[10,30],'rule':'FREQ=WEEKLY;COUNT=4'").value;
    assertTrue(id instanceof String);
    String event = Events._ID + "=" + id;
    String reminders = Reminders.EVENT_ID + "=" + id;
    // With a rule the event has no dtend and a duration of P1800S, the 30 minutes in seconds.
    assertEquals("[title=Stand-up,description=room 4,dtstart=1700000000000,dtend=null,duration=P1800S,rrule=FREQ=WEEKLY;COUNT=4]",
        rows(Events.CONTENT_URI, event, "title", "description", "dtstart", "dtend", "duration", "rrule").toString());
    // method=1 is Reminders.METHOD_ALERT; rows come sorted by _id, so the alerts keep their order.
    assertEquals("[minutes=10,method=1, minutes=30,method=1]", rows(Reminders.CONTENT_URI, reminders, "minutes", "method").toString());
    // The first add created exactly one local calendar.
    assertEquals("[account_type=LOCAL]", rows(Calendars.CONTENT_URI, null, "account_type").toString());

    assertEquals(id, call("editEvent", "'eventId':'" + id + "','title':'Retro','startTime':1700000000000,'endTime':1700003600000,'alert':[5]").value);
    // The edit passes no note or rule, so description and rrule are cleared; without a rule, dtend
    // comes back and duration is cleared.
    assertEquals("[title=Retro,description=null,dtend=1700003600000,duration=null,rrule=null]",
        rows(Events.CONTENT_URI, event, "title", "description", "dtend", "duration", "rrule").toString());
    assertEquals("[minutes=5]", rows(Reminders.CONTENT_URI, reminders, "minutes").toString());

    assertEquals(true, call("deleteEvent", "'eventId':'" + id + "'").value);
    assertEquals(0, rows(Events.CONTENT_URI, event, "title").size() + rows(Reminders.CONTENT_URI, reminders, "minutes").size());
    // Nothing is left to remove, so a repeated delete answers false.
    assertEquals(false, call("deleteEvent", "'eventId':'" + id + "'").value);
  }

  @Test
  public void withoutAnEventIdEditAddsAndDeleteAnswersFalse() throws Exception {
    dart = Dart.launch(new Intent());
    Object first = call("addEvent", ARGS).value;
    // Without an eventId, the edit adds a second event instead of failing.
    Object added = call("editEvent", ARGS + ",'alert':[15]").value;
    assertNotEquals(first, added);
    // Both events share calendar 1, and still only one calendar exists.
    assertEquals("[calendar_id=1, calendar_id=1]", rows(Events.CONTENT_URI, null, "calendar_id").toString());
    assertEquals("[minutes=15]", rows(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=" + added, "minutes").toString());
    assertEquals(1, rows(Calendars.CONTENT_URI, null, "_id").size());

    // With no eventId, delete answers false and toasts the empty-id message.
    assertEquals(false, call("deleteEvent", "").value);
    assertEquals("eventId为空", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void withoutCalendarPermissionToastsAndAnswersNotImplemented() throws Exception {
    dart = Dart.launch(new Intent());
    // after a rotation the plug-in works in the new activity
    Activity rotated = dart.rotate(new AddCalendarPlugin());
    String[] methods = {"addEvent", "editEvent", "deleteEvent"};
    // Denying only write is enough for every method to answer not implemented.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_CALENDAR);
    for (String method : methods) {
      assertTrue(method, call(method, ARGS).notImplemented);
    }
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALENDAR);
    for (String method : methods) {
      assertTrue(method, call(method, ARGS).notImplemented);
      assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
      // The toast's context is the rotated activity, so the plug-in follows the activity it was
      // last attached to.
      assertSame(rotated, ReflectionHelpers.getField(ShadowToast.getLatestToast(), "mContext"));
    }
    assertEquals(0, rows(Events.CONTENT_URI, null, "_id").size());
  }

  @Test
  public void v1RegistrarPathAnswersCalls() throws Exception {
    dart = Dart.launch(new Intent());
    Object v2 = dart.messenger.getMessageHandler("add_calendar_plugin");
    AddCalendarPlugin.registerWith(dart.registrar());
    // The v1 registrar installs a new handler on the same channel in place of the v2 one.
    assertNotSame(v2, dart.messenger.getMessageHandler("add_calendar_plugin"));
    Object id = call("addEvent", ARGS).value;
    assertEquals("[title=Stand-up]", rows(Events.CONTENT_URI, Events._ID + "=" + id, "title").toString());
  }
}
