/*
 * Forwards SDK initialisation to the SDK's singleton, passing context, config and listener
 * unchanged and returning whatever its init returns.
 */
package com.dranoto.hytc.tosin

import android.content.Context
import com.teltalor.sdk.initsdk.init.InitListener
import com.teltalor.sdk.initsdk.init.TosinInitConfig
import com.teltalor.sdk.initsdk.init.TosinSDK

/** 腾订 SDK 初始化入口。 */
object TosinSdkBridge {
    fun init(context: Context, config: TosinInitConfig, listener: InitListener) =
        TosinSDK.getInstance().init(context, config, listener)
}
