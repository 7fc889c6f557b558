/*
 * Checked exception for a failed link. Its message is the link type, a colon and a space, then the
 * given text; the cause is optional.
 */
package com.netease.nimlib.net.common;

import com.netease.nimlib.push.net.lbs.LinkAddress;

/** A link that failed; the message starts with the link type. */
public class LinkException extends Exception {
    public LinkException(LinkAddress.LinkType linkType, String message) {
        this(linkType, message, null);
    }

    public LinkException(LinkAddress.LinkType linkType, String message, Throwable cause) {
        super(linkType + ": " + message, cause);
    }
}
