package com.talnora.ralririo_bluetooth_printer.cpcl;

import android.graphics.Bitmap;

/**
 * Bitmap sizing for printing.
 */
public class Utility {
  /** The height that keeps the aspect ratio of width x height at newWidth. */
  public static int getHeight(int newWidth, int width, int height) {
    return height * newWidth / width;
  }

  public static Bitmap Tobitmap(Bitmap bitmap, int width, int height) {
    return Bitmap.createScaledBitmap(bitmap, width, height, true);
  }
}
