/*
 * Shows a short-drama category screen: a title bar with back and search buttons above a tab strip
 * and a ViewPager2 with one page per category. onCreateView reads the VideoConfig from the
 * arguments and wires the buttons. It then starts DJXSdk if needed and calls getCategoryData. That
 * callback fills mCategoryList and builds the tabs, and only then sets CategoryPagerAdapter, which
 * reads tabCount, mCategoryList and mVideoConfig from this fragment. hideBar draws content under a
 * transparent status bar and hides the navigation bar, and it is reapplied on resume and on
 * visibility-hint changes.
 */
package com.teltalor.sdk.videocsj

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.core.util.ToastUtil
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.google.gson.Gson
import com.teltalor.sdk.R
import com.teltalor.sdk.loadAd.videodjx.config.VideoConfig
import com.teltalor.sdk.videocsj.bean.DjxCategoryData
import com.teltalor.sdk.videocsj.dialog.DjxSearchDialog
import com.teltalor.sdk.videocsj.view.DjxCategoryTabLayoutView
import unnamed.JsonLogger

class DjxVideoCategoryFragment : Fragment() {

    private var djxViewpager: ViewPager2? = null
    /**
     * Set in onCreateView from the "VideoConfig" argument. It is shared with CategoryPagerAdapter
     * and the search dialog, and its listener receives SDK and category errors.
     */
    internal var mVideoConfig: VideoConfig? = null

    internal var rvCategoryList: DjxCategoryTabLayoutView? = null
    private var currentPage: Int = 0 //  选中的page
    /**
     * Rebuilt on each successful category response with a fixed first entry, so index 0 never
     * comes from the server; the adapter reads titles from it by page position.
     */
    internal var mCategoryList: MutableList<DjxCategoryData> = mutableListOf()
    private var categoryName = ""

