/*
 * Discovers nearby devices and waits for one device to finish pairing, through a single receiver
 * kept by a static instance. The bond callback and its device are static, so they outlive
 * getBluetooth replacing the instance, while the found-device callback belongs to the instance.
 */
package com.talnora.ralririo_bluetooth_printer.cpcl;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Scans for Bluetooth devices and watches pairing: one shared instance per activity, whose
 * receiver hands found devices to getData's callback and reports when setOnBondState's device
 * becomes bonded.
 */
public class Bluetooth {
  public interface toData {
    void succeed(BluetoothDevice device);
  }

  public interface OnBondState {
    void bondSuccess();
  }

  private static Bluetooth bluetooth;
  private static BluetoothDevice bondDevice;
  private static OnBondState onBondState;

  private final Activity activity;
  private toData data;

  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Both broadcasts carry the device in EXTRA_DEVICE, so it is read before the action picks
      // the branch.
      BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
        // A device found before getData has given a callback is dropped.
        if (data != null) {
          data.succeed(device);
        }
      } else if (onBondState != null && device.equals(bondDevice)
          && intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE) == BluetoothDevice.BOND_BONDED) {
        onBondState.bondSuccess();
      }
    }
  };

  private Bluetooth(Activity activity) {
    this.activity = activity;
    activity.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
  }

  public static Bluetooth getBluetooth(Activity activity) {
    // A different activity gets a new instance registered with that activity, and that instance
    // starts without a found-device callback.
    if (bluetooth == null || bluetooth.activity != activity) {
      bluetooth = new Bluetooth(activity);
    }
    return bluetooth;
  }

  public static void setOnBondState(BluetoothDevice device, OnBondState onBondState) {
    bondDevice = device;
    Bluetooth.onBondState = onBondState;
  }

  public void doDiscovery() {
    // Listens from the first scan on; getData has given the callback by any later scan.
    if (data == null) {
      activity.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }
    // startDiscovery returns at once; each found device arrives later as an ACTION_FOUND
    // broadcast.
    BluetoothAdapter.getDefaultAdapter().startDiscovery();
  }

  public void getData(toData data) {
    this.data = data;
  }
}
