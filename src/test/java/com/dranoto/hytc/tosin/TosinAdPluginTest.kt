/*
 * Drives the hytc/tosin_ad method channel through FlutterSide as Dart would, and checks the
 * replies and event streams for reward and interstitial ads. Loads answer NOT_INIT until init has
 * succeeded, so every test but the first calls init first. Events arrive asynchronously, so each
 * test subscribes to its event channel before calling. It then waits with waitUntil for enough
 * events before asserting their order.
 */
package com.dranoto.hytc.tosin

import android.view.View
import android.view.ViewGroup
import com.dranoto.hytc.FlutterSide
import com.teltalor.sdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TosinAdPluginTest {
    private val flutter = FlutterSide()
    private val channel = "hytc/tosin_ad"

    @After
    fun close() = flutter.close()

    private fun init() {
        // A Dart int that fits in 32 bits arrives as an Integer.
        val reply = flutter.call(channel, "init", mapOf("appId" to 1001, "isDebug" to true))
        flutter.waitUntil { reply.answered }
        assertEquals(true, reply.value)
    }

    /**
     * Reduces each event map to its name so the order can be compared as a plain list.
     */
    private fun names(events: List<Map<*, *>>) = events.map { it["event"] }

    @Test
    fun methodsNeedInitAndTheirArguments() {
        // Before init both loads fail with NOT_INIT, while an appId of 0 is refused with BAD_ARG
        // instead.
        assertEquals("NOT_INIT", flutter.call(channel, "loadReward", mapOf("codeId" to "reward_gdt")).errorCode)
        assertEquals("NOT_INIT", flutter.call(channel, "loadInterstitial", mapOf("codeId" to "x")).errorCode)
        assertEquals("BAD_ARG", flutter.call(channel, "init", mapOf("appId" to 0L)).errorCode)
        init()
        // A second init is accepted, and a Long appId works as well as an Integer.
        assertEquals(true, flutter.call(channel, "init", mapOf("appId" to 1001L)).value)
        // Without a codeId loadReward answers BAD_ARG. Unknown methods are notImplemented.
        // showReward with nothing loaded answers false, not an error.
        assertEquals("BAD_ARG", flutter.call(channel, "loadReward", emptyMap<String, Any>()).errorCode)
        assertTrue(flutter.call(channel, "loadBanner").notImplemented)
        assertEquals(false, flutter.call(channel, "showReward").value)
    }

    @Test
    fun rewardVideoLoadsPlaysAndReports() {
        val events = flutter.listen("hytc/tosin_ad/events")
        init()
        assertEquals(true, flutter.call(channel, "loadReward", mapOf("codeId" to "reward_gdt", "userId" to "u1")).value)
        // loadReward replies true before loading ends; the first event reports the outcome, and
        // only then is the ad ready.
        flutter.waitUntil { events.isNotEmpty() }
        assertEquals(true, flutter.call(channel, "isRewardReady").value)
        assertEquals(true, flutter.call(channel, "showReward").value)
        val dialog = ShadowDialog.getLatestDialog()
        (dialog.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0).performClick()
        dialog.dismiss()
        // All six events are posted after the dialog actions, so the test waits for the full count
        // before comparing.
        flutter.waitUntil { events.size >= 6 }
        assertEquals(listOf("onLoadSuccess", "onADShow", "onVideoComplete", "onRewardVerify", "onADClick", "onAdClose"),
            names(events))
        // A shown reward ad is used up and is no longer ready.
        assertEquals(false, flutter.call(channel, "isRewardReady").value)
        assertNull(flutter.call(channel, "destroyReward").value)
    }

    @Test
    fun rewardLoadFailureReachesTheEvents() {
        val events = flutter.listen("hytc/tosin_ad/events")
        init()
        flutter.call(channel, "loadReward", mapOf("codeId" to "unknown_code"))
        flutter.waitUntil { events.isNotEmpty() }
        assertEquals("onLoadFail", events[0]["event"])
        // The failure data carries the code as a String, not a number.
        assertEquals("20001", (events[0]["data"] as Map<*, *>)["code"])
    }

    @Test
    fun interstitialLoadsShowsAndCloses() {
        val events = flutter.listen("hytc/tosin_ad/interstitial_events")
        init()
        assertEquals(true, flutter.call(channel, "loadInterstitial", mapOf("codeId" to "interstitial_ks")).value)
        flutter.waitUntil { events.isNotEmpty() }
        assertEquals(true, flutter.call(channel, "isInterstitialReady").value)
        assertEquals(true, flutter.call(channel, "showInterstitial").value)
        val dialog = ShadowDialog.getLatestDialog()
        // Waits for load, show and exposure before closing, so the close event comes last.
        flutter.waitUntil { events.size >= 3 }
        // The close event is already present right after the click, since no wait follows before
        // the assert.
        dialog.findViewById<View>(R.id.close_btn).performClick()
        assertEquals(
            listOf("onInterstitialLoadSuccess", "onInterstitialShow", "onInterstitialExposure", "onInterstitialClose"),
            names(events)
        )
        assertTrue(!dialog.isShowing)
        assertEquals(false, flutter.call(channel, "isInterstitialReady").value)
        // After closing nothing is ready, so show answers false. Destroy replies null and leaves
        // the ad not ready.
        assertEquals(false, flutter.call(channel, "showInterstitial").value)
        assertNull(flutter.call(channel, "destroyInterstitial").value)
        assertEquals(false, flutter.call(channel, "isInterstitialReady").value)
    }
}
