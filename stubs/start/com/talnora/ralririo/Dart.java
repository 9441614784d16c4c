// The start's stand-in for the app's Dart side (there is no Dart VM here): launches MainActivity
// under Robolectric as a user who accepts every permission prompt would, listens to the app's
// event channels, calls its method channels by name and hears what native code sends back.
package com.talnora.ralririo;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.android.calendar.CalendarProvider;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class Dart implements DartExecutor.DartListener {
  /** The event channels that the app's Dart side listens to from its start. */
  static final String[] EVENT_CHANNELS = {"android/wechat/event", "android/getui/event", "ralririo_bluetooth_printer/events"};

  /** What native code sent to Dart, a line each: "channel event value" or "channel call method args". */
  public final List<String> heard = new ArrayList<>();
  public final ActivityController<MainActivity> controller;
  public final MainActivity activity;
  public final DartExecutor messenger;
  boolean print;

  /**
   * Grants the manifest's permissions, registers the calendar provider, makes images decode as on a
   * device (null for what isn't one, where Robolectric would invent a blank bitmap) and launches
   * MainActivity; a "time" extra of "now" is the second of its resume.
   */
  public static Dart launch(Intent intent) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
    ShadowBitmapFactory.setAllowInvalidImageData(false);
    return new Dart(Robolectric.buildActivity(MainActivity.class, intent));
  }

  Dart(ActivityController<MainActivity> controller) {
    this.controller = controller.create();
    activity = controller.get();
    messenger = activity.getFlutterEngine().getDartExecutor();
    messenger.setDartListener(this);
    for (String channel : EVENT_CHANNELS) {
      listen(channel);
    }
    // A "time" extra of "now" becomes the current second, as a link that was just sent carries.
    if ("now".equals(activity.getIntent().getStringExtra("time"))) {
      activity.getIntent().putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }
    controller.start().resume();
    idle();
  }

  public void listen(String channel) {
    EventChannel.StreamHandler handler = (EventChannel.StreamHandler) messenger.getMessageHandler(channel);
    handler.onListen(null, event -> onMessage(channel, event));
  }

  @Override
  public void onMessage(String channel, Object message) {
    String line = message instanceof MethodCall
        ? channel + " call " + ((MethodCall) message).method + " " + show(((MethodCall) message).arguments)
        : channel + " event " + show(message);
    heard.add(line);
    if (print) {
      System.out.println("  heard: " + line);
    }
  }

  /** Plays a Bluetooth device with this bond state that a running scan finds. */
  public void found(String address, String name, int bondState) {
    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    shadowOf(device).setName(name);
    shadowOf(device).setBondState(bondState);
    activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    idle();
  }

  /**
   * Plays a rotation for a plug-in: added to this engine and activity, detached for the
   * configuration change and reattached to a new activity, which it returns.
   */
  public Activity rotate(ActivityAware plugin) {
    activity.getFlutterEngine().getPlugins().add((FlutterPlugin) plugin);
    plugin.onDetachedFromActivityForConfigChanges();
    Activity rotated = Robolectric.buildActivity(Activity.class).setup().get();
    plugin.onReattachedToActivityForConfigChanges(new ActivityPluginBinding(rotated));
    return rotated;
  }

  /** Calls a method channel as Dart would; the reply may come later (see Reply.await). */
  public Reply call(String channel, String method, Object arguments) {
    Reply reply = new Reply();
    MethodChannel.MethodCallHandler handler = (MethodChannel.MethodCallHandler) messenger.getMessageHandler(channel);
    if (handler == null) {
      reply.error("MissingPluginException", "No implementation found for method " + method + " on channel " + channel, null);
    } else {
      handler.onMethodCall(new MethodCall(method, arguments), reply);
    }
    idle();
    return reply;
  }

  /** What a v1 host hands to a plug-in's registerWith: this activity, its messenger and platform views. */
  public PluginRegistry.Registrar registrar() {
    return new PluginRegistry.Registrar() {
      public Activity activity() {
        return activity;
      }

      public Context context() {
        return activity;
      }

      public BinaryMessenger messenger() {
        return messenger;
      }

      public PlatformViewRegistry platformViewRegistry() {
        return activity.getFlutterEngine().getPlatformViewsController().getRegistry();
      }

      public View view() {
        return activity.getWindow().getDecorView();
      }
    };
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A method call's reply, as the Dart side gets it; like Flutter's, it takes one reply, on the main thread. */
  public static class Reply implements MethodChannel.Result {
    public boolean done;
    public Object value;
    public String error;
    public boolean notImplemented;

    @Override
    public void success(Object result) {
      submit();
      value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
      submit();
      error = errorCode + ": " + errorMessage;
    }

    @Override
    public void notImplemented() {
      submit();
      notImplemented = true;
    }

    private void submit() {
      if (Looper.myLooper() != Looper.getMainLooper()) {
        throw new IllegalStateException("Reply sent off the main thread: " + Thread.currentThread().getName());
      }
      if (done) {
        throw new IllegalStateException("Reply already submitted");
      }
      done = true;
    }

    /** Runs the main looper until the reply has come or the time is up. */
    public Reply await(long millis) throws InterruptedException {
      for (long end = System.currentTimeMillis() + millis; !done && System.currentTimeMillis() < end; Thread.sleep(10)) {
        idle();
      }
      return this;
    }

    @Override
    public String toString() {
      return !done ? "no reply" : error != null ? "error " + error : notImplemented ? "not implemented" : "success " + show(value);
    }
  }

  /** JSON text as the values that Flutter's standard codec hands to Java: Map, List, Integer, Long, Double, String, Boolean, null. */
  public static Object fromJson(String json) throws Exception {
    return plain(new JSONTokener(json).nextValue());
  }

  private static Object plain(Object value) throws Exception {
    if (value instanceof JSONObject) {
      Map<String, Object> map = new HashMap<>();
      for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, plain(((JSONObject) value).get(key)));
      }
      return map;
    }
    if (value instanceof JSONArray) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < ((JSONArray) value).length(); i++) {
        list.add(plain(((JSONArray) value).get(i)));
      }
      return list;
    }
    return value == JSONObject.NULL ? null : value;
  }

  static String show(Object value) {
    Object json = JSONObject.wrap(value);
    return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
  }
}
