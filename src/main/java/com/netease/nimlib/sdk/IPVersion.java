/*
 * Choice of IP family for a link; SDKOptions starts at IPV4.
 */
package com.netease.nimlib.sdk;

/** IP families a link may use. */
public enum IPVersion {
    IPV4, IPV6, ANY
}
