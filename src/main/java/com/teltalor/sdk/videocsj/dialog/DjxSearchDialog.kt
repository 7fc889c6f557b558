/*
 * Shows a full-screen dialog that searches dramas through the DJX SDK service, lists results in a
 * paged two-column grid and keeps a recent-search history in a key-value store. onCreateView wires
 * the search field, the history list and the result grid. doSearch resets to page 1, records the
 * query and calls getSearchData, while loadMore advances page and reuses the last submitted
 * keyword. The isLoading and hasMore flags are shared by the scroll listener, the adapter's
 * load-more hook and the SDK callback, and they gate paging requests. onStart hides the navigation
 * bar, attaches a keyboard-visibility listener and then asks for the keyboard.
 */
package com.teltalor.sdk.videocsj.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager.LayoutParams
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.teltalor.sdk.R
import com.teltalor.sdk.loadAd.videodjx.AdCallBackListener
import com.teltalor.sdk.loadAd.videodjx.config.VideoConfig
import com.teltalor.sdk.videocsj.adapter.DjxCategoryItemAdapter
import com.teltalor.sdk.videocsj.adapter.DjxSearchHistoryAdapter
import com.teltalor.sdk.videocsj.view.FlowLayoutManager

import unnamed.AdLog
import unnamed.KeyValueStore

class DjxSearchDialog : DialogFragment() {

    private var rvDjxList: RecyclerView? = null
    private var btnDelete: TextView? = null
    /**
     * Set to true just before each SDK request and cleared in both callbacks; loadMore skips while
     * it is true, so the scroll listener and the footer hook cannot both advance page for one
     * request.
     */
    private var isLoading = false
    /**
     * 1-based page number sent to searchDrama: doSearch resets it to 1, loadMore increments it and
     * onError decrements it again when it is above 1.
     */
    private var page: Int = 1
    /**
     * Page size; a reply holding fewer than this many items ends paging.
     */
    private var loadCount: Int = 10
    /**
     * Recomputed from each successful reply and mirrored into the adapter so the footer can
     * reflect it.
     */
    private var hasMore = true
    private var mVideoConfig: VideoConfig? = null
    private var mDetailDialog: DjxDetailDialog? = null
    private var adCallBack: ((Int, AdCallBackListener) -> Unit)? = null

