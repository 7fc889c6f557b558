/*
 * A control the host can override for what the SDK collects; this base class allows MAC address
 * use.
 */
package com.teltalor.sdk.initsdk.init;

/** 接入方对 SDK 采集行为的控制；默认允许。 */
public class CustomController {
    /** SDK 是否可读取 MAC 地址。 */
    public boolean canUseMacAddress() {
        return true;
    }
}
