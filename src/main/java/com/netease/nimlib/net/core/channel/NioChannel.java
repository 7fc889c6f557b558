/*
 * A channel driven by a selector loop, which stores its selection key and calls its read and flush
 * hooks.
 */
package com.netease.nimlib.net.core.channel;

import java.nio.channels.SelectionKey;

/** A channel on a selector: its loop calls read when readable and forceFlush when writable. */
public interface NioChannel extends Channel {
    void read();

    void forceFlush();

    void setSelectionKey(SelectionKey key);
}
