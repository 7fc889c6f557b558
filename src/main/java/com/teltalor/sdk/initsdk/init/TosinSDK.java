/*
 * Process-wide singleton that keeps the first config init accepts, and reports whether init has
 * happened through isNotGoHttp.
 */
package com.teltalor.sdk.initsdk.init;

import android.content.Context;

/** SDK 入口：保存初始化状态与配置。 */
public class TosinSDK {
    private static final TosinSDK INSTANCE = new TosinSDK();

    private volatile TosinInitConfig config;

    public static TosinSDK getInstance() {
        return INSTANCE;
    }

    /** 校验配置并完成初始化；已初始化时直接成功。 */
    public void init(Context context, TosinInitConfig config, InitListener listener) {
        // Only the first valid config is stored; once one is set, every later init reports success
        // without checking its argument.
        if (this.config == null) {
            if (config == null || config.getAppId() <= 0) {
                listener.onInitFail("appId 无效");
                return;
            }
            this.config = config;
        }
        listener.onInitSuccess();
    }

    /** 未初始化时不向广告位服务请求，只用本地缓存（缓存为空时仍会请求）。 */
    public boolean isNotGoHttp(String codeId) {
        return config == null;
    }
}
