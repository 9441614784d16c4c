// Stand-in for Flutter's PlatformViewFactory, without codecs: the creation arguments come as
// plain Java values.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
  public abstract PlatformView create(Context context, int viewId, Object args);
}
