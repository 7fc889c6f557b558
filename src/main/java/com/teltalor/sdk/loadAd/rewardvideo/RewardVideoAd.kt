/*
 * Rewarded video flow. loadFloor turns the code slot into a floor, only the network "gdt" is
 * accepted, and a RewardVideoAD is built for the floor's thirdPositionId and loaded. Its callbacks
 * set ready, ecpm and orderNo and relay to RewardVideoListener. The order is loadRewardVideo, then
 * onLoadSuccess, then one showAd.
 */
package com.teltalor.sdk.loadAd.rewardvideo

import android.app.Activity
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.teltalor.sdk.datasource.bean.ErrorCodeEnum
import com.teltalor.sdk.loadAd.rewardvideo.config.RewardVideoConfig
import unnamed.FloorAdLoader
import java.util.UUID

/** 激励视频：按代码位第一层广告位加载 GDT 激励视频并播放。 */
class RewardVideoAd(private val activity: Activity, private val config: RewardVideoConfig) {
    private var ad: RewardVideoAD? = null
    private var ready = false
    /**
     * Set by showAd; after that point, onError reports a show error instead of a load failure.
     */
    private var showing = false

    /** 当前广告的价格（eCPM，分）与订单号；加载成功后有效 */
    var ecpm: Int = 0
        private set
    var orderNo: String? = null
        private set

    fun isReady(): Boolean = ready

    fun loadRewardVideo(listener: RewardVideoListener) {
        FloorAdLoader.loadFloor(activity, config.codeId ?: "", { floor ->
            if (floor.network != "gdt") {
                listener.onLoadFail(FloorAdLoader.error(ErrorCodeEnum.NO_AD, "激励视频不支持联盟 ${floor.network}"))
                return@loadFloor
            }
            val rewardAd = RewardVideoAD(activity, floor.thirdPositionId, object : RewardVideoADListener {
                override fun onADLoad() {
                    ready = true
                    ecpm = floor.ecpm
                    // A new random UUID on each successful load, so each loaded ad gets its own
                    // order number.
                    orderNo = UUID.randomUUID().toString()
                    listener.onLoadSuccess()
                }

                override fun onADShow() = listener.onADShow()
                override fun onADExpose() = listener.onExposure()
                override fun onADClick() = listener.onADClick()
                override fun onVideoComplete() = listener.onVideoComplete()
                override fun onReward() = listener.onRewardVerify()
                override fun onADClose() = listener.onAdClose()

                override fun onError(message: String) {
                    if (showing) listener.onADShowError(message)
                    else listener.onLoadFail(FloorAdLoader.error(ErrorCodeEnum.NO_AD, message))
                }
            })
            ad = rewardAd
            rewardAd.loadAD()
        }, listener::onLoadFail)
    }

    fun showAd(activity: Activity) {
        // Cleared before the show, so isReady stays false until another load succeeds.
        ready = false
        showing = true
        ad?.showAD(activity)
    }

    fun destory() {
        ad = null
        ready = false
    }
}
