/*
 * Adds five plug-ins to the engine in the listed order; adding a plug-in to the engine's registry
 * attaches it to that engine.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Generated file. Registers every plug-in of the app on the engine.
 */
public final class GeneratedPluginRegistrant {
  public static void registerWith(FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new com.ralririo.add_calendar_plugin.AddCalendarPlugin());
    flutterEngine.getPlugins().add(new com.ralririo.d2m_native_tools.D2MNativeToolsPlugin());
    flutterEngine.getPlugins().add(new com.ralririo.d2m_webview_activity.D2MWebviewActivityPlugin());
    flutterEngine.getPlugins().add(new com.ralririo.nativeplugin.D2MnativepluginPlugin());
    flutterEngine.getPlugins().add(new com.talnora.ralririo_bluetooth_printer.D2MBluetoothPrinterPlugin());
  }
}
