/*
 * Turns the configured code id into a video content page. It looks up position data through
 * PositionLoader, uses the first floor position's thirdPositionId as the code id of a LoadAd, and
 * hands that LoadAd to a VideoContentPageLoader. Each page loader callback is forwarded one to one
 * to the current VideoListener. An AtomicBoolean blocks overlapping loadVideo calls until
 * PositionLoader calls back with success or error. Every forward goes through mListener?, so after
 * destory the callbacks report nothing.
 */
package com.teltalor.sdk.loadAd.video

import android.content.Context
import androidx.fragment.app.Fragment
import com.teltalor.sdk.datasource.bean.PositionData
import com.teltalor.sdk.initsdk.init.TosinSDK
import com.teltalor.sdk.loadAd.model.LoadAd
import com.teltalor.sdk.loadAd.model.VideoData
import com.teltalor.sdk.loadAd.video.config.VideoConfig
import unnamed.LocalCache
import unnamed.PositionLoader
import unnamed.VideoContentListener
import unnamed.VideoContentPageLoader
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Context and config are fixed at construction, while the listener is replaced on every loadVideo
 * call that gets past the guard.
 */
class LoadVideo(context: Context, config: VideoConfig) {


    private var mContext: Context = context
    private var mConfig: VideoConfig = config
    private var mKsVideoContentPage: VideoContentPageLoader? = null
    /**
     * Becomes true when loadVideo starts and false when PositionLoader calls either of its
     * callbacks; while it is true, further loadVideo calls return without notifying anyone.
     */
    private val isLoadingPosition = AtomicBoolean(false)

    /**
     * Read when each callback fires rather than captured, so replacing or nulling it redirects or
     * silences callbacks that are already pending.
     */
    var mListener: VideoListener? = null


    /**
     * Does not clear isLoadingPosition or touch a pending PositionLoader request, so a lookup
     * already in flight can still build a new page loader afterwards.
     */
    fun destory(){
        mKsVideoContentPage = null
        mListener = null
    }

    fun loadVideo(listener: VideoListener) {
        // A call ignored here gets no callback at all, neither success nor error.
        if (isLoadingPosition.get()) return
        isLoadingPosition.set(true)
        // Stored before the lookup so that both PositionLoader callbacks and all page callbacks
        // report to this listener.
        mListener = listener
        // Only go through the network when cached position data exists and the SDK allows it
        val goTosinHttp =
            LocalCache.getInstance(mContext).readString("posin_data_${mConfig.codeId ?: ""}")
                ?.isNotEmpty() == true && !TosinSDK.getInstance().isNotGoHttp(mConfig.codeId ?: "")
        // A missing codeId becomes "" both here and in the cache key above, so codeId "abc" reads
        // the key posin_data_abc and null reads posin_data_.
        PositionLoader.load(
            goTosinHttp,
            mContext, mConfig.codeId ?: "",
            { positionData: PositionData ->
                isLoadingPosition.set(false)
                // Only the first floor position is used. A null or empty list or a null
                // thirdPositionId is reported to the listener as an error.
                positionData.floorPositions?.firstOrNull()?.let { floorPosition ->
                    floorPosition.thirdPositionId?.let { thirdPositionId ->
                        val ksAdLoad = LoadAd().apply {
                            codeId = thirdPositionId
                        }
                        // Overwrites any earlier page loader reference held by this instance.
                        mKsVideoContentPage = VideoContentPageLoader().apply {
                            setVideoListener(object : VideoContentListener {
                                override fun getContentPage(contentPage: Fragment) {
                                    mListener?.loadVideoSuccess(contentPage)
                                }

                                override fun getContentPageError(error: String) {
                                    mListener?.loadVideoError(error)
                                }

                                override fun onVideoPlayCompleted(videoData: VideoData) {
                                    mListener?.onVideoPlayCompleted(videoData)
                                }

                                override fun onVideoPlayError(videoData: VideoData, error: String) {
                                    mListener?.onVideoPlayError(videoData, error)
                                }

                                override fun onVideoPlayPaused(videoData: VideoData) {
                                    mListener?.onVideoPlayPaused(videoData)
                                }

                                override fun onVideoPlayResume(videoData: VideoData) {
                                    mListener?.onVideoPlayResume(videoData)
                                }

                                override fun onVideoPlayStart(videoData: VideoData) {
                                    mListener?.onVideoPlayStart(videoData)
                                }

                                override fun onPageLeave() {
                                    mListener?.onPageLeave()
                                }
                            })
                        }
                        // Results arrive asynchronously through the forwards above: getContentPage
                        // becomes loadVideoSuccess and getContentPageError becomes loadVideoError.
                        mKsVideoContentPage?.load(mContext, ksAdLoad)
                    }
                } ?: mListener?.loadVideoError("代码位 ${mConfig.codeId} 无广告位")
            }, {
                // The error text from PositionLoader reaches the listener unchanged.
                isLoadingPosition.set(false)
                mListener?.loadVideoError(it)
            }
        )
    }
}
