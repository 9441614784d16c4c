/*
 * Connects a Flutter method channel named add_calendar_plugin to CalendarProviderUtil so Dart code
 * can add, edit and delete calendar events. The channel and the Application are set up either on
 * engine attach or, for v1, through registerWith and initPlugin. Activity callbacks keep a weak
 * reference to the current Activity. Every calendar call and toast takes that Activity through
 * mActivity?.get(), so it receives null while no Activity is attached. onMethodCall reads the
 * call's arguments, checks read and then write calendar permission, and replies with whatever the
 * util returns.
 */
package com.ralririo.add_calendar_plugin

import android.app.Activity
import android.app.Application
import android.os.Build
import android.widget.Toast

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

import java.lang.ref.WeakReference

/** AddCalendarPlugin */
class AddCalendarPlugin: FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity

  private lateinit var  mApplication: Application
  /**
   * Held weakly so the plugin does not keep a destroyed Activity alive; null before the first
   * attach and after a detach.
   */
  private var mActivity: WeakReference<Activity>? = null
  /**
   * Set on engine attach or by initPlugin, and cleared on engine detach so the handler is
   * released.
   */
  private var mMethodChannel: MethodChannel? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // Android外部调用的channel为add_calendar_plugin
    mMethodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "add_calendar_plugin")
    // The cast throws if the application context is not an Application instance.
    mApplication = flutterPluginBinding.getApplicationContext() as Application
    mMethodChannel!!.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // The null check turns a repeated detach into a no-op.
    if (mMethodChannel != null) {
      mMethodChannel!!.setMethodCallHandler(null)
      mMethodChannel = null
    }
  }

  // For v1 embedding
  companion object {
    @JvmStatic
    fun registerWith(registrar: PluginRegistry.Registrar) {
      val methodChannel =
        MethodChannel(
          registrar.messenger(),
          "add_calendar_plugin"
        )
      val plugin = AddCalendarPlugin()
      // initPlugin fills this instance and returns it, so the same object is both the configured
      // plugin and the channel's handler.
      methodChannel.setMethodCallHandler(plugin.initPlugin(methodChannel, registrar))

    }
  }

  // For v1 embedding
  fun initPlugin(methodChannel: MethodChannel, registrar: PluginRegistry.Registrar): AddCalendarPlugin {
    mMethodChannel = methodChannel
    mApplication = registrar.context().getApplicationContext() as Application
    // The v1 path captures the Activity once here; nothing on this path replaces it later.
    mActivity = WeakReference(registrar.activity())
    return this
  }

  // For v2 embedding
  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    // Replaced on every attach. The config-change callbacks below detach and attach again, so it
    // holds the new Activity after a configuration change.
    mActivity = WeakReference(binding.activity)
  }

  /**
   * From here until the next attach, calls pass a null Activity to the util and toast calls.
   */
  override fun onDetachedFromActivity() {
    mActivity = null
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when(call.method) {
      "addEvent" -> {
        val title = call.argument<String>("title")
        // An absent argument arrives as null and is passed to the util unchanged.
        val alert = call.argument<List<Int>>("alert")
        val note = call.argument<String>("note")
        val startTime = call.argument<Long>("startTime")
        val endTime = call.argument<Long>("endTime")
        val rule  = call.argument<String>("rule")
        // Read permission is checked before write. Either failure answers notImplemented, not false;
        // a missing read permission also shows a toast.
        if(!CalendarProviderUtil.CheckCalendarReadPermission(mActivity?.get())){
          return Toast.makeText(mActivity?.get(), "没有权限", Toast.LENGTH_SHORT).show().also { result.notImplemented() }
        }
        if(!CalendarProviderUtil.CheckCalendarWritePermission(mActivity?.get())) return result.notImplemented();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) TODO("VERSION.SDK_INT < N")
        // The reply is exactly addEvent's return value, with no conversion.
        result.success(CalendarProviderUtil.addEvent(mActivity?.get(), title, note, startTime, endTime,alert,rule))
      }
      "editEvent" -> {
        val title = call.argument<String>("title")
        val alert = call.argument<List<Int>>("alert")
        val note = call.argument<String>("note")
        val startTime = call.argument<Long>("startTime")
        val endTime = call.argument<Long>("endTime")
        val eventId = call.argument<String>("eventId")
        val rule  = call.argument<String>("rule")
        if(!CalendarProviderUtil.CheckCalendarReadPermission(mActivity?.get())){
          return Toast.makeText(mActivity?.get(), "没有权限", Toast.LENGTH_SHORT).show().also { result.notImplemented() }
        }
        if(!CalendarProviderUtil.CheckCalendarWritePermission(mActivity?.get())) return result.notImplemented();
        // 旧日历没有的情况加入新日历
        if(eventId == null) {
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) TODO("VERSION.SDK_INT < N")
          // With no eventId, an edit creates a new event in the same way as addEvent, and the
          // reply is addEvent's result.
          return result.success(CalendarProviderUtil.addEvent(mActivity?.get(), title, note, startTime, endTime,alert,rule))
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) TODO("VERSION.SDK_INT < N")
        // With an eventId, the existing event is updated and updateEvent's return value becomes
        // the reply.
        return result.success(CalendarProviderUtil.updateEvent(mActivity?.get(), eventId, title, note, startTime, endTime,alert,rule))
      }
      "deleteEvent"->{
        val eventId = call.argument<String>("eventId")
        if(!CalendarProviderUtil.CheckCalendarReadPermission(mActivity?.get())){
          return Toast.makeText(mActivity?.get(), "没有权限", Toast.LENGTH_SHORT).show().also { result.notImplemented() }
        }
        if(!CalendarProviderUtil.CheckCalendarWritePermission(mActivity?.get())) return result.notImplemented();
        // A missing id answers false after a toast, unlike the permission failures, which answer
        // notImplemented.
        if(eventId == null) {
          Toast.makeText(mActivity?.get(), "eventId为空", Toast.LENGTH_SHORT).show()
          return result.success(false)
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) TODO("VERSION.SDK_INT < N")
        return result.success(CalendarProviderUtil.deleteEvent(mActivity?.get(),eventId))
      }
    }
  }


  override fun onDetachedFromActivityForConfigChanges() {
    // Reuses the full detach, so mActivity is null during the configuration change.
    onDetachedFromActivity()
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    // Reuses the normal attach, which points mActivity at the recreated Activity.
    onAttachedToActivity(binding)
  }
}
