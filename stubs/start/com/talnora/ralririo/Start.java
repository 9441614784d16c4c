// The start: plays the app's Dart side under Robolectric on a calls file (the README's start
// command names it with -Dcalls). Each line is a channel, a method and optional JSON arguments;
// "launch {extras}" first gives MainActivity's launch extras, "found {"name", "address"}"
// plays a Bluetooth device that a scan finds and "camera {"width", "height"}" the system camera
// taking a picture for the last photo call. It prints each reply, each toast, what native code
// sends to Dart and what reaches the printer.
package com.talnora.ralririo;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import cpcl.PrinterHelper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void run() throws Exception {
    Dart dart = null;
    Dart.Reply photo = null;
    int toasts = 0;
    // Plays the printer: Robolectric gives every device one socket, whose output the start reads.
    PipedInputStream printer = new PipedInputStream(1 << 20);
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      toasts = printToasts(toasts);
      String[] part = line.trim().split(" ", 2);
      if (part[0].isEmpty() || part[0].startsWith("#")) {
        continue;
      }
      System.out.println(line);
      if (dart == null) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (part[0].equals("launch")) {
          for (Map.Entry<String, Object> extra : ((Map<String, Object>) Dart.fromJson(part[1])).entrySet()) {
            intent.putExtra(extra.getKey(), (String) extra.getValue());
          }
        }
        dart = Dart.launch(intent);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:00:00:00:00")
            .createRfcommSocketToServiceRecord(PrinterHelper.SPP))
            .setOutputStream(new PipedOutputStream(printer));
        dart.print = true;
        dart.heard.forEach(heard -> System.out.println("  heard: " + heard));
        if (part[0].equals("launch")) {
          continue;
        }
      }
      if (part[0].equals("found")) {
        Map<String, Object> device = (Map<String, Object>) Dart.fromJson(part[1]);
        dart.found((String) device.get("address"), (String) device.get("name"), BluetoothDevice.BOND_BONDED);
        continue;
      }
      String[] call = part[1].split(" ", 2);
      try {
        if (part[0].equals("camera")) {
          takePicture(dart, (Map<String, Object>) Dart.fromJson(part[1]));
          System.out.println("  reply: " + photo.await(1000));
          continue;
        }
        Object arguments = call.length > 1 ? Dart.fromJson(call[1]) : null;
        Dart.Reply reply = dart.call(part[0], call[0], arguments);
        if (call[0].equals("photo")) {
          photo = reply;
        }
        System.out.println("  reply: " + reply.await(1000));
        if (printer.available() > 0) {
          byte[] sent = new byte[printer.available()];
          printer.read(sent);
          System.out.println("  printer: " + new String(sent, "GBK").replace("\r\n", "\\r\\n"));
        }
      } catch (Exception e) {
        System.out.println("  exception: " + e);
      }
    }
    printToasts(toasts);
  }

  /**
   * Plays the system camera: opens the CameraActivity that MainActivity started for result 953,
   * answers its capture request with a picture of the given size in the "data" extra, as the camera
   * app does, and hands its result back to MainActivity.
   */
  static void takePicture(Dart dart, Map<String, Object> size) {
    IntentForResult started;
    do {
      started = shadowOf(dart.activity).getNextStartedActivityForResult();
    } while (started.requestCode != 953);
    CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
    Bitmap picture = Bitmap.createBitmap((Integer) size.get("width"), (Integer) size.get("height"), Bitmap.Config.ARGB_8888);
    shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().putExtra("data", picture));
    shadowOf(dart.activity).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
  }

  /** Prints the toasts shown after the first {@code shown} ones and gives how many have been shown. */
  static int printToasts(int shown) {
    List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
    for (Toast toast : toasts.subList(shown, toasts.size())) {
      System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
    }
    return toasts.size();
  }
}
