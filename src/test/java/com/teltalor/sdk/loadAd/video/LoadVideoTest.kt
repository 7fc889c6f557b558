/*
 * Tests LoadVideo with a FlutterSide instance that each test waits on through waitUntil and closes
 * afterwards. The code ids "video_ks", "unknown_video" and "empty" select the outcomes that are
 * checked. The listener logs each callback with its video position, so a test compares the whole
 * sequence of events. The delivered page fragment is attached to a FragmentActivity, clicked,
 * paused, resumed and removed.
 */
package com.teltalor.sdk.loadAd.video

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dranoto.hytc.FlutterSide
import com.teltalor.sdk.loadAd.model.VideoData
import com.teltalor.sdk.loadAd.video.config.VideoConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadVideoTest {
    private val flutter = FlutterSide()
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val events = mutableListOf<String>()
    private var page: Fragment? = null

    private val listener = object : VideoListener {
        override fun loadVideoSuccess(fragment: Fragment) { page = fragment; events += "page" }
        override fun loadVideoError(error: String) { events += "error:$error" }
        override fun onVideoPlayStart(videoData: VideoData) { events += "start:${videoData.position}" }
        override fun onVideoPlayPaused(videoData: VideoData) { events += "paused:${videoData.position}" }
        override fun onVideoPlayResume(videoData: VideoData) { events += "resume:${videoData.position}" }
        override fun onVideoPlayCompleted(videoData: VideoData) { events += "completed:${videoData.position}" }
        override fun onVideoPlayError(videoData: VideoData, error: String) { events += "playError" }
        override fun onPageLeave() { events += "leave" }
    }

    @After
    fun close() = flutter.close()

    /**
     * Each call builds a new loader for the host activity with only the code id set.
     */
    private fun loadVideo(codeId: String) = LoadVideo(host.get(), VideoConfig().apply { this.codeId = codeId })

    @Test
    fun contentPagePlaysAndReportsItsEvents() {
        loadVideo("video_ks").loadVideo(listener)
        flutter.waitUntil { page != null }
        val fragments = host.get().supportFragmentManager
        fragments.beginTransaction().add(android.R.id.content, page!!).commitNow()
        // Attaching the page starts video 0. The test expects the click to complete it and start
        // video 1, the host's pause and resume to pause and resume it, and removing the fragment
        // to pause it once more before leave.
        page!!.requireView().performClick()
        host.pause().resume()
        fragments.beginTransaction().remove(page!!).commitNow()
        assertEquals(listOf("page", "start:0", "completed:0", "start:1", "paused:1", "resume:1", "paused:1", "leave"),
            events)
    }

    @Test
    fun positionErrorsReachTheListenerAndASecondWaitingCallIsIgnored() {
        val loader = loadVideo("unknown_video")
        loader.loadVideo(listener)
        // This second call comes while the first is still waiting, so only the first listener's
        // error arrives and "second" never appears.
        loader.loadVideo(object : VideoListener by listener {
            override fun loadVideoError(error: String) { events += "second" }
        })
        flutter.waitUntil { events.isNotEmpty() }
        // The error names the HTTP 404 of the failed position request.
        assertEquals(listOf("error:广告位请求失败：HTTP 404"), events)
    }

    @Test
    fun anEmptyFloorListIsReportedAsAnError() {
        loadVideo("empty").loadVideo(listener)
        flutter.waitUntil { events.isNotEmpty() }
        assertEquals(listOf("error:代码位 empty 无广告位"), events)
    }

    @Test
    fun nothingIsDeliveredAfterDestroy() {
        val loader = loadVideo("video_ks_2")
        loader.loadVideo(object : VideoListener by listener {
            override fun loadVideoSuccess(fragment: Fragment) { events += "destroyed page" }
        })
        // The first loader is destroyed before it delivers, so its override never fires, while a
        // second loader with the same code id delivers normally.
        loader.destory()
        loadVideo("video_ks_2").loadVideo(listener)
        flutter.waitUntil { page != null }
        // One more wait before the final check, which requires the list to hold only the new
        // loader's page.
        flutter.waitUntil { true }
        assertEquals(listOf("page"), events)
    }
}
