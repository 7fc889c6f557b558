/*
 * Fetches a code's position data, takes its first floor, asks that floor's network for one native
 * ad and hands the ad to the renderer for the configured position. The loaded and failed wrappers
 * check destroyed, so after destroy no load result or load error reaches the caller, while show,
 * click and close callbacks pass straight through. show must come after a load; it puts the stored
 * view into the given group through the renderer of whichever network supplied the ad.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.teltalor.sdk.datasource.bean.ErrorCodeEnum
import com.teltalor.sdk.datasource.bean.PositionData
import com.teltalor.sdk.datasource.bean.PostionEnum
import com.teltalor.sdk.initsdk.init.TosinSDK
import com.teltalor.sdk.loadAd.model.AdError
import com.teltalor.sdk.loadAd.model.LoadAd

/**
 * 自渲染广告：取代码位第一层广告位，向该层联盟（gdt 或 ks）拉一条原生广告，
 * 按展示位置渲染（开屏、Banner、插屏），再在同一位置展示。销毁后不再回调加载结果；已展示的广告仍回调点击与关闭。
 */
class FloorAdLoader(private val activity: Activity, private val position: PostionEnum) {
    private val gdtRenderer = AdViewRenderer()
    private val ksLoader = KsNativeAdLoader()
    /**
     * Set when a ks ad arrives and never cleared; show uses it to pick the renderer.
     */
    private var ks = false
    private var destroyed = false

    /** 渲染好的广告 view；未加载或已销毁时为 null */
    var view: View? = null
        private set

    fun load(
        codeId: String,
        onLoaded: (View) -> Unit,
        onError: (AdError) -> Unit,
        onShow: () -> Unit,
        onClick: () -> Unit,
        onClose: () -> Unit,
        onShowFail: (String) -> Unit
    ) {
        // Stores the rendered view and reports it, unless destroy ran first; the cast expects the
        // renderers to pass a View.
        val loaded = { v: Any -> if (!destroyed) { view = v as View; onLoaded(v) } }
        // Drops the error if destroy ran first.
        val failed = { e: AdError -> if (!destroyed) onError(e) }
        loadFloor(activity, codeId, { floor ->
            when (floor.network) {
                "gdt" -> NativeUnifiedAD(activity, floor.thirdPositionId, object : NativeADUnifiedListener {
                    override fun onADLoaded(ads: List<NativeUnifiedADData>) {
                        // Passes null to the renderer when the list is empty.
                        val ad = ads.firstOrNull()
                        // For any other position neither loaded nor failed is called.
                        when (position) {
                            PostionEnum.TYPE_splash -> gdtRenderer.renderNativeAd(activity, LoadAd(), ad,
                                loaded, failed, onShow, onClick, onClose, onShowFail)
                            PostionEnum.TYPE_banner -> gdtRenderer.renderBannerAd(activity, LoadAd(), ad,
                                loaded, failed, onClose, onShow, onClick, onShowFail)
                            PostionEnum.TYPE_interaction -> gdtRenderer.renderInteractionAd(activity, LoadAd(), ad,
                                loaded, failed, onClose, onShow, onClick, onShowFail)
                        }
                    }

                    // GDT's no-ad reply becomes a NO_AD error that carries its message.
                    override fun onNoAD(message: String) = failed(error(ErrorCodeEnum.NO_AD, message))
                }).loadData(1)

                "ks" -> KsLoadManager().loadNativeAd(floor.thirdPositionId, 1, object : KsLoadManager.NativeAdListener {
                    override fun onNativeAdLoad(ads: List<KsNativeAd>) {
                        // Set before rendering, so show picks the ks renderer even if rendering
                        // then fails.
                        ks = true
                        val ad = ads.first()
                        when (position) {
                            PostionEnum.TYPE_splash -> ksLoader.loadAd(activity, ad,
                                loaded, failed, onShow, onClick, onClose, onShowFail)
                            PostionEnum.TYPE_banner -> ksLoader.loadBannerAd(activity, ad,
                                loaded, failed, onClose, onShow, onClick, onShowFail)
                            PostionEnum.TYPE_interaction -> ksLoader.loadInteractionAd(activity, ad,
                                loaded, failed, onClose, onShow, onClick, onShowFail)
                        }
                    }

                    // The numeric code from ks is dropped; only the message goes into the NO_AD
                    // error.
                    override fun onError(code: Int, message: String) = failed(error(ErrorCodeEnum.NO_AD, message))
                })

                else -> failed(error(ErrorCodeEnum.NO_AD, "不支持的联盟：${floor.network}"))
            }
        }, failed)
    }

    /**
     * Passes the stored view, which is null before a load or after destroy.
     */
    fun show(group: ViewGroup?) {
        if (ks) ksLoader.showAd(activity, position.code, view, group)
        else gdtRenderer.showAd(activity, position.code, view, group)
    }

    fun destroy() {
        // Only sets the flag and drops the view reference.
        destroyed = true
        view = null
    }

    companion object {
        /**
         * The code is the enum's numeric code as a string. The message is the enum's content, a
         * full-width colon, then the detail.
         */
        fun error(code: ErrorCodeEnum, message: String) = AdError(code.code.toString(), "${code.content}：$message")

        /** 代码位的第一层广告位；与 LoadVideo 相同，有缓存且 SDK 允许时才走网络。 */
        fun loadFloor(
            context: Context,
            codeId: String,
            onFloor: (PositionData.FloorPosition) -> Unit,
            onError: (AdError) -> Unit
        ) {
            // Asks for the network only when a cached answer already exists and the SDK allows it.
            // With no cache, PositionLoader makes the request anyway, so the flag matters only
            // once something is cached.
            val goHttp = LocalCache.getInstance(context).readString("posin_data_$codeId")?.isNotEmpty() == true &&
                !TosinSDK.getInstance().isNotGoHttp(codeId)
            PositionLoader.load(goHttp, context, codeId, { data ->
                val floor = data.floorPositions.firstOrNull()
                // A missing first floor and a floor without a third-party id both end here as
                // NO_AD.
                if (floor?.thirdPositionId == null) onError(error(ErrorCodeEnum.NO_AD, "代码位 $codeId 无广告位"))
                else onFloor(floor)
            }, { onError(error(ErrorCodeEnum.POSITION_FAIL, it)) })
        }
    }
}
