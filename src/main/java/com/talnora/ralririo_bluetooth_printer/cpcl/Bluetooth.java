package com.talnora.ralririo_bluetooth_printer.cpcl;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

public class Bluetooth { // SKELETON
  public interface toData {
    void succeed(BluetoothDevice device);
  }

  public interface OnBondState {
    void bondSuccess();
  }

  public static Bluetooth getBluetooth(Activity activity) {
    return new Bluetooth();
  }

  public static void setOnBondState(BluetoothDevice device, OnBondState onBondState) {
  }

  public void doDiscovery() {
  }

  public void getData(toData data) {
  }
}
