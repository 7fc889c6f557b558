/*
 * Creates a TosinDrawView for each Flutter platform view from creationParams, and reads only the
 * code id.
 */
package com.dranoto.hytc.tosin

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class TosinDrawViewFactory(
    private val activity: Activity,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        @Suppress("UNCHECKED_CAST")
        val params = (args as? Map<String, Any?>) ?: emptyMap()
        val codeId = params["codeId"] as? String ?: ""
        return TosinDrawView(activity, viewId, codeId)
    }
}
