// Stand-in for the Flutter embedding's io.flutter.Log (not served by any registry here): the
// called member only, handing on to android.util.Log.
package io.flutter;

public final class Log {
  public static void i(String tag, String message) {
    android.util.Log.i(tag, message);
  }

  public static void e(String tag, String message) {
    android.util.Log.e(tag, message);
  }
}
