/*
 * Result of TosinSDK.init: success, or failure with a message saying why.
 */
package com.teltalor.sdk.initsdk.init;

/** SDK 初始化结果。 */
public interface InitListener {
    void onInitSuccess();

    void onInitFail(String msg);
}
