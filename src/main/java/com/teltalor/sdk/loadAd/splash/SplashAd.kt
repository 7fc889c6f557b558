/*
 * Splash ad over a TYPE_splash FloorAdLoader. loadSplash maps loader events to SplashListener: one
 * show fires both onShow and onExposure, and a close arrives as onDismiss. showAd then puts the
 * view in the given container.
 */
package com.teltalor.sdk.loadAd.splash

import android.app.Activity
import android.view.ViewGroup
import com.teltalor.sdk.datasource.bean.PostionEnum
import com.teltalor.sdk.loadAd.splash.config.SplashConfig
import unnamed.FloorAdLoader

/** 开屏广告：加载自渲染广告，展示到接入方的容器。 */
class SplashAd(activity: Activity, private val config: SplashConfig) {
    private val loader = FloorAdLoader(activity, PostionEnum.TYPE_splash)

    fun loadSplash(listener: SplashListener) {
        loader.load(config.codeId ?: "", { listener.onLoadSuccess() }, listener::onLoadFail,
            { listener.onShow(); listener.onExposure() }, listener::onClicked, listener::onDismiss, listener::onShowFail)
    }

    fun showAd(container: ViewGroup) = loader.show(container)

    fun destory() = loader.destroy()
}
