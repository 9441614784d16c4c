// Stand-in for Flutter's PlatformViewsController: keeps the view factories by view type, where
// whatever plays Dart finds the one that a platform view asks for.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
  private final Map<String, PlatformViewFactory> factories = new HashMap<>();

  public PlatformViewRegistry getRegistry() {
    return (viewTypeId, factory) -> factories.put(viewTypeId, factory) == null;
  }

  public PlatformViewFactory getFactory(String viewTypeId) {
    return factories.get(viewTypeId);
  }
}
