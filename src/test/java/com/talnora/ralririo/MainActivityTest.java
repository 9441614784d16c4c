package com.talnora.ralririo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  static final String CAMERA = "com.ralririo.ralririo_camera", CLOSE = "com.ralririo.ralririo_closeTask";

  static Dart launch(String... extras) throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
    return Dart.launch(intent);
  }

  static ActivityManager.AppTask appTask() {
    ActivityManager.AppTask task = ShadowAppTask.newInstance();
    shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
        .setAppTasks(Collections.singletonList(task));
    return task;
  }

  @Test
  public void photoWithoutCameraPermissionToasts() throws Exception {
    Dart dart = launch();
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
    assertTrue(dart.call(CAMERA, "photo", null).done);
    assertEquals("请先开启相机权限！", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(dart.activity).getNextStartedActivity());
  }

  @Test
  public void photoAnswersThePathOfTheSavedPicture() throws Exception {
    Dart dart = launch();
    Dart.Reply reply = dart.call(CAMERA, "photo", null);
    IntentForResult started = shadowOf(dart.activity).getNextStartedActivityForResult();
    assertEquals(953, started.requestCode);
    CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
    IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
    Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
    assertTrue(camera.isFinishing());
    shadowOf(dart.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
    assertTrue(new File((String) reply.value).length() > 0);

    // The camera returning nothing cancels.
    camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
    capture = shadowOf(camera).getNextStartedActivityForResult();
    shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
    assertTrue(camera.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    reply = dart.call(CAMERA, "photo", null);
    shadowOf(dart.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
    assertTrue(reply.done);
  }

  @Test
  public void closeTaskFinishesItsTaskAndCloseAllTaskEveryTask() throws Exception {
    Dart dart = launch();
    ActivityManager.AppTask other = appTask();
    shadowOf(dart.activity).resetIsFinishing();
    dart.call(CLOSE, "closeTask", null);
    assertTrue(dart.activity.isFinishing());
    assertFalse(shadowOf(other).isFinishedAndRemoved());
    shadowOf(dart.activity).resetIsFinishing();
    dart.call(CLOSE, "closeAllTask", null);
    assertTrue(dart.activity.isFinishing());
    assertTrue(shadowOf(other).isFinishedAndRemoved());
  }

  @Test
  public void failedSignatureCheckClosesTheAppAtLaunch() throws Exception {
    ActivityManager.AppTask task = appTask();
    Dart dart = launch();
    assertTrue(dart.activity.isFinishing());
    assertTrue(shadowOf(task).isFinishedAndRemoved());
  }

  @Test
  public void launchLinks() throws Exception {
    Dart dart = launch("extInfo", "link", "time", "now");
    assertEquals("link", dart.call("android/wechat", "getInitialLink", null).value);
    assertEquals("[android/wechat/event event \"link\"]", dart.heard.toString());

    // A link stamped in an earlier second goes out too, once.
    dart = launch("extInfo", "link", "time", "2000-01-01 00:00:00");
    dart.controller.pause().resume();
    assertEquals("[android/wechat/event event \"link\"]", dart.heard.toString());

    dart = launch("params", "push");
    assertEquals("push", dart.call("android/getui", "getInitialParms", null).value);
    assertNull(dart.call("android/wechat", "getInitialLink", null).value);
    assertEquals("[android/getui/event event \"push\"]", dart.heard.toString());

    dart = launch();
    assertNull(dart.call("android/getui", "getInitialParms", null).value);
    assertEquals("[android/wechat/event event \"\"]", dart.heard.toString());
  }

  static Object platform(Dart dart, String method, String key, Object args) {
    Map<?, ?> value = (Map<?, ?>) dart.call("flutter/platform", "Clipboard." + method, args).value;
    return value == null ? null : value.get(key);
  }

  @Test
  public void clipboard() throws Exception {
    Dart dart = launch();
    assertNull(dart.call("flutter/platform", "Clipboard.getData", "text/plain").value);
    assertEquals(false, platform(dart, "hasStrings", "value", "text/plain"));
    Dart.Reply set = dart.call("flutter/platform", "Clipboard.setData", Dart.fromJson("{\"text\": \"hi\"}"));
    assertTrue(set.done && set.value == null);
    assertEquals(true, platform(dart, "hasStrings", "value", "text/plain"));
    assertEquals("hi", platform(dart, "getData", "text", "text/plain"));
    assertTrue(dart.call("flutter/platform", "SystemNavigator.pop", null).notImplemented);

    // A clip that holds no text has no strings.
    ((ClipboardManager) dart.activity.getSystemService(Context.CLIPBOARD_SERVICE))
        .setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://x/1")));
    assertEquals(false, platform(dart, "hasStrings", "value", "text/plain"));
  }
}
