// Stand-in for Flutter's PluginRegistry of the v1 embedding: the Registrar that a v1 host hands
// to registerWith, and the activity-result listener of the v2 embedding.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
  interface Registrar {
    Activity activity();

    Context context();

    BinaryMessenger messenger();

    PlatformViewRegistry platformViewRegistry();

    View view();
  }

  interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
  }
}
