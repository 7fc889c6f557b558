/*
 * Builds one TosinSplashView per platform-view request, reading codeId from the creation map. A
 * null or non-map argument, a missing key or a non-string value all become an empty string, which
 * the view reports as splashFail.
 */
package com.dranoto.hytc.tosin

import android.app.Activity
import android.content.Context

import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/** Splash PlatformView 工厂；创建参数 {codeId:String}。 */
class TosinSplashViewFactory(private val activity: Activity) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val params = args as? Map<String, Any?> ?: emptyMap()
        val codeId = (params["codeId"] as? String) ?: ""
        return TosinSplashView(activity, viewId, codeId)
    }
}
