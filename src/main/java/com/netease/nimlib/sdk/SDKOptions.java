/*
 * Public mutable options with a shared DEFAULT instance, so a change to DEFAULT's fields is seen
 * by every holder of it. ipVersion starts at IPV4, and getIpVersion returns that field as it is.
 */
package com.netease.nimlib.sdk;

/** Options the app gives the IM SDK. */
public class SDKOptions {
    public static final SDKOptions DEFAULT = new SDKOptions();

    /** In single-process mode, the UI config mode; null leaves it to the global config. */
    public Integer singleProcessUiConfigMode;

    /** In single-process mode, the push config mode; null leaves it to the global config. */
    public Integer singleProcessPushConfigMode;

    /** The IP family links use. */
    public IPVersion ipVersion = IPVersion.IPV4;

    public IPVersion getIpVersion() {
        return ipVersion;
    }
}
