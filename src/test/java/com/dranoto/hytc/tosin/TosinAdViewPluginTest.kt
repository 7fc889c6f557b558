/*
 * Creates each ad platform-view type through the engine's PlatformViewsController, as Flutter
 * does, and checks the events on hytc/tosin_ad/view_events. The listener and a root FrameLayout
 * set as the activity content are built with each test instance, before any view exists. That way
 * no early event is missed and every view gets laid out. Each event's data carries the view id,
 * which tells views apart.
 */
package com.dranoto.hytc.tosin

import android.view.View
import android.widget.FrameLayout
import com.dranoto.hytc.FlutterSide
import com.teltalor.sdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TosinAdViewPluginTest {
    private val flutter = FlutterSide()
    private val events = flutter.listen("hytc/tosin_ad/view_events")
    private val root = FrameLayout(flutter.activity).also { flutter.activity.setContentView(it) }

    @After
    fun close() = flutter.close()

    /** Creates the platform view as Flutter does and lays it out on the screen. */
    private fun create(type: String, id: Int, args: Map<String, Any>): View {
        val view = flutter.activity.flutterEngine!!.platformViewsController
            .createView("hytc/tosin_${type}_view", id, args).view
        root.addView(view)
        return view
    }

    private fun names() = events.map { it["event"] }

    /**
     * A waitUntil timeout surfaces as IllegalStateException. Rethrowing it as AssertionError lists
     * the events received so far.
     */
    private fun waitFor(name: String) = try { flutter.waitUntil { name in names() } } catch (e: IllegalStateException) { throw AssertionError("$name not in ${events}") }

    @Test
    fun splashShowsAndReportsClickAndDismiss() {
        val view = create("splash", 1, mapOf("codeId" to "splash_gdt"))
        waitFor("splashExposure")
        // ad_info acts as the click target and close_btn as the dismiss, giving splashClick and
        // then splashDismiss.
        view.findViewById<View>(R.id.ad_info).performClick()
        view.findViewById<View>(R.id.close_btn).performClick()
        assertEquals(listOf("splashShow", "splashExposure", "splashClick", "splashDismiss"), names())
        // viewId in the event data is the id passed to createView, here 1.
        assertEquals(1, (events[0]["data"] as Map<*, *>)["viewId"])
    }

    @Test
    fun feedReportsItsHeight() {
        val view = create("feed", 2, mapOf("codeId" to "feed_ks"))
        waitFor("feedSized")
        val density = flutter.activity.resources.displayMetrics.density
        val sized = events.first { it["event"] == "feedSized" }["data"] as Map<*, *>
        // heightDp is the child's pixel height divided by density, compared as a Double. For
        // example, 300 px at density 2.0 gives 150.0.
        assertEquals((view as FrameLayout).getChildAt(0).height / density.toDouble(), sized["heightDp"])
        assertTrue(names().containsAll(listOf("feedShow", "feedExposure")))
    }

    @Test
    fun drawShowsFullScreen() {
        val view = create("draw", 3, mapOf("codeId" to "draw_gdt"))
        waitFor("drawExposure")
        // The draw view's ad child fills its parent's full height.
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, (view as FrameLayout).getChildAt(0).layoutParams.height)
        assertEquals("drawShow", names().first())
    }

    @Test
    fun bannerShowsAtItsSizeAndDisposedViewsGoQuiet() {
        val views = flutter.activity.flutterEngine!!.platformViewsController
        // A banner created and disposed at once must emit nothing, which the viewId check at the
        // end proves.
        views.createView("hytc/tosin_banner_view", 4, mapOf("codeId" to "banner_gdt")).dispose()
        val view = create("banner", 5, mapOf("codeId" to "banner_gdt", "widthDp" to 300, "heightDp" to 75))
        waitFor("bannerShow")
        val ad = (view as FrameLayout).getChildAt(0)
        // Width and height only exist after a layout pass, so the test waits until the child has
        // been sized.
        flutter.waitUntil { ad.height > 0 }
        val density = flutter.activity.resources.displayMetrics.density
        // The dp sizes are multiplied by density and truncated to Int. At density 1.5, 300 by 75
        // dp gives 450 by 112 px.
        assertEquals(listOf((300 * density).toInt(), (75 * density).toInt()), listOf(ad.width, ad.height))
        view.findViewById<View>(R.id.ad_info).performClick()
        assertEquals("bannerClick", names().last())
        assertTrue(events.all { (it["data"] as Map<*, *>)["viewId"] == 5 })
    }

    @Test
    fun emptyCodeIdsFailAtOnce() {
        // Uses ids 10 to 13. An empty codeId fails inside createView, so all four fail events are
        // present without any wait.
        listOf("splash", "feed", "draw", "banner").forEachIndexed { i, type -> create(type, 10 + i, mapOf("codeId" to "")) }
        assertEquals(listOf("splashFail", "feedFail", "drawFail", "bannerFail"), names())
    }
}
