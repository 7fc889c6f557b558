/*
 * Registers four ad platform-view factories and one shared view-level event stream. View classes
 * report through the companion sendEvent, which forwards {event, data} maps to the Dart listener
 * that attached last. The sink is set and cleared by this plugin's onListen and onCancel, so
 * events raised before Dart listens are logged and dropped.
 */
package com.dranoto.hytc.tosin

import android.app.Activity
import android.util.Log

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel

/**
 * 腾订广告视图注册：全屏开屏 / Draw 视频流 / 信息流 / Banner
 * 通过 Flutter PlatformView 注册到引擎。
 *
 * 视图 ViewType 常量：
 * - `hytc/tosin_splash_view`  全屏开屏（开屏广告）
 * - `hytc/tosin_feed_view`    信息流
 * - `hytc/tosin_draw_view`    Draw 视频流
 * - `hytc/tosin_banner_view`  Banner
 */
class TosinAdViewPlugin(
    private val activity: Activity
) : EventChannel.StreamHandler {

    companion object {
        private const val TAG = "HYTC-TOSIN-VIEW"
        private const val EVENT_CHANNEL = "hytc/tosin_ad/view_events"
        private const val VIEW_TYPE_SPLASH = "hytc/tosin_splash_view"
        private const val VIEW_TYPE_FEED = "hytc/tosin_feed_view"
        private const val VIEW_TYPE_DRAW = "hytc/tosin_draw_view"
        private const val VIEW_TYPE_BANNER = "hytc/tosin_banner_view"

        /**
         * Volatile, so a write from onListen or onCancel is seen by any thread that calls
         * sendEvent.
         */
        @Volatile
        private var eventSink: EventChannel.EventSink? = null

        /**
         * 供各视图类通过原生广告回调上报事件给 Dart（视图级事件通道）。
         * @param event  事件类型（onLoadSuccess / onLoadFail / onADShow 等）
         * @param data   事件数据
         */
        fun sendEvent(event: String, data: Map<String, Any?>) {
            // The sink is read once into a local, so a concurrent onCancel cannot null it between
            // the check and the send.
            val sink = eventSink
            if (sink == null) {
                // EventChannel 未被 Dart 侧 listen 时无法上报事件（回调会静默丢失），
                // 此处打印警告便于排查“没走进回调”的问题。
                Log.w(TAG, "sendEvent($event) skipped: no event sink (view_events not listened)")
                return
            }
            try {
                // Unlike TosinAdPlugin's events, the data key is always present here, even when
                // the map is empty.
                sink.success(mutableMapOf("event" to event, "data" to data))
            } catch (t: Throwable) {
                // 转发失败仅记录警告
                Log.w(TAG, "sendEvent($event) failed: ${t.message}")
            }
        }

        /**
         * Each factory receives the same Activity. The view type strings must match the ones the
         * Dart side uses to create these platform views.
         */
        fun register(engine: FlutterEngine, activity: Activity) {
            val plugin = TosinAdViewPlugin(activity)
            EventChannel(engine.dartExecutor.binaryMessenger, EVENT_CHANNEL)
                .setStreamHandler(plugin)
            // 注册 platform view 工厂
            engine.platformViewsController.registry.registerViewFactory(VIEW_TYPE_SPLASH, TosinSplashViewFactory(activity))
            engine.platformViewsController.registry.registerViewFactory(VIEW_TYPE_FEED, TosinFeedViewFactory(activity))
            engine.platformViewsController.registry.registerViewFactory(VIEW_TYPE_DRAW, TosinDrawViewFactory(activity))
            engine.platformViewsController.registry.registerViewFactory(VIEW_TYPE_BANNER, TosinBannerViewFactory(activity))
            Log.i(TAG, "TosinAdViewPlugin registered (splash/feed/draw/banner platform views)")
        }
    }

    /**
     * The sink is held in the companion, so a later listener replaces it for every view.
     */
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }
}
