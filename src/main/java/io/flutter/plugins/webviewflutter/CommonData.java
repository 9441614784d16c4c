/*
 * Public static fields hold one shared registrar, activity and activity binding for the package.
 */
package io.flutter.plugins.webviewflutter;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;

public class CommonData {
    /**
     * Each field is null until some code assigns it.
     */
    public static PluginRegistry.Registrar registrar;
    public static Activity activity;
    public static ActivityPluginBinding activityPluginBinding;
}
