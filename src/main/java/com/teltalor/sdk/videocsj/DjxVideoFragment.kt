/*
 * Hosts the DJX SDK's swipe feed of short dramas inside a fragment and relays its playback events
 * to the listener held in a VideoConfig. onCreateView reads the config from the arguments, makes
 * the window draw edge to edge, and sets up the title bar and the reward view. It then starts the
 * SDK if needed and calls init, which builds the draw widget and puts its fragment into
 * fl_container. For each feed item the SDK asks createCustomNewView for an overlay, whose tap
 * opens a detail dialog. The widget fragment's visibility hint is switched off while that dialog
 * or a reward ad covers the feed, and switched back on afterwards.
 */
package com.teltalor.sdk.videocsj

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.interfaces.listener.IDJXDrawListener
import com.bytedance.sdk.djx.model.DJXError
import com.teltalor.sdk.R
import com.teltalor.sdk.loadAd.model.DjxVideoData
import com.teltalor.sdk.loadAd.videodjx.AdCallBackListener
import com.teltalor.sdk.loadAd.videodjx.config.VideoConfig
import com.teltalor.sdk.videocsj.dialog.DjxDetailDialog
import com.teltalor.sdk.videocsj.utils.DJXHolder
import com.teltalor.sdk.videocsj.view.LookPlayletView
import com.teltalor.sdk.videocsj.view.PlayletDetailView
import unnamed.JsonLogger

