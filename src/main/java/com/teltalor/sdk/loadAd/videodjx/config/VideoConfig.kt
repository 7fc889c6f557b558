/*
 * Serializable settings for the drama page; DjxDetailDialog reads freeSet from it and uses 10 when
 * freeSet is null.
 */
package com.teltalor.sdk.loadAd.videodjx.config

import com.teltalor.sdk.loadAd.videodjx.VideoDjxListener
import java.io.Serializable

/** 短剧内容页配置；可序列化传给页面，监听不随之传递。 */
class VideoConfig : Serializable {
    /**
     * Left out of serialization, so any deserialized copy has a null listener.
     */
    @Transient
    var listener: VideoDjxListener? = null
    var configJson: String? = null
    var isDraw: Boolean = false
    var isCategory: Boolean = false
    var isShowBack: Boolean = true
    var isShowReward: Boolean = false
    var rewardDuration: Long = 0L
    var freeSet: Int? = null
    var placeholderCover: Int? = null
}
