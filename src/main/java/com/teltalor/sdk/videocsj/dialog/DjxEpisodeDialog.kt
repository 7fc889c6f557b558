/*
 * Shows a bottom sheet that lists a drama's episodes in tabs of 30. The caller builds it through
 * create, passing a detail map, a VideoConfig and the current play position. onCreateView binds
 * the views and adapters and then calls setData, which fills the header from the map and asks
 * DJXSdk for episode statuses by drama_id. The success callback fills both lists and scrolls to
 * the playing episode. Tab taps scroll the episode list and episode scrolling moves the tab
 * selection, both through updateDivideSelected, while episode taps and dismissal reach the caller
 * through setChangeIndex and setOnDismissListener.
 */
package com.teltalor.sdk.videocsj.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.core.util.ToastUtil
import com.bytedance.sdk.djx.model.DJXEpisodeStatus
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.teltalor.sdk.R
import com.teltalor.sdk.loadAd.videodjx.config.VideoConfig
import com.teltalor.sdk.videocsj.adapter.DjxEpisodeAdapter
import com.teltalor.sdk.videocsj.adapter.DjxEpisodeDivideAdapter
import com.teltalor.sdk.videocsj.bean.DramaEpisodeDivide
import com.teltalor.sdk.videocsj.utils.GridItemDecoration
import com.teltalor.sdk.videocsj.view.ExpandableTextView
import unnamed.dp

class DjxEpisodeDialog : BottomSheetDialogFragment() {
    private var tvPlayletName: TextView? = null
    private var tvPlayletCount: TextView? = null
    private var tvIntroduction: ExpandableTextView? = null
    private var ivPlayletIcon: ImageView? = null
    private var rvEpisodeDivide: RecyclerView? = null

    /**
     * Detail map that setData reads under the keys title, total, index, desc, cover_image and
     * drama_id; it is set only through create.
     */
    private var mMap: Map<String, Any?>? = null
    private var mVideoConfig: VideoConfig? = null

    private var rvEpisode: RecyclerView? = null
    /**
     * 1-based number of the episode being played; setData subtracts one to get both the list
     * position and the tab index.
     */
    private var playPosition: Int = 1
    /**
     * Receives the index of a tapped episode; it is set by setChangeIndex.
     */
    private var changeIndex: ((Int) -> Unit)? = null
    private var onDismissCallback: (() -> Unit)? = null

    fun setOnDismissListener(listener: () -> Unit) {
        onDismissCallback = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Invoked on every dismissal, whether by an outside touch, by back, or by
        // dismissAllowingStateLoss in setData.
        onDismissCallback?.invoke()
    }

    companion object {
        // 创建弹窗并接收参数
        fun create(map: Map<String, Any?>, config: VideoConfig, playPosition: Int): DjxEpisodeDialog {
            return DjxEpisodeDialog().apply {
                mMap = map
                mVideoConfig = config
                this.playPosition = playPosition
            }
        }
    }

