/*
 * Host callbacks for drama content: playback events carry a DjxVideoData map, and loadAdCallBack
 * asks the host to run a rewarded ad and answer through AdCallBackListener.
 */
package com.teltalor.sdk.loadAd.videodjx

import androidx.fragment.app.Fragment
import com.teltalor.sdk.loadAd.model.DjxVideoData

/** 短剧内容回调：内容页、加载失败、播放事件，以及短剧侧请求激励视频。 */
interface VideoDjxListener {
    fun loadDjxVideoError(error: String)

    fun loadDjxVideoSuccess(fragment: Fragment)

    fun onVideoPageChange(data: DjxVideoData)

    fun onVideoPlayStart(data: DjxVideoData)

    fun onVideoPlayCompleted(data: DjxVideoData)

    fun onVideoPlayError(data: DjxVideoData, error: String)

    fun onVideoPlayPaused(data: DjxVideoData)

    fun onVideoPlayResume(data: DjxVideoData)

    /** 短剧侧请求激励视频；结果经 [listener] 回给请求方。 */
    fun loadAdCallBack(rewardType: Int, listener: AdCallBackListener)
}
