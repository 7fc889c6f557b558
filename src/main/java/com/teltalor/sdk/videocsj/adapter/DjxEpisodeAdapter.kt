/*
 * Shows one cell per episode, with its number, a lock icon for locked episodes, and a playing icon
 * and highlighted background for the playing one. The playing mark comes from comparing
 * playingPosition with each item's index field, not with its adapter position. setPlaying only
 * stores the value, so cells change only after the caller triggers a rebind. Taps report the
 * adapter position, which the caller can resolve through getData.
 */
package com.teltalor.sdk.videocsj.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.sdk.djx.model.DJXEpisodeStatus
import com.teltalor.sdk.R

class DjxEpisodeAdapter : RecyclerView.Adapter<DjxEpisodeAdapter.ViewHolder>() {
    private val dataList = mutableListOf<DJXEpisodeStatus>()

    private var onItemClickListener: ((Int) -> Unit)? = null
    /**
     * A value of -1 marks no episode as playing, as long as no item has index -1.
     */
    private var playingPosition = -1

    /**
     * Returns the adapter's own backing list, so setNewData clears and refills what an earlier
     * caller holds.
     */
    fun getData(): List<DJXEpisodeStatus> = dataList

    fun setNewData(list: List<DJXEpisodeStatus>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun setPlaying(position: Int) {
        // There is no notify here, so visible cells keep their old highlight until something
        // rebinds them.
        playingPosition = position
    }

    override fun getItemCount(): Int = dataList.size
    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClickListener = listener
    }

    // 剧集项的ViewHolder
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivPlaying = itemView.findViewById<ImageView>(R.id.iv_playing)
        private val ivLock = itemView.findViewById<ImageView>(R.id.iv_lock)
        private val tvEpisode = itemView.findViewById<TextView>(R.id.item_drama_episode)
        init {
            itemView.setOnClickListener {
                val pos = adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    // This is the list position, not the episode index passed to bind.
                    onItemClickListener?.invoke(pos)
                }
            }
        }

        fun bind(item: DJXEpisodeStatus, playingPosition: Int) {
            // Matching is by episode index. For example, with indices starting at 1 and
            // playingPosition 3, the cell at adapter position 2 is marked.
            if (playingPosition == item.index) {
                ivPlaying.visibility = View.VISIBLE
            } else {
                ivPlaying.visibility = View.GONE
            }
            if (item.isLocked) {
                ivLock.visibility = View.VISIBLE
            } else {
                ivLock.visibility = View.GONE
            }
            tvEpisode.text = item.index.toString()
            // Uses the same index test as the playing icon, so the icon and the highlighted
            // background always change together.
            tvEpisode.setBackgroundResource(if (item.index == playingPosition) R.drawable.solid_corner8_ffeaed else R.drawable.solid_corner8_f8fbff)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.tosin_item_drama_episode, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position],playingPosition)
    }

}
