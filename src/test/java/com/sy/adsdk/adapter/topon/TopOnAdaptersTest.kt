/*
 * Drives FGToponSplashAdapter and FGToponRewardAdapter the way the mediation SDK does. Each
 * adapter is created reflectively from its class name and fed the SDK's load, bidding and event
 * listeners. Every callback appends a short string to one shared list, so each test checks the
 * exact order of load, show, click and close events. The server map supplies the app_id and
 * slot_id the adapters require, and the main looper is idled by hand where work is posted to the
 * UI thread.
 */
package com.sy.adsdk.adapter.topon

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.core.api.ATAdConst
import com.anythink.core.api.ATBiddingResult
import com.anythink.core.api.ATCustomLoadListener
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter
import com.anythink.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter
import com.anythink.splashad.unitgroup.api.CustomSplashEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** TopOn's part as TopOn plays it: the adapter is made from its class name and driven with TopOn's listeners. */
@RunWith(RobolectricTestRunner::class)
class TopOnAdaptersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()
    private val server = mapOf<String, Any>("app_id" to "app1", "slot_id" to "slot1")

    /**
     * Fails unless the class exists in this package with an accessible no-argument constructor,
     * which reflective creation needs.
     */
    private inline fun <reified T> adapter(name: String) =
        Class.forName("com.sy.adsdk.adapter.topon.$name").getDeclaredConstructor().newInstance() as T

    private val loadListener = object : ATCustomLoadListener {
        override fun onAdCacheLoaded() { events += "loaded" }
        override fun onAdLoadError(code: String, message: String) { events += "$code:$message" }
    }

    private val splashEvents = object : CustomSplashEventListener {
        override fun onSplashAdClicked() { events += "click" }
        override fun onSplashAdShow() { events += "show" }
        override fun onSplashAdDismiss() { events += "dismiss" }
        override fun onSplashAdShowFail(error: AdError) { events += "fail:${error.code}:${error.platformCode}" }
    }

    private val rewardEvents = object : CustomRewardedVideoEventListener {
        override fun onRewardedVideoAdPlayStart() { events += "start" }
        override fun onRewardedVideoAdPlayEnd() { events += "end" }
        override fun onRewardedVideoAdPlayFailed(code: String, message: String) { events += "failed:$code" }
        override fun onRewardedVideoAdClosed() { events += "closed" }
        override fun onRewardedVideoAdPlayClicked() { events += "click" }
        override fun onReward() { events += "reward" }
    }

    @Test
    fun loadChecksItsRequestThenLoadsAndReportsItsState() {
        val splash = adapter<CustomSplashAdapter>("FGToponSplashAdapter")
        // Checks run in order: a null context, then a missing app_id, then a missing slot_id, each
        // with its own code and message, and none of them makes the ad ready.
        splash.internalLoad(null, server, emptyMap(), loadListener)
        splash.internalLoad(activity, emptyMap(), emptyMap(), loadListener)
        splash.internalLoad(activity, mapOf("app_id" to "app1"), emptyMap(), loadListener)
        assertEquals(listOf("-1001:context is empty", "-1002:app_id is empty", "-1003:slot_id is empty"), events)
        assertFalse(splash.isAdReady)

        splash.internalLoad(activity, server, emptyMap(), loadListener)
        assertEquals("loaded", events.last())
        assertTrue(splash.isAdReady)
        assertEquals("slot1", splash.networkPlacementId)
        assertEquals("FGAdSDK", splash.networkName)
        assertEquals("1.0.0", splash.networkSDKVersion)
        // destory is the adapter's own spelling; after it the ad is no longer ready.
        splash.destory()
        assertFalse(splash.isAdReady)
    }

    @Test
    fun clientBidsCarryTheAdsPrice() {
        val results = mutableListOf<ATBiddingResult>()
        val reward = adapter<CustomRewardVideoAdapter>("FGToponRewardAdapter")
        // The bid callback has already run when the call returns true, so the single result can be
        // read at once.
        assertTrue(reward.internalStartBiddingRequest(activity, server, emptyMap()) { result, _ -> results += result })
        assertTrue(results.single().isSuccess)
        // The price must be exactly 1500.0, given in RMB cents.
        assertEquals(1500.0, results.single().price, 0.0)
        assertEquals(ATAdConst.CURRENCY.RMB_CENT, results.single().currency)
        assertTrue(results.single().token.isNotEmpty())
    }

    @Test
    fun splashShowsOnTheUiThreadAndRelaysItsEvents() {
        val splash = adapter<CustomSplashAdapter>("FGToponSplashAdapter")
        splash.internalLoad(activity, server, emptyMap(), loadListener)
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        // Showing from a worker thread leaves the container empty until the main looper runs the
        // posted work.
        Thread { splash.internalShow(activity, container, splashEvents) }.apply { start(); join() }
        assertEquals(0, container.childCount)
        shadowOf(Looper.getMainLooper()).idle()
        val view = container.getChildAt(0) as ViewGroup
        // The test expects a click on the first child to report a click and a click on the second
        // to dismiss.
        view.getChildAt(0).performClick()
        view.getChildAt(1).performClick()
        assertEquals(listOf("loaded", "show", "click", "dismiss"), events)

        val failing = adapter<CustomSplashAdapter>("FGToponSplashAdapter")
        failing.internalLoad(activity, server, emptyMap(), loadListener)
        // A null container makes show fail with code 4006 and platform code 40003, and a dismiss
        // follows.
        failing.internalShow(activity, null, splashEvents)
        assertEquals(listOf("fail:4006:40003", "dismiss"), events.takeLast(2))
    }

    @Test
    fun rewardPlaysOnTheActivityAndRelaysItsEvents() {
        val reward = adapter<CustomRewardVideoAdapter>("FGToponRewardAdapter")
        reward.internalLoad(activity, server, emptyMap(), loadListener)
        reward.internalShow(activity, rewardEvents)
        // The reward plays in a dialog: clicking the first child of its content and then
        // dismissing it must give start, end and reward before the click, with closed last.
        val dialog = ShadowDialog.getLatestDialog()
        (dialog.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0).performClick()
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("loaded", "start", "end", "reward", "click", "closed"), events)

        reward.internalLoad(activity, server, emptyMap(), loadListener)
        // Showing on a finished activity reports a play failure with code 40004.
        activity.finish()
        reward.internalShow(activity, rewardEvents)
        assertEquals("failed:40004", events.last())
    }
}
