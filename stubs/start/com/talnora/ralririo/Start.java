// The start: plays the app's Dart side under Robolectric on a calls file (the README's start
// command names it with -Dcalls). Each line is a channel, a method and optional JSON arguments;
// "launch {extras}" first gives MainActivity's launch extras and "found {"name", "address"}"
// plays a Bluetooth device that a scan finds. It prints each reply, what native code sends to
// Dart and what reaches the printer.
package com.talnora.ralririo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import cpcl.PrinterHelper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void run() throws Exception {
    Dart dart = null;
    // Plays the printer: Robolectric gives every device one socket, whose output the start reads.
    PipedInputStream printer = new PipedInputStream(1 << 20);
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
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
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice((String) device.get("address"));
        shadowOf(found).setName((String) device.get("name"));
        shadowOf(found).setBondState(BluetoothDevice.BOND_BONDED);
        dart.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        Dart.idle();
        continue;
      }
      String[] call = part[1].split(" ", 2);
      try {
        Object arguments = call.length > 1 ? Dart.fromJson(call[1]) : null;
        System.out.println("  reply: " + dart.call(part[0], call[0], arguments).await(1000));
        if (printer.available() > 0) {
          byte[] sent = new byte[printer.available()];
          printer.read(sent);
          System.out.println("  printer: " + new String(sent, "GBK").replace("\r\n", "\\r\\n"));
        }
      } catch (Exception e) {
        System.out.println("  exception: " + e);
      }
    }
  }
}
