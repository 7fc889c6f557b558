package com.netease.nimlib.push.net.lbs;

/** A link the IM SDK connects: its protocol and address, and the trace id of the attempt. */
public class LinkEndpoint extends LinkAddress {
    private final Type type;

    private String traceId;

    public LinkEndpoint(Type type, String host, int port) {
        super(host, port);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String toString() {
        return type + "://" + describe() + (traceId == null ? "" : " trace=" + traceId);
    }

    public enum Type {
        TCP, TLS
    }
}
