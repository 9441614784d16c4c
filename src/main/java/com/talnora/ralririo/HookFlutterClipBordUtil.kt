/*
 * Takes over the engine's platform channel through a plug-in, so text copy, paste and the has-text
 * check go straight to the system clipboard. The handler exists only once the plug-in is attached.
 */
package com.talnora.ralririo

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

object HookFlutterClipBordUtil {
  // Serves the clipboard calls of the engine's "flutter/platform" channel from Android's
  // ClipboardManager; the engine's plug-in binding gives the context.
  fun hookClipBoard(flutterEngine: FlutterEngine) {
    // Adding the plug-in attaches it at once, which installs the handler; a method call handler
    // replaces whatever handler that channel name had before.
    flutterEngine.plugins.add(object : FlutterPlugin {
      override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val context = binding.applicationContext
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "flutter/platform").setMethodCallHandler { call, result ->
          when (call.method) {
            "Clipboard.setData" -> {
              clipboard.setPrimaryClip(ClipData.newPlainText("text", call.argument<String>("text")))
              result.success(null)
            }
            "Clipboard.getData" -> {
              val clip = clipboard.primaryClip
              // Only the first clip item is read, and coerceToText turns non-text items such as
              // URIs into text; an empty clipboard answers null.
              result.success(if (clip == null) null else mapOf("text" to clip.getItemAt(0).coerceToText(context).toString()))
            }
            "Clipboard.hasStrings" -> result.success(mapOf("value" to (clipboard.hasPrimaryClip()
                && clipboard.primaryClipDescription?.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) == true)))
            else -> result.notImplemented()
          }
        }
      }

      override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
      }
    })
  }
}
