/*
 * Shows one category's dramas in a two-column grid, fetching them page by page from
 * DJXSdk.service() and feeding them to DjxCategoryItemAdapter. create packs the config and
 * category name into arguments, which onCreateView reads back. onCreateView then sets up the grid,
 * the spacing, the detail dialog on click, pull-to-refresh and two load-more triggers, and starts
 * the first fetch. The fields page, isLoading and hasMore are shared by getCategoryData and
 * loadMore. A page advances only when no request is in flight and more data remains, and a failed
 * later page rolls back so the next attempt asks for the same page.
 */
package com.teltalor.sdk.videocsj

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.google.gson.Gson
import com.teltalor.sdk.R
import com.teltalor.sdk.loadAd.videodjx.config.VideoConfig
import com.teltalor.sdk.videocsj.adapter.DjxCategoryItemAdapter
import com.teltalor.sdk.videocsj.dialog.DjxDetailDialog
import unnamed.JsonLogger

/**
 * 单个分类的短剧列表 Fragment
 */
class DjxCategoryItemFragment : Fragment() {

    private var rvDjxList: RecyclerView? = null
    private var djxSwipeRefresh: SwipeRefreshLayout? = null
    /**
     * Created once per fragment instance, so every view that onCreateView builds reuses the same
     * adapter and its data.
     */
    private val adapter = DjxCategoryItemAdapter()
    private var mVideoConfig: VideoConfig? = null
    /**
     * Stays empty until onCreateView reads it; only the exact name "全部" selects requestAllDrama.
     */
    private var categoryName: String = ""

    /**
     * One-based page number: refresh resets it to 1, loadMore increments it, and a failed request
     * for a page above 1 decrements it.
     */
    private var page = 1

