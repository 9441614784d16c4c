package com.ralririo.d2m_webview_activity;

import io.flutter.plugin.common.BinaryMessenger;

class FlutterCookieManager { // SKELETON
  FlutterCookieManager(BinaryMessenger messenger) {
  }

  void dispose() {
  }
}
