package com.ralririo.nativeplugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/** D2MnativepluginPlugin */
class D2MnativepluginPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler, ActivityAware, PluginRegistry.ActivityResultListener {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity

  val Tag = javaClass.simpleName
  private lateinit var channel : MethodChannel
  private var activity: Activity? = null
  /**
   * Holds the reply for an openGpsSetting call that opened the settings screen until its result
   * comes back. Only the most recent pending call is kept.
   */
  private var result: MethodChannel.Result? = null
  companion object {
    /**
     * Request code identifying the location-settings screen started with startActivityForResult.
     */
    const val REQ_START_GPS_SETTING = 200
    /**
     * Lives in the companion, so it is shared by all instances and reassigned on every
     * openGpsSetting call.
     */
    lateinit var locationManager : LocationManager
  }
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "d2mnativeplugin")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    if (call.method == "openGpsSetting") {
      if (activity == null) return result.error("NO_ACTIVITY", "openGpsSetting needs an attached activity", null)
      locationManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager;
      // If the GPS provider is already on, the call is answered true at once. Otherwise the
      // settings screen opens and the reply is deferred.
      if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        Toast.makeText(this.activity, "请打开gps服务,允许访问位置信息", Toast.LENGTH_SHORT).show()
        //转到手机设置界面，用户设置GPS
        val intent = Intent()
        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
        activity?.startActivityForResult(intent, REQ_START_GPS_SETTING) //设置完成后返回到原来的界面
        // Not answered here, because the reply belongs after the user returns from settings.
        this.result = result
      } else {
        result.success(true)
      }
    } else {
      result.notImplemented()
    }
  }
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    Log.d(Tag, "onAttachedToActivity")

    // Registering here routes results from startActivityForResult, including
    // REQ_START_GPS_SETTING, to onActivityResult.
    binding.addActivityResultListener(this);
    activity = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {
    Log.d(Tag, "onDetachedFromActivityForConfigChanges")
    // Cleared while the Activity is recreated. onReattachedToActivityForConfigChanges supplies the
    // new instance.
    activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    Log.d(Tag, "onReattachedToActivityForConfigChanges")
    // The new Activity's binding delivers its results, so the listener is registered on it again.
    binding.addActivityResultListener(this)
    activity = binding.activity
  }

  override fun onDetachedFromActivity() {
    Log.d(Tag, "onDetachedFromActivity")
    activity = null;
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    if (requestCode == REQ_START_GPS_SETTING) {
      result?.success(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
      result = null
    }
    return true
  }

  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {

  }

  override fun onCancel(arguments: Any?) {

  }
}
