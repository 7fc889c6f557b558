/*
 * Feed ad over a TYPE_banner FloorAdLoader. The loaded view is sent out as a one-item mutable
 * list, and every later event passes loader.view so the host can tell which view it concerns.
 */
package com.teltalor.sdk.loadAd.nativeAd

import android.app.Activity
import com.teltalor.sdk.datasource.bean.PostionEnum
import com.teltalor.sdk.loadAd.feedAd.FeedListener
import com.teltalor.sdk.loadAd.model.NativeAdView
import com.teltalor.sdk.loadAd.nativeAd.config.FeedConfig
import unnamed.FloorAdLoader

/** 信息流广告：加载一条自渲染广告（Banner 样式），把 view 交给接入方挂载。 */
class FeedAd(activity: Activity, private val config: FeedConfig) {
    private val loader = FloorAdLoader(activity, PostionEnum.TYPE_banner)

    fun loadNative(listener: FeedListener) {
        loader.load(config.codeId ?: "", { listener.onLoadSuccess(mutableListOf(NativeAdView(it))) },
            listener::onLoadFail,
            { listener.onADShow(loader.view); listener.onExposure(loader.view) },
            { listener.onADClick(loader.view) }, { listener.onAdClose(loader.view) },
            { listener.onADShowError(loader.view, it) })
    }

    fun destory() = loader.destroy()
}
