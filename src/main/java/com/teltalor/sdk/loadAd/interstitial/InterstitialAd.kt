/*
 * Interstitial ad over a TYPE_interaction FloorAdLoader whose events map onto
 * InterstitialListener; showAd calls the loader's show with no container.
 */
package com.teltalor.sdk.loadAd.interstitial

import android.app.Activity
import com.teltalor.sdk.datasource.bean.PostionEnum
import com.teltalor.sdk.loadAd.interstitial.config.InterstitialConfig
import unnamed.FloorAdLoader

/** 插屏广告：加载自渲染广告，就绪后以全屏弹窗展示。 */
class InterstitialAd(activity: Activity, private val config: InterstitialConfig) {
    private val loader = FloorAdLoader(activity, PostionEnum.TYPE_interaction)
    /**
     * Set by showAd and never cleared here, so isReady stays false after one show and another show
     * needs a new instance.
     */
    private var shown = false

    fun isReady(): Boolean = !shown && loader.view != null

    fun loadInterstitial(listener: InterstitialListener) {
        loader.load(config.codeId ?: "", { listener.onLoadSuccess() }, listener::onLoadFail,
            { listener.onShow(); listener.onExposure() }, listener::onADClick, listener::onAdClose,
            listener::onShowError)
    }

    fun showAd(activity: Activity) {
        shown = true
        loader.show(null)
    }

    fun destory() = loader.destroy()
}
