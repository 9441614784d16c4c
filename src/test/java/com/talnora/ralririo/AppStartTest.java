package com.talnora.ralririo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  @Test
  public void launchRegistersEveryPlugin() throws Exception {
    Dart dart = Dart.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    assertEquals(Color.TRANSPARENT, ((ColorDrawable) dart.activity.getWindow().getDecorView().getBackground()).getColor());
    for (String channel : new String[] {"d2mnativeplugin", "add_calendar_plugin", "d2m_native_tools",
        "plugins.flutter.io/cookie_manager", "ralririo_bluetooth_printer", "com.ralririo.ralririo_camera"}) {
      assertNotNull(channel, dart.messenger.getMessageHandler(channel));
    }
    assertNotNull(dart.activity.getFlutterEngine().getPlatformViewsController().getFactory("plugins.flutter.io/webview_activity"));
  }
}
