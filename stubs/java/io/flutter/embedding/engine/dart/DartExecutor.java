// Stand-in for the Flutter embedding's DartExecutor (no Dart VM and no codecs here): the engine's
// messenger. Native code sets each channel's handler by name; whatever plays Dart finds it with
// getMessageHandler and hears, through its listener, what native code sends back.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
  /** What plays Dart: hears each method call and event that native code sends on a channel. */
  public interface DartListener {
    void onMessage(String channel, Object message);
  }

  private final Map<String, Object> handlers = new HashMap<>();
  private DartListener dart;

  public BinaryMessenger getBinaryMessenger() {
    return this;
  }

  public void setDartListener(DartListener dart) {
    this.dart = dart;
  }

  @Override
  public void setMessageHandler(String channel, Object handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  @Override
  public Object getMessageHandler(String channel) {
    return handlers.get(channel);
  }

  @Override
  public void send(String channel, Object message) {
    if (dart != null) {
      dart.onMessage(channel, message);
    }
  }
}
