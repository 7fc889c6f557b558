/*
 * Bridges Flutter method calls to a native ad SDK for reward and interstitial videos. onMethodCall
 * dispatches by method name. Each load call needs a prior successful init, rebuilds the single ad
 * object of its kind and answers at once. The ad's later callbacks are then pushed as {event,
 * data} maps onto an event stream. Reward events go through the instance's eventSink, while
 * interstitial events go through a companion-level sink bound by a separate channel, so the two
 * listeners never replace each other. The expected order is init, then load, then wait for the
 * load-success event or poll the ready query, then show, and destroy when the page goes away.
 */
package com.dranoto.hytc.tosin

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.teltalor.sdk.initsdk.init.CustomController
import com.teltalor.sdk.initsdk.init.InitListener
import com.teltalor.sdk.initsdk.init.TosinInitConfig
import com.teltalor.sdk.loadAd.interstitial.InterstitialAd
import com.teltalor.sdk.loadAd.interstitial.InterstitialListener
import com.teltalor.sdk.loadAd.interstitial.config.InterstitialConfig
import com.teltalor.sdk.loadAd.model.AdError
import com.teltalor.sdk.loadAd.rewardvideo.RewardVideoAd
import com.teltalor.sdk.loadAd.rewardvideo.RewardVideoListener
import com.teltalor.sdk.loadAd.rewardvideo.config.RewardVideoConfig

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 腾订（Tosin）广告插件 —— Flutter 与原生 SDK 之间的桥接。
 *
 * 通信约定：
 * - MethodChannel：`hytc/tosin_ad`
 *     - `init` { appId, isDebug } -> bool
 *     - `loadReward` { codeId, userId?, extraData? }   触发广告加载（结果回 Event）
 *     - `showReward`                                   展示激励视频（需先加载成功）
 *     - `isRewardReady`                                查询激励视频就绪状态
 *     - `destroyReward`                                销毁当前激励视频广告对象
 *     - `loadInterstitial` { codeId, userId? }         触发插屏视频加载（结果回 Event）
 *     - `showInterstitial`                             展示插屏视频（需先加载成功）
 *     - `isInterstitialReady`                          查询插屏就绪状态
 *     - `destroyInterstitial`                          销毁当前插屏视频广告对象
 * - EventChannel：`hytc/tosin_ad/events`
 *     - 回调事件：`map { "event": String, "data": Map<String, Any?> }`
 */
