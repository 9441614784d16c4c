/*
 * Routes Dart calls on the "d2m_native_tools" method channel to Android Wifi queries and actions
 * and to an installed-package check. It can be registered in two ways: through onAttachedToEngine,
 * or through the static registerWith, which uses initPlugin. The current activity is held weakly;
 * it is set on attach and cleared on detach. The Wifi cases read WifiManager through that activity
 * on every call, so they need an attached activity. Each known method answers through
 * result.success before returning, and unknown methods get notImplemented.
 */
package com.ralririo.d2m_native_tools;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.lang.ref.WeakReference;

/**
 * Flutter plugin exposing native Wifi tools over the "d2m_native_tools" channel
 */
public class D2MNativeToolsPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {
  /**
   * A weak reference, so the plugin does not keep an activity alive. It is null after
   * onDetachedFromActivity, and the Wifi cases dereference it.
   */
  private WeakReference<Activity> mActivity;

  /**
   * Each Wifi case overwrites this from the current activity before using it, so no value carries
   * over between calls.
   */
  WifiManager wifiManager;
  String TAG = "D2MNativeToolsPlugin";
  /**
   * Only the first entry is checked, before connecting.
   */
  private String[] permissions = {
    Manifest.permission.ACCESS_FINE_LOCATION,
  };

  private Application mApplication;

  private MethodChannel mMethodChannel;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    // On this path only the channel and application are set. mActivity stays unset until
    // onAttachedToActivity runs.
    mMethodChannel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "d2m_native_tools");
    mApplication = (Application) flutterPluginBinding.getApplicationContext();
    mMethodChannel.setMethodCallHandler(this);
  }

  /**
   * initializing method (initialize)
   *
   * @param mChannel   which is used to communicate interaction between Flutter and Native code
   * @param mRegistrar The plugin registrar, which encapsulates the APIs for
   *                   communication with the Flutter engine and exposes the data provided by the plugin's binding
   * @return instance of this class
   */
  public D2MNativeToolsPlugin initPlugin(MethodChannel mChannel, Registrar mRegistrar) {
    // This path fills the channel, application and activity together from the registrar.
    mMethodChannel = mChannel;
    mApplication = (Application) mRegistrar.context().getApplicationContext();
    mActivity = new WeakReference<>(mRegistrar.activity());

    return this;
  }

  public static void registerWith(Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "d2m_native_tools");
    channel.setMethodCallHandler(
      (new D2MNativeToolsPlugin()).initPlugin(channel, registrar)
    );
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    // type of `call.method` is String
    switch (call.method) {
      case "getPlatformVersion":
        result.success("Android " + Build.VERSION.RELEASE);
        break;
      case "getIsWifOpened":
        // The activity is used only to reach its application context.
        wifiManager = (WifiManager) mActivity.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        result.success(wifiManager.isWifiEnabled());
        break;
      case "getIsWechatInstalled":
        try {
          // Throws NameNotFoundException when the package is absent, and that case answers false.
          mApplication.getPackageManager().getPackageInfo("com.tencent.mm", 0);
          result.success(true);
        } catch (PackageManager.NameNotFoundException e) {
          result.success(false);
        }
        break;
      case "getWifiConnect":
        // The "user" argument is passed on as the network SSID.
        String user = call.argument("user");
        String password = call.argument("password");
        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          int hasPermission = ContextCompat.checkSelfPermission(mActivity.get(), permissions[0]);
          if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // Requests location permission with the same request code that AddWifi.add uses. This
            // call still answers false at once and does not wait for the user's choice, so Dart
            // must call again to connect.
            ActivityCompat.requestPermissions(
              mActivity.get(),
              new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
              1101
            );

          } else {
            success = AddWifi.WifiConnect(user, password, mActivity.get());
          }
        } else {
          success = AddWifi.WifiConnect(user, password, mActivity.get());
        }

        // Reports enableNetwork's return value, not whether the link actually came up.
        result.success(success);
        break;
      case "getWifiMessage":
        wifiManager = (WifiManager) mActivity.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        result.success(AddWifi.WifiMessage(wifiManager));
        break;
      case "getWifiReConnect":
        boolean wifiReConnect;
        // The value is unboxed into a primitive boolean, so the argument must be present.
        boolean connected = call.argument("connected");
        if (connected) {
          int id = call.argument("networdId");
          wifiManager = (WifiManager) mActivity.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
          // The true flag makes enableNetwork disable the other configured networks while it
          // connects to this one.
          wifiReConnect = wifiManager.enableNetwork(id, true);
        } else {
          wifiManager = (WifiManager) mActivity.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
          // When connected is false, Wifi is switched off instead of reconnecting.
          wifiReConnect = wifiManager.setWifiEnabled(false);
        }
        result.success(wifiReConnect);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
    mActivity = new WeakReference<>(activityPluginBinding.getActivity());
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // A configuration change clears the activity just as a full detach does, and
    // onReattachedToActivityForConfigChanges restores it.
    onDetachedFromActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
    onAttachedToActivity(activityPluginBinding);
  }

  @Override
  public void onDetachedFromActivity() {
    mActivity = null;
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    // Removes the handler so that no further calls reach this instance after the engine detaches.
    mMethodChannel.setMethodCallHandler(null);
    mMethodChannel = null;
  }
}
