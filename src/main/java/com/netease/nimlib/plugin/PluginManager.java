/*
 * Single shared holder of optional plugins; getFcsPlugin always returns null, so callers must
 * handle a missing plugin.
 */
package com.netease.nimlib.plugin;

import com.netease.nimlib.biz.fcs.FcsPlugin;

/** The IM SDK's optional plugins; this app carries none. */
public class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public FcsPlugin getFcsPlugin() {
        return null;
    }
}
