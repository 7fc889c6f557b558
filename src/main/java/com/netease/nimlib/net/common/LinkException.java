package com.netease.nimlib.net.common;

import com.netease.nimlib.push.net.lbs.LinkAddress;

/** A link that failed, with its type. */
public class LinkException extends Exception {
    private final LinkAddress.LinkType linkType;

    public LinkException(LinkAddress.LinkType linkType, String message) {
        this(linkType, message, null);
    }

    public LinkException(LinkAddress.LinkType linkType, String message, Throwable cause) {
        super(linkType + ": " + message, cause);
        this.linkType = linkType;
    }

    public LinkAddress.LinkType getLinkType() {
        return linkType;
    }
}
