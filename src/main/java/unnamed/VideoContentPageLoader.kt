/*
 * Creates a ks content page for the request's code, adds relays that turn each video event into a
 * VideoData for the listener, then hands over the page's fragment. getContentPage and the error
 * are sent during load, so the listener should be set first; the play relays read the field each
 * time they fire.
 */
package unnamed

import android.content.Context
import com.kwad.sdk.api.KsContentPage
import com.kwad.sdk.api.KsLoadManager
import com.teltalor.sdk.loadAd.model.LoadAd
import com.teltalor.sdk.loadAd.model.VideoData

/** 加载快手内容页，把内容页 Fragment 与其播放、离开事件交给监听。 */
class VideoContentPageLoader {
    private var listener: VideoContentListener? = null

    fun setVideoListener(listener: VideoContentListener) {
        this.listener = listener
    }

    fun load(context: Context, loadAd: LoadAd) {
        val page = KsLoadManager().loadContentPage(loadAd.codeId)
        // A null page is reported as an error, and no listeners are attached.
        if (page == null) {
            listener?.getContentPageError("快手内容页加载失败：codeId=${loadAd.codeId}")
            return
        }
        page.setVideoListener(object : KsContentPage.VideoListener {
            override fun onVideoPlayStart(item: KsContentPage.ContentItem) { listener?.onVideoPlayStart(data(item)) }
            override fun onVideoPlayPaused(item: KsContentPage.ContentItem) { listener?.onVideoPlayPaused(data(item)) }
            override fun onVideoPlayResume(item: KsContentPage.ContentItem) { listener?.onVideoPlayResume(data(item)) }
            override fun onVideoPlayCompleted(item: KsContentPage.ContentItem) { listener?.onVideoPlayCompleted(data(item)) }
            override fun onVideoPlayError(item: KsContentPage.ContentItem, what: Int, extra: Int) {
                // The player's two int codes are joined into one text, e.g. what=1 extra=2.
                listener?.onVideoPlayError(data(item), "what=$what extra=$extra")
            }
        })
        // Any page-listener callback is reported as leaving the page.
        page.setPageListener { listener?.onPageLeave() }
        listener?.getContentPage(page.fragment)
    }

    /**
     * Keeps only the item's id and position.
     */
    private fun data(item: KsContentPage.ContentItem) = VideoData(item.id, item.position)
}
