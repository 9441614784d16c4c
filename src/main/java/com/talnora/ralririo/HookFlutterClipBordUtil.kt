package com.talnora.ralririo

import io.flutter.embedding.engine.FlutterEngine

object HookFlutterClipBordUtil {
  fun hookClipBoard(flutterEngine: FlutterEngine) {} // SKELETON
}
