/*
 * Shows a list of dramas in a RecyclerView followed by one extra footer row that reports loading
 * or the end of the data. Callers replace the list with setNewData or append pages with addData,
 * while setHasMore and setLoadMoreEnabled drive the footer's text, spinner and visibility.
 * resetData empties the list and hides the footer until setNewData or setLoadMoreEnabled(true)
 * turns it back on. The footer always sits at position dataList.size, so every lower position maps
 * straight into dataList. Item taps pass the drama to the item listener, and footer taps call the
 * load-more listener only while both footer flags are true.
 */
package com.teltalor.sdk.videocsj.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bytedance.sdk.djx.model.DJXDrama
import com.google.gson.Gson
import com.teltalor.sdk.R

import unnamed.JsonLogger

/**
 * 分类短剧列表项适配器
 * 末尾带加载更多项
 */
class DjxCategoryItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds only the dramas; the footer row is never stored here, which is why counts and
     * positions add or compare against its size.
     */
    private val dataList = mutableListOf<DJXDrama>()
    private var onItemClickListener: ((DJXDrama) -> Unit)? = null
    private var onLoadMoreListener: (() -> Unit)? = null
    /**
     * True shows the spinner with loading text; false shows the end-of-list text and makes footer
     * taps do nothing.
     */
    private var hasMore = true         // 是否有更多数据
    /**
     * False hides the footer view and blocks footer taps, even when hasMore is true.
     */
    private var loadMoreEnabled = true // 是否允许加载更多

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_LOAD_MORE = 1
    }

    /**
     * 设置数据
     */
    fun setNewData(list: List<DJXDrama>) {
        // Turns the footer back on, since resetData turns it off.
        loadMoreEnabled = true
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 追加数据
     */
    fun addData(list: List<DJXDrama>) {
        val start = dataList.size
        dataList.addAll(list)
        // Inserting at the old size puts the new rows before the footer. For example, 10 items
        // plus 5 inserts rows 10 to 14 and moves the footer from 10 to 15.
        notifyItemRangeInserted(start, list.size)
    }

    /**
     * 设置是否有更多数据
     */
    fun setHasMore(has: Boolean) {
        hasMore = has
        // Rebinds only the footer, because its position equals the current list size; call it
        // after addData so that index points at the moved footer.
        notifyItemChanged(dataList.size) // 更新最后一项
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
        // A full rebind is used although only the footer row depends on this flag.
        notifyDataSetChanged()
    }

    fun resetData() {
        // Clearing the flag first makes the empty list draw with the footer hidden rather than an
        // empty loading row.
        loadMoreEnabled = false
        dataList.clear()
        notifyDataSetChanged()
    }
    /**
     * 获取项数
     */
    override fun getItemCount(): Int = dataList.size + 1 // +1 是 Load More 项

    override fun getItemViewType(position: Int): Int {
        // With 3 dramas, positions 0 to 2 are items and 3 is the footer; with an empty list,
        // position 0 is the footer.
        return if (position == dataList.size) TYPE_LOAD_MORE else TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_LOAD_MORE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.tosin_item_load_more, parent, false)
            LoadMoreViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.tosin_item_djx, parent, false)
            ItemViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> holder.bind(dataList[position],position)
            is LoadMoreViewHolder -> holder.bind(hasMore,loadMoreEnabled)
        }
    }

    /**
     * 普通项 ViewHolder
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivPlaylet: ImageView = itemView.findViewById(R.id.iv_playlet)
        private val tvPlayletName : TextView= itemView.findViewById(R.id.tv_playlet_name)
        private val tvComplete: TextView = itemView.findViewById(R.id.tv_complete)
        private val tvVideoNum: TextView = itemView.findViewById(R.id.tv_videoNum)
        init {
            itemView.setOnClickListener {
                val pos = adapterPosition
                // The bounds check stops a stale position from indexing past the list after it was
                // cleared or shortened.
                if (pos != RecyclerView.NO_POSITION && pos < dataList.size) {
                    onItemClickListener?.invoke(dataList[pos])
                }
            }
        }

        fun bind(item: DJXDrama,position: Int) {
            // Each bind serializes the whole drama with a new Gson and logs it, so this runs again
            // every time a recycled row is rebound.
            val json = Gson().toJson(item)
            JsonLogger.log(json)
            // Glide replaces any earlier request on this ImageView, so a recycled row does not
            // show the previous cover; the placeholder also covers failed loads.
            Glide.with(itemView.context)
                .load(item.coverImage)
                .placeholder(R.drawable.image_placeholder_cover)
                .error(R.drawable.image_placeholder_cover)
                .dontAnimate()
                .into(ivPlaylet)
            tvPlayletName.text = item.title
            // For example, a total of 24 shows 全剧24集.
            tvVideoNum.text = "全剧${item.total}集"
            // Status 0 shows the tvComplete label and any other value hides it; both branches set
            // visibility so a recycled row never keeps the old state.
            if(item.status==0) {
                tvComplete.visibility = View.VISIBLE
            } else {
                tvComplete.visibility = View.GONE }
        }
    }

    /**
     * 加载更多项 ViewHolder
     */
    inner class LoadMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvLoadMore: TextView = itemView.findViewById(R.id.tv_load_more)
        private val pbLoadMore: ProgressBar = itemView.findViewById(R.id.pb_load_more)
        init {
            itemView.setOnClickListener {
                // Reads the adapter's fields at tap time, not the values last passed to bind.
                if (loadMoreEnabled && hasMore) onLoadMoreListener?.invoke()
            }
        }

        fun bind(hasMore: Boolean,loadMoreEnabled: Boolean) {
            if(loadMoreEnabled) {
                itemView.visibility = View.VISIBLE
            } else {
                // GONE only hides the view; the row still counts in getItemCount.
                itemView.visibility = View.GONE
            }
            if (hasMore) {
                pbLoadMore.visibility = View.VISIBLE
                tvLoadMore.text = "加载中..."
            } else {
                pbLoadMore.visibility = View.GONE
                tvLoadMore.text = "没有更多了"
            }
        }
    }

    fun setOnItemClickListener(listener: (DJXDrama) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnLoadMoreListener(listener: () -> Unit) {
        onLoadMoreListener = listener
    }
}
