/*
 * Lists episode range segments as text labels, with the selected segment in dark text and the
 * others in grey. The selection comes only from each DramaEpisodeDivide's selected field, and the
 * adapter never changes it. Taps report the adapter position, so moving the highlight means
 * updating those items and rebinding, for example through setNewData.
 */
package com.teltalor.sdk.videocsj.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.teltalor.sdk.R
import com.teltalor.sdk.videocsj.bean.DramaEpisodeDivide

/**
 * 剧集分段列表适配器
 */
class DjxEpisodeDivideAdapter : RecyclerView.Adapter<DjxEpisodeDivideAdapter.ViewHolder>() {
    private val dataList = mutableListOf<DramaEpisodeDivide>()

    /**
     * Returns the backing list itself, so later setNewData calls clear and refill the same
     * instance.
     */
    fun getData(): List<DramaEpisodeDivide> = dataList

    fun setNewData(list: List<DramaEpisodeDivide>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored until then.
     */
    private var onItemClickListener: ((Int) -> Unit)? = null
    // 显示选集弹框的RecyclerView的ViewHolder
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val text = itemView.findViewById<TextView>(R.id.item_drama_dialog_divide_text)
        init {
            itemView.setOnClickListener {
                val pos = adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    // Only the position is reported; the segment is read from getData at that
                    // index.
                    onItemClickListener?.invoke(pos)
                }
            }
        }

        fun bind(item: DramaEpisodeDivide) {
            text.text = item.text
            // Both colours are set on every bind, so a recycled label never keeps the previous
            // row's colour.
            text.setTextColor(if (item.selected) Color.parseColor("#404040") else Color.parseColor("#BDBDBD"))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.tosin_item_drama_divide, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClickListener = listener
    }
}