class DjxVideoFragment : Fragment() {
    private var djxWidget: IDJXWidget? = null
    private var mVideoConfig: VideoConfig?=null
    private var currentDuration:Long=0
    private var mLookPlayletView: LookPlayletView?=null
    /**
     * Set only after the widget fragment has been committed, so init adds the feed at most once
     * per fragment instance.
     */
    private var isInitialized: Boolean = false
    companion object {
        /**
         * Stores the config under "VideoConfig", the key onCreateView reads back, so VideoConfig
         * has to be Serializable.
         */
        fun create(config: VideoConfig): DjxVideoFragment =
            DjxVideoFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("VideoConfig", config)
                }
            }
    }
    /**
     * Builds a full-size transparent FrameLayout for one feed item, with the PlayletDetailView
     * pinned to its bottom edge and filled from the SDK's item map.
     */
    fun createCustomNewView(parentView: ViewGroup, map: MutableMap<String?, Any?>): View {
        val playletDetailView = mVideoConfig?.let {
            PlayletDetailView(requireActivity(), it)
        }
        playletDetailView?.setShowDetailCallBack {
            // The map value is turned to text first, so both a numeric 123 and the string "123"
            // give the id 123L.
            val dramaId = (map["drama_id"]?.toString() ?: "").toLong()

            DJXHolder.requestDrama(dramaId) { drama ->
                mVideoConfig?.let {
                    // currentDuration is passed as the start position for the detail dialog. It holds
                    // the last onDurationChange value, or 0 after a new video starts.
                    mDetailDialog = DjxDetailDialog.create(
                        drama.id,
                        drama.index,
                        currentDuration,
                        it)
                    // The dialog's ad requests go to the config listener together with the
                    // dialog's own AdCallBackListener, not with this fragment's
                    // adCallBackListener.
                    mDetailDialog?.setAdCallBack { type, adCallBackListener ->
                        mVideoConfig?.listener?.loadAdCallBack(type.toInt(), adCallBackListener)
                    }
                    // The feed underneath is marked not visible while the dialog covers it. The
                    // dismiss listener restores the hint and applies hideBar again.
                    djxWidget?.fragment?.setUserVisibleHint(false)
                    mDetailDialog?.setOnDismissListener {
                        djxWidget?.fragment?.setUserVisibleHint(true)
                        hideBar()
                    }

                    // Using childFragmentManager ties the dialog's lifecycle to this fragment.
                    // mDetailDialog is also what setUserVisibleHint checks.
                    mDetailDialog?.show(childFragmentManager, "VideoDetailDialog")
                }

            }
        }
        playletDetailView?.setCSJData(map)

        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        params.gravity = Gravity.BOTTOM
        playletDetailView?.layoutParams = params

        val container = FrameLayout(parentView.context)
        container.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        container.addView(playletDetailView)

        return container
    }

    /**
     * Handed to loadAdCallBack as type 0 by the reward view. adShow hides the feed while the ad
     * plays, and rewardCallBack makes the feed visible again whether or not a reward was earned.
     */
    private var adCallBackListener: AdCallBackListener = object : AdCallBackListener {
        override fun adShow() {
            // 广告播放中不触发setUserVisibleHint
            djxWidget?.fragment?.setUserVisibleHint(false)
        }

        override fun rewardCallBack(type: Int, isReward: Boolean) {
            JsonLogger.log("CsjDraw 激励视频观看完成激励回调:type=$type isReward=$isReward")
            djxWidget?.fragment?.setUserVisibleHint(true)
            // Type 0 is the type sent by the LookPlayletView reward request, so only that reward
            // calls restart.
            if (isReward && type == 0) {
                mLookPlayletView?.restart()
            }
        }
    }
    /**
     * Looks up the platform's status_bar_height dimen by name. If that resource id is not found,
     * it returns 0.
     */
    fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }
    /**
     * Makes the window edge to edge with a transparent status bar and light icons, and hides the
     * navigation bar until the user swipes. It is called from onCreateView, when the fragment
     * becomes visible, and when the detail dialog is dismissed.
     */
    fun hideBar(){
        val window = activity?.window ?: return
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).let { controller ->
            controller.isAppearanceLightStatusBars = false // 白色状态栏图标
        }
        // Together with setDecorFitsSystemWindows(false), these flags let the content extend under
        // the system bars.
        window.addFlags(
            android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                    android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )
        WindowCompat.getInsetsController(window, window.decorView).apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.navigationBars())
        }
    }
    private var mDetailDialog: DjxDetailDialog? = null
    /**
     * Builds the draw widget with a listener that forwards the SDK's feed events. It then swaps
     * the widget's fragment into fl_container. A second call returns early once isInitialized is
     * true.
     */
    fun init() {
        if (isInitialized) {
            JsonLogger.log("CsjDraw 短剧滑滑流已添加跳出添加")
            return
        }
        JsonLogger.log("CsjDraw 短剧滑滑流开始加载")
        val drawListener= object :IDJXDrawListener(){
            override fun createCustomView(parentView: ViewGroup?, map: Map<String?, Any?>?): View? {
                // Returning null gives this item no custom overlay.
                if (parentView == null || map == null) return null
                return createCustomNewView(parentView, map as MutableMap<String?, Any?>)
            }
            // Resuming playback also resumes the reward view.
            override fun onDJXVideoContinue(map: Map<String, Any?>?) {
                super.onDJXVideoContinue(map)
                mLookPlayletView?.start()
                mVideoConfig?.let {
                    it.listener?.onVideoPlayResume(DjxVideoData(map))
                }
            }

            override fun onDJXVideoPlay(map: Map<String, Any?>?) {
                super.onDJXVideoPlay(map)
                // Each newly played video starts its position count again from 0.
                currentDuration=0
                mVideoConfig?.let {
                    it.listener?.onVideoPlayStart(DjxVideoData(map))
                }
            }

            override fun onDJXVideoPause(map: Map<String, Any?>?) {
                super.onDJXVideoPause(map)
                // The reward view is stopped while the video is paused and started again on
                // continue or on request start.
                mLookPlayletView?.onStop()
                mVideoConfig?.let {
                    it.listener?.onVideoPlayPaused(DjxVideoData(map))
                }

            }

            override fun onDJXVideoOver(map: Map<String, Any?>?) {
                super.onDJXVideoOver(map)
            }

            override fun onDJXVideoCompletion(map: Map<String, Any?>?) {
                super.onDJXVideoCompletion(map)
                mVideoConfig?.let {
                    it.listener?.onVideoPlayCompleted(DjxVideoData(map))
                }
            }

            override fun onDJXPageChange(position: Int, map: Map<String, Any?>?) {
                super.onDJXPageChange(position, map)
                mVideoConfig?.let {
                    it.listener?.onVideoPageChange(DjxVideoData(map))
                }
            }

            override fun onDJXRequestSuccess(list: List<Map<String, Any>>?) {
                super.onDJXRequestSuccess(list)

            }

            // Request failures are reported as play errors, with the code and message folded into
            // the text, e.g. "onDJXRequestFail—code=-1,msg=timeout".
            override fun onDJXRequestFail(code: Int, msg: String, map: Map<String, Any>?) {
                super.onDJXRequestFail(code, msg, map)
                mVideoConfig?.let {
                    it.listener?.onVideoPlayError(DjxVideoData(map), "onDJXRequestFail—code=$code,msg=$msg")
                }
            }

            override fun onDJXRequestStart(map: Map<String, Any?>?) {
                super.onDJXRequestStart(map)
                mLookPlayletView?.start()
            }

            override fun onDJXClose() {
                super.onDJXClose()

            }

            override fun onChannelTabChange(tabPosition: Int) {
                super.onChannelTabChange(tabPosition)
            }

            // The latest position is kept so the detail dialog can open at it.
            override fun onDurationChange(duration: Long) {
                super.onDurationChange(duration)
                currentDuration =duration
            }

            override fun onDJXRefreshFinish() {

                super.onDJXRefreshFinish()
            }

            override fun onDJXSeekTo(position: Int, seek: Long) {
                super.onDJXSeekTo(position, seek)

            }

            override fun onDJXReportResult(success: Boolean, map: Map<String, Any>?) {
                super.onDJXReportResult(success, map)

            }
        }
        val widget= DJXHolder.initDrawWidget(
            drawListener = drawListener
        )
        djxWidget = widget
            // This copies the hint this fragment already holds to the new widget, since the hint
            // may have changed before the widget existed.
            djxWidget?.fragment?.setUserVisibleHint(userVisibleHint)
        djxWidget?.let { widget ->
            JsonLogger.log("CsjDraw 短剧滑滑流添加到页面中")
            // commitNowAllowingStateLoss runs the transaction synchronously and does not throw if
            // the state is already saved. The widget fragment is therefore attached before
            // isInitialized is set.
            childFragmentManager.beginTransaction()
                .replace(R.id.fl_container, widget.fragment)
                .commitNowAllowingStateLoss()
            isInitialized = true

        }

    }

    /**
     * The dialog state is read before super runs. On becoming visible, the feed is shown only if
     * no detail dialog is open. For example, visible=true with the dialog showing still passes
     * false to the widget.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        val isDialogShowing = mDetailDialog?.dialog?.isShowing == true
        super.setUserVisibleHint(isVisibleToUser)
        JsonLogger.log("CsjDraw isHidden=$isHidden  userVisibleHint=$userVisibleHint" +
                " isVisibleToUser=$isVisibleToUser  isDialogShowing=$isDialogShowing")
        if (isVisibleToUser) {
            djxWidget?.fragment?.setUserVisibleHint(!isDialogShowing)
            // Posting to the decor view delays hideBar until the window has processed the current
            // frame.
            activity?.window?.decorView?.post {
                hideBar()
            }

        } else {
            djxWidget?.fragment?.setUserVisibleHint(false)
        }

    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        hideBar()
        val view = inflater.inflate(R.layout.fragment_tosin_djx_video, container, false)
        // The config is loaded here, before init runs, because both the feed callbacks and the
        // overlay read mVideoConfig.
        mVideoConfig = arguments?.getSerializable("VideoConfig") as VideoConfig
        val btnBack = view.findViewById<FrameLayout>(R.id.btn_back)
        val titlebar = view.findViewById<FrameLayout>(R.id.titlebar)
        // Pad the title bar by the status bar height, because hideBar lets content draw under the
        // status bar.
        titlebar.setPadding(0, getStatusBarHeight(), 0, 0)
        btnBack.setOnClickListener {
            activity?.finish()
        }
        // The reward view's request asks for ad type 0 with adCallBackListener. Only a rewarded
        // type 0 then restarts this view.
        mLookPlayletView = view.findViewById<LookPlayletView>(R.id.look_playlet_view)?.apply {
            setRewardCallBack(object : LookPlayletView.RewardCallBack {
                override fun rewardCallBack() {
                    mVideoConfig?.let {
                        mVideoConfig?.listener?.loadAdCallBack(0,adCallBackListener)
                    }
                }

            })
        }
        // The config's flags decide whether the title bar and the reward view are shown.
        mVideoConfig?.let {
            titlebar.visibility = if (it.isShowBack) View.VISIBLE else View.GONE
            mLookPlayletView?.visibility = if (it.isShowReward) View.VISIBLE else View.GONE

        }
        // The widget can only be built after the SDK has started. If the start fails, init never
        // runs and the container stays empty; nor does it once the fragment was left, as its
        // next view runs init itself.
        if (DJXSdk.isStartSuccess()) {
            JsonLogger.log("CsjDraw sdk启动成功")
            init()
        } else {

            DJXSdk.start(object :   DJXSdk.StartListener {
                override fun onStartComplete(isSuccess: Boolean, message: String?, error: DJXError?) {
                    // The isAdded check skips init when the SDK finishes starting after the
                    // fragment has left its activity, because childFragmentManager can no longer
                    // be used then.
                    if (isSuccess && isAdded){
                        JsonLogger.log("CsjDraw sdk启动成功")
                        init()

                    }
                }

            })
        }
        return view
    }





}