    /**
     * Lets the window lay out over the whole screen and hides the navigation bar; a swipe from the
     * edge shows it again only transiently.
     */
    private fun hideBar() {

        // 显示弹窗时隐藏导航栏
        dialog?.window?.let { window ->
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            val windowInsetsControllerCompat = WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsControllerCompat.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            windowInsetsControllerCompat.hide(WindowInsetsCompat.Type.navigationBars())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置弹窗样式
        setStyle(STYLE_NO_TITLE, R.style.BaseDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // 确保点击外部区域可以关闭对话框
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        // 设置窗口属性
        dialog.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A transparent window background leaves the look to the inflated layout.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

           hideBar()

            // 设置窗口大小和位置
            val layoutParams = attributes
            // These full-size attributes replace the WRAP_CONTENT height set by setLayout above,
            // and the window stays anchored to the bottom.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.BOTTOM
            attributes = layoutParams
        }

        return dialog
    }

    private val divideAdapter = DjxEpisodeDivideAdapter()
    private val episodeAdapter = DjxEpisodeAdapter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.tosin_dialog_djx_detail_episonde, container, false)
        tvPlayletName = view.findViewById(R.id.tv_playlet_name)
        tvPlayletCount = view.findViewById(R.id.tv_playlet_count)
        tvIntroduction = view.findViewById(R.id.tv_introduction)
        ivPlayletIcon = view.findViewById(R.id.iv_playlet_icon)
        rvEpisodeDivide = view.findViewById(R.id.rv_episode_divide)
        rvEpisode = view.findViewById(R.id.rv_episode)
        rvEpisodeDivide?.adapter = divideAdapter
        rvEpisode?.adapter = episodeAdapter
        rvEpisodeDivide?.setNestedScrollingEnabled(false)
        rvEpisode?.addItemDecoration(
            GridItemDecoration(
                6,
                requireActivity().dp(10f)
            )
        )
        divideAdapter.setOnItemClickListener {
            // it is the tapped tab's position; tapping the tab that is already selected does
            // nothing.
            val item = divideAdapter.getData()[it]

            if (item.selected) {
                return@setOnItemClickListener
            }
            // Selects the tab, then puts its first episode at the top: start is 1-based, so the
            // "31-60" tab scrolls to position 30. If the layout manager is not a
            // LinearLayoutManager the cast fails and nothing scrolls.
            updateDivideSelected(it)
            (rvEpisode?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(item.start - 1, 0)
        }
        episodeAdapter.setOnItemClickListener {
            val data = episodeAdapter.getData()[it]
            // Reports the index stored in the episode's status object, not the adapter position.
            changeIndex?.invoke(data.index)
        }

        rvEpisode?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            // Keeps the tab selection in step with the visible episodes. The first visible
            // position picks the tab, except when the last item is visible, where the last
            // position decides; otherwise a short final tab might never be selected. Example with
            // 75 episodes: first visible 35 gives 35 / 30 = 1, the "31-60" tab, and once position
            // 74 is visible it gives 2, the "61-75" tab.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView.layoutManager is LinearLayoutManager) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastItem = layoutManager.findLastVisibleItemPosition()
                    val firstItem = layoutManager.findFirstVisibleItemPosition()
                    val newPos = if (lastItem == episodeAdapter.getData().size - 1) {
                        lastItem / episodeDivideStep()
                    } else {
                        firstItem / episodeDivideStep()
                    }
                    updateDivideSelected(newPos)
                }
            }
        })

        setData()

        return view
    }

    /**
     * Marks only the tab at position it as selected and refreshes every tab, so a position outside
     * the list leaves no tab selected. This runs on every scroll event, so all tabs are rebound
     * each time.
     */
    private fun updateDivideSelected(it: Int) {
        for ((index, data) in divideAdapter.getData().withIndex()) {
            data.selected = index == it
            divideAdapter.notifyItemChanged(index)
        }
    }

    fun setChangeIndex(listener: ((Int) -> Unit)) {
        changeIndex = listener
    }

    /**
     * Episodes per tab; createEpisodeDivide, the scroll listener and the initial selection all
     * divide by it, so they stay consistent if it changes.
     */
    fun episodeDivideStep(): Int {
        return 30
    }

    /**
     * Builds one tab for each episodeDivideStep episodes, labelled with the 1-based first and last
     * numbers and clamped to the total. Example: 75 episodes give 1-30, 31-60 and 61-75, starting
     * at 1, 31 and 61. 20 episodes give a single tab, 1-20, and an empty list gives no tabs. Only
     * the first tab starts out selected.
     */
    fun createEpisodeDivide(episodes: List<DJXEpisodeStatus>): List<DramaEpisodeDivide> {
        val episodeDivides = mutableListOf<DramaEpisodeDivide>()
        val step = episodeDivideStep()
        val total = episodes.size
        for (i in 1..total step step) {
            var end = if (episodes.size <= step) {
                episodes.size
            } else {
                i - 1 + step
            }
            // 最后一组不超过总集数
            if (end > episodes.size) {
                end = episodes.size
            }
            val divideText = "$i-${end}"
            episodeDivides.add(DramaEpisodeDivide(divideText, i, i == 1)) // 默认第一组选中
        }
        return episodeDivides
    }

    /**
     * Fills the header from mMap, marks the playing episode, then fetches the episode statuses;
     * both lists stay empty until the callback answers.
     */
    fun setData() {
        mMap?.let { map ->
            // 设置标题
            tvPlayletName?.text = map["title"]?.toString() ?: ""
            // 设置集数信息
            tvPlayletCount?.text = "全剧${map["total"]}集"

            tvIntroduction?.setContent("第${map["index"]}集 | ${map["desc"]}")

            ivPlayletIcon?.let { iv ->
                val placeholderId =
                    mVideoConfig?.placeholderCover ?: R.drawable.image_placeholder_cover

                // The configured placeholderCover, or the built-in cover when there is none, shows
                // while the image loads and also when loading fails.
                Glide.with(requireActivity()).load(map["cover_image"].toString())
                    .placeholder(placeholderId)

                    .error(placeholderId).into(iv)
            }
        }

        episodeAdapter.setPlaying(playPosition)


        val callback = object : IDJXService.IDJXCallback<List<DJXEpisodeStatus>> {
            override fun onError(error: DJXError) {
                // The toast is skipped once the fragment is detached, and dismissAllowingStateLoss
                // does not fail when the answer arrives after the state was saved.
                activity?.let { ToastUtil.show(it, "获取剧集失败") }
                dismissAllowingStateLoss()
            }

            override fun onSuccess(statuses: List<DJXEpisodeStatus>?, others: DJXOthers?) {
                // A null list leaves both lists empty and the sheet open.
                statuses?.let {
                    divideAdapter.setNewData(createEpisodeDivide(it))
                    val newData = mutableListOf<DJXEpisodeStatus>()
                    newData.addAll(it)
                    episodeAdapter.setNewData(newData)

                    // Posted so the scroll runs after the new data is attached. Example:
                    // playPosition 45 gives (45 - 1) / 30 = 1, the "31-60" tab.
                    rvEpisode?.post {
                        rvEpisode?.scrollToPosition(playPosition - 1)
                        // 根据播放位置选中对应的分集范围
                        val correctDividePos = (playPosition - 1) / episodeDivideStep()
                        updateDivideSelected(correctDividePos)
                    }
                }
            }
        }
        // Without a drama_id, as when the system recreates the sheet (its fields are not kept),
        // there is nothing to list, so the sheet closes.
        val dramaId = mMap?.get("drama_id")?.toString()?.toLongOrNull() ?: return dismissAllowingStateLoss()
        // The second argument is freeSet from the config, or 10 when there is no config or no
        // value.
        DJXSdk.service().getEpisodesStatus(
            dramaId, mVideoConfig?.freeSet ?: 10, callback
        )

    }

    override fun onStart() {
        hideBar()
        super.onStart()
        // 沉浸式状态栏
        dialog?.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, false)
            // Content draws behind the status bar, with the decor's padding cleared and the bar
            // made transparent.
            window.decorView.setPadding(0, 0, 0, 0)
            window.statusBarColor = Color.TRANSPARENT
        }
        dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let {
            // Opens the sheet fully expanded rather than at its peek height; design_bottom_sheet
            // is the container view that the material dialog places the layout in.
            val behavior = BottomSheetBehavior.from(it)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED


        }
    }
}
