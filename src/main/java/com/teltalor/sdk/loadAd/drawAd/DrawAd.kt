/*
 * Draw feed ad: one FloorAdLoader load, and the loaded view is handed to the host as a one-item
 * list of NativeAdView to attach.
 */
package com.teltalor.sdk.loadAd.drawAd

import android.app.Activity
import com.teltalor.sdk.datasource.bean.PostionEnum
import com.teltalor.sdk.loadAd.bannerAd.config.DrawConfig
import com.teltalor.sdk.loadAd.feedAd.DrawListener
import com.teltalor.sdk.loadAd.model.NativeAdView
import unnamed.FloorAdLoader

/** Draw 视频流广告：加载一条全屏自渲染广告，把 view 交给接入方挂载。 */
class DrawAd(activity: Activity, private val config: DrawConfig) {
    private val loader = FloorAdLoader(activity, PostionEnum.TYPE_splash)

    fun loadNative(listener: DrawListener) {
        // One show event fires both onADShow and onExposure; the close slot gets an empty lambda
        // because DrawListener has no close event.
        loader.load(config.codeId ?: "", { listener.onLoadSuccess(listOf(NativeAdView(it))) },
            listener::onLoadFail, { listener.onADShow(); listener.onExposure() }, listener::onADClick,
            {}, listener::onADShowError)
    }

    fun destory() = loader.destroy()
}
