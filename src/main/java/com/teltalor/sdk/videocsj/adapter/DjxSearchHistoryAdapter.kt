/*
 * Shows search history strings, each with a delete icon whose visibility comes from one flag
 * shared by all rows. Tapping a row and tapping its delete icon pass that row's string to two
 * separate listeners. The adapter never removes an entry itself, so a deletion shows only after
 * the caller passes a new list to setNewData.
 */
package com.teltalor.sdk.videocsj.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.teltalor.sdk.R

/**
 * 搜索历史记录适配器
 */
class DjxSearchHistoryAdapter : RecyclerView.Adapter<DjxSearchHistoryAdapter.HistoryViewHolder>() {

    private val dataList = mutableListOf<String>()
    private var onItemClickListener: ((String) -> Unit)? = null
    private var onDeleteClickListener: ((String) -> Unit)? = null
    /**
     * Applies to every row at once; there is no per-row delete state.
     */
    private var showDelete = false

    /**
     * 设置数据
     */
    fun setNewData(list: List<String>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 设置是否显示删除按钮
     */
    fun setShowDelete(show: Boolean) {
        this.showDelete = show
        // Every row must rebind, because each row's delete icon reads this shared flag.
        notifyDataSetChanged()
    }

    /**
     * 获取项数
     */
    override fun getItemCount(): Int = dataList.size

    /**
     * ViewHolder
     */
    inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvHistory: TextView = itemView.findViewById(R.id.item_history)
        private val ivDelete: ImageView = itemView.findViewById(R.id.item_history_delete)

        init {
            itemView.setOnClickListener {
                val pos = adapterPosition
                // The bounds check stops a stale position from indexing past the list after it was
                // replaced with a shorter one.
                if (pos != RecyclerView.NO_POSITION && pos < dataList.size) {
                    onItemClickListener?.invoke(dataList[pos])
                }
            }

            // The icon has its own listener, so a tap on it goes to the delete listener and not to
            // the row listener.
            ivDelete.setOnClickListener {
                val pos = adapterPosition
                if (pos != RecyclerView.NO_POSITION && pos < dataList.size) {
                    onDeleteClickListener?.invoke(dataList[pos])
                }
            }
        }

        fun bind(item: String) {
            tvHistory.text = item
            // The icon visibility is set on every bind, so recycled rows follow the current flag.
            ivDelete.visibility = if (showDelete) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.tosin_item_search_history, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    fun setOnItemClickListener(listener: (String) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnDeleteClickListener(listener: (String) -> Unit) {
        onDeleteClickListener = listener
    }
}
