/*
 * Answers the cookie channel's clearCookies call by emptying the X5 SDK's cookie store, and
 * answers any other method as not implemented. The constructor binds the handler and dispose
 * unbinds it.
 */
package com.ralririo.d2m_webview_activity;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

class FlutterCookieManager implements MethodChannel.MethodCallHandler {
  private final MethodChannel methodChannel;

  FlutterCookieManager(BinaryMessenger messenger) {
    methodChannel = new MethodChannel(messenger, "plugins.flutter.io/cookie_manager");
    methodChannel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
    if (!methodCall.method.equals("clearCookies")) {
      result.notImplemented();
      return;
    }
    // The X5 web view's cookies: its own store with the X5 core, the system's without it.
    CookieManager cookieManager = CookieManager.getInstance();
    // Read before removal, so the reply tells whether anything was cleared: true on the first
    // call, false right after.
    final boolean hasCookies = cookieManager.hasCookies();
    cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
      @Override
      public void onReceiveValue(Boolean value) {
        // The reply waits until removal has finished.
        result.success(hasCookies);
      }
    });
  }

  void dispose() {
    methodChannel.setMethodCallHandler(null);
  }
}