    companion object {
        /**
         * The config goes into the arguments under "VideoConfig", the key onCreateView casts back,
         * so the fragment must be built here and not by its bare constructor.
         */
        fun create(config: VideoConfig): DjxVideoCategoryFragment {
            val fragment = DjxVideoCategoryFragment()
            val args = Bundle()
            args.putSerializable("VideoConfig", config)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The request is asynchronous. On success, a server list of ["A","B"] becomes three entries
     * (fixed first entry, A, B), hence three tabs and three pages. Errors are reported both as a
     * toast and to the config listener.
     */
    private fun getCategoryData() {
        DJXSdk.service().requestDramaCategoryList(object : IDJXService.IDJXCallback<List<String>> {
            override fun onError(error: DJXError) {
                // The page may have been left before the answer came; the toast then needs no page.
                activity?.let {
                    ToastUtil.show(
                        it,
                        "分类获取失败,code=${error.code} msg=${error.msg}"
                    )
                }
                mVideoConfig?.listener?.loadDjxVideoError("requestDramaCategoryList 获取失败,code=${error.code} msg=${error.msg}")
            }

            override fun onSuccess(categoryList: List<String>?, others: DJXOthers?) {
                // A page already left has no views or activity to fill.
                if (!isAdded) return
                JsonLogger.log("CsjCategory categoryList=${Gson().toJson(categoryList)},others=${Gson().toJson(others)}")
                mCategoryList = mutableListOf()
                mCategoryList.add(DjxCategoryData(true, "全部"))
                categoryList?.forEach {
                    mCategoryList.add(DjxCategoryData(false, it))
                }
                // Tabs and adapter are only built while the pager view exists; without it the list
                // is stored but nothing is shown.
                djxViewpager?.let { pager ->
                    val tabLayout = rvCategoryList?.builder(
                        DjxCategoryTabLayoutView.Builder()
                            .setSelectedColor(R.color.tosin_color_ffa238)
                            .setUnselectedColor(R.color.black)
                            .setSelectedTextSize(20f)
                            .setUnselectedTextSize(18f)
                            .setSelectTab(currentPage)
                            .setViewPager(pager)
                            .setTabSpace(20f)
                    )

                    mCategoryList.forEach {
                        tabLayout?.addItem(it.tabTitle ?: "")
                    }

                    // A tab click records the chosen index and its title, so a later rebuild
                    // restores that tab.
                    tabLayout?.setItemClickListener {
                        currentPage = it
                        categoryName = mCategoryList.getOrNull(currentPage)?.tabTitle ?: ""

                    }?.build()

                    // Set after every tab is added, because getItemCount reads tabCount from the
                    // tab view at this point.
                    pager.adapter = CategoryPagerAdapter(this@DjxVideoCategoryFragment, requireActivity())
                    // A limit equal to the tab count keeps every category page alive instead of
                    // recreating it on swipe.
                    pager.offscreenPageLimit = rvCategoryList?.tabCount ?: 1
                    // False jumps straight to the page with no scroll animation.
                    pager.setCurrentItem(currentPage, false)
                }
            }
        })
    }

    // 获取状态栏的高度
    fun getStatusBarHeight(): Int {
        // Stays 0 when the platform has no status_bar_height dimension, leaving the title bar
        // unpadded.
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    fun hideBar() {
        activity?.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, false)
            // hideBar lets content draw under a transparent status bar. Light-appearance icons
            // stay readable on a light title bar.
            window.statusBarColor = Color.TRANSPARENT
            WindowInsetsControllerCompat(window, window.decorView)
                .isAppearanceLightStatusBars = true
            // These flags let the window extend under the system bars, matching the
            // decor-fits-false setting above.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            val controller = WindowCompat.getInsetsController(window, window.decorView)
            // Hidden bars can still be pulled back briefly with a swipe and hide again on their
            // own.
            controller.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.navigationBars())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        hideBar()
        val mView = inflater.inflate(R.layout.fragment_tosin_djx_category, container, false)
        // The cast assumes create() supplied the argument; the search button and back-button
        // visibility below depend on it.
        mVideoConfig = arguments?.getSerializable("VideoConfig") as VideoConfig
        mView.findViewById<LinearLayout>(R.id.btn_search).setOnClickListener {
            val adconfig = mVideoConfig
            if (adconfig != null) {
                DjxSearchDialog.create(adconfig).show(childFragmentManager, "VideoSerachDialog")
            }
        }
        val btnBack = mView.findViewById<FrameLayout>(R.id.btn_back)
        // The top padding keeps the title bar clear of the status bar that hideBar draws over.
        mView.findViewById<LinearLayout>(R.id.titlebar).setPadding(0, getStatusBarHeight(), 0, 0)
        btnBack.setOnClickListener {
            activity?.finish()
        }
        mVideoConfig?.let {
            btnBack.visibility = if (it.isShowBack) View.VISIBLE else View.GONE
        }

        rvCategoryList = mView.findViewById(R.id.rv_category_list)
        djxViewpager = mView.findViewById(R.id.djx_viewpager)
        // The SDK must have started before any category request, so a failed start reports the
        // error and never loads categories.
        if (DJXSdk.isStartSuccess()) {
            JsonLogger.log("CsjCategory sdk启动成功")
            getCategoryData()
        } else {
            DJXSdk.start(object : DJXSdk.StartListener {
                override fun onStartComplete(isSuccess: Boolean, message: String?, error: DJXError?) {
                    if (isSuccess) {
                        JsonLogger.log("CsjCategory sdk启动成功")
                        getCategoryData()
                    } else {
                        activity?.let { ToastUtil.show(it, "短剧SDK启动失败 msg=$message") }
                        mVideoConfig?.listener?.loadDjxVideoError("DJXSdk start 失败 msg=$message")
                    }
                }
            })
        }
        return mView
    }

    override fun onDetach() {
        super.onDetach()
        JsonLogger.log("CsjCategory onDetach")
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            // Posted to the decor view's queue so the bar changes run after the current work on
            // the UI thread. They are redone on every resume.
            it.window?.decorView?.post {
                hideBar()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        JsonLogger.log("CsjClass onStart")
    }

    /**
     * Older pager adapters call this when the page is shown or hidden; the bar state is reapplied
     * the same deferred way as in onResume.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        JsonLogger.log("CsjCategory isHidden=${isHidden}  userVisibleHint=${userVisibleHint} isVisibleToUser=${isVisibleToUser}")

        activity?.let {
            it.window?.decorView?.post {
                hideBar()
            }
        }
    }
}
