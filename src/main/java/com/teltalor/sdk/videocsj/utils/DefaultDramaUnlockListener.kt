/*
 * DJX unlock hook. Each unlock start is logged, then it is either refused at once when there is no
 * adRequest, or passed to adRequest with reward type 1, and the rewardCallBack answer goes to the
 * DJX callback.
 */
package com.teltalor.sdk.videocsj.utils

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.teltalor.sdk.loadAd.videodjx.AdCallBackListener
import unnamed.JsonLogger

/**
 * 解锁免费集（前 [freeSet] 集）之后的剧集：有 [adRequest] 时请求一次激励视频（类型 1），
 * 达成激励即解锁；没有时不解锁。
 */
class DefaultDramaUnlockListener(
    private val freeSet: Int,
    private val adRequest: ((Int, AdCallBackListener) -> Unit)? = null
) : IDJXDramaUnlockListener {

    override fun unlockFlowStart(drama: DJXDrama, episode: Int, callback: IDJXDramaUnlockListener.UnlockCallback) {
        JsonLogger.log("unlock ${drama.title} 第${episode}集（免费${freeSet}集）")
        // With no adRequest, the unlock is refused at once.
        val request = adRequest ?: return callback.onConfirm(false)
        request(1, object : AdCallBackListener {
            override fun adShow() {}

            // The type argument is ignored; only isReward decides the unlock.
            override fun rewardCallBack(type: Int, isReward: Boolean) = callback.onConfirm(isReward)
        })
    }
}
