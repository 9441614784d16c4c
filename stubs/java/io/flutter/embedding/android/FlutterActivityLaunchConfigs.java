// Stand-in for the Flutter embedding's FlutterActivityLaunchConfigs: the background modes only.
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {
  public enum BackgroundMode { opaque, transparent }
}
