/*
 * Bridges a Flutter app to a Bluetooth label printer driven through the PrinterHelper CPCL calls.
 * Dart calls arrive on the "ralririo_bluetooth_printer" method channel and onMethodCall dispatches
 * them by name; most print commands hand their string arguments straight to PrinterHelper and
 * answer with its return value, or -1 when it throws. A "scan" first asks for permissions, then
 * starts discovery and pushes the growing list of unique devices over the event channel. A
 * "connect" looks the address up in that scan list, records it in the SQLite history with the
 * current time, bonds if needed, and then opens the port on a background thread, answering later
 * through the stored channelResult. Scan, connect and image printing use the activity, which is
 * held only while the plugin is attached to one.
 */
package com.talnora.ralririo_bluetooth_printer;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.talnora.ralririo_bluetooth_printer.cpcl.Bluetooth;
import com.talnora.ralririo_bluetooth_printer.cpcl.Utility;
import com.tbruyelle.rxpermissions.RxPermissions;

import cpcl.PrinterHelper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class D2MBluetoothPrinterPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {


    private MethodChannel channel;

    private Context context;
    /**
     * Set only while attached to an activity and null otherwise; used for the permission request,
     * the progress dialogs and for posting connect results back to the main thread.
     */
    private Activity mActivity;

    /**
     * Filled by each granted scan from the default adapter; stays null until then.
     */
    public BluetoothAdapter myBluetoothAdapter;

    /**
     * Pairing dialog for the current connect; the bond callback dismisses it before connecting.
     */
    private ProgressDialog progressDialog;

    /**
     * Device chosen by the latest connect; the bond callback and the pairing thread read it later,
     * so a newer connect changes what they act on.
     */
    BluetoothDevice selectedDevice;

    private Bluetooth bluetooth;

    /**
     * Devices from the current scan, unique by address; null before the first scan and replaced by
     * a new list on every scan.
     */
    private List<BluetoothDevice> list;

    private Handler handler;

    private EventChannel eventChannel;

    /**
     * Null until Dart listens on the event channel; scan results found before that are not sent.
     */
    private EventSink eventSink;

    /**
     * Result of the latest connect, answered later by connectBT; a newer connect replaces it, so
     * only the newest call receives the answer.
     */
    private Result channelResult;

    private String printName;

    private String printAddress;


    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {

        // Both channels share the engine's messenger, and Dart must use these exact names.
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "ralririo_bluetooth_printer/events");
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "ralririo_bluetooth_printer");
        context = flutterPluginBinding.getApplicationContext();
        // The no-argument Handler binds to the looper of the thread running this method;
        // printImage posts to it so each copy gets a toast.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 1 means the copy printed; any other value shows the failure toast.
                switch (msg.what) {
                    case 1:
                        Toast.makeText(context, "succeed", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(context, "failure", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        channel.setMethodCallHandler(this);

        // onCancel leaves eventSink as it is, so a later scan still sends to the last sink Dart
        // gave.
        eventChannel.setStreamHandler(new StreamHandler() {
            @Override
            public void onListen(Object arguments, EventSink events) {
                // Keep the sink so scan results can be pushed to Dart
                eventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {

            }
        });
    }

    /**
     * Each branch answers its result once, except scan, which answers only through events, and the
     * branches whose edge cases below leave it unanswered; a name that matches no branch also gets
     * no answer.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        if (call.method.equals("scan")) {
            // RxPermissions emits a single Boolean that is true only when every listed permission
            // is granted; when it is false nothing happens and no toast is shown.
            new RxPermissions(mActivity)
                    .request(
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    ).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean granted) {
                    if (granted) {
                        myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // With no adapter the scan stops here after a toast, and no event is ever
                        // sent.
                        if (myBluetoothAdapter == null) {
                            Toast.makeText(context, "没有找到蓝牙适配器", Toast.LENGTH_LONG).show();
                            return;
                        }
                        //2、打开蓝牙
                        if (!myBluetoothAdapter.isEnabled()) {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // The scan goes on at once without waiting for the user to turn
                            // Bluetooth on; request code 2 only tags the activity result.
                            mActivity.startActivityForResult(enableBtIntent, 2);
                        }

                        // A fresh list means connect can find only devices seen since this scan
                        // started.
                        list = new ArrayList<>();
                        bluetooth = Bluetooth.getBluetooth(mActivity);

                        initBT();

                    }
                }
            });

        } else if (call.method.equals("getHistoryDevices")) {
            // query returns null when the table is empty, which becomes an empty list here; rows
            // come newest connect first, with the same name and id keys that scan events use.
            List<Printer> printers = query(MySQLiteOpenHelper.getInstance(context).getReadableDatabase());
            List<Map<String, Object>> maps = new ArrayList<>();
            if (printers != null) {
                for (Printer printer : printers) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", printer.name);
                    map.put("id", printer.address);
                    maps.add(map);
                }
            }
            result.success(maps);
        } else if (call.method.equals("deleteHistoryDevice")) {
            // Every row with this address is removed; an unknown or missing address removes
            // nothing and still answers 1.
            String address = call.argument("address");
            SQLiteDatabase myDatabase = MySQLiteOpenHelper.getInstance(context).getWritableDatabase();
            myDatabase.execSQL("delete from   Devices  where   address=? ", new String[]{address});

            // Each database use in this class opens from the shared helper and closes when done.
            myDatabase.close();
            result.success(1);
        } else if (call.method.equals("print")) {
            try {
                // Sends the page built by the earlier layout calls; the printer's return value
                // goes back to Dart unchanged.
                int printInt = PrinterHelper.Print();
                result.success(printInt);
            } catch (Exception e) {
                result.success(-1);
            }
        } else if (call.method.equals("connect")) {
            // The id is the address sent as "id" by scan events and by getHistoryDevices.
            String bdAddress = call.argument("id");
            channelResult = result;
            // Devices are found only in the list filled by the last scan; an address that it
            // lacks, or a connect before any scan, answers -1.
            selectedDevice = null;
            // The list holds each address at most once, so at most one device matches; a match
            // writes the history row before any bonding or connecting, so a failed connect is
            // still recorded.
            for (BluetoothDevice device : list != null ? list : new ArrayList<BluetoothDevice>()) {
                if (device.getAddress().equals(bdAddress)) {
                    selectedDevice = device;
                    // A known address has its name and connect time updated, which moves it to the
                    // top of getHistoryDevices; a new one is inserted.
                    if (!isPrinterHasBeenSaved(bdAddress)) {
                        SQLiteDatabase myDatabase = MySQLiteOpenHelper.getInstance(context).getWritableDatabase();
                        myDatabase.insert(MySQLiteOpenHelper.TABLE_NAME, null, getContentValues(selectedDevice.getName(), selectedDevice.getAddress()));
                        myDatabase.close();
                    } else {
                        SQLiteDatabase myDatabase = MySQLiteOpenHelper.getInstance(context).getWritableDatabase();
                        myDatabase.update(MySQLiteOpenHelper.TABLE_NAME, getContentValues(selectedDevice.getName(), selectedDevice.getAddress()), "address=?", new String[]{selectedDevice.getAddress()});
                        myDatabase.close();
                    }

                }
            }
            if (selectedDevice == null) {
                result.success(-1);
                return;
            }
            // The callback is set before bonding starts; when bonding succeeds it closes the
            // pairing dialog and connects, and connectBT answers channelResult.
            Bluetooth.setOnBondState(selectedDevice, new Bluetooth.OnBondState() {
                @Override
                public void bondSuccess() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    connectBT(selectedDevice.getAddress());
                }
            });

            // A bonded device connects straight away; otherwise createBond runs on its own thread
            // and the answer waits for the bond callback.
            if (selectedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                connectBT(selectedDevice.getAddress());
            } else {
                progressDialog = new ProgressDialog(mActivity);
                progressDialog.setMessage("配对");
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        selectedDevice.createBond();
                    }
                }).start();
            }


        } else if (call.method.equals("disconnect")) {
            try {
                // Answers 1 when the port closes and 0 when closing throws.
                PrinterHelper.portClose();
                Toast.makeText(context, "打印机已断开", Toast.LENGTH_LONG).show();
                result.success(1);
            } catch (Exception e) {
                Log.e("SDKSample", "Activity_Main --> onClickClose " + e.getMessage());
                result.success(0);
            }
        } else if (call.method.equals("currentConnectedDevice")) {
            try {
                // The status value from the printer goes back as is; an exception answers 1.
                int printInt = PrinterHelper.getstatus();
                result.success(printInt);
            } catch (Exception e) {
                result.success(1);
            }
        } else if (call.method.equals("printAreaSize")) {
            String offset = call.argument("offset");
            String horizontal = call.argument("horizontal");
            String vertical = call.argument("vertical");
            String height = call.argument("height");
            String qty = call.argument("qty");
            try {
                // All five values stay strings and go to the printer unchecked.
                result.success(PrinterHelper.printAreaSize(offset, horizontal, vertical, height, qty));
            } catch (Exception e) {
                Log.e("HPRTSDKSample", "Activity_Main --> onClickWIFI " + e.getMessage());
                result.success(-1);
            }
        } else if (call.method.equals("align")) {
            String align = call.argument("align");
            try {
                result.success(PrinterHelper.Align(align));
            } catch (Exception e) {
                Log.e("HPRTSDKSample", "Activity_Main --> onClickWIFI " + e.getMessage());
                result.success(-1);
            }

        } else if (call.method.equals("printText")) {
            // Dart's command, font, x, y and data keys map to level, font, position and text.
            String level = call.argument("command");
            String font = call.argument("font");
            String Horizontal = call.argument("x");
            String Vertical = call.argument("y");
            String Text = call.argument("data");
            try {
                // The third argument is always passed as "0". Only level, font, position and text
                // come from Dart.
                result.success(PrinterHelper.Text(level, font, "0", Horizontal, Vertical, Text));
            } catch (Exception e) {
                Log.d("printText", "Activity_TextFormat --> onClickPrint " + e.getMessage());
                result.success(-1);
            }
        } else if (call.method.equals("printCode")) {
            String codeType = call.argument("command");
            String barcodeType = call.argument("type");
            String Width = call.argument("width");
            String Ratio = call.argument("ratio");
            String Height = call.argument("height");
            String Horizontal = call.argument("x");
            String Vertical = call.argument("y");
            // underText must be sent as a bool; it is unboxed before the try, so a missing value
            // throws instead of answering -1.
            boolean ifPrintText = call.argument("underText");
            String fontNumber = call.argument("number");
            String fontLevel = call.argument("size");
            String fontPosition = call.argument("offset");
            String str = call.argument("data");
            try {
                result.success(PrinterHelper.Barcode(codeType, barcodeType, Width,
                        Ratio, Height, Horizontal,
                        Vertical, ifPrintText, fontNumber,
                        fontLevel, fontPosition, str));
            } catch (Exception e) {
                Log.d("SDKSample", "Activity_QRCode --> onClickPrint " + e.getMessage());
                result.success(-1);
            }
        } else if (call.method.equals("printQR")) {
            String codeType = call.argument("command");
            String Horizontal = call.argument("x");
            String Vertical = call.argument("y");
            // The m and u arguments are passed as the error-correction and size values.
            String Ecc = call.argument("m");
            String Size = call.argument("u");
            String strContent = call.argument("data");
            try {
                result.success(PrinterHelper.PrintQR(codeType, Horizontal, Vertical, Ecc, Size, strContent));
            } catch (Exception e) {
                Log.d("SDKSample", "Activity_QRCode --> onClickPrint " + e.getMessage());
                result.success(-1);
            }
        } else if (call.method.equals("printLine")) {
            String X0 = call.argument("x0");
            String Y0 = call.argument("y0");
            String X1 = call.argument("x1");
            String Y1 = call.argument("y1");
            String Width = call.argument("width");
            try {
                // The width argument sets the line width.
                result.success(PrinterHelper.Line(X0, Y0, X1, Y1, Width));
            } catch (Exception e) {
                Log.d("SDKSample", "Activity_QRCode --> onClickPrint " + e.getMessage());
                result.success(-1);
            }
        } else if (call.method.equals("printBox")) {
            String X0 = call.argument("x0");
            String Y0 = call.argument("y0");
            String X1 = call.argument("x1");
            String Y1 = call.argument("y1");
            // The width argument is passed as the box thickness.
            String Thickness = call.argument("width");
            try {
                result.success(PrinterHelper.Box(X0, Y0, X1, Y1, Thickness));
            } catch (Exception e) {
                Log.d("SDKSample", "Activity_QRCode --> onClickPrint " + e.getMessage());
                result.success(-1);
            }
        } else if (call.method.equals("printImage")) {
            Bitmap bitmap;
            // Prints the same image count times, decoding the file again for each copy.
            String strImagePath = call.argument("imagePath");
            String str = call.argument("count");
            // count is parsed before any try, so it must be a numeric string; a count of 0 or less
            // skips the loop and leaves the call unanswered.
            int count = Integer.parseInt(str);
            for (int i = 0; i < count; i++) {
                // Each copy is scaled to a width of 384, and Utility.getHeight gives the height
                // for that width from the bitmap's size.
                int intLen = 384;
                int Alignment = 0;
                bitmap = BitmapFactory.decodeFile(strImagePath);
                // A path that cannot be decoded stops the loop at once with a toast and answers -1.
                if (bitmap == null) {
                    Toast.makeText(context, "Image error", Toast.LENGTH_SHORT).show();
                    result.success(-1);
                    return;
                }
                try {
                    int height = bitmap.getHeight();
                    int width = bitmap.getWidth();
                    int newHeight = Utility.getHeight(intLen, width, height);
                    Bitmap printBmp = Utility.Tobitmap(bitmap, intLen, newHeight);
                    int ret = PrinterHelper.printBitmap(0, 0, 1, printBmp, Alignment, false, 1);
                    // The last copy's return answers the call.
                    if (i == count - 1) {
                        result.success(ret);
                    }
                    // The toast follows each copy: a positive return shows success, zero or less
                    // shows failure, through the handler.
                    if (ret > 0) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    // A copy that fails answers -1, and the copies after it are not printed.
                    result.success(-1);

                    handler.sendEmptyMessage(0);
                    return;
                }

            }
        } else if (call.method.equals("pageWidth")) {
            String strWidth = call.argument("width");
            try {
                int ret = PrinterHelper.PageWidth(strWidth);
                result.success(ret);
            } catch (Exception e) {
                Log.d("SDKSample", "PageWidth" + e.getMessage());
                result.success(-1);
            }
        } else if (call.method.equals("papertype_CPCL")) {
            // type must arrive as an int; it is unboxed before the try like underText.
            int intType = call.argument("type");
            try {
                result.success(PrinterHelper.papertype_CPCL(intType));
            } catch (Exception e) {
                Log.d("SDKSample", "papertype_CPCL" + e.getMessage());
                result.success(-1);
            }
        } else if (call.method.equals("setSelf")) {
            try {
                result.success(PrinterHelper.setSelf());
            } catch (Exception e) {
                Log.d("SDKSample", "setSelf" + e.getMessage());
                result.success(-1);
            }
        } else if (call.method.equals("form")) {
            try {
                int ret = PrinterHelper.Form();
                result.success(ret);
            } catch (Exception e) {
                Log.d("SDKSample", "Form" + e.getMessage());
                result.success(-1);
            }
        }


    }

    /**
     * Returns null rather than an empty list when the table has no rows; rows are ordered by
     * connect time, newest first, and both the cursor and the database are closed before
     * returning.
     */
    private List<Printer> query(SQLiteDatabase myDatabase) {
        List<Printer> printers = null;
        Cursor cursor = myDatabase.rawQuery("SELECT * FROM " + MySQLiteOpenHelper.TABLE_NAME + " ORDER BY " + MySQLiteOpenHelper.CONNECT_TIME + " DESC", null);
        if (cursor != null && (cursor.getCount() > 0)) {
            printers = new ArrayList<>();
            while (cursor.moveToNext()) {
                Printer printer = new Printer();
                printer.id = cursor.getInt(cursor.getColumnIndex(MySQLiteOpenHelper.PRINTER_ID));
                printer.name = cursor.getString(cursor.getColumnIndex(MySQLiteOpenHelper.PRINTER_NAME));
                printer.address = cursor.getString(cursor.getColumnIndex(MySQLiteOpenHelper.PRINTER_ADDRESS));
                printers.add(printer);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        myDatabase.close();
        return printers;
    }

    /**
     * True when any row already holds this address; the database is closed on both paths, before
     * the caller opens it again to write.
     */
    boolean isPrinterHasBeenSaved(String address) {
        SQLiteDatabase myDatabase = MySQLiteOpenHelper.getInstance(context).getWritableDatabase();
        Cursor cursor = myDatabase.rawQuery("select * from   Devices  where   address=? ", new String[]{address});
        if (cursor.moveToNext()) {
            cursor.close();
            myDatabase.close();
            Log.i(" search_city_name_exist", address + "在数据库已存在,return true");
            return true;
        }
        cursor.close();
        myDatabase.close();
        return false;
    }

    /**
     * Stamps the current time in milliseconds, so both insert and update refresh the row's place
     * in the history order.
     */
    private ContentValues getContentValues(String name, String address) {
        ContentValues cv = new ContentValues();
        cv.put(MySQLiteOpenHelper.PRINTER_NAME, name);
        cv.put(MySQLiteOpenHelper.PRINTER_ADDRESS, address);
        cv.put(MySQLiteOpenHelper.CONNECT_TIME, System.currentTimeMillis());
        return cv;
    }

    /**
     * Row holder for query; id is read but not sent to Dart.
     */
    private class Printer {
        public int id;
        public String name;
        public String address;
    }

    /**
     * Clears the list and starts discovery; each device found with a new address is added and the
     * whole list is sent, not only the new device. Example: finding A, then B, then A again sends
     * [A], then [A, B], and nothing for the second A.
     */
    private void initBT() {
        Log.d("TAG", "initBT:");
        list.clear();
        bluetooth.doDiscovery();
        bluetooth.getData(new Bluetooth.toData() {
            @Override
            public void succeed(BluetoothDevice device) {
                for (BluetoothDevice de : list) {
                    if (device.getAddress().equals(de.getAddress())) {
                        return;
                    }
                }
                list.add(device);

                List<Map<String, Object>> maps = new ArrayList<>();
                for (BluetoothDevice ble : list) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", ble.getName());
                    map.put("id", ble.getAddress());

                    maps.add(map);

                }
                // Without a listener the device is still kept in list, so connect can find it even
                // though Dart was not told.
                if (eventSink != null) {
                    eventSink.success(maps);

                }

            }
        });
    }


    /**
     * An empty address answers -1 at once; otherwise the port opens on a background thread and the
     * answer is posted to the UI thread, where Flutter results are answered.
     */
    private void connectBT(final String selectedBDAddress) {
        if (TextUtils.isEmpty(selectedBDAddress)) {
            channelResult.success(-1);
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(this.mActivity);
        dialog.setMessage("连接");
        dialog.show();
        new Thread() {
            public void run() {
                super.run();
                try {
                    final int result = PrinterHelper.portOpenBT(context, selectedBDAddress);
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            channelResult.success(result);

                            // A return of 0 also shows the connected toast; any value is sent to
                            // Dart either way.
                            if (result == 0)
                                Toast.makeText(context, "已连接", Toast.LENGTH_LONG).show();

                        }
                    });
                    dialog.dismiss();
                } catch (Exception e) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            channelResult.success(-1);
                        }
                    });
                    dialog.dismiss();
                }

            }
        }.start();
    }

    /**
     * Returns false when the device has no adapter, and true without calling enable when Bluetooth
     * is already on.
     */
    private boolean EnableBluetooth() {
        boolean on = true;
        myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (myBluetoothAdapter == null) {
            on = false;
            Log.d("HPRTSDKSample", "Activity_Main --> EnableBluetooth " + "Bluetooth Adapter is null.");
        } else {
            if (!myBluetoothAdapter.isEnabled()) {
                myBluetoothAdapter.enable();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                on = !myBluetoothAdapter.isEnabled();
                if (on) {
                    Log.d("PRTLIB", "BTO_EnableBluetooth --> Open OK");
                }
            }
        }
        return on;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // Restores the activity after a configuration change so dialogs and permission requests
        // work again.
        this.mActivity = binding.getActivity();
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        this.mActivity = binding.getActivity();

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Cleared while detached. It stays null until the activity is attached or reattached.
        this.mActivity = null;

    }

    @Override
    public void onDetachedFromActivity() {
        this.mActivity = null;

    }

    /**
     * Both channel handlers stay registered after the engine detaches.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

    }
}
