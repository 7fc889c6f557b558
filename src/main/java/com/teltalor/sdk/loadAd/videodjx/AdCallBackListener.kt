/*
 * DefaultDramaUnlockListener unlocks an episode only when rewardCallBack reports isReward true.
 */
package com.teltalor.sdk.loadAd.videodjx

/** 激励视频请求的结果：广告已展示；观看结束（是否达成激励）。 */
interface AdCallBackListener {
    fun adShow()

    fun rewardCallBack(type: Int, isReward: Boolean)
}
