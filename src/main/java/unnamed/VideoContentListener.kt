/*
 * The callbacks a content-page loader sends: getContentPage once the page exists, or
 * getContentPageError when it cannot be created, then play events for each video and a page-leave
 * event.
 */
package unnamed

import androidx.fragment.app.Fragment
import com.teltalor.sdk.loadAd.model.VideoData

/** 快手内容页的回调：内容页、加载失败、播放事件与离开内容页。 */
interface VideoContentListener {
    fun getContentPage(contentPage: Fragment)

    fun getContentPageError(error: String)

    fun onVideoPlayStart(videoData: VideoData)

    fun onVideoPlayPaused(videoData: VideoData)

    fun onVideoPlayResume(videoData: VideoData)

    fun onVideoPlayCompleted(videoData: VideoData)

    fun onVideoPlayError(videoData: VideoData, error: String)

    fun onPageLeave()
}
