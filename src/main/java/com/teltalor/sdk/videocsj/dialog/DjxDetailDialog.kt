/*
 * Full-screen dialog that hosts the DJX drama detail widget. create puts dramaId, index and the
 * VideoConfig into arguments. onCreateView builds an empty container with an episode button over
 * it, and onViewCreated creates the widget and swaps its fragment into that container. Locked
 * episodes go through DefaultDramaUnlockListener to the host's adCallBack, and the button fetches
 * the drama and opens DjxEpisodeDialog.
 */
package com.teltalor.sdk.videocsj.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXDramaDetailWidget
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.teltalor.sdk.loadAd.videodjx.AdCallBackListener
import com.teltalor.sdk.loadAd.videodjx.config.VideoConfig
import com.teltalor.sdk.videocsj.utils.DJXHolder
import com.teltalor.sdk.videocsj.utils.DefaultDramaUnlockListener

/**
 * 短剧播放页（全屏）：短剧 SDK 的播放组件，从第 index 集播起；免费集之后的剧集
 * 经 [setAdCallBack] 请求激励视频解锁；「选集」打开选集弹窗，选中的集接着播放。
 */
class DjxDetailDialog : DialogFragment() {
    /**
     * Given by the host and called with the reward type and a listener whose rewardCallBack
     * decides the unlock.
     */
    private var adCallBack: ((Int, AdCallBackListener) -> Unit)? = null
    private var onDismissListener: (() -> Unit)? = null
    /**
     * The widget from onViewCreated; until then it is null, and showEpisodes returns without doing
     * anything.
     */
    private var player: IDJXDramaDetailWidget? = null

    companion object {
        fun create(dramaId: Long, index: Int, current: Long, config: VideoConfig) = DjxDetailDialog().apply {
            arguments = Bundle().apply {
                putLong("dramaId", dramaId)
                putInt("index", index)
                // Stored as Serializable; showEpisodes and onViewCreated each read it back from
                // the arguments.
                putSerializable("VideoConfig", config)
            }
        }
    }

    fun setAdCallBack(callBack: (Int, AdCallBackListener) -> Unit) {
        adCallBack = callBack
    }

    fun setOnDismissListener(listener: () -> Unit) {
        onDismissListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A full-screen theme with no title, so the player covers the whole screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            // An empty container with a generated id; onViewCreated finds it as child 0 and puts
            // the widget fragment in it.
            addView(FrameLayout(inflater.context).apply { id = View.generateViewId() })
            // Added second, so it is drawn above the player, at the bottom end.
            addView(TextView(inflater.context).apply {
                text = "选集"
                setTextColor(Color.WHITE)
                setPadding(24, 24, 24, 24)
                setOnClickListener { showEpisodes() }
            }, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        }

    private fun showEpisodes() {
        val args = requireArguments()
        val config = args.getSerializable("VideoConfig") as VideoConfig
        val player = player ?: return
        DJXHolder.requestDrama(args.getLong("dramaId")) { drama ->
            val map = mapOf("drama_id" to drama.id, "title" to drama.title, "total" to drama.total,
                "index" to player.currentDramaIndex, "desc" to drama.desc, "cover_image" to drama.coverImage)
            // Opens at the widget's current index. A picked index is written back to the widget,
            // which moves the playback, and then the episode dialog dismisses itself, since
            // apply's receiver is the nearest this.
            DjxEpisodeDialog.create(map, config, player.currentDramaIndex).apply {
                setChangeIndex { player.currentDramaIndex = it; dismissAllowingStateLoss() }
            }.show(childFragmentManager, "EpisodeDialog")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val freeSet = (args.getSerializable("VideoConfig") as VideoConfig).freeSet ?: 10
        // The lambda reads adCallBack when an unlock starts, so a callback set after the view is
        // created still takes effect.
        val unlock = DefaultDramaUnlockListener(freeSet) { type, listener -> adCallBack?.invoke(type, listener) }
        val widget = DJXSdk.factory().createDramaDetail(
            DJXWidgetDramaDetailParams.obtain(
                args.getLong("dramaId"), args.getInt("index"),
                DJXDramaDetailConfig.obtain(DJXDramaUnlockAdMode.MODE_COMMON, freeSet, unlock)
            )
        )
        player = widget
        val screen = (view as ViewGroup).getChildAt(0)
        // commitNow attaches the widget fragment at once; AllowingStateLoss lets it run even after
        // the state has been saved.
        childFragmentManager.beginTransaction().replace(screen.id, widget.fragment).commitNowAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the dialog's own dismiss handling, for every kind of dismissal.
        onDismissListener?.invoke()
    }
}
