/*
 * One adapter for the native interaction interfaces of both ad SDKs, built from three lambdas. The
 * GDT constructor refreshes the download button when the status changes; the ks constructor
 * ignores status changes.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.kwad.sdk.api.KsNativeAd
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeUnifiedADData

/**
 * 自渲染广告的曝光与点击回调（GDT 与快手），转给渲染时登记的 adShow / adClick；
 * GDT 应用下载状态变化时刷新按钮文案。
 */
class InteractionListener private constructor(
    private val adShow: () -> Unit,
    private val adClick: () -> Unit,
    private val statusChanged: () -> Unit
) : NativeADEventListener, KsNativeAd.AdInteractionListener {

    /**
     * Reads mAdShow and mAdClick when an event fires, not at construction, so callbacks set later
     * still apply; null ones are skipped.
     */
    constructor(renderer: AdViewRenderer, button: TextView, nativeAd: NativeUnifiedADData) : this(
        { renderer.mAdShow?.invoke() },
        { renderer.mAdClick?.invoke() },
        { AdViewRenderer.updateAppButtonText(button, nativeAd) }
    )

    constructor(loader: KsNativeAdLoader) : this(
        { loader.mAdShow?.invoke() },
        { loader.mAdClick?.invoke() },
        {}
    )

    override fun onADExposed() = adShow()

    override fun onADClicked() = adClick()

    override fun onADStatusChanged() = statusChanged()

    override fun onAdShow(ad: KsNativeAd) = adShow()

    override fun onAdClicked(view: View, ad: KsNativeAd) = adClick()
}
