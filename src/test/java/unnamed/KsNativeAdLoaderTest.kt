/*
 * Drives KsNativeAdLoader under Robolectric through its splash, banner and interstitial loads and
 * through showAd, with every callback writing into shared fields. view takes the loaded view and
 * error takes the failure. events takes the show, click and close reports in order, plus any
 * show-failure message. Each test loads first, then shows into group or a dialog, idles the main
 * looper, and only then clicks, so the recorded order is the loader's own.
 */
package unnamed

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.kwad.sdk.api.KsImage
import com.kwad.sdk.api.KsNativeAd
import com.teltalor.sdk.R
import com.teltalor.sdk.datasource.bean.PostionEnum
import com.teltalor.sdk.loadAd.model.AdError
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
class KsNativeAdLoaderTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val group = FrameLayout(activity).also { activity.setContentView(it) }
    private val loader = KsNativeAdLoader()
    private var view: View? = null
    private var error: AdError? = null
    private val events = mutableListOf<String>()

    private fun ad(material: Int, interaction: Int = 2) = KsNativeAd(
        material, interaction, "应用", "产品", "立即下载", "描述", "", listOf(KsImage("")), 10
    )

    /**
     * Hands the callbacks over in each method's own order: loadAd takes show, click, close, while
     * the banner and interstitial loads take close, show, click; a swapped argument would record
     * the wrong event name.
     */
    private fun load(kind: String, ad: KsNativeAd, context: android.content.Context = activity) {
        val success = { v: View -> view = v }
        val fail = { e: AdError -> error = e }
        val show = { events += "show" }
        val click = { events += "click" }
        val close = { events += "close" }
        val showFail = { m: String -> events += m }
        when (kind) {
            "splash" -> loader.loadAd(context, ad, success, fail, show, click, close, showFail)
            "banner" -> loader.loadBannerAd(context, ad, success, fail, close, show, click, showFail)
            else -> loader.loadInteractionAd(context, ad, success, fail, close, show, click, showFail)
        }
    }

    /**
     * Runs all work queued on the main looper, so whatever showAd posted has run before the test
     * clicks or looks for the dialog.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> find(id: Int): T = view!!.findViewById(id)

    @Test
    fun videoSplashRendersShowsAndReports() {
        val ad = ad(1)
        load("splash", ad)
        assertTrue(view is SplashNativeAdView)
        val videoContainer = find<FrameLayout>(R.id.video_container)
        assertEquals(View.VISIBLE, videoContainer.visibility)
        // Asks the ad for its video view a second time, so this passes only if the ad returns the
        // same view on each call.
        assertEquals(ad.getVideoView(activity, null), videoContainer.getChildAt(0))
        assertEquals("产品", find<TextView>(R.id.app_title).text)
        assertEquals("快手广告", find<TextView>(R.id.tv_ad_logo).text)

        loader.showAd(activity, PostionEnum.TYPE_splash.code, view, group)
        idle()
        find<View>(R.id.ad_desc).performClick()
        find<View>(R.id.close_btn).performClick()
        assertEquals(listOf("show", "click", "close"), events)
    }

    @Test
    fun appBannerButtonFollowsTheDownload() {
        load("banner", ad(2, interaction = 1))
        val button = find<TextView>(R.id.app_download_btn)
        assertEquals("应用", find<TextView>(R.id.app_title).text)
        assertEquals("立即下载", button.text)
        loader.showAd(activity, PostionEnum.TYPE_banner.code, view, group)
        idle()
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, group.getChildAt(0).layoutParams.height)
        button.performClick()
        // For an ad with interaction 1, clicking the button changes its text from 立即下载 to 立即打开 and
        // counts as a click, with no close reported.
        assertEquals("立即打开", button.text)
        assertEquals(listOf("show", "click"), events)
    }

    @Test
    fun interstitialIsADialogThatCloseDismisses() {
        load("interaction", ad(3))
        // A null container is enough for the interstitial, which shows itself as a dialog rather
        // than inside group.
        loader.showAd(activity, PostionEnum.TYPE_interaction.code, view, null)
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        find<View>(R.id.close_btn).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("show", "close"), events)
    }

    @Test
    fun unknownMaterialsNonActivityContextsAndMissingViewsFail() {
        load("splash", ad(5))
        assertEquals("20009", error!!.errorCode)
        // Cleared so the next check can't pass on the first failure.
        error = null
        // Material 2 loads as a banner elsewhere, yet the application context, which is not an
        // Activity, makes this load fail with the same code.
        load("banner", ad(2), activity.applicationContext)
        assertEquals("20009", error!!.errorCode)
        // showAd takes no callbacks, so the message reaches the showFail lambda from an earlier
        // load; the failed loads recorded nothing, so it stands alone.
        loader.showAd(activity, PostionEnum.TYPE_interaction.code, null, group)
        assertEquals(listOf("插屏展示异常：广告view为空"), events)
    }
}
