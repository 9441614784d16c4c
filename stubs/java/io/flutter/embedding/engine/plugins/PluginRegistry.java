// Stand-in for the Flutter embedding's plug-in registry of an engine: add() attaches a plug-in
// to the engine and, when it is ActivityAware, to the engine's activity; activity results go to
// the listeners that the plug-ins registered.
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Intent;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.ArrayList;
import java.util.List;

public class PluginRegistry {
  private final FlutterEngine engine;
  private final ActivityPluginBinding activityBinding;
  private final List<FlutterPlugin> plugins = new ArrayList<>();

  public PluginRegistry(FlutterEngine engine, Activity activity) {
    this.engine = engine;
    this.activityBinding = new ActivityPluginBinding(activity);
  }

  public void add(FlutterPlugin plugin) {
    plugins.add(plugin);
    Activity activity = activityBinding.getActivity();
    plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), engine));
    if (plugin instanceof ActivityAware) {
      ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
    }
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    activityBinding.onActivityResult(requestCode, resultCode, data);
  }

  public void detachFromActivity() {
    for (FlutterPlugin plugin : plugins) {
      if (plugin instanceof ActivityAware) {
        ((ActivityAware) plugin).onDetachedFromActivity();
      }
    }
  }
}
