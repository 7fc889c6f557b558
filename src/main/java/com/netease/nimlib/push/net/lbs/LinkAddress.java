/*
 * Immutable host and port of a link; describe and toString both give "host:port", for example
 * "h:443".
 */
package com.netease.nimlib.push.net.lbs;

/** A link's address: host and port. */
public class LinkAddress {
    public final String host;
    public final int port;

    public LinkAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String describe() {
        return host + ":" + port;
    }

    @Override
    public String toString() {
        return describe();
    }

    /**
     * Link protocols; unlike LinkEndpoint.Type, this set includes WEBSOCKET.
     */
    public enum LinkType {
        TCP, WEBSOCKET, TLS
    }
}
