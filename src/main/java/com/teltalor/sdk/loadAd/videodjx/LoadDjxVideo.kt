/*
 * Delivers a video fragment built on the DJX SDK to a VideoDjxListener. loadVideo stores the
 * listener in the config, optionally starts RewardTimer, and rejects a null or empty configJson.
 * If the SDK has already started, it builds the fragment at once. Otherwise it initialises the SDK
 * with configJson and a DjxPrivacyController and builds the fragment in the start callback. Both
 * paths pick the fragment from the config flags in the same order: isDraw first, then isCategory,
 * otherwise the home fragment.
 */
package com.teltalor.sdk.loadAd.videodjx

import android.content.Context
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.DJXSdkConfig
import com.teltalor.sdk.loadAd.videodjx.config.VideoConfig
import com.teltalor.sdk.videocsj.DjxVideoCategoryFragment
import com.teltalor.sdk.videocsj.DjxVideoFragment
import com.teltalor.sdk.videocsj.DjxVideoHomeFragment
import unnamed.JsonLogger
import unnamed.RewardTimer

class LoadDjxVideo(
    context: Context,
    config: VideoConfig
) {

    private var mContext: Context = context
    private var mConfig: VideoConfig = config

    fun destory() {
    }

    private var mVideoListener: VideoDjxListener? = null
    fun loadVideo(
        listener: VideoDjxListener
    ) {
        // Every fragment factory below receives mConfig, so the listener set here travels with it.
        mConfig.listener = listener
        // Runs before the configJson check, so the timer starts even when the load then fails.
        if (mConfig.isShowReward) {
            // Default reward duration is 60 seconds
            val rewardDuration = if (mConfig.rewardDuration == 0L) 60000L else mConfig.rewardDuration
            RewardTimer.start(rewardDuration)
        }
        mVideoListener = listener
        // Null and "" both end the call with an error before the SDK is touched.
        if (mConfig.configJson == null || mConfig.configJson?.isEmpty() == true) {
            listener.loadDjxVideoError("configJson is null")
            return
        }
        // When the SDK is already running, init is skipped and the listener is answered
        // synchronously within this call.
        if (DJXSdk.isStartSuccess()) {
            if (mConfig.isDraw) {
                mVideoListener?.loadDjxVideoSuccess(DjxVideoFragment.create(mConfig))
            } else if (mConfig.isCategory) {
                mVideoListener?.loadDjxVideoSuccess(DjxVideoCategoryFragment.create(mConfig))
            } else {
                mVideoListener?.loadDjxVideoSuccess(DjxVideoHomeFragment.create(mConfig))
            }
            return
        }
        val config = DJXSdkConfig.Builder()
            .debug(true)
            .newUser(true)
            .build()
        config.privacyController = DjxPrivacyController()
        DJXSdk.init(
            mContext,
            mConfig.configJson ?: "",
            config
        )
        // On failure the error goes to the listener passed in, and on success to mVideoListener,
        // which is the same object unless loadVideo is called again before this callback runs.
        DJXSdk.start { isSuccess, message, error ->
            if (isSuccess) {
                JsonLogger.log("DJX sdk启动成功")
                if (mConfig.isDraw) {
                    mVideoListener?.loadDjxVideoSuccess(DjxVideoFragment.create(mConfig))
                } else if (mConfig.isCategory) {
                    mVideoListener?.loadDjxVideoSuccess(DjxVideoCategoryFragment.create(mConfig))
                } else {
                    mVideoListener?.loadDjxVideoSuccess(DjxVideoHomeFragment.create(mConfig))
                }
            } else {
                JsonLogger.log("DJX 短剧sdk加载失败: message=${message}，error=$error")
                listener.loadDjxVideoError("短剧sdk加载失败: message=${message}，error=$error")
            }
        }
    }
}
