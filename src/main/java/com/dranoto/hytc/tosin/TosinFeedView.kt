/*
 * Hosts one native feed ad inside a Flutter platform view. Construction builds a FeedAd for the
 * code id and loads one ad; the first returned view is attached to the container on the UI thread,
 * and a layout listener then measures its height. Every SDK callback and every failure path
 * becomes a named event sent through TosinAdViewPlugin.sendEvent with the viewId attached. The
 * disposed flag is the shared state that silences all of these once dispose has run.
 */
package com.dranoto.hytc.tosin

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import com.teltalor.sdk.loadAd.feedAd.FeedListener
import com.teltalor.sdk.loadAd.model.AdError
import com.teltalor.sdk.loadAd.model.NativeAdView
import com.teltalor.sdk.loadAd.nativeAd.FeedAd
import com.teltalor.sdk.loadAd.nativeAd.config.FeedConfig

import io.flutter.plugin.platform.PlatformView

/**
 * 信息流广告 PlatformView：按 codeId 加载 Tosin 原生信息流，挂到容器后量出真实高度报给 Flutter。
 *
 *  - 入参：仅 codeId。
 *  - 广告视图以宽 MATCH_PARENT、高 WRAP_CONTENT 挂入容器；布局出高度后以 `feedSized.heightDp` 报高。
 *  - 事件：feedSized(heightDp) feedExposure/Show/Click feedFail（广告关闭也走 feedFail）。
 */
class TosinFeedView(
    private val activity: Activity,
    private val viewId: Int,
    private val codeId: String,
) : PlatformView {

    /**
     * getView returns this container, so Flutter embeds it and the ad view is swapped in later.
     */
    private val container = FrameLayout(activity)
    /**
     * Set only by dispose and checked at the top of each callback, because SDK callbacks and
     * posted UI blocks can arrive after the view is gone.
     */
    private var disposed = false
    /** 当前 FeedAd；dispose 时销毁并清空引用 */
    private var feedAd: FeedAd? = null
    /** 报高监听；dispose 时若仍挂着则移除 */
    private var sizeListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    companion object {
        private const val TAG = "HYTC-TOSIN-FEED"
    }

    /**
     * Loading starts as soon as the factory creates the view, so events can fire before any Dart
     * call is made.
     */
    init { setup() }

    private fun setup() {
        // An empty codeId fails here, before any SDK object is created.
        if (codeId.isEmpty()) {
            sendEvent("feedFail", "codeId 为空"); return
        }

        val config = FeedConfig().apply {
            this.codeId = this@TosinFeedView.codeId
            // Width is the full display width in pixels, matching the MATCH_PARENT attach below;
            // adNum 1 matches taking only the first view from onLoadSuccess.
            width = activity.resources.displayMetrics.widthPixels
            height = 0
            adNum = 1
        }

        // Construction is wrapped so a throw cannot escape the init block and the factory's
        // create; on failure feedAd stays null, and dispose has nothing to destroy.
        val ad: FeedAd = try {
            FeedAd(activity, config)
        } catch (e: Throwable) {
            Log.e(TAG, "create FeedAd failed: ${e.message}")
            sendEvent("feedFail", "创建信息流广告失败: ${e.message}"); return
        }
        feedAd = ad

        ad.loadNative(object : FeedListener {
            override fun onLoadSuccess(views: MutableList<NativeAdView>) {
                if (disposed) return
                // An empty list or a null view counts as a failure rather than leaving the
                // container empty.
                val view = views.firstOrNull()?.view
                if (view == null) {
                    sendEvent("feedFail", "信息流加载成功但无素材")
                    return
                }
                // View changes are posted to the UI thread; disposed is checked again because
                // dispose may run between posting and running.
                activity.runOnUiThread {
                    if (disposed) return@runOnUiThread
                    try {
                        // Clearing first keeps the container to a single child, which dispose
                        // relies on when it reads child 0.
                        container.removeAllViews()
                        container.addView(view, FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT))
                        // The height is only known after layout, so it is read from a listener
                        // instead of here.
                        reportSizedHeight(view)
                    } catch (e: Throwable) {
                        Log.e(TAG, "attach feed view failed: ${e.message}")
                        sendEvent("feedFail", "信息流视图挂载失败: ${e.message}")
                    }
                }
            }

            override fun onLoadFail(err: AdError?) {
                if (disposed) return
                Log.i(TAG, "loadNative fail: code=${err?.errorCode} msg=${err?.errorMsg}")
                // A null err gives the fallback message and no code key.
                sendEvent("feedFail", err?.errorMsg ?: "信息流加载失败", code = err?.errorCode)
            }

            override fun onExposure(view: View?) {
                if (disposed) return
                sendEvent("feedExposure")
            }

            override fun onADClick(view: View?) {
                if (disposed) return
                sendEvent("feedClick")
            }

            override fun onAdClose(view: View?) {
                if (disposed) return
                sendEvent("feedFail", "广告关闭")
            }

            override fun onADShow(view: View?) {
                if (disposed) return
                sendEvent("feedShow")
            }

            override fun onADShowError(view: View?, fail: String) {
                if (disposed) return
                sendEvent("feedFail", fail)
            }
        })
    }

    /**
     * 每次布局回调检查广告视图高度，height>0 时移除监听并换算成 dp；高于 20dp 才报给 Flutter。
     */
    private fun reportSizedHeight(view: View) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Layout passes with zero height leave the listener in place; the first positive
                // height removes it, so measuring happens at most once per attach.
                if (disposed || view.height <= 0) return
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Example: 450 px at density 3.0 gives 150.0 dp and is reported, while 45 px gives
                // 15 dp and sends nothing, with the listener already removed.
                val dp = view.height.toDouble() / activity.resources.displayMetrics.density
                Log.i(TAG, "feed sized: ${dp}dp (${view.height}px)")
                if (dp > 20) sendEvent("feedSized", heightDp = dp)
            }
        }.also { sizeListener = it })
    }

    private fun sendEvent(
        method: String,
        message: String? = null,
        code: Any? = null,
        heightDp: Double? = null,
    ) {
        // viewId is always present; message, code and heightDp keys appear only when non-null, so
        // the Dart side must treat them as optional.
        val args = mutableMapOf<String, Any>("viewId" to viewId)
        if (message != null) args["message"] = message
        if (code != null) args["code"] = code
        if (heightDp != null) args["heightDp"] = heightDp
        TosinAdViewPlugin.sendEvent(method, args)
    }

    override fun getView() = container

    override fun dispose() {
        // Set before teardown so that any callback or posted block arriving during or after it
        // returns early.
        disposed = true
        // Exceptions from destory are swallowed so that listener removal and container clearing
        // still run.
        try { feedAd?.destory() } catch (_: Throwable) {}
        feedAd = null
        // Removed while the ad view is still attached, so the window's observer lets it go.
        container.getChildAt(0)?.viewTreeObserver?.removeOnGlobalLayoutListener(sizeListener)
        container.removeAllViews()
    }
}
