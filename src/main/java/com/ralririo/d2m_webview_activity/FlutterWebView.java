/*
 * Exposes a single WebView as a Flutter platform view. getView returns the same instance on every
 * call, and dispose destroys it, so that instance cannot be shown again after Flutter disposes the
 * view.
 */
package com.ralririo.d2m_webview_activity;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class FlutterWebView implements PlatformView {
    private final WebView webview;
    FlutterWebView(Context context
            , BinaryMessenger messenger
            , int id
            , Map<String, Object> params
            , View containerView) {
        webview = new WebView(context);
        Log.i("WebviewActivity","???????????");
    }

    @Override
    public View getView() {
        return webview;
    }

    @Override
    public void dispose() {
        webview.destroy();
    }
}
