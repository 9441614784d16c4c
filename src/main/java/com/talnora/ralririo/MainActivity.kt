/*
 * Hosts the Flutter UI and bridges it to native code over named channels: a camera request, task
 * closing through CloseTask, and launch data from WeChat ("extInfo") or a push ("params").
 * onCreate keeps the launching intent's extras in fields that Dart fetches with getInitialLink or
 * getInitialParms. onResume pushes the current intent's extras into event sinks that exist only
 * after Dart starts listening. The camera flow spans two callbacks: the handler keeps the pending
 * Result in photoResult, and onActivityResult answers it when request 953 returns.
 */
package com.talnora.ralririo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterActivity(), IWXAPIEventHandler {

  /**
   * Used by both createWXAPI and registerApp in onCreate, so the two calls always use the same id.
   */
  var App_ID = "YOUR_WECHAT_APP_ID"

  /**
   * Kept from onCreate so that onNewIntent can pass later intents to the same API object.
   */
  private var api: IWXAPI? = null

  var getuiChannel: EventChannel? = null
  /**
   * Stays null until Dart listens on "android/getui/event", so params that arrive before then are
   * not delivered.
   */
  var getuiEventSink: EventChannel.EventSink? = null
  var getuiParms: String? = null

  /**
   * Extra from the launching intent, read once in onCreate; getInitialLink returns null when the
   * launch carried no "extInfo".
   */
  var wechatUnilink: String? = null
  var wechatChannel: EventChannel? = null
  var eventSink: EventChannel.EventSink? = null
  var onResumeWechatChannel: EventChannel? = null

  var flag: Int = 0
  // The "time" extra of the last WeChat launch forwarded in onResume.
  var wechatTime: String? = null

  private val TAG = "D2MMobile"
  /**
   * Pending reply for the camera channel, filled before CameraActivity starts and answered in
   * onActivityResult.
   */
  var photoResult: MethodChannel.Result? = null


  override fun getBackgroundMode(): FlutterActivityLaunchConfigs.BackgroundMode {
    return FlutterActivityLaunchConfigs.BackgroundMode.transparent
  }

  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    HookFlutterClipBordUtil.hookClipBoard(flutterEngine)
    GeneratedPluginRegistrant.registerWith(flutterEngine)
    // Without camera permission the call is answered with null at once after a toast; otherwise
    // the result is kept and request code 953 ties the activity result back to it.
    MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.ralririo.ralririo_camera").setMethodCallHandler{
      call, result->
      if (call.method == "photo") {
        Log.i("TAG", "wow")
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
          Toast.makeText(this, "请先开启相机权限！", Toast.LENGTH_SHORT).show()
          result.success(null)
        }else{
          photoResult = result
          val intent: Intent = Intent(this, CameraActivity::class.java)
          startActivityForResult(intent, 953)
        }
      }
    }
    // A new CloseTask is built for each call; unknown methods return after notImplemented, so
    // success is sent only after a close method has run.
    MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.ralririo.ralririo_closeTask").setMethodCallHandler{
      call, result->
      val closeTask: CloseTask = CloseTask(this)
      if (call.method == "closeTask"){
        closeTask.closeTask()
      }else if (call.method == "closeAllTask"){
        closeTask.closeAllTask()
      }else{
        result.notImplemented()
        return@setMethodCallHandler
      }
      result.success(null)
    }

    MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "android/wechat").setMethodCallHandler {
      call, result ->
      if (call.method == "getInitialLink") {
        result.success(wechatUnilink)
      } else {
        result.notImplemented()
      }
    }
    wechatChannel = EventChannel(flutterEngine.dartExecutor.binaryMessenger, "android/wechat/event")
    // onCancel leaves the sink in place, so later sends still go to the last listener's sink.
    wechatChannel?.setStreamHandler(object : EventChannel.StreamHandler {
      override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        eventSink = events
      }

      override fun onCancel(arguments: Any?) {
      }
    })

    MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "android/getui").setMethodCallHandler {
      call, result ->
      if (call.method == "getInitialParms") {
        result.success(getuiParms)
      } else {
        result.notImplemented()
      }
    }

    getuiChannel = EventChannel(flutterEngine.dartExecutor.binaryMessenger, "android/getui/event")
    getuiChannel?.setStreamHandler(object : EventChannel.StreamHandler {
      override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        getuiEventSink = events
      }

      override fun onCancel(arguments: Any?) {
      }
    })
  }

  /**
   * Null-safe: WeChat data sent before Dart listens is dropped.
   */
  private fun sendWechatEvent(extInfo: String) {
    eventSink?.success(extInfo)
  }

  override fun onResp(resp: BaseResp?) {
    TODO("not implemented")
  }

  override fun onReq(req: BaseReq?) {
    // type 4: message shown from WeChat
    if (req != null && req.type == 4 && req is ShowMessageFromWX.Req) {
      val info: String? = req.message.messageExt //对应小程序拉起微信时携带的query,host,path
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val api: IWXAPI = WXAPIFactory.createWXAPI(this, App_ID, false);
    this.api = api
    api.registerApp(App_ID);

    // Lets the SDK read the launching intent and call back onReq or onResp on this activity.
    api.handleIntent(intent, this);
    //如果是微信拉起
    val extInfo: String? = intent.getStringExtra("extInfo")
    //如果是个推推送拉起
    val params: String? = intent.getStringExtra("params")

    // When both extras are present, extInfo wins and params is ignored.
    if (extInfo != null) {
      flag = 1
      wechatUnilink = extInfo
    } else if (params != null) {
      getuiParms = params
    }

    // 签名校验
    val closeTask: CloseTask = CloseTask(this)
    // A failed check closes every task through CloseTask right after startup.
    if (!SignCheckUtil(this, "MD5").check()) {
      closeTask.closeAllTask();
    }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // The new intent replaces the stored one so onResume reads its extras.
    setIntent(intent)
    api?.handleIntent(intent, this)
  }

  override fun onResume() {
    super.onResume()

    //如果是微信拉起
    val extInfo: String? = intent.getStringExtra("extInfo")
    //如果是个推推送拉起
    val params: String? = intent.getStringExtra("params")

    // With "time" "A", the first resume forwards extInfo and stores "A". A second resume with the
    // same intent is skipped. A new intent with "B" is forwarded. With no "time" extra, extInfo is
    // never forwarded.
    if (extInfo != null){
      val intentTime: String? = intent.getStringExtra("time")
      // extInfo is forwarded once for each "time" extra (the launch's time stamp), so the same
      // intent returned by getIntent() is not sent again on later resumes.
      if ( intentTime != null && intentTime != wechatTime ) {
        wechatTime = intentTime
        sendWechatEvent(extInfo)
      }
    } else if (params != null) {
      getuiEventSink?.success(params)
    } else {
      // With neither extra, an empty string goes to the WeChat sink on every resume.
      sendWechatEvent("")
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Other result codes answer null, as does a missing "picture" extra.
    if (requestCode == 953 && resultCode == Activity.RESULT_OK) {
      // A missing data intent or a missing extra both give null here, and that null is sent to
      // Dart.
      val path: String? = data?.getStringExtra("picture")
      if (path != null) {
        Log.i("TAG", path)
      } else{
        Log.i("TAG", "path")
      }
      photoResult?.success(path)
    } else if (requestCode == 953) {
      photoResult?.success(null)
    }
  }

}
