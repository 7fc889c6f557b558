/*
 * Hosts a splash ad in a Flutter platform view. Construction creates a SplashAd for the code id
 * and starts loading; on load success the SDK is asked to show the ad inside the container on the
 * UI thread. Each listener callback and each caught exception becomes a splash event sent with the
 * viewId through TosinAdViewPlugin.sendEvent. The disposed flag, set first in dispose, turns every
 * later callback and posted block into a no-op, after which dispose destroys the SDK object.
 */
package com.dranoto.hytc.tosin

import android.app.Activity
import android.util.Log
import android.widget.FrameLayout

import com.teltalor.sdk.loadAd.model.AdError
import com.teltalor.sdk.loadAd.splash.SplashAd
import com.teltalor.sdk.loadAd.splash.SplashListener
import com.teltalor.sdk.loadAd.splash.config.SplashConfig

import io.flutter.plugin.platform.PlatformView

/**
 * 开屏广告 PlatformView：按 codeId 加载 Tosin 开屏，加载成功后展示到 {@link FrameLayout} 容器内。
 *
 *  - 入参：仅 codeId。
 *  - 事件：splashShow / splashExposure / splashClick / splashDismiss / splashFail。
 */
class TosinSplashView(
    private val activity: Activity,
    private val viewId: Int,
    private val codeId: String,
) : PlatformView {

    /** FrameLayout：SplashAd showAd 把广告展示到该布局 */
    private val container = FrameLayout(activity)

    /**
     * Checked at the top of every listener callback and again inside the posted show block.
     */
    private var disposed = false

    /**
     * Kept only so dispose can destroy it; it stays null when construction fails or codeId is
     * empty.
     */
    private var splashAd: SplashAd? = null

    companion object {
        private const val TAG = "HYTC-TOSIN-SPLASH"
    }

    /**
     * Loading begins as soon as the factory creates the view.
     */
    init { setup() }

    private fun setup() {
        Log.i("BOOT-T", "native splash: viewCreate codeId=$codeId")
        // An empty codeId fails before any SDK object is made.
        if (codeId.isEmpty()) {
            sendEvent("splashFail", "codeId 为空"); return
        }
        val config = SplashConfig().apply { this.codeId = this@TosinSplashView.codeId }

        // Construction is wrapped so a throw cannot escape the init block; a failure is reported
        // as splashFail and loading never starts.
        val ad: SplashAd = try {
            SplashAd(activity, config)
        } catch (e: Throwable) {
            Log.e(TAG, "create SplashAd failed: ${e.message}")
            sendEvent("splashFail", "创建开屏广告失败: ${e.message}"); return
        }
        splashAd = ad
        Log.i("BOOT-T", "native splash: loadSplash begin")

        ad.loadSplash(object : SplashListener {
            override fun onLoadSuccess() {
                if (disposed) return
                Log.i("BOOT-T", "native splash: onLoadSuccess -> showAd(container)")
                // showAd places the ad into container, so it runs on the UI thread. Its exceptions
                // are reported as splashFail. disposed is checked again because dispose may run
                // before the block executes.
                activity.runOnUiThread {
                    if (disposed) return@runOnUiThread
                    try {
                        ad.showAd(container)
                    } catch (e: Throwable) {
                        Log.e(TAG, "showAd failed: ${e.message}")
                        sendEvent("splashFail", "开屏展示失败: ${e.message}")
                    }
                }
            }

            override fun onLoadFail(err: AdError?) {
                if (disposed) return
                Log.i(TAG, "loadSplash fail: code=${err?.errorCode} msg=${err?.errorMsg}")
                Log.i("BOOT-T", "native splash: onLoadFail code=${err?.errorCode} msg=${err?.errorMsg}")
                // A null err gives the fallback message with no code key.
                sendEvent("splashFail", err?.errorMsg ?: "开屏加载失败", code = err?.errorCode)
            }

            override fun onShow() {
                if (disposed) return
                Log.i("BOOT-T", "native splash: onShow (first visible)")
                sendEvent("splashShow")
            }

            override fun onExposure() {
                if (disposed) return
                sendEvent("splashExposure")
            }

            override fun onClicked() {
                if (disposed) return
                sendEvent("splashClick")
            }

            // Show failures from the SDK and exceptions thrown by showAd both end as splashFail,
            // so Dart receives one kind of failure event either way.
            override fun onShowFail(fail: String) {
                if (disposed) return
                Log.i(TAG, "showAd fail: $fail")
                Log.i("BOOT-T", "native splash: onShowFail $fail")
                sendEvent("splashFail", fail)
            }

            override fun onDismiss() {
                if (disposed) return
                Log.i("BOOT-T", "native splash: onDismiss")
                sendEvent("splashDismiss")
            }
        })
    }

    /**
     * 经 TosinAdViewPlugin 把事件发给 Dart 侧；参数带 viewId，便于区分来自哪个视图。
     */
    private fun sendEvent(method: String, message: String? = null, code: Any? = null) {
        // viewId is always present; message and code are added only when non-null.
        val args = mutableMapOf<String, Any>("viewId" to viewId)
        if (message != null) args["message"] = message
        if (code != null) args["code"] = code
        TosinAdViewPlugin.sendEvent(method, args)
    }

    override fun getView() = container

    override fun dispose() {
        // Set before destroying so that callbacks fired during teardown return early.
        disposed = true
        // Exceptions from destory are swallowed so that the reference is still cleared.
        try {
            splashAd?.destory()
        } catch (_: Throwable) {}
        splashAd = null
    }
}
