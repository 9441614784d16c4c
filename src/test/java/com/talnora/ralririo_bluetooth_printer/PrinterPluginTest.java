package com.talnora.ralririo_bluetooth_printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.talnora.ralririo.Dart;
import com.talnora.ralririo_bluetooth_printer.cpcl.AutoTextActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import cpcl.PrinterHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrinterPluginTest {
  static final String CH = "ralririo_bluetooth_printer", A = "00:11:22:33:44:55", B = "66:77:88:99:AA:BB";
  Dart dart;
  ShadowBluetoothSocket socket;
  PipedInputStream printer = new PipedInputStream(1 << 17);

  @Before
  public void setUp() throws Exception {
    // The helper is static: a test's application must not get the last test's one.
    ReflectionHelpers.setStaticField(MySQLiteOpenHelper.class, "helper", null);
    MySQLiteOpenHelper.DATABASE_VERSION = 1;
    dart = Dart.launch(new Intent());
    // Robolectric gives every device the same socket; its 1 KiB pipe would block an image.
    socket = shadowOf(device(A).createRfcommSocketToServiceRecord(PrinterHelper.SPP));
    socket.setOutputStream(new PipedOutputStream(printer));
  }

  BluetoothDevice device(String address) {
    return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
  }

  Object call(String method, String json) throws Exception {
    Dart.Reply reply = dart.call(CH, method, json == null ? null : Dart.fromJson(json)).await(2000);
    assertTrue(method, reply.done);
    return reply.value;
  }

  void connectA(int expected) throws Exception {
    dart.call(CH, "scan", null);
    dart.found(A, "HM-A", BluetoothDevice.BOND_BONDED);
    assertEquals(expected, call("connect", "{\"id\":\"" + A + "\"}"));
  }

  String sent() throws Exception {
    byte[] bytes = new byte[printer.available()];
    printer.read(bytes);
    return new String(bytes, "GBK");
  }

  @Test
  public void scanConnectsAndKeepsHistory() throws Exception {
    connectA(0);
    // Not found by this scan: not connected, nor the last printer in its place.
    assertEquals(-1, call("connect", "{\"id\":\"" + B + "\"}"));
    dart.found(B, "HM-B", BluetoothDevice.BOND_NONE);
    dart.found(A, "HM-A", BluetoothDevice.BOND_BONDED);
    dart.heard.removeIf(line -> !line.startsWith(CH + "/events event "));
    assertEquals(2, dart.heard.size());
    assertTrue(dart.heard.get(0).endsWith(" [{\"name\":\"HM-A\",\"id\":\"" + A + "\"}]"));
    assertTrue(dart.heard.get(1).matches(".*HM-A.*HM-B.*"));

    // Not bonded: paired first, connected once the bond state broadcast tells it is bonded.
    Dart.Reply reply = dart.call(CH, "connect", Dart.fromJson("{\"id\":\"" + B + "\"}"));
    assertFalse(reply.done);
    call("getHistoryDevices", null);
    shadowOf(device(B)).setBondState(BluetoothDevice.BOND_BONDED);
    dart.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        .putExtra(BluetoothDevice.EXTRA_DEVICE, device(B)).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
    assertEquals(0, reply.await(2000).value);

    assertEquals("success [{\"name\":\"HM-B\",\"id\":\"" + B + "\"},{\"name\":\"HM-A\",\"id\":\"" + A + "\"}]",
        dart.call(CH, "getHistoryDevices", null).toString());
    call("deleteHistoryDevice", "{\"address\":\"" + B + "\"}");
    assertEquals("success [{\"name\":\"HM-A\",\"id\":\"" + A + "\"}]", dart.call(CH, "getHistoryDevices", null).toString());

    // A new version of the database keeps the history.
    ReflectionHelpers.setStaticField(MySQLiteOpenHelper.class, "helper", null);
    MySQLiteOpenHelper.DATABASE_VERSION = 2;
    assertEquals("success [{\"name\":\"HM-A\",\"id\":\"" + A + "\"}]", dart.call(CH, "getHistoryDevices", null).toString());
  }

  @Test
  public void labelArrivesAsCpcl() throws Exception {
    assertEquals(-1, call("print", null));
    assertEquals(-1, call("connect", "{\"id\":\"" + A + "\"}"));
    // After a rotation it scans and connects in the new activity.
    dart.rotate(new D2MBluetoothPrinterPlugin());
    connectA(0);
    assertEquals(0, call("currentConnectedDevice", null));
    assertEquals(19, call("printAreaSize", "{\"offset\":\"0\",\"horizontal\":\"200\",\"vertical\":\"200\",\"height\":\"210\",\"qty\":\"1\"}"));
    call("printText", "{\"command\":\"TEXT\",\"font\":\"4\",\"x\":\"30\",\"y\":\"40\",\"data\":\"Hello 你好\"}");
    call("printQR", "{\"command\":\"B\",\"x\":\"10\",\"y\":\"20\",\"m\":\"2\",\"u\":\"6\",\"data\":\"abc\"}");
    assertEquals(6, call("form", null));
    assertEquals(7, call("print", null));
    assertEquals("! 0 200 200 210 1\r\nTEXT 4 0 30 40 Hello 你好\r\nB QR 10 20 M 2 U 6\r\nMA,abc\r\nENDQR\r\nFORM\r\nPRINT\r\n", sent());
    call("disconnect", null);
    assertEquals(-1, call("currentConnectedDevice", null));
    // Robolectric's one socket stays closed: the printer can't be reached any more.
    socket.setConnectException(new IOException("printer off"));
    connectA(-1);
  }

  @Test
  public void printsImageScaledTo384Dots() throws Exception {
    connectA(0);
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "label.png");
    Bitmap bitmap = Bitmap.createBitmap(new int[] {Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE}, 2, 2, Bitmap.Config.ARGB_8888);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    assertTrue((Integer) call("printImage", "{\"imagePath\":\"" + file + "\",\"count\":\"2\"}") > 0);
    String[] label = sent().split("\r\n");
    assertEquals("! 0 200 200 384 1", label[0]);
    // 48 bytes a row: the black left half, then the white right half.
    assertTrue(label[1].startsWith("EG 48 384 0 0 " + "FF".repeat(24) + "00".repeat(24) + "FF"));
    assertEquals("EG 48 384 0 0 ".length() + 48 * 384 * 2, label[1].length());
    assertEquals("PRINT", label[2]);
    assertEquals(label[1], label[4]);

    assertEquals(-1, call("printImage", "{\"imagePath\":\"/none.png\",\"count\":\"1\"}"));
    assertEquals("Image error", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void autoTextPrintsTypedText() throws Exception {
    connectA(0);
    AutoTextActivity screen = Robolectric.setupActivity(AutoTextActivity.class);
    ((android.widget.EditText) screen.findViewById(R.id.et_message)).setText("Hi");
    screen.findViewById(R.id.cb_textformat_bold).performClick();
    screen.findViewById(R.id.btn_print).performClick();
    assertEquals("! 0 200 200 200 1\r\nPAGE-WIDTH 576\r\nCOUNTRY CHINA\r\nSETBOLD 1\r\nSETMAG 0 0\r\nTEXT 55 0 0 0 Hi\r\n"
        + "SETBOLD 0\r\nSETMAG 0 0\r\nFORM\r\nPRINT\r\n", sent());
  }
}
