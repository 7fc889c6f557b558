/*
 * Exercises the drama feature from its entry points. These are the home, swipe-feed and category
 * screens, reached through DjxVideoActivity or handed out by LoadDjxVideo, the detail dialog they
 * open, and the reward-ad requests sent through the listener in VideoConfig. Screens are launched
 * by intent, their content fragment is awaited in flContent, and dialogs are found by tag. Player
 * state is read from the text of the detail dialog's first child fragment. Ad callbacks and the
 * recorder listener both append to the shared events list, so tests assert the order in which
 * callbacks arrived.
 */
package com.teltalor.sdk.videocsj

import android.content.Intent
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.sdk.djx.DJXSdk
import com.dranoto.hytc.FlutterSide
import com.teltalor.sdk.R
import com.teltalor.sdk.loadAd.model.DjxVideoData
import com.teltalor.sdk.loadAd.videodjx.AdCallBackListener
import com.teltalor.sdk.loadAd.videodjx.LoadDjxVideo
import com.teltalor.sdk.loadAd.videodjx.VideoDjxListener
import com.teltalor.sdk.loadAd.videodjx.config.VideoConfig
import com.teltalor.sdk.videocsj.dialog.DjxDetailDialog
import com.teltalor.sdk.videocsj.view.DjxCategoryTabLayoutView
import com.teltalor.sdk.videocsj.view.LookPlayletView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DjxDramaTest {
    /**
     * The events list is per test instance; ad answers that arrive after a test ends would land in
     * a list nobody checks.
     */
    private val flutter = FlutterSide()
    private val app = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()

    @After
    fun close() = flutter.close()

    /**
     * configJson is set before block runs, so a test can still override it, as the not-json case
     * does.
     */
    private fun config(block: VideoConfig.() -> Unit = {}) = VideoConfig().apply { configJson = "{}"; block() }

    /** Opens the drama screen as an app does: create, then the started intent, sent through a parcel. */
    private fun open(codeId: String, config: VideoConfig): ActivityController<DjxVideoActivity> {
        DjxVideoActivity.create(app, codeId, config)
        val parcel = Parcel.obtain()
        // Writing the intent into a parcel and reading it back makes the extras go through real
        // marshalling, so a config that could not be stored would fail here.
        shadowOf(app).nextStartedActivity.writeToParcel(parcel, 0)
        // The parcel must be rewound before reading, or createFromParcel would start after the
        // written data.
        parcel.setDataPosition(0)
        return Robolectric.buildActivity(DjxVideoActivity::class.java, Intent.CREATOR.createFromParcel(parcel)).setup()
    }

    private fun content(screen: DjxVideoActivity): Fragment {
        flutter.waitUntil { screen.supportFragmentManager.findFragmentById(R.id.flContent)?.view != null }
        return screen.supportFragmentManager.findFragmentById(R.id.flContent)!!
    }

    private fun detail(host: Fragment): DjxDetailDialog {
        flutter.waitUntil { host.childFragmentManager.findFragmentByTag("VideoDetailDialog")?.view != null }
        return host.childFragmentManager.findFragmentByTag("VideoDetailDialog") as DjxDetailDialog
    }

    /**
     * The player fragment's view is a TextView whose text names the drama and episode, with a
     * suffix while the episode is locked.
     */
    private fun playerText(dialog: DjxDetailDialog) =
        (dialog.childFragmentManager.fragments[0].requireView() as TextView).text.toString()

    /**
     * Stands in for the screen's own ad-request callbacks and records each answer, including the
     * reward type and whether it was granted.
     */
    private val requester = object : AdCallBackListener {
        override fun adShow() { events += "adShow" }
        override fun rewardCallBack(type: Int, isReward: Boolean) { events += "reward:$type:$isReward" }
    }

    @Test
    fun homeOpensADramaWhoseLockedEpisodeARewardVideoUnlocks() {
        // freeSet = 1 leaves only episode 1 free, so moving to episode 2 hits a lock.
        val screen = open("reward_gdt", config { freeSet = 1 }).get()
        val home = content(screen) as DjxVideoHomeFragment
        val dramas = home.childFragmentManager.fragments[0].requireView() as ViewGroup
        dramas.getChildAt(0).performClick()
        val dialog = detail(home)
        assertEquals("短剧1 第1集", playerText(dialog))

        // Clicking the player advances to episode 2, which shows as awaiting unlock.
        dialog.childFragmentManager.fragments[0].requireView().performClick()
        assertEquals("短剧1 第2集 待解锁", playerText(dialog))
        // Waits for a dialog other than the detail dialog to be showing; dismissing it completes
        // the unlock, and the lock suffix disappears from the label.
        flutter.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog() != dialog.dialog }
        ShadowDialog.getLatestDialog().dismiss()
        flutter.waitUntil { playerText(dialog) == "短剧1 第2集" }
    }

    @Test
    fun rewardRequestsAreAnsweredWhenTheAdCannotShow() {
        val screen = open("reward_gdt", config()).get()
        // The content fragment carries the config it was given as a Serializable argument, and its
        // listener is the one that routes ad requests.
        val config = content(screen).requireArguments().getSerializable("VideoConfig") as VideoConfig
        // Finishing the screen first means the ad cannot show, so the request must still be
        // answered, with reward type 0 and no reward.
        screen.finish()
        config.listener!!.loadAdCallBack(0, requester)
        flutter.waitUntil { events.isNotEmpty() }
        assertEquals(listOf("reward:0:false"), events)
    }

    @Test
    fun aSecondAdRequestWhileTheFirstLoadsKeepsItsLoadingDialog() {
        // A code id that no test caches, so the first ad is still loading at the second request.
        val screen = open("reward_uncached", config()).get()
        val config = content(screen).requireArguments().getSerializable("VideoConfig") as VideoConfig
        config.listener!!.loadAdCallBack(0, requester)
        // Pending transactions are run after each request, so a LoadingDialog added by either one
        // is visible to the count.
        screen.supportFragmentManager.executePendingTransactions()
        config.listener!!.loadAdCallBack(0, requester)
        screen.supportFragmentManager.executePendingTransactions()
        // The second request finds the first one's loading dialog still present and does not add
        // another.
        assertEquals(1, screen.supportFragmentManager.fragments.count { it.tag == "LoadingDialog" })
        // Both loads end before the test does, so neither answers into the next test's looper.
        flutter.waitUntil { events.size == 2 }
    }

    @Test
    fun anEmptyRewardCodeIdClosesTheScreen() {
        // An empty reward code id makes the screen finish during setup and show a toast asking for
        // the id.
        val screen = open("", config()).get()
        assertTrue(screen.isFinishing)
        assertEquals("请传入激励视频广告位ID", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loadDjxVideoStartsTheSdkAndHandsOverTheConfiguredScreen() {
        // Clears the SDK's static started flag, so this test's loads go through SDK start-up again
        // whatever earlier tests did.
        DJXSdk::class.java.getDeclaredField("started").apply { isAccessible = true }.set(null, false)
        val got = mutableListOf<Any>()
        // Delegating to recorder() supplies the playback callbacks; only the two load results are
        // overridden, and they append to got.
        val listener = object : VideoDjxListener by recorder() {
            override fun loadDjxVideoError(error: String) { got += error }
            override fun loadDjxVideoSuccess(fragment: Fragment) { got += fragment.javaClass.simpleName }
        }
        // Without configJson the load fails with "configJson is null". Text that does not parse
        // fails with an error whose wording varies, so only its prefix is checked and got[1] is
        // reused in the full list.
        LoadDjxVideo(app, VideoConfig()).loadVideo(listener)
        LoadDjxVideo(app, config { configJson = "not json" }).loadVideo(listener)
        assertTrue((got[1] as String).startsWith("短剧sdk加载失败"))
        // The config flags choose the fragment: isDraw gives DjxVideoFragment, isCategory gives
        // DjxVideoCategoryFragment, and neither gives DjxVideoHomeFragment.
        LoadDjxVideo(app, config { isDraw = true }).loadVideo(listener)
        LoadDjxVideo(app, config { isCategory = true }).loadVideo(listener)
        LoadDjxVideo(app, config()).loadVideo(listener)
        assertEquals(listOf("configJson is null", got[1], "DjxVideoFragment", "DjxVideoCategoryFragment",
            "DjxVideoHomeFragment"), got)
    }

    /**
     * Records playback events keyed by drama_id and answers every ad request at once with a
     * granted reward of the same type.
     */
    private fun recorder() = object : VideoDjxListener {
        override fun loadDjxVideoError(error: String) {}
        override fun loadDjxVideoSuccess(fragment: Fragment) {}
        override fun onVideoPageChange(data: DjxVideoData) { events += "page:${data.map!!["drama_id"]}" }
        override fun onVideoPlayStart(data: DjxVideoData) { events += "play:${data.map!!["drama_id"]}" }
        override fun onVideoPlayCompleted(data: DjxVideoData) { events += "completed:${data.map!!["drama_id"]}" }
        override fun onVideoPlayError(data: DjxVideoData, error: String) { events += "error" }
        override fun onVideoPlayPaused(data: DjxVideoData) { events += "paused:${data.map!!["drama_id"]}" }
        override fun onVideoPlayResume(data: DjxVideoData) { events += "resume:${data.map!!["drama_id"]}" }
        override fun loadAdCallBack(rewardType: Int, listener: AdCallBackListener) {
            events += "ad:$rewardType"
            listener.rewardCallBack(rewardType, true)
        }
    }

    @Test
    fun swipeFeedReportsPlaybackOpensDetailsAndAsksForRewards() {
        // rewardDuration of 2000 ms shows up on the reward button as a 2-second countdown.
        val config = config { isDraw = true; isShowReward = true; rewardDuration = 2000 }
        // A plain FragmentActivity hosts the feed, since LoadDjxVideo only hands back a fragment
        // for the app to place.
        val controller = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup()
        var feed: Fragment? = null
        LoadDjxVideo(app, config).loadVideo(object : VideoDjxListener by recorder() {
            override fun loadDjxVideoSuccess(fragment: Fragment) { feed = fragment }
        })
        // commitNow attaches the feed at once, so its child widget fragment exists on the next
        // line.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, feed!!).commitNow()
        val widget = feed!!.childFragmentManager.fragments[0]
        // One click on the widget plays drama 1001 to completion and moves on to 1002; pausing and
        // resuming the activity then adds paused and resume for 1002.
        widget.requireView().performClick()
        controller.pause().resume()
        assertEquals(listOf("play:1001", "completed:1001", "page:1002", "play:1002", "paused:1002", "resume:1002"),
            events)

        val reward = feed!!.requireView().findViewById<LookPlayletView>(R.id.look_playlet_view)
        assertEquals("再看2秒领奖励", reward.text)
        // Advancing the clock by the full 2 seconds finishes the countdown, so the click that
        // follows asks for a reward.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        reward.performClick()
        assertEquals("ad:0", events.last())
        // After the recorder grants the reward, the countdown starts over at 2 seconds.
        assertEquals("再看2秒领奖励", reward.text)

        ((widget.requireView() as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(0).performClick()
        assertEquals("短剧2 第1集", playerText(detail(feed!!)))
    }

    @Test
    fun categoryBrowserPagesItsGridAndOpensDramas() {
        val screen = open("reward_gdt", config { isCategory = true }).get()
        val category = content(screen)
        val tabs = category.requireView().findViewById<DjxCategoryTabLayoutView>(R.id.rv_category_list)
        // The category browser builds four tabs from its categories.
        assertEquals(4, tabs.tabCount)
        val pager = category.requireView().findViewById<ViewPager2>(R.id.djx_viewpager)
        // ViewPager2's FragmentStateAdapter tags its page fragments "f" plus the item id, and here
        // they live in the activity's fragment manager.
        flutter.waitUntil { screen.supportFragmentManager.findFragmentByTag("f0")?.view != null }
        val all = screen.supportFragmentManager.findFragmentByTag("f0")!!
        val grid = all.requireView().findViewById<RecyclerView>(R.id.rv_djx_list)
        assertEquals(11, grid.adapter!!.itemCount)
        grid.scrollToPosition(10)
        // Scrolling to the last of the 11 first-page rows loads one more page of 10, making 21.
        flutter.waitUntil { grid.adapter!!.itemCount == 21 }
        // The refresh listener is private, so it is read by reflection and called directly; this
        // stands in for a pull gesture.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(all.requireView().findViewById(R.id.djx_swipe_refresh)) as SwipeRefreshLayout.OnRefreshListener)
            .onRefresh()
        // A refresh reloads only the first page, so the grid drops back from 21 to 11 rows.
        assertEquals(11, grid.adapter!!.itemCount)

        flutter.waitUntil { grid.findViewHolderForAdapterPosition(0) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("短剧1 第1集", playerText(detail(all)))

        flutter.waitUntil { tabs.findViewHolderForAdapterPosition(2) != null }
        // Tapping tab 2 moves the pager to page 2.
        tabs.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(2, pager.currentItem)
    }
}
