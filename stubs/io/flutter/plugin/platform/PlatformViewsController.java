// Stand-in for Flutter's PlatformViewsController: keeps the view factories by view type and creates a
// view when the Dart side asks for one.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PlatformViewsController {
    private final Context context;
    private final Map<String, PlatformViewFactory> factories = new LinkedHashMap<>();

    public PlatformViewsController(Context context) {
        this.context = context;
    }

    public PlatformViewRegistry getRegistry() {
        return (viewTypeId, factory) -> factories.putIfAbsent(viewTypeId, factory) == null;
    }

    public Set<String> getViewTypes() {
        return Collections.unmodifiableSet(factories.keySet());
    }

    /** Dart side: creates a view of a registered type with its creation arguments. */
    public PlatformView createView(String viewTypeId, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) throw new IllegalStateException("No view factory for " + viewTypeId);
        return factory.create(context, viewId, args);
    }
}
