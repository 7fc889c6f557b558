/*
 * Banner ad over a TYPE_banner FloorAdLoader: loadBanner relays loader events to a BannerListener,
 * and showAd puts the loaded view into the host's container. Call showAd after onLoadSuccess, when
 * isReady is true.
 */
package com.teltalor.sdk.loadAd.bannerAd

import android.app.Activity
import android.view.ViewGroup
import com.teltalor.sdk.datasource.bean.PostionEnum
import com.teltalor.sdk.loadAd.bannerAd.config.BannerConfig
import unnamed.FloorAdLoader

/** Banner 广告：加载自渲染广告，就绪后展示到接入方的容器。 */
class BannerAd(activity: Activity, private val config: BannerConfig) {
    private val loader = FloorAdLoader(activity, PostionEnum.TYPE_banner)

    val isReady: Boolean get() = loader.view != null

    fun loadBanner(listener: BannerListener) {
        // A null codeId is sent as an empty string; the callbacks are given in the order success,
        // fail, show, click, close, show error.
        loader.load(config.codeId ?: "", { listener.onLoadSuccess() }, listener::onLoadFail,
            listener::onADShow, listener::onADClick, listener::onAdClose, listener::onADShowError)
    }

    fun showAd(container: ViewGroup) {
        loader.show(container)
        loader.view?.layoutParams?.apply { width = config.width; height = config.height }
    }

    fun destory() = loader.destroy()
}
