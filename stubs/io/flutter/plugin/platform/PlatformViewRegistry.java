// Stand-in for Flutter's PlatformViewRegistry.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** Registers the factory of a view type; false when the type has one already. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
