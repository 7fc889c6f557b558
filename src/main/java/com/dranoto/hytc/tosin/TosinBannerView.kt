/*
 * Hosts a banner ad inside a Flutter platform view. Construction runs setup at once: it converts
 * the dp size to pixels, builds a BannerConfig with the code id, creates the BannerAd and starts
 * loading. Load and display callbacks become named events (bannerShow, bannerFail, bannerClick).
 * Each event is tagged with this view's viewId and sent through TosinAdViewPlugin.sendEvent. The
 * disposed flag is shared between dispose and every callback, so nothing is reported or attached
 * after Flutter tears the view down.
 */
package com.dranoto.hytc.tosin

import android.app.Activity
import android.util.Log
import android.widget.FrameLayout
import com.teltalor.sdk.loadAd.bannerAd.BannerAd
import com.teltalor.sdk.loadAd.bannerAd.BannerListener
import com.teltalor.sdk.loadAd.bannerAd.config.BannerConfig
import com.teltalor.sdk.loadAd.model.AdError
import io.flutter.plugin.platform.PlatformView

/**
 * 托盛横幅广告 PlatformView
 *
 * Flutter 侧通过 creationParams 传入 codeId、widthDp、heightDp，
 * 加载 + 展示。
 */
class TosinBannerView(
    private val activity: Activity,
    private val viewId: Int,
    private val codeId: String,
    private val widthDp: Double,
    private val heightDp: Double,
) : PlatformView {

    /**
     * This is the only view handed to Flutter. It exists from construction, so getView works even
     * when setup returns early, and showAd draws into it.
     */
    private val container = FrameLayout(activity)
    /**
     * Kept only so dispose can destroy it. It stays null when setup returns before creating the
     * ad.
     */
    private var bannerAd: BannerAd? = null
    private var disposed = false

    init {
        setup()
    }

    private fun setup() {
        // An empty code id is what the factory passes when none is given. It fails at once,
        // without touching the ad SDK.
        if (codeId.isEmpty()) {
            sendEvent("bannerFail", message = "codeId 为空")
            return
        }
        val density = activity.resources.displayMetrics.density
        // A widthDp of zero or less means full screen width. For example, 320 dp at density 2.75
        // gives 880 px.
        val widthPx = if (widthDp > 0) (widthDp * density).toInt().coerceAtLeast(1)
        else activity.resources.displayMetrics.widthPixels
        // Height has no fallback: 0 dp is raised to 1 px. The factory supplies 100 dp when no
        // height is passed.
        val heightPx = (heightDp * density).toInt().coerceAtLeast(1)

        val config = BannerConfig().apply {
            setCodeId(this@TosinBannerView.codeId)
            setWidth(widthPx)
            setHeight(heightPx)
        }

        // A failure while building the ad becomes a bannerFail event instead of an exception out
        // of platform view creation.
        val ad = try {
            BannerAd(activity, config)
        } catch (t: Throwable) {
            Log.e(TAG, "create BannerAd failed: ${t.message}")
            sendEvent("bannerFail", message = "创建横幅广告失败: ${t.message}")
            return
        }
        bannerAd = ad

        ad.loadBanner(object : BannerListener {
            override fun onLoadSuccess() {
                // The flag is checked here and again inside the posted block, because dispose can
                // run between posting and execution.
                if (disposed) return
                activity.runOnUiThread {
                    if (disposed) return@runOnUiThread
                    try {
                        if (ad.isReady) {
                            ad.showAd(container)
                            // onADShow also sends bannerShow, so Flutter may receive it more than
                            // once for one banner.
                            sendEvent("bannerShow")
                        } else {
                            sendEvent("bannerFail", message = "横幅加载成功但未就绪")
                        }
                    } catch (t: Throwable) {
                        Log.e(TAG, "showAd failed: ${t.message}")
                        sendEvent("bannerFail", message = "横幅展示失败: ${t.message}")
                    }
                }
            }

            override fun onLoadFail(error: AdError?) {
                if (disposed) return
                Log.i(TAG, "loadBanner fail: code=${error?.errorCode} msg=${error?.errorMsg}")
                sendEvent("bannerFail", message = error?.errorMsg ?: "横幅加载失败", code = error?.errorCode)
            }

            override fun onAdClose() {
                if (disposed) return
                sendEvent("bannerFail", message = "广告关闭")
            }

            override fun onADShow() {
                if (disposed) return
                sendEvent("bannerShow")
            }

            override fun onADShowError(fail: String?) {
                if (disposed) return
                sendEvent("bannerFail", message = fail ?: "横幅展示失败")
            }

            override fun onADClick() {
                if (disposed) return
                sendEvent("bannerClick")
            }
        })
    }

    /**
     * Every event carries viewId. message and code are added only when they are not null, since
     * the map holds non-null values.
     */
    private fun sendEvent(name: String, message: String? = null, code: Any? = null) {
        val args = mutableMapOf<String, Any>("viewId" to viewId)
        if (message != null) args["message"] = message
        if (code != null) args["code"] = code
        TosinAdViewPlugin.sendEvent(name, args)
    }

    override fun getView(): FrameLayout = container

    override fun dispose() {
        // Set first so that callbacks arriving during or after teardown return early.
        disposed = true
        try {
            // Errors from the SDK teardown are ignored, so dispose still clears the reference and
            // the container.
            bannerAd?.destory()
        } catch (t: Throwable) {}
        bannerAd = null
        container.removeAllViews()
    }

    companion object {
        private const val TAG = "HYTC-TOSIN-BANNER"
    }
}
