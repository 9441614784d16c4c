/*
 * Tests the web-view plug-in's platform view factory, its cookie channel, the JavaScript bridge
 * messages, and the image and file preview screens it starts, under Robolectric. Each test gets a
 * fresh host from the field initializers. js sends one bridge message and returns what Flutter
 * heard. serve and waitFor give the download tests a loopback HTTP server and a bounded poll.
 */
package com.ralririo.d2m_webview_activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.talnora.ralririo.Dart;
import com.talnora.ralririo.MainActivity;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class D2MWebviewActivityPluginTest {
  static final String VIEW = "plugins.flutter.io/webview_activity", COOKIES = "plugins.flutter.io/cookie_manager";

  Dart dart = Dart.launch(new Intent());
  ShadowActivity shadow = shadowOf(dart.activity);

  /**
   * Declared throws because the field initializer's Dart.launch can throw a checked exception,
   * which Java then requires of every constructor.
   */
  public D2MWebviewActivityPluginTest() throws Exception {
  }

  PlatformViewFactory factory() {
    return dart.activity.getFlutterEngine().getPlatformViewsController().getFactory(VIEW);
  }

  void assertViewAndCookies() throws Exception {
    Object params = Dart.fromJson("{\"initialUrl\":\"http://127.0.0.1/\"}");
    // View id 1 is created from an initialUrl map; the view that the factory builds is the X5
    // WebView.
    assertTrue(((FlutterWebView) factory().create(dart.activity, 1, params)).getView() instanceof WebView);
    CookieManager.getInstance().setCookie("http://127.0.0.1/", "a=b");
    // True because a cookie existed; the repeat below answers false with the store already empty.
    assertEquals(true, dart.call(COOKIES, "clearCookies", null).value);
    assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
    assertEquals(false, dart.call(COOKIES, "clearCookies", null).value);
  }

  @Test
  public void platformViewAndCookieChannel() throws Exception {
    assertViewAndCookies();
  }

  @Test
  public void v1RegisterWith() throws Exception {
    PlatformViewFactory v2 = factory();
    // The cookie handler is cleared first, so the later clearCookies call can only succeed if
    // registerWith installs one again.
    dart.messenger.setMessageHandler(COOKIES, null);
    D2MWebviewActivityPlugin.registerWith(dart.registrar());
    assertNotSame(v2, factory());
    assertSame(dart.activity, D2MWebviewActivityPlugin.activity);
    assertViewAndCookies();
  }

  String js(String json) {
    HashMap<String, String> message = new HashMap<>();
    message.put("message", json);
    // Counted before sending, so only a message heard because of this call is returned, and null
    // when none came.
    int heard = dart.heard.size();
    D2MWebviewActivityPlugin.setJsInterface(message, new MethodChannel(dart.messenger, "web"), dart.activity);
    Dart.idle();
    return dart.heard.size() > heard ? dart.heard.get(heard) : null;
  }

  @Test
  public void forwardedTypesAndClose() {
    // A selectMember message is forwarded verbatim as javascriptChannelMessage and also starts
    // MainActivity.
    assertEquals("web call javascriptChannelMessage {\"message\":\"{\\\"type\\\":\\\"selectMember\\\"}\"}",
        js("{\"type\":\"selectMember\"}"));
    Intent main = shadow.getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertTrue(js("{\"type\":\"other\"}").contains("other"));
    // Any other type is forwarded but starts nothing.
    assertNull(shadow.getNextStartedActivity());
    shadow.resetIsFinishing(); // the failed signature check finished it at launch
    assertTrue(js("{\"type\":\"close\"}").contains("close"));
    assertTrue(dart.activity.isFinishing());
  }

  @Test
  public void requestPermission() {
    // Camera is not denied here, so the answer carries result true at once.
    assertTrue(js("{\"type\":\"requestPermission\",\"permission\":\"camera\"}").contains("\\\"result\\\":true"));
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
    // With calendar denied nothing is heard yet; read and write calendar are instead requested
    // together under PERMISSION_GROUP_CALENDAR.
    assertNull(js("{\"type\":\"requestPermission\",\"permission\":\"calendar\"}"));
    ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
    assertEquals(D2MWebviewActivityPlugin.PERMISSION_GROUP_CALENDAR, request.requestCode);
    assertEquals(Arrays.asList(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR), Arrays.asList(request.requestedPermissions));
  }

  @Test
  public void previewImage() {
    js("{\"type\":\"previewImage\",\"imageList\":[\"http://127.0.0.1/a.png\",\"http://127.0.0.1/b.png\",\"file:///sdcard/c.png\"]}");
    Intent intent = shadow.getNextStartedActivity();
    assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
    // Only the http URLs reach the preview screen; the file URL is dropped.
    assertEquals(Arrays.asList("http://127.0.0.1/a.png", "http://127.0.0.1/b.png"), intent.getStringArrayListExtra("imageUrl"));
  }

  static byte[] png;

  /** A loopback server that answers every path with a 3x2 PNG. */
  static String serve() throws Exception {
    return serve(new CountDownLatch(0));
  }

  /** The same server, answering only once {@code answer} is counted down. */
  static String serve(CountDownLatch answer) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    png = out.toByteArray();
    // Port 0 lets the system pick a free port, read back below for the URL; a backlog of 0 leaves
    // the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      try {
        // Holds every answer until the latch reaches zero; an interrupt just lets it answer early.
        answer.await();
      } catch (InterruptedException e) {
      }
      exchange.sendResponseHeaders(200, png.length);
      exchange.getResponseBody().write(png);
      exchange.close();
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
  }

  static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
    // Polls every 10 ms for at most 5 s, running Dart.idle on each pass; on timeout the assertion
    // fails the test.
    for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
      assertTrue(System.currentTimeMillis() < end);
      Dart.idle();
    }
  }

  @Test
  public void previewFileDownloadsThenOpensReader() throws Exception {
    js("{\"type\":\"previewFile\",\"url\":\"file:///sdcard/report.pdf\"}");
    assertNull(ShadowDialog.getLatestDialog());
    js("{\"type\":\"previewFile\",\"url\":\"" + serve() + "report.pdf?token=1\"}");
    ShadowActivity.IntentForResult[] started = {null};
    waitFor(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
    // The download lands under MyDownLoad in the external files directory, named from the URL path
    // without its query string.
    File file = new File(dart.activity.getExternalFilesDir(null), "MyDownLoad/report.pdf");
    // The reader is started for result with request code 99 and the saved path as extra.
    assertEquals(99, started[0].requestCode);
    assertEquals(FileReaderActivity.class.getName(), started[0].intent.getComponent().getClassName());
    assertEquals(file.getPath(), started[0].intent.getStringExtra("path"));
    assertArrayEquals(png, Files.readAllBytes(file.toPath()));
  }

  @Test
  public void cancelledDownloadOpensNoReader() throws Exception {
    // the server answers only once the user has cancelled
    CountDownLatch cancelled = new CountDownLatch(1);
    js("{\"type\":\"previewFile\",\"url\":\"" + serve(cancelled) + "a.pdf\"}");
    // The dialog is cancelled while the server still withholds the file, so the download can only
    // finish afterwards.
    ShadowDialog.getLatestDialog().cancel();
    Dart.idle();
    cancelled.countDown();
    // Gives the download thread time to finish before the last idle, so a reader started late
    // would still be seen.
    Thread.sleep(500);
    Dart.idle();
    assertNull(shadow.getNextStartedActivityForResult());
  }

  @Test
  public void imageActivityShowsEveryImage() throws Exception {
    String url = serve();
    Intent intent = new Intent().putStringArrayListExtra("imageUrl", new ArrayList<>(Arrays.asList(url + "a.png", url + "b.png")));
    ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
    ViewGroup images = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    images = (ViewGroup) images.getChildAt(0);
    assertEquals(2, images.getChildCount());
    for (int i = 0; i < 2; i++) {
      ImageView image = (ImageView) images.getChildAt(i);
      // Images load on background threads, so each one is awaited; the served PNG is 3 pixels
      // wide.
      waitFor(() -> image.getDrawable() != null);
      assertEquals(3, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
  }

  @Test
  public void fileReaderOpensWithoutX5Core() throws Exception {
    File file = new File(dart.activity.getExternalFilesDir(null), "report.pdf");
    Files.write(file.toPath(), new byte[] {1});
    FileReaderActivity reader = Robolectric.buildActivity(FileReaderActivity.class,
        new Intent().putExtra("path", file.getPath())).setup().get();
    assertEquals("report.pdf", reader.getSupportActionBar().getTitle());
    // The toast checked here is the one shown while the X5 core has not started, as in this
    // Robolectric run.
    assertEquals("内核还在启动，请稍后再试", ShadowToast.getTextOfLatestToast());
  }
}
