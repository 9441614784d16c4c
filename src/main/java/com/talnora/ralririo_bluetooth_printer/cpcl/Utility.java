package com.talnora.ralririo_bluetooth_printer.cpcl;

import android.graphics.Bitmap;

public class Utility { // SKELETON
  public static int getHeight(int newWidth, int width, int height) {
    return 0;
  }

  public static Bitmap Tobitmap(Bitmap bitmap, int width, int height) {
    return bitmap;
  }
}
