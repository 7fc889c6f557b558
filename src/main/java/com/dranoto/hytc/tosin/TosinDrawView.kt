/*
 * Hosts one draw ad in a Flutter platform view. Construction runs setup, which requests a single
 * ad for the code id. On success it adds the first returned ad view to the container, sized to
 * fill it. SDK callbacks are sent as drawShow, drawFail, drawExposure and drawClick events tagged
 * with viewId through TosinAdViewPlugin.sendEvent, and video lifecycle callbacks are ignored. The
 * disposed flag set by dispose stops every callback from reporting or attaching once the view is
 * torn down.
 */
package com.dranoto.hytc.tosin

import android.app.Activity
import android.util.Log
import android.widget.FrameLayout
import com.teltalor.sdk.loadAd.bannerAd.config.DrawConfig
import com.teltalor.sdk.loadAd.drawAd.DrawAd
import com.teltalor.sdk.loadAd.feedAd.DrawListener
import com.teltalor.sdk.loadAd.model.AdError
import com.teltalor.sdk.loadAd.model.NativeAdView
import io.flutter.plugin.platform.PlatformView

/**
 * 托盛 Draw 广告 PlatformView
 *
 * Flutter 侧通过 creationParams 传入 codeId，
 * 加载 + 展示。
 */
class TosinDrawView(
    private val activity: Activity,
    private val viewId: Int,
    private val codeId: String,
) : PlatformView {

    /**
     * This is the view returned to Flutter. It exists even when setup fails, and the ad view is
     * added into it on success.
     */
    private val container = FrameLayout(activity)
    /**
     * Held only so dispose can destroy it. It stays null on early failure.
     */
    private var drawAd: DrawAd? = null
    private var disposed = false

    init {
        setup()
    }

    private fun setup() {
        // With an empty code id the SDK is never called, and Flutter receives drawFail at once.
        if (codeId.isEmpty()) {
            sendEvent("drawFail", message = "codeId 为空")
            return
        }
        val config = DrawConfig().apply {
            setCodeId(this@TosinDrawView.codeId)
            // Only one ad is requested, and onLoadSuccess reads only the first element anyway.
            setAdNum(1)
        }
        val ad = try {
            DrawAd(activity, config)
        } catch (t: Throwable) {
            Log.e(TAG, "create DrawAd failed: ${t.message}")
            sendEvent("drawFail", message = "创建 Draw 广告失败: ${t.message}")
            return
        }
        drawAd = ad

        ad.loadNative(object : DrawListener {
            override fun onLoadSuccess(views: List<NativeAdView>) {
                if (disposed) return
                // An empty list and a first entry with a null view both count as a failed load.
                val view = views.firstOrNull()?.view
                if (view == null) {
                    sendEvent("drawFail", message = "Draw 加载成功但无素材")
                    return
                }
                activity.runOnUiThread {
                    // The flag is checked again because dispose may run before this posted block
                    // executes.
                    if (disposed) return@runOnUiThread
                    try {
                        // Clears any earlier child, so a repeated success replaces the ad view
                        // instead of stacking a second one.
                        container.removeAllViews()
                        container.addView(view, FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT,
                        ))
                        // onADShow also sends drawShow, so Flutter may receive it twice.
                        sendEvent("drawShow")
                    } catch (t: Throwable) {
                        Log.e(TAG, "attach draw view failed: ${t.message}")
                        sendEvent("drawFail", message = "Draw 视图挂载失败: ${t.message}")
                    }
                }
            }

            override fun onLoadFail(error: AdError?) {
                if (disposed) return
                Log.i(TAG, "loadNative fail: code=${error?.errorCode} msg=${error?.errorMsg}")
                sendEvent("drawFail", message = error?.errorMsg ?: "Draw 加载失败", code = error?.errorCode)
            }

            // Video playback progress is not forwarded to Flutter.
            override fun onVideoStart() {}
            override fun onVideoPause() {}
            override fun onVideoResume() {}
            override fun onVideoCompleted() {}

            override fun onADShow() {
                if (disposed) return
                sendEvent("drawShow")
            }

            override fun onADShowError(fail: String) {
                if (disposed) return
                // fail is non-null in this listener, so it is passed on as it is, with no default
                // text.
                sendEvent("drawFail", message = fail)
            }

            override fun onExposure() {
                if (disposed) return
                sendEvent("drawExposure")
            }

            override fun onADClick() {
                if (disposed) return
                sendEvent("drawClick")
            }
        })
    }

    /**
     * Every event carries viewId. message and code are included only when they are present.
     */
    private fun sendEvent(name: String, message: String? = null, code: Any? = null) {
        val args = mutableMapOf<String, Any>("viewId" to viewId)
        if (message != null) args["message"] = message
        if (code != null) args["code"] = code
        TosinAdViewPlugin.sendEvent(name, args)
    }

    override fun getView(): FrameLayout = container

    override fun dispose() {
        // Set before teardown, so late SDK callbacks return without sending events.
        disposed = true
        try {
            // Errors thrown during destroy are swallowed, so the container is still cleared.
            drawAd?.destory()
        } catch (t: Throwable) {}
        drawAd = null
        container.removeAllViews()
    }

    companion object {
        private const val TAG = "HYTC-TOSIN-DRAW"
    }
}
