/*
 * Logs the video start event from each SDK, with a network prefix, through JsonLogger.
 */
package unnamed

import com.kwad.sdk.api.KsNativeAd
import com.qq.e.ads.nativ.NativeADMediaListener

/** 自渲染视频广告的播放回调（GDT 与快手），记录日志。 */
class VideoPlayListener : NativeADMediaListener, KsNativeAd.VideoPlayListener {
    override fun onVideoStart() = JsonLogger.log("GDT___onVideoStart")

    override fun onVideoPlayStart() = JsonLogger.log("KS___onVideoPlayStart")
}
