// Stand-in for Flutter's BinaryMessenger, without codecs: channels meet by name, and what they
// carry are plain Java values.
package io.flutter.plugin.common;

public interface BinaryMessenger {
  /** Sets, or clears with null, a channel's MethodCallHandler or StreamHandler. */
  void setMessageHandler(String channel, Object handler);

  Object getMessageHandler(String channel);

  /** Native code to Dart: a MethodCall that it invokes, or an event of a stream. */
  void send(String channel, Object message);
}