    private var onDismissCallback: (() -> Unit)? = null
    /**
     * Kept so the next setupKeyboardVisibilityListener call can remove the listener before adding
     * a new one.
     */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Hides the keyboard only when the search field is attached and has a window token; focus is
     * dropped and isKeyboardShown is cleared directly, without waiting for the layout listener.
     */
    private fun hideKeyboard() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        etSearch?.windowToken?.let { imm?.hideSoftInputFromWindow(it, 0) }
        etSearch?.clearFocus()
        isKeyboardShown = false
    }

    private fun setupKeyboardVisibilityListener() {
        val window = dialog?.window ?: return
        val decorView = window.decorView ?: return

        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            decorView.getWindowVisibleDisplayFrame(rect)

            val screenHeight = decorView.height
            val keyboardHeight = screenHeight - rect.bottom

            // The keyboard counts as visible when the gap under the visible frame exceeds 15% of
            // the decor height, e.g. height 2000 and visible bottom 1200 gives 800 > 300, while a
            // 100px navigation-bar gap stays below 300.
            val isKeyboardVisible = keyboardHeight > screenHeight * 0.15
            // 键盘收起时清除焦点
            if (isKeyboardShown && !isKeyboardVisible) {
                etSearch?.clearFocus()
            }
            isKeyboardShown = isKeyboardVisible
            // 键盘弹出时退出编辑模式
            if (isKeyboardShown && showDelete) {
                setEditMode(false)
            }
        }
        // Each start replaces the listener of the start before.
        decorView.viewTreeObserver.removeOnGlobalLayoutListener(keyboardListener)
        keyboardListener = listener
        decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    /**
     * Focus is requested at once, but the show call is posted to the field's queue so it runs
     * after the current layout pass.
     */
    private fun showKeyboard() {
        val et = etSearch ?: return
        et.requestFocus()
        et.post {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, for the theme to apply to it.
        setStyle(STYLE_NO_TITLE, R.style.BaseDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Back presses and outside taps do not close the dialog; the title-bar back button calls
        // dismiss instead.
        dialog.setCancelable(false) // 禁止点击外部与返回关闭
        val window = dialog.window
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Asks for the keyboard to be shown whenever this window gets focus.
            window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            hideBar()
            // 确保窗口尺寸正确
            val params = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.TOP or Gravity.START
            window.attributes = params
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.tosin_dialog_djx_search, container, false)
        val btnBack = view.findViewById<FrameLayout>(R.id.btn_back)

        val titlebar = view.findViewById<LinearLayout>(R.id.titlebar)
        // The window lays out under the status bar (see onStart and hideBar), so the title bar is
        // pushed down by the status bar height.
        titlebar.setPadding(0, getStatusBarHeight(), 0, 0)

        btnBack.setOnClickListener {
            dismiss()
        }
        // The dialog must be built through create(). Without the VIDEO_CONFIG argument this cast
        // throws.
        mVideoConfig = arguments?.getSerializable(VIDEO_CONFIG) as VideoConfig
        // 搜索历史记录容器
        searchContentHistory = view.findViewById(R.id.search_content_history)

        searchContent = view.findViewById(R.id.search_cotent)
        searchContent?.setOnClickListener {
            hideKeyboard()
        }

        val searchHistoryListView = view.findViewById<RecyclerView>(R.id.search_history_listview)
        // History entries flow as wrapping chips; the item animator is removed so replacing the
        // list does not animate.
        searchHistoryListView.layoutManager = FlowLayoutManager()
        searchHistoryListView.itemAnimator = null
        searchHistoryListView.adapter = historyAdapter


        // In edit mode a tap does nothing, so only the delete control acts; otherwise the entry
        // fills the field, the cursor moves to its end and a search runs, which also moves the
        // entry to the front of the history.
        historyAdapter.setOnItemClickListener { item ->
            if (showDelete) return@setOnItemClickListener
            etSearch?.setText(item)
            etSearch?.setSelection(item.length)
            doSearch()
        }
        historyAdapter.setOnDeleteClickListener { item ->
            deleteSearchHistoryItem(item)
        }
        btnDelete = view.findViewById(R.id.btn_delete)
        // Toggles history edit mode, hiding the keyboard first because a visible keyboard switches
        // edit mode off again.
        btnDelete?.setOnClickListener {
            hideKeyboard()
            setEditMode(!showDelete)
        }



        rvDjxList = view.findViewById(R.id.rv_djx_list)
        rvDjxList?.adapter = adapter
        rvDjxList?.itemAnimator = null
        val layoutManager = GridLayoutManager(requireContext(), 2) // 每行2个项目
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // itemCount is read on each call, so the full-width position follows the data as
                // pages are added or reset.
                val lastPosition = adapter.itemCount - 1
                // 如果是最后一个项目（加载更多），则占据两列（整行）
                return if (position == lastPosition) 2 else 1
            }
        }
        rvDjxList?.layoutManager = layoutManager
        // 添加间距装饰
        val spacing = 10 // 间距大小，可根据需要调整
        val spacingInPixels = (spacing * resources.displayMetrics.density).toInt()
        rvDjxList?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                if (position == RecyclerView.NO_POSITION) return
                // 如果是加载更多项目，不添加间距
                if (position == adapter.itemCount - 1) {
                    outRect.set(0, 0, 0, 0)
                    return
                }

                // 水平间距：每行两个项目，左右都设置间距
                val column = position % 2
                outRect.left = if (column == 0) spacingInPixels else spacingInPixels / 2
                outRect.right = if (column == 0) spacingInPixels / 2 else spacingInPixels
            }
        })

        // Opens the detail dialog for the tapped drama and forwards its ad requests to the
        // listener in the config; it is shown through childFragmentManager so it belongs to this
        // dialog.
        adapter.setOnItemClickListener { item ->
            mVideoConfig?.let { config ->
                mDetailDialog = DjxDetailDialog.create(item.id, item.index, 0, config)
                mDetailDialog?.setAdCallBack { adConfigType, adCallBackListener ->
                    config.listener?.loadAdCallBack(adConfigType, adCallBackListener)
                }
                mDetailDialog?.show(childFragmentManager, "VideoDetailDialog")
            }
        }

        adapter.setOnLoadMoreListener {
            loadMore()
        }

        rvDjxList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lastVisibleItemPosition = (recyclerView.layoutManager as? GridLayoutManager)?.let {
                    it.findLastVisibleItemPosition()
                } ?: return

                val totalItemCount = (recyclerView.layoutManager as? GridLayoutManager)?.itemCount ?: 0
                // Fires when the last visible position reaches the final item; totalItemCount > 1
                // keeps a one-item list from triggering paging, and loadMore re-checks the same
                // flags.
                if (totalItemCount > 1 && lastVisibleItemPosition >= totalItemCount - 1 && hasMore && !isLoading) {
                    loadMore()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Dragging the list hides the keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // 滚动时收起键盘
                    hideKeyboard()
                }
            }
        })

        val btnClearText = view.findViewById<ImageView>(R.id.btn_clear_text)
        btnClearText.setOnClickListener {
            // Clearing the text runs the empty branch of afterTextChanged below.
            etSearch?.setText("")
        }
        // 搜索
        etSearch = view.findViewById(R.id.et_search)
        // Gaining focus or tapping the field leaves history edit mode.
        etSearch?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && showDelete) {
                setEditMode(false)
            }
        }
        etSearch?.setOnClickListener {
            if (showDelete) {
                setEditMode(false)
            }
        }
        // Search and Done run the search and consume the action; any other action returns false.
        etSearch?.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_DONE -> {
                    doSearch()
                    return@setOnEditorActionListener true
                }
                else -> {
                    // 不处理其他动作，让默认行为继续
                }
            }
            return@setOnEditorActionListener false
        }

        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty field drops the results, hides the grid and shows the history only if
                // it has entries; typing text never searches by itself, only an explicit action
                // does.
                if (s == null || s.isEmpty()) {
                    btnClearText.visibility = View.GONE
                    adapter.resetData()
                    rvDjxList?.visibility = View.GONE
                    searchContentHistory?.visibility = if (searchHistoryList.isEmpty()) View.GONE else View.VISIBLE
                } else {
                    btnClearText.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        val btnSearch = view.findViewById<TextView>(R.id.btn_search)
        btnSearch.setOnClickListener {
            doSearch()
        }


        // Starting state: no results, hidden grid and history loaded from the store.
        adapter.resetData(); rvDjxList?.visibility = View.GONE; refreshSearchHistory()
        return view
    }

    /**
     * The keyboard is hidden before the external dismiss callback runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        hideKeyboard()
        onDismissCallback?.invoke()
    }

    private fun getStatusBarHeight(): Int {
        // Looks up the platform's status bar height dimension and returns 0 when it is not found.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    override fun onStart() {
        // By onStart the dialog exists, so hideBar can reach its window; the window is then made
        // edge to edge with a transparent status bar and no decor padding.
        hideBar()
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            // 确保窗口充满整个屏幕
            WindowCompat.setDecorFitsSystemWindows(window, false)
            // 设置window的padding，确保内容正确绘制
            window.decorView.setPadding(0, 0, 0, 0)
            // 设置透明状态栏
            window.statusBarColor = Color.TRANSPARENT
        }
        // 设置键盘可见性监听器
        setupKeyboardVisibilityListener()
        // The keyboard listener is attached before the keyboard is requested, so its first
        // appearance is observed.
        showKeyboard()
    }

    /**
     * Gives the status bar dark icons and lets the window lay out under the system bars. It hides
     * only the navigation bar, which a swipe brings back for a moment.
     */
    private fun hideBar() {
        val window = dialog?.window ?: return
        val isLightStatusBars = true
        val windowInsetsController =
            WindowInsetsControllerCompat(
                window,
                window.decorView
            )
        windowInsetsController.isAppearanceLightStatusBars = isLightStatusBars
        window.addFlags(
            LayoutParams.FLAG_LAYOUT_IN_SCREEN or LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        val windowInsetsControllerCompat =
            WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsControllerCompat.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        windowInsetsControllerCompat.hide(WindowInsetsCompat.Type.navigationBars())

    }

    private var searchContentHistory: LinearLayout? = null
    private var searchContent: FrameLayout? = null
    var etSearch: EditText? = null
    /**
     * History edit mode flag, changed only through setEditMode.
     */
    private var showDelete = false
    private val adapter = DjxCategoryItemAdapter()
    /**
     * Last submitted trimmed query; loadMore pages with it rather than with the current field
     * text.
     */
    private var searchKeyword: String = ""
    var isKeyboardShown = false

    /**
     * The parameter shadows the field, hence this.showDelete; the adapter and button label are
     * updated together with the flag.
     */
    private fun setEditMode(showDelete: Boolean) {
        this.showDelete = showDelete
        historyAdapter.setShowDelete(showDelete)
        btnDelete?.text = if (showDelete) "编辑完成" else "编辑"
    }

    private val historyAdapter = DjxSearchHistoryAdapter()
    var searchHistoryList: MutableList<String> = mutableListOf()
    /**
     * Ignores blank input, removes any existing copy, inserts the keyword at the front and trims
     * from the end to 20 entries, e.g. ["a","b","c"] plus "b" gives ["b","a","c"]. The result is
     * written as JSON under "djx_search_history" and handed to the adapter.
     */
    private fun saveSearchHistory(keyword: String) {
        if (keyword.isBlank()) return

        val newHistory = searchHistoryList.toMutableList()
        newHistory.remove(keyword)
        newHistory.add(0, keyword)

        while (newHistory.size > 20) {
            newHistory.removeAt(newHistory.size - 1)
        }

        searchHistoryList = newHistory

        val gson = Gson()
        KeyValueStore.with(requireContext())
            .put("djx_search_history", gson.toJson(searchHistoryList))
            .commit()

        historyAdapter.setNewData(searchHistoryList)
    }

    /**
     * Replaces the in-memory list with the stored one; history visibility changes only while the
     * field is empty, so results on screen are not covered.
     */
    private fun refreshSearchHistory() {
        searchHistoryList = loadSearchHistory().toMutableList()
        historyAdapter.setNewData(searchHistoryList)
        if (etSearch?.text.isNullOrEmpty()) {
            searchContentHistory?.visibility = if (searchHistoryList.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Removes the first matching entry and persists only if something was removed; when the list
     * becomes empty the history panel hides and edit mode ends.
     */
    private fun deleteSearchHistoryItem(keyword: String) {
        val removed = searchHistoryList.remove(keyword)
        if (removed) {
            KeyValueStore.with(requireContext())
                .put("djx_search_history", Gson().toJson(searchHistoryList))
                .commit()
            historyAdapter.setNewData(searchHistoryList)
            if (searchHistoryList.isEmpty()) {
                searchContentHistory?.visibility = View.GONE
                setEditMode(false)
            }
        }
    }

    /**
     * A missing or empty value, malformed JSON and a null parse result all give an empty list.
     */
    private fun loadSearchHistory(): List<String> {
        val saved = KeyValueStore.with(requireContext()).get("djx_search_history")
        return if (!saved.isNullOrEmpty()) {
            try {
                val gson = Gson()
                val listType = object : TypeToken<List<String>>() {}.type
                gson.fromJson(saved, listType) ?: emptyList()
            } catch (_: Exception) {
                emptyList()
            }
        } else {
            emptyList()
        }
    }

    /**
     * An empty query is not saved (blank input is ignored) and makes getSearchData clear the
     * results instead of requesting.
     */
    private fun doSearch() {
        val searchText = etSearch?.text?.toString()?.trim() ?: ""
        searchKeyword = searchText
        page = 1
        hideKeyboard()
        saveSearchHistory(searchText)
        getSearchData(searchText)
    }

    /**
     * Shows the grid, hides the history and marks loading before calling searchDrama with the
     * keyword, page and loadCount; a blank keyword only resets the adapter.
     */
    private fun getSearchData(searchKeyword: String) {
        if (searchKeyword.isNotEmpty()) {
            rvDjxList?.visibility = View.VISIBLE
            searchContentHistory?.visibility = View.GONE
            isLoading = true
            DJXSdk.service().searchDrama(
                searchKeyword,
                true, page, loadCount, object : IDJXService.IDJXCallback<List<DJXDrama>> {
                    override fun onError(error: DJXError) {
                        AdLog.log("requestDramaByCategory onError: code=${error.code} msg=${error.msg}")
                        isLoading = false
                        // Undoes the increment made by loadMore so the same page is requested
                        // again next time; page 1 is never decremented.
                        if (page > 1) {
                            page -= 1
                        }
                    }

                    override fun onSuccess(
                        data: List<DJXDrama>?,
                        other: DJXOthers?
                    ) {
                        isLoading = false
                        AdLog.log("searchDrama : data=${data?.size} other=${Gson().toJson(other)}")
                        // Page 1 replaces the data and scrolls to the top, later pages append.
                        // hasMore assumes a full page may be followed by another: with loadCount
                        // 10, a reply of 10 keeps paging and 7 stops it; null data counts as 0.
                        if (page == 1) {
                            hasMore = (data?.size ?: 0) >= loadCount
                            adapter.setHasMore(hasMore)
                            adapter.setNewData(data ?: mutableListOf())
                            rvDjxList?.scrollToPosition(0)
                        } else {
                            hasMore = (data?.size ?: 0) >= loadCount
                            adapter.setHasMore(hasMore)
                            adapter.addData(data ?: mutableListOf())
                        }
                    }
                })
        } else {
            adapter.resetData()
        }
    }

    private fun loadMore() {
        if (!isLoading && hasMore) {
            // page is advanced before the request and rolled back in onError on failure.
            // searchKeyword is the last submitted query, so paging continues that search even if
            // the field was edited since.
            page++
            getSearchData(searchKeyword)
        }
    }

    companion object {
        private const val TAG = "DjxSearch"
        private const val VIDEO_CONFIG = "Video_Config"
        /**
         * The config travels as a serializable fragment argument, which onCreateView reads back.
         */
        fun create(config: VideoConfig): DjxSearchDialog {
            val dialog = DjxSearchDialog()
            val args = Bundle()
            args.putSerializable(VIDEO_CONFIG, config)
            dialog.arguments = args
            return dialog
        }
    }


    // 广告加载结果
    fun setAdCallBack(adCallBack: (Int, AdCallBackListener) -> Unit) {
        this.adCallBack = adCallBack
    }

    /**
     * Stores the callback that onDismiss invokes after hiding the keyboard.
     */
    fun setOnDismissListener(listener: () -> Unit) {
        this.onDismissCallback = listener
    }
}
