/*
 * Drives the drama screens' dialogs end to end under Robolectric: the search sheet opened from the
 * category browser, the episode picker opened from a drama's detail dialog, and the picker's
 * behaviour when its data cannot be loaded. Each test launches DjxVideoActivity through its create
 * launcher and waits for the content fragment in flContent. It then finds each dialog by tag in
 * the child fragment manager of the fragment that showed it. Every lookup waits through
 * FlutterSide until a view exists, because fragments and lists appear only after their
 * transactions and loads finish, and the FlutterSide instance is closed after each test.
 */
package com.teltalor.sdk.videocsj

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dranoto.hytc.FlutterSide
import com.teltalor.sdk.R
import com.teltalor.sdk.loadAd.videodjx.config.VideoConfig
import com.teltalor.sdk.videocsj.adapter.DjxEpisodeDivideAdapter
import com.teltalor.sdk.videocsj.dialog.DjxDetailDialog
import com.teltalor.sdk.videocsj.dialog.DjxEpisodeDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.KeyValueStore
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DjxDialogsTest {
    private val flutter = FlutterSide()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun close() = flutter.close()

    /**
     * Launches through the public create entry point, then builds the activity from the intent
     * that call started, so the screen reads the same extras a real launch would. configJson is
     * set to an empty JSON object first.
     */
    private fun open(config: VideoConfig): DjxVideoActivity {
        DjxVideoActivity.create(app, "reward_gdt", config.apply { configJson = "{}" })
        return Robolectric.buildActivity(DjxVideoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /**
     * A DialogFragment is added by a transaction and inflates later, so the wait is on its view
     * rather than on the fragment. The cast is unchecked, so a wrong T fails only where the caller
     * uses the result.
     */
    private fun <T : Fragment> shown(host: Fragment, tag: String): T {
        flutter.waitUntil { host.childFragmentManager.findFragmentByTag(tag)?.view != null }
        @Suppress("UNCHECKED_CAST")
        return host.childFragmentManager.findFragmentByTag(tag) as T
    }

    /**
     * The activity hosts its content fragment in flContent, and the tests start from there once
     * its view exists.
     */
    private fun content(screen: DjxVideoActivity): Fragment {
        flutter.waitUntil { screen.supportFragmentManager.findFragmentById(R.id.flContent)?.view != null }
        return screen.supportFragmentManager.findFragmentById(R.id.flContent)!!
    }

    /**
     * The history is read back as the stored string, a JSON array of quoted words, as the
     * assertions at the end of the search test show.
     */
    private fun history() = KeyValueStore.with(app).get("djx_search_history")

    @Test
    fun searchPagesResultsAndKeepsItsHistory() {
        val category = content(open(VideoConfig().apply { isCategory = true }))
        category.requireView().findViewById<View>(R.id.btn_search).performClick()
        // The tag is used exactly as the category fragment spells it; a different spelling would
        // never match and the wait would not end.
        var search = shown<DialogFragment>(category, "VideoSerachDialog")
        // Local helper: types a word into the search box and presses the sheet's own search
        // button, reusing whatever instance search currently points to.
        fun search(word: String) {
            search.requireView().findViewById<EditText>(R.id.et_search).setText(word)
            search.requireView().findViewById<View>(R.id.btn_search).performClick()
        }
        search("短剧1")
        val results = search.requireView().findViewById<RecyclerView>(R.id.rv_djx_list)
        // A first page shows 11 rows; scrolling to the last one, position 10, triggers the next
        // load, which brings the count to 12.
        assertEquals(11, results.adapter!!.itemCount)
        results.scrollToPosition(10)
        flutter.waitUntil { results.adapter!!.itemCount == 12 }

        (1..21).forEach { search("词$it") }
        search("词5")
        // Worked example: 短剧1 and 词1 to 词21 make 22 words, and only the newest 20 (词21 down to 词2)
        // remain. Searching 词5 again moves it to the front without a duplicate, giving 词5, 词21 to
        // 词6, then 词4, 词3, 词2: still 20 entries.
        val words = listOf("词5") + (21 downTo 6).map { "词$it" } + listOf("词4", "词3", "词2")
        assertEquals(words.joinToString(",", "[", "]") { "\"$it\"" }, history())

        search.dismiss()
        category.requireView().findViewById<View>(R.id.btn_search).performClick()
        // Waits until a new instance replaces the dismissed one; otherwise shown could return the
        // old sheet, whose view may still exist.
        flutter.waitUntil { category.childFragmentManager.findFragmentByTag("VideoSerachDialog") != search }
        search = shown(category, "VideoSerachDialog")
        val edit = search.requireView().findViewById<TextView>(R.id.btn_delete)
        // Pressing the delete button switches the history into edit mode, and the same button's
        // label changes to mark it.
        edit.performClick()
        assertEquals("编辑完成", edit.text)
        val list = search.requireView().findViewById<RecyclerView>(R.id.search_history_listview)
        // The 20 entries are deleted one by one, always at position 0. Each deletion re-lays out
        // the list, so the row is awaited again before every click.
        repeat(20) {
            flutter.waitUntil { list.findViewHolderForAdapterPosition(0) != null }
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_history_delete).performClick()
        }
        assertEquals("[]", history())
        // Once the history is empty, its section is hidden and edit mode ends by itself, restoring
        // the button label.
        assertEquals(View.GONE, search.requireView().findViewById<View>(R.id.search_content_history).visibility)
        assertEquals("编辑", edit.text)

        search("短剧2")
        val found = search.requireView().findViewById<RecyclerView>(R.id.rv_djx_list)
        flutter.waitUntil { found.findViewHolderForAdapterPosition(0) != null }
        found.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping a result opens the detail dialog as a child of the search sheet, not of the
        // category fragment.
        shown<DjxDetailDialog>(search, "VideoDetailDialog")
    }

    @Test
    fun episodePickerShowsADramaAndPlaysThePickedEpisode() {
        // A default VideoConfig opens the home screen rather than the category browser.
        val home = content(open(VideoConfig()))
        ((home.childFragmentManager.fragments[0].requireView() as ViewGroup).getChildAt(2)).performClick()
        val detail = shown<DjxDetailDialog>(home, "VideoDetailDialog")
        (detail.requireView() as ViewGroup).getChildAt(1).performClick()
        val picker = shown<DjxEpisodeDialog>(detail, "EpisodeDialog")
        val view = picker.requireView()
        assertEquals("短剧3", view.findViewById<TextView>(R.id.tv_playlet_name).text)
        // The header shows 50 episodes for the drama opened from the home list.
        assertEquals("全剧50集", view.findViewById<TextView>(R.id.tv_playlet_count).text)
        assertEquals("第1集 | 短剧3的简介", view.findViewById<TextView>(R.id.tv_introduction).text.toString())

        val groups = view.findViewById<RecyclerView>(R.id.rv_episode_divide)
        val episodes = view.findViewById<RecyclerView>(R.id.rv_episode)
        // Both lists must have laid out the rows the checks below read: group 1 and episode 10.
        flutter.waitUntil { groups.findViewHolderForAdapterPosition(1) != null && episodes.findViewHolderForAdapterPosition(10) != null }
        // Fifty episodes are split into groups of up to 30: 1-30 and 31-50.
        assertEquals(listOf("1-30", "31-50"), (0..1).map {
            (groups.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString()
        })
        fun episode(position: Int) = episodes.findViewHolderForAdapterPosition(position)!!.itemView
        // Episode 1 is marked as playing; episodes 1 to 10 (positions 0 to 9) are open and
        // position 10 is the first locked one.
        assertEquals(View.VISIBLE, episode(0).findViewById<View>(R.id.iv_playing).visibility)
        assertEquals(View.GONE, episode(9).findViewById<View>(R.id.iv_lock).visibility)
        assertEquals(View.VISIBLE, episode(10).findViewById<View>(R.id.iv_lock).visibility)

        // Selecting the second group scrolls the episode list to its first episode, position 30.
        // Three seconds of main-looper time let the scroll finish before that row is checked.
        groups.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(episodes.findViewHolderForAdapterPosition(30) != null)
        // Only the clicked group stays selected in the adapter's data.
        assertEquals(listOf(false, true), (groups.adapter as DjxEpisodeDivideAdapter).getData().map { it.selected })
        // Scrolling back is needed so position 4 is laid out again for the click.
        episodes.scrollToPosition(0)

        flutter.waitUntil { episodes.findViewHolderForAdapterPosition(4) != null }
        // Position 4 is the fifth episode. Picking it dismisses the picker, whose dialog then
        // becomes null, and plays that episode in the detail dialog's other child fragment.
        episode(4).performClick()
        flutter.waitUntil { picker.dialog == null }
        val player = detail.childFragmentManager.fragments.first { it !is DjxEpisodeDialog }
        assertEquals("短剧3 第5集", (player.requireView() as TextView).text.toString())
    }

    @Test
    fun episodePickerClosesWhenTheServiceFails() {
        val home = content(open(VideoConfig()))
        // Drama id 999 is one the episode service fails on, so the sheet shows the error toast and
        // removes itself.
        DjxEpisodeDialog.create(mapOf("drama_id" to 999L, "title" to "x"), VideoConfig(), 1)
            .show(home.childFragmentManager, "EpisodeDialog")
        flutter.waitUntil { ShadowToast.getTextOfLatestToast() == "获取剧集失败" }
        flutter.waitUntil { home.childFragmentManager.findFragmentByTag("EpisodeDialog") == null }
        assertFalse(home.childFragmentManager.fragments.any { it is DjxEpisodeDialog })

        // As the system recreates it: no fields, so nothing to list, and the sheet closes.
        DjxEpisodeDialog().showNow(home.childFragmentManager, "EpisodeDialog")
        // The bare constructor leaves the sheet with no arguments, so the test waits for it to
        // dismiss itself instead of crashing.
        flutter.waitUntil { home.childFragmentManager.findFragmentByTag("EpisodeDialog") == null }
    }
}
