package com.ralririo.d2m_webview_activity;

import android.app.Application;
import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class WebViewFactory extends PlatformViewFactory { // SKELETON
  WebViewFactory(BinaryMessenger messenger, View containerView, Application application) {
  }

  @Override
  public PlatformView create(Context context, int id, Object args) {
    return null;
  }
}
