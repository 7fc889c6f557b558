/*
 * Hosts a short-drama home feed widget from DJXSdk inside a fragment and opens a detail dialog
 * when the user enters a drama. onCreateView reads the VideoConfig that create stored in the
 * arguments and sets up the title bar and back button. It then calls init either at once or from
 * the SDK start callback. init builds the widget through initWidget and swaps the widget's
 * fragment into fl_container, guarded by isInited. hideBar puts the window into edge-to-edge mode
 * with a transparent status bar and a hidden navigation bar, and it is applied again on resume,
 * when the fragment is shown again, and when the detail dialog is dismissed.
 */
package com.teltalor.sdk.videocsj

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaHomeListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams
import com.teltalor.sdk.R
import com.teltalor.sdk.loadAd.videodjx.config.VideoConfig
import com.teltalor.sdk.videocsj.dialog.DjxDetailDialog
import com.teltalor.sdk.videocsj.utils.DefaultDramaUnlockListener
import unnamed.JsonLogger

class DjxVideoHomeFragment : Fragment() {
    private var djxWidget: IDJXWidget? = null
    /**
     * Set only after the widget fragment has been committed and never reset, so once true, every
     * later init call only logs and returns.
     */
    private var isInited = false
    private var mDetailDialog: DjxDetailDialog? = null
    private var mVideoConfig: VideoConfig? = null
    companion object {
        /**
         * Stores the config under the "VideoConfig" key, which onCreateView reads back with a
         * non-null cast, so the fragment is meant to be built through this method.
         */
        fun create(config: VideoConfig): DjxVideoHomeFragment {
            val fragment = DjxVideoHomeFragment()
            val bundle = Bundle()
            bundle.putSerializable("VideoConfig", config)
            fragment.arguments = bundle
            return fragment
        }
    }
    private  fun initWidget(){
        // The free-episode count is freeSet, or 10 when there is no config, and the same number
        // goes to the unlock listener.
        val config = DJXDramaDetailConfig.obtain(
            DJXDramaUnlockAdMode.MODE_COMMON,
            mVideoConfig?.freeSet ?: 10,
            DefaultDramaUnlockListener(mVideoConfig?.freeSet ?: 10, null)
        )

        val widget = DJXSdk.factory().createDramaHome(
            DJXWidgetDramaHomeParams.obtain(config)
                .listener(object : IDJXDramaHomeListener() {
                    override fun onItemClick(drama: DJXDrama?, map: Map<String?, Any?>?) {
                        super.onItemClick(drama, map)
                    }

                })
                .setEnterDelegate { context, drama, nextList->
                    mVideoConfig?.let {config->
                         mDetailDialog =
                            DjxDetailDialog.create(
                                drama?.id ?: 0,
                                drama?.index ?: 1,
                                0,
                                config
                            )
                        // Passes ad requests from the dialog on to the config's listener, turning
                        // adType into an Int.
                        mDetailDialog?.setAdCallBack { adType, listener ->
                            config.listener?.loadAdCallBack(adType.toInt(), listener)
                        }

                        // Applies the full-screen window state again once the dialog closes.
                        mDetailDialog?.setOnDismissListener {
                            hideBar()
                        }
                        mDetailDialog?.show(childFragmentManager,"VideoDetailDialog")
                    }
                }
                .showBackBtn(false)
                .showPageTitle(false)
        )
        this.djxWidget = widget
    }
    fun getStatusBarHeight(): Int {
        var result = 0
        // Looks up the platform dimen by name, and returns 0 when no such resource is found.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }
    fun hideBar() {
        // Returns without change when the fragment is not attached to an activity.
        val window = activity?.window ?: return
        // Lets content draw behind the system bars; the title bar padding in onCreateView keeps
        // its contents clear of the status bar.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = false
        // 设置窗口标志
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // 隐藏导航栏
        val windowInsetsController = WindowCompat.getInsetsController(window,  window.decorView)
        // Hidden bars come back for a short time when the user swipes from the screen edge.
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
    }
    fun init(){
        if(isInited){
            JsonLogger.log("CsjHome 短剧滑滑流已添加跳出添加")
            return
        }
        initWidget()
        // If the factory gave back no widget, nothing is added and isInited stays false, so a
        // later call tries again.
        val widget = djxWidget ?: return
        JsonLogger.log("CsjHome 短剧滑滑流添加到页面中")
        // Commits at once so the widget fragment is attached before isInited is set, and allows
        // state loss so a call from the start callback after state has been saved does not throw.
        childFragmentManager.beginTransaction().replace(R.id.fl_container, widget.fragment).commitNowAllowingStateLoss()
        isInited = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        hideBar()

        val rootView = inflater.inflate(R.layout.fragment_tosin_djx_video_home, container, false)
        // The cast throws if the argument is missing, so only instances built through create are
        // supported.
        mVideoConfig = arguments?.getSerializable("VideoConfig") as VideoConfig
        val back = rootView.findViewById<FrameLayout>(R.id.btn_back)
        rootView.findViewById<FrameLayout>(R.id.titlebar).apply {
            // Pads the title bar down by the status bar height, because the window draws under the
            // status bar.
            setPadding(0, getStatusBarHeight(), 0, 0)
        }
        back.setOnClickListener {
            activity?.finish()
        }
        mVideoConfig?.let {
            back.visibility = if (!it.isShowBack) View.GONE else View.VISIBLE
        }
        // If the SDK is not started yet, the widget is added once start succeeds, unless the
        // fragment was left meanwhile (its next view adds it). If start fails, nothing is added.
        if(DJXSdk.isStartSuccess()){
            JsonLogger.log("CsjDraw sdk启动成功")
            init()
        }else{
            DJXSdk.start(object : DJXSdk.StartListener{
                override fun onStartComplete(isSuccess: Boolean, errorMsg: String?, exception: DJXError?) {
                    if(isSuccess && isAdded){
                        JsonLogger.log("CsjDraw sdk启动成功")
                        init()
                    }
                }
            })

        }
        return rootView
    }
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
       //说明是滑滑流
        djxWidget?.fragment?.userVisibleHint = !hidden
        if(!hidden){
            hideBar()
        }
    }
    override fun onPause() {
        super.onPause()

    }
    override fun onResume() {
        super.onResume()
        // Posted to the decor view so hideBar runs after the work already queued on the UI thread.
        activity?.window?.decorView?.post {
          hideBar()
        }
    }
}