    companion object {
        /**
         * The keys "VideoConfig" and "CategoryName" must match the reads in onCreateView; a null
         * config makes item clicks do nothing.
         */
        fun create(config: VideoConfig?, categoryName: String): DjxCategoryItemFragment {
            val fragment = DjxCategoryItemFragment()
            val args = Bundle()
            args.putSerializable("VideoConfig", config)
            args.putString("CategoryName", categoryName)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Page size for both requests; in the "全部" branch, a page with fewer than 10 items ends
     * paging.
     */
    private var loadCount = 10
    /**
     * Set true before each request and false in both callbacks, so loadMore and the scroll
     * listener cannot start overlapping requests.
     */
    private var isLoading = false
    private var hasMore = true
    /**
     * Holds the most recent detail dialog; each click replaces it with a new one.
     */
    private var mDetailDialog: DjxDetailDialog? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_tosin_djx_category_item, container, false)
        // Missing arguments leave the config null and the category name empty.
        this.mVideoConfig = arguments?.getSerializable("VideoConfig") as VideoConfig?
        this.categoryName = arguments?.getString("CategoryName") ?: ""

        this.rvDjxList = view.findViewById(R.id.rv_djx_list)
        this.djxSwipeRefresh = view.findViewById(R.id.djx_swipe_refresh)


        // 设置下拉刷新监听
        djxSwipeRefresh?.setOnRefreshListener {
            // Resetting page to 1 makes the success callback replace the list instead of appending
            // to it.
            page = 1
            hasMore = true
            adapter.setHasMore(true)
            getCategoryData()
        }

        this.rvDjxList?.adapter = adapter
        this.rvDjxList?.itemAnimator = null // 禁用动画

        // 双列网格布局，最后一项跨2列
        val layoutManager = GridLayoutManager(requireContext(), 2)
        // With adapter.itemCount 11, positions 0 to 9 fill five rows of two cells and position 10
        // spans both columns.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 最后一项（footer）占满整行
                return if (position == adapter.itemCount - 1) 2 else 1
            }
        }
        this.rvDjxList?.layoutManager = layoutManager

        // 设置双列间距
        val spacing = (10 * resources.displayMetrics.density).toInt()
        rvDjxList?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                if (position == RecyclerView.NO_POSITION) return

                // 最后一项不需要间距
                if (position == adapter.itemCount - 1) {
                    outRect.set(0, 0, 0, 0)
                    return
                }

                // The parity gives the grid column only because every item before the last spans
                // one cell; position 3 is the right column, with left 15 and right 30 at density
                // 3.0.
                val column = position % 2
                // 根据列位置设置间距：左列右边间距减半，右列左边间距减半
                if (column == 0) {
                    // 左列
                    outRect.left = spacing
                    outRect.right = spacing / 2
                } else {
                    // 右列
                    outRect.left = spacing / 2
                    outRect.right = spacing
                }
            }
        })

        // 点击事件：打开短剧详情弹窗
        adapter.setOnItemClickListener { drama ->
            mVideoConfig?.let {
                // The dialog's ad requests are forwarded to the config's listener, so the host of
                // that listener loads the ads.
                mDetailDialog = DjxDetailDialog.create(drama.id, drama.index, 0, it)
                mDetailDialog?.setAdCallBack { type, listener ->
                    it.listener?.loadAdCallBack(type, listener)
                }
                // Shown through childFragmentManager, so the dialog is tied to this fragment
                // rather than to the activity.
                mDetailDialog?.show(childFragmentManager, "VideoDetailDialog")
            }
        }

        // 设置加载更多监听
        adapter.setOnLoadMoreListener {
            loadMore()
        }

        // 添加滚动监听，确保滚动到底部能触发加载更多
        rvDjxList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as? GridLayoutManager ?: return
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val totalItemCount = layoutManager.itemCount

                // 当滚动到最后一项时，触发加载
                if (totalItemCount > 1 && lastVisibleItemPosition >= totalItemCount - 1) {
                    if (hasMore && !isLoading) {
                        loadMore()
                    }
                }
            }
        })

        // 初始加载数据
        getCategoryData()
        return view
    }


    /**
     * 获取分类对应的短剧数据
     * - "全部"分类：调用 requestAllDrama
     * - 其他分类：调用 requestDramaByCategory（按分类获取）
     */
    private fun getCategoryData() {
        // Set before the request is dispatched, so a scroll event during the call cannot start
        // another page.
        isLoading = true
        val djxService = DJXSdk.service()

        // 判断是否是"全部"分类（名称为"全部"）
        if (categoryName == "全部") {
            djxService.requestAllDrama(page, loadCount, true, object : IDJXService.IDJXCallback<List<DJXDrama>> {
                override fun onSuccess(data: List<DJXDrama>?, other: DJXOthers?) {
                    djxSwipeRefresh?.isRefreshing = false
                    isLoading = false
                    JsonLogger.log("requestAllDrama : data=${data?.size} other=${Gson().toJson(other)}")

                    val dramaList = data ?: ArrayList()
                    if (page == 1) {
                        // Here the end of the list is inferred from the page size: 10 returned
                        // keeps paging on, 7 returned turns it off.
                        hasMore = dramaList.size >= loadCount
                        adapter.setHasMore(hasMore)
                        adapter.setNewData(dramaList)
                        // 刷新后回到顶部
                        rvDjxList?.scrollToPosition(0)
                    } else {
                        hasMore = dramaList.size >= loadCount
                        adapter.setHasMore(hasMore)
                        adapter.addData(dramaList)
                    }
                }

                // A failure on page 1 keeps the list that is already shown and leaves page at 1.
                override fun onError(error: DJXError) {
                    JsonLogger.log("requestAllDrama onError: code=${error.code} msg=${error.msg}")
                    djxSwipeRefresh?.isRefreshing = false
                    isLoading = false
                    if (page > 1) {
                        // Because loadMore increments page before fetching, undoing the increment
                        // makes the next attempt request the same page again.
                        page-- // 加载失败时回退页码
                    }
                }
            })
        } else {
            // 根据分类名称获取对应短剧列表
            djxService.requestDramaByCategory(categoryName, page, loadCount, 0, object : IDJXService.IDJXCallback<List<DJXDrama>> {
                override fun onSuccess(data: List<DJXDrama>?, other: DJXOthers?) {
                    djxSwipeRefresh?.isRefreshing = false
                    isLoading = false
                    JsonLogger.log("requestDramaByCategory : data=${data?.size} other=${Gson().toJson(other)}")

                    // 使用API返回的hasMore字段判断
                    if (page == 1) {
                        // The API's hasMore flag decides paging here; if it is missing, page 1
                        // assumes more data exists and later pages assume none.
                        hasMore = other?.hasMore ?: true
                        adapter.setHasMore(hasMore)
                        adapter.setNewData(data ?: ArrayList())
                        // 刷新后回到顶部
                        rvDjxList?.scrollToPosition(0)
                    } else {
                        hasMore = other?.hasMore ?: false
                        adapter.setHasMore(hasMore)
                        adapter.addData(data ?: ArrayList())
                    }
                }

                override fun onError(error: DJXError) {
                    JsonLogger.log("requestDramaByCategory onError: code=${error.code} msg=${error.msg}")
                    djxSwipeRefresh?.isRefreshing = false
                    isLoading = false
                    if (page > 1) {
                        page-- // 加载失败时回退页码
                    }
                }
            })
        }
    }

    /**
     * 加载更多数据
     */
    private fun loadMore() {
        if (!isLoading && hasMore) {
            // getCategoryData reads page, so the increment has to happen before the call.
            page++
            getCategoryData()
        }
    }
}
