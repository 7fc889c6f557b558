// Stand-in for the engine's plugin registry: adding a plugin attaches it (and, when it is activity aware,
// to the engine's activity), removing detaches it.
package io.flutter.embedding.engine.plugins;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class PluginRegistry {
    private final FlutterPlugin.FlutterPluginBinding binding;
    private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private ActivityPluginBinding activityBinding;

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
    }

    public void add(FlutterPlugin plugin) {
        // A second plugin of the same class replaces the first, which is never detached, while
        // Flutter skips the duplicate.
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(binding);
        if (activityBinding != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    public void remove(Class<? extends FlutterPlugin> pluginClass) {
        FlutterPlugin plugin = plugins.remove(pluginClass);
        if (plugin == null) return;
        if (activityBinding != null && plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivity();
        plugin.onDetachedFromEngine(binding);
    }

    public void attachToActivity(Activity activity) {
        // Plugins already added get no onAttachedToActivity here, unlike Flutter.
        activityBinding = new ActivityPluginBinding(activity);
    }

    public ActivityPluginBinding getActivityBinding() {
        return activityBinding;
    }
}