class TosinAdPlugin(
    /** 广告展示容器 Activity */
    internal val activity: Activity
) : MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    /**
     * The application context is used only for SDK init; ad objects and show calls use the
     * Activity itself.
     */
    private val context: Context = activity.applicationContext
    /**
     * Set by onListen and cleared by onCancel; while it is null, reward events are dropped without
     * any error.
     */
    private var eventSink: EventChannel.EventSink? = null

    companion object {
        private const val TAG = "HYTC-TOSIN"
        private const val METHOD_CHANNEL = "hytc/tosin_ad"
        private const val EVENT_CHANNEL = "hytc/tosin_ad/events"
        /** 插屏视频独立事件通道：避免与激励视频的 EventSink 互相覆盖 */
        private const val EVENT_CHANNEL_INTERSTITIAL = "hytc/tosin_ad/interstitial_events"

        /** 当前生效的插屏事件 Sink（Dart 侧 listen 时绑定） */
        @Volatile
        private var interstitialEventSink: EventChannel.EventSink? = null

        /** 注册方法通道、激励视频事件通道与插屏事件通道 */
        fun register(engine: FlutterEngine, activity: Activity) {
            // One instance serves both the method channel and the reward event channel, so the
            // sink set in its onListen is the one that loadReward's callbacks send to.
            val plugin = TosinAdPlugin(activity)
            MethodChannel(engine.dartExecutor.binaryMessenger, METHOD_CHANNEL)
                .setMethodCallHandler(plugin)
            EventChannel(engine.dartExecutor.binaryMessenger, EVENT_CHANNEL)
                .setStreamHandler(plugin)
            // 插屏视频独立 EventChannel：单独管理 Sink，与激励视频互不干扰
            EventChannel(engine.dartExecutor.binaryMessenger, EVENT_CHANNEL_INTERSTITIAL)
                .setStreamHandler(object : EventChannel.StreamHandler {
                    // Because this sink lives in the companion, every plugin instance sends
                    // interstitial events to whichever listener attached last.
                    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                        interstitialEventSink = events
                    }
                    override fun onCancel(arguments: Any?) {
                        interstitialEventSink = null
                    }
                })
            Log.i(TAG, "TosinAdPlugin registered (reward + interstitial)")
        }
    }

    /** SDK 是否已初始化（仅成功初始化后才允许加载/展示广告） */
    private var initialized = false

    // ---------------- MethodChannel ----------------

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Unknown method names answer notImplemented. The two ready queries are answered inline
        // and report false when no ad object is held.
        when (call.method) {
            "init" -> initSdk(call, result)
            "loadReward" -> loadReward(call, result)
            "showReward" -> showReward(result)
            "isRewardReady" -> {
                result.success(rewardAd?.isReady() == true)
            }
            "destroyReward" -> destroyReward(result)
            "loadInterstitial" -> loadInterstitial(call, result)
            "showInterstitial" -> showInterstitial(result)
            "isInterstitialReady" -> {
                result.success(interstitialAd?.isReady() == true)
            }
            "destroyInterstitial" -> destroyInterstitial(result)
            else -> result.notImplemented()
        }
    }

    // ---------------- EventChannel ----------------

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    /**
     * Adds the data key only when data is given, so plain events such as onADShow arrive as
     * {event: onADShow}, while a load failure arrives as {event: onLoadFail, data: {code,
     * message}}.
     */
    private fun sendEvent(event: String, data: Map<String, Any?>? = null) {
        val map = mutableMapOf<String, Any?>("event" to event)
        if (data != null) map["data"] = data
        // 忽略异常回调，避免影响主流程
        runCatching { eventSink?.success(map) }
    }

    /** 向插屏独立事件通道发送事件（与激励视频分离） */
    private fun sendInterstitialEvent(event: String, data: Map<String, Any?>? = null) {
        // Uses the same map shape as sendEvent, and any exception from success is swallowed in the
        // same way.
        val map = mutableMapOf<String, Any?>("event" to event)
        if (data != null) map["data"] = data
        runCatching { interstitialEventSink?.success(map) }
    }

    // ---------------- SDK 初始化 ----------------

    /** 初始化腾订 SDK（结果异步上报） */
    private fun initSdk(call: MethodCall, result: MethodChannel.Result) {
        // Once a successful init has run, later calls answer true without touching the SDK. A call
        // made while a first init is still pending is not blocked and starts another init.
        if (initialized) {
            result.success(true)
            return
        }
        // The value is read as a Number and widened to Long, so both int and long values from Dart
        // are accepted. A missing or non-positive value fails with BAD_ARG before anything is
        // posted.
        val appId = call.argument<Number>("appId")?.toLong()
        val isDebug = call.argument<Boolean>("isDebug") ?: false
        if (appId == null || appId <= 0L) {
            result.error("BAD_ARG", "appId 必填", null)
            return
        }
        val plugin = this
        // Setup runs on the main looper and the call is answered later. The result must be
        // answered exactly once, by onInitSuccess, by onInitFail or by the catch below.
        Handler(Looper.getMainLooper()).post {
            // 捕获异常，避免 init 崩溃
            try {
                // 客户定制控制器：覆写 canUseMacAddress 返回 false（不使用 MAC 地址）
                val config = TosinInitConfig.Builder()
                    .appId(appId)
                    .isDebug(isDebug)
                    .customController(object : CustomController() {
                        override fun canUseMacAddress(): Boolean = false
                    })
                    .build()
                Log.i(TAG, "initSdk: appId=$appId isDebug=$isDebug with customController")
                TosinSdkBridge.init(plugin.context, config, object : InitListener {
                    override fun onInitSuccess() {
                        // This is the only place that sets initialized, which loadReward and
                        // loadInterstitial check before they build any ad.
                        plugin.initialized = true
                        Log.i(TAG, "Tosin SDK init success")
                        // Flutter channel replies must be made on the platform main thread, so the
                        // reply is posted through the Activity.
                        plugin.activity.runOnUiThread { result.success(true) }
                    }

                    override fun onInitFail(msg: String?) {
                        Log.e(TAG, "Tosin SDK init fail: $msg")
                        plugin.activity.runOnUiThread {
                            result.error("TOSIN_INIT_FAILED", msg ?: "unknown", null)
                        }
                    }
                })
            } catch (t: Throwable) {
                Log.e(TAG, "Tosin SDK init exception", t)
                result.error("TOSIN_INIT_EXCEPTION", t.message, null)
            }
        }
    }

    // ---------------- 激励视频 ----------------
    // 当前激励广告对象；loadReward 重建、destroyReward 销毁
    private var rewardAd: RewardVideoAd? = null

    /**
     * Success here only means the load was started. The outcome arrives later as onLoadSuccess or
     * onLoadFail on the reward event stream. A missing userId or extraData is sent to the SDK as
     * an empty string.
     */
    private fun loadReward(call: MethodCall, result: MethodChannel.Result) {
        if (!initialized) {
            result.error("NOT_INIT", "SDK 未初始化", null)
            return
        }
        val codeId = call.argument<String>("codeId")
        val userId = call.argument<String>("userId") ?: ""
        val extraData = call.argument<String>("extraData") ?: ""
        // isNullOrEmpty rejects both a missing codeId and an empty one.
        if (codeId.isNullOrEmpty()) {
            result.error("BAD_ARG", "codeId 必填", null)
            return
        }

        // 捕获异常，避免 SDK 内部异常导致 App 闪退
        try {
            // The previous ad is destroyed before its replacement is built, so the field holds at
            // most one reward ad.
            rewardAd?.destory()
            val config = RewardVideoConfig().apply {
                setCodeId(codeId)
                setUserId(userId)
                setExtraData(extraData)
            }
            val ad = RewardVideoAd(activity, config)
            // The ad is stored before loading starts, so isRewardReady and showReward refer to
            // this ad even while it is still loading.
            rewardAd = ad
            ad.loadRewardVideo(object : RewardVideoListener {
                override fun onLoadSuccess() {
                    sendEvent("onLoadSuccess")
                }

                // A null error still produces both code and message entries, each as an empty
                // string.
                override fun onLoadFail(adError: AdError?) {
                    sendEvent(
                        "onLoadFail",
                        mapOf("code" to (adError?.errorCode ?: ""), "message" to (adError?.errorMsg ?: ""))
                    )
                }

                override fun onADShow() {
                    sendEvent("onADShow")
                }

                // Reward show errors are only logged and never reach Dart, unlike the interstitial
                // path, which sends onInterstitialShowError.
                override fun onADShowError(fail: String) {
                    Log.w(TAG, "onADShowError: $fail")
                }

                override fun onAdClose() {
                    sendEvent("onAdClose")
                }

                override fun onADClick() {
                    sendEvent("onADClick")
                }

                override fun onExposure() {
                }

                override fun onVideoComplete() {
                    sendEvent("onVideoComplete")
                }

                // This callback is the one Dart can use to grant the reward. It is sent separately
                // from onVideoComplete and onAdClose.
                override fun onRewardVerify() {
                    sendEvent("onRewardVerify")
                }
            })
            result.success(true)
        } catch (t: Throwable) {
            Log.e(TAG, "loadReward exception", t)
            result.error("LOAD_REWARD_EXCEPTION", t.message, null)
        }
    }

    /**
     * Answers false rather than an error when no ad is held or the ad reports not ready, so Dart
     * can branch on the boolean.
     */
    private fun showReward(result: MethodChannel.Result) {
        // 捕获异常，避免 SDK 内部播放异常导致 App 闪退
        try {
            val ad = rewardAd?.takeIf { it.isReady() }
            if (ad != null) {
                ad.showAd(activity)
                result.success(true)
            } else {
                result.success(false)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "showReward exception", t)
            result.error("SHOW_REWARD_EXCEPTION", t.message, null)
        }
    }

    /**
     * Answers null even when destroying throws, so page teardown on the Dart side never sees an
     * error. If destory throws, the assignment below is skipped and the old object stays in the
     * field.
     */
    private fun destroyReward(result: MethodChannel.Result) {
        // 回收广告对象；捕获异常，保证销毁不影响页面释放
        try {
            rewardAd?.destory()
            rewardAd = null
            result.success(null)
        } catch (t: Throwable) {
            result.success(null)
        }
    }

    // ---------------- 插屏视频 ----------------
    // 与激励视频分离：独立 Event 映射并输出 onInterstitial* 系列事件
    private var interstitialAd: InterstitialAd? = null

    /**
     * Follows the same flow as loadReward but without extraData. Its callbacks report on the
     * interstitial stream with names prefixed by onInterstitial.
     */
    private fun loadInterstitial(call: MethodCall, result: MethodChannel.Result) {
        if (!initialized) {
            result.error("NOT_INIT", "SDK 未初始化", null)
            return
        }
        val codeId = call.argument<String>("codeId")
        val userId = call.argument<String>("userId") ?: ""
        if (codeId.isNullOrEmpty()) {
            result.error("BAD_ARG", "codeId 必填", null)
            return
        }
        // 捕获异常，避免 SDK 内部异常导致 App 闪退
        try {
            // Destroying the old object first keeps at most one interstitial ad in the field.
            interstitialAd?.destory()
            val config = InterstitialConfig().apply {
                setCodeId(codeId)
                setUserId(userId)
            }
            val ad = InterstitialAd(activity, config)
            interstitialAd = ad
            ad.loadInterstitial(object : InterstitialListener {
                override fun onLoadSuccess() {
                    sendInterstitialEvent("onInterstitialLoadSuccess")
                }

                // A null error yields empty-string code and message, which matches the reward
                // path.
                override fun onLoadFail(adError: AdError?) {
                    sendInterstitialEvent(
                        "onInterstitialLoadFail",
                        mapOf("code" to (adError?.errorCode ?: ""), "message" to (adError?.errorMsg ?: ""))
                    )
                }

                override fun onShow() {
                    sendInterstitialEvent("onInterstitialShow")
                }

                // Unlike the reward path, show errors are forwarded, with the SDK's text under
                // message.
                override fun onShowError(fail: String) {
                    sendInterstitialEvent("onInterstitialShowError", mapOf("message" to fail))
                }

                override fun onADClick() {
                    sendInterstitialEvent("onInterstitialClick")
                }

                override fun onAdClose() {
                    sendInterstitialEvent("onInterstitialClose")
                }

                override fun onExposure() {
                    sendInterstitialEvent("onInterstitialExposure")
                }
            })
            result.success(true)
        } catch (t: Throwable) {
            // 捕获异常不让 App 闪退，上报为加载失败事件
            Log.e(TAG, "loadInterstitial exception", t)
            // An exception while building or starting the load is reported twice: as an
            // onInterstitialLoadFail event with only a message key, and as a channel error. This
            // way stream listeners also see the failure.
            sendInterstitialEvent("onInterstitialLoadFail", mapOf("message" to (t.message ?: "")))
            result.error("LOAD_INTERSTITIAL_EXCEPTION", t.message, null)
        }
    }

    /**
     * Answers false when no ready ad is held; only a thrown exception becomes a channel error.
     */
    private fun showInterstitial(result: MethodChannel.Result) {
        // 捕获异常，避免 SDK 内部异常导致 App 闪退
        try {
            val ad = interstitialAd?.takeIf { it.isReady() }
            if (ad != null) {
                ad.showAd(activity)
                result.success(true)
            } else {
                result.success(false)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "showInterstitial exception", t)
            result.error("SHOW_INTERSTITIAL_EXCEPTION", t.message, null)
        }
    }

    /**
     * Always answers null. If destory throws, the field keeps the old object.
     */
    private fun destroyInterstitial(result: MethodChannel.Result) {
        // 捕获异常，保证销毁不影响页面释放
        try {
            interstitialAd?.destory()
            interstitialAd = null
            result.success(null)
        } catch (t: Throwable) {
            result.success(null)
        }
    }
}
