/*
 * Tests AdViewRenderer's splash, banner and interstitial renderers, and its showAd placement,
 * using NativeUnifiedADData ads built in the test. render builds an ad and passes lambdas that
 * store the produced view or AdError and append callback names to events. It returns the ad so its
 * state can be checked. showAd then places that view in the FrameLayout content group, or for an
 * interstitial in a dialog. JUnit creates a fresh instance for each test, so the activity, group
 * and events start new every time.
 */
package unnamed

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.teltalor.sdk.R
import com.teltalor.sdk.datasource.bean.PostionEnum
import com.teltalor.sdk.loadAd.model.AdError
import com.teltalor.sdk.loadAd.model.LoadAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdViewRendererTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val group = FrameLayout(activity).also { activity.setContentView(it) }
    private val renderer = AdViewRenderer()
    private var view: View? = null
    private var error: AdError? = null
    private val events = mutableListOf<String>()

    /**
     * A null type yields no ad at all, which the renderers must report as an error.
     */
    private fun ad(type: Int?, appAd: Boolean = false) =
        if (type == null) null else NativeUnifiedADData(type, "标题", "描述", "", "查看", appAd)

    /**
     * The lambdas are passed in each renderer's own parameter order: the splash renderer takes
     * show, click, close, while the banner and interstitial renderers take close, show, click.
     */
    private fun render(kind: String, type: Int?, loadAd: LoadAd = LoadAd(), appAd: Boolean = false): NativeUnifiedADData? {
        val ad = ad(type, appAd)
        val success = { v: Any -> view = v as View }
        val fail = { e: AdError -> error = e }
        val show = { events += "show" }
        val click = { events += "click" }
        val close = { events += "close" }
        val showFail = { m: String -> events += m }
        when (kind) {
            "splash" -> renderer.renderNativeAd(activity, loadAd, ad, success, fail, show, click, close, showFail)
            "banner" -> renderer.renderBannerAd(activity, loadAd, ad, success, fail, close, show, click, showFail)
            else -> renderer.renderInteractionAd(activity, loadAd, ad, success, fail, close, show, click, showFail)
        }
        return ad
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> find(id: Int): T = view!!.findViewById(id)

    @Test
    fun videoSplashRendersShowsAndReports() {
        // videoMuted = 1 makes the ad start muted; the mute button then toggles it and swaps the
        // icon.
        val ad = render("splash", 2, LoadAd().apply { videoMuted = 1 })!!
        assertTrue(view is SplashNativeAdView)
        assertEquals("标题", find<TextView>(R.id.app_title).text)
        assertEquals("查看", find<TextView>(R.id.app_download_btn).text)
        assertEquals(View.VISIBLE, find<View>(R.id.gdt_media_view).visibility)
        assertTrue(ad.isVideoMute)
        find<View>(R.id.mute_btn).performClick()
        assertFalse(ad.isVideoMute)
        assertEquals(R.drawable.icon_no_muted, shadowOf(find<ImageView>(R.id.iv_muted).drawable).createdFromResId)

        // Showing is finished only after the main looper runs, so idle comes before the group is
        // checked.
        renderer.showAd(activity, PostionEnum.TYPE_splash.code, view, group)
        idle()
        assertEquals(view, group.getChildAt(0))
        find<View>(R.id.ad_info).performClick()
        find<View>(R.id.close_btn).performClick()
        // The ad-info click counts as an ad click, and the close button reports close, in that
        // order after show.
        assertEquals(listOf("show", "click", "close"), events)
    }

    @Test
    fun imageBannerShowsAtItsOwnHeight() {
        // Type 1 renders with the media view hidden.
        render("banner", 1)
        assertEquals(View.GONE, find<View>(R.id.gdt_media_view).visibility)
        renderer.showAd(activity, PostionEnum.TYPE_banner.code, view, group)
        idle()
        // The banner is added with WRAP_CONTENT height, so it takes the height of its own content.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, group.getChildAt(0).layoutParams.height)
        find<View>(R.id.close_btn).performClick()
        assertEquals(listOf("show", "close"), events)
    }

    @Test
    fun interstitialIsADialogThatCloseDismisses() {
        render("interaction", 3)
        // An interstitial needs no group; it shows as a dialog that its close button dismisses.
        renderer.showAd(activity, PostionEnum.TYPE_interaction.code, view, null)
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        find<View>(R.id.close_btn).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("show", "close"), events)
    }

    @Test
    fun unknownTypesAndMissingViewsFail() {
        // An unknown type 5 and a missing ad both fail with the same error code.
        render("splash", 5)
        assertEquals("20009", error!!.errorCode)
        error = null
        render("banner", null)
        assertEquals("20009", error!!.errorCode)
        // A null view is reported through the show-failure callback, with a message naming the
        // position.
        renderer.showAd(activity, PostionEnum.TYPE_splash.code, null, group)
        renderer.showAd(activity, PostionEnum.TYPE_interaction.code, null, group)
        renderer.showAd(activity, PostionEnum.TYPE_banner.code, null, group)
        assertEquals(listOf("开屏展示异常：广告view为空", "插屏展示异常：广告view为空", "Banner展示异常：广告view为空"), events)
    }

    @Test
    fun appButtonFollowsTheDownloadStatus() {
        val ad = render("banner", 1, appAd = true)!!
        val button = find<TextView>(R.id.app_download_btn)
        // Each status and progress pair sets the download button text; only status 4 includes the
        // progress, so 37 shows as 37%.
        val texts = listOf(1 to 0, 4 to 37, 8 to 100, 16 to 0, 32 to 50, 64 to 0).map { (status, progress) ->
            ad.setAppStatus(status, progress)
            button.text.toString()
        }
        assertEquals(listOf("立即打开", "下载中37%", "去安装", "重新下载", "继续下载", "继续下载"), texts)

        val plain = TextView(activity).apply { text = "查看" }
        // For an ad that is not an app ad, updateAppButtonText leaves the existing text unchanged.
        AdViewRenderer.updateAppButtonText(plain, ad(1)!!.also { it.setAppStatus(1, 0) })
        assertEquals("查看", plain.text)
    }
}
