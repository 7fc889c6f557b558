/*
 * Shows a list of category tabs whose colour, boldness, text size and icon all depend on each
 * item's isSelect flag. setNewData replaces the whole list and rebinds every row. The style
 * setters only store values, so they take effect the next time rows are bound. A click reports the
 * position and item to the listener, but the adapter never changes isSelect itself; the caller
 * must update the items and pass them in again.
 */
package com.teltalor.sdk.videocsj.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.teltalor.sdk.R
import com.teltalor.sdk.videocsj.bean.DjxCategoryData
import com.teltalor.sdk.videocsj.utils.TosinSpanny
import unnamed.JsonLogger

class DjxCategoryAdapter : RecyclerView.Adapter<DjxCategoryAdapter.ViewHolder>() {
    private var onItemClickListener: ((Int, DjxCategoryData) -> Unit)? = null
    private val dataList = mutableListOf<DjxCategoryData>()
    /**
     * Colour resource ids, not colour values, resolved in bind through ContextCompat.getColor;
     * both default to black.
     */
    private var _selectTextColor  = R.color.black
    private var _unselectTextColor = R.color.black
    /**
     * Sizes in dp, turned into pixels with JsonLogger.dpToPx at bind time.
     */
    private var _selectTextSize: Float  = 20f
    private var _unSelectTextSize: Float  = 16f
    /**
     * Width in dp given to the end line; there is no setter, so it stays 18 dp.
     */
    private var _startWidth: Float  = 18f
    fun setNewData(list: List<DjxCategoryData>) {
        // Copies the items into the adapter's own list, so later changes to the caller's list are
        // not seen until this is called again.
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (position: Int, item: DjxCategoryData) -> Unit) {
        this.onItemClickListener = listener
    }
    fun setSelectTextColor(color: Int) {
        this._selectTextColor = color
    }
    fun setSelectTextSize(size: Float) {
        this._selectTextSize = size
    }
    fun setUnSelectTextColor( color: Int) {
        this._unselectTextColor = color
    }
    fun setUnSelectTextSize(size: Float) {
        this._unSelectTextSize = size
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.tosin_item_djx_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position], position, dataList.size)
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Inner so the click handler can read dataList and onItemClickListener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val startLine = itemView.findViewById<View>(R.id.start_line)
        private val endLine = itemView.findViewById<View>(R.id.end_line)
        private val tabText = itemView.findViewById<TextView>(R.id.tv_tab)
        private val ivTab = itemView.findViewById<ImageView>(R.id.iv_tab)
        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION while a row is being removed or laid out; the
                // check keeps dataList from being indexed with it.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener?.invoke(position, dataList[position])
                }
            }
        }
        fun bind(item: DjxCategoryData, position: Int, size: Int) {
            val layoutParams = endLine.layoutParams
            layoutParams.width = JsonLogger.dpToPx(itemView.context, _startWidth)
            endLine.layoutParams = layoutParams
            // The start line shows only before the first tab and the end line only after the last;
            // with one item, both show.
            startLine.visibility = if (position == 0) View.VISIBLE else View.GONE
            endLine.visibility = if (position == size - 1) View.VISIBLE else View.GONE
            val color: Int

            // A null isSelect is treated as unselected here and in every check below.
            if (item.isSelect == true) {
                color = ContextCompat.getColor(
                    itemView.context,
                    _selectTextColor
                )
            } else {
                color = ContextCompat.getColor(
                    itemView.context,
                    _unselectTextColor
                )
            }
            val fontColorSpan = ForegroundColorSpan(
                color
            )
            val styleSpan: StyleSpan = StyleSpan(
                if (item.isSelect == true) Typeface.BOLD else Typeface.NORMAL
            )
            // AbsoluteSizeSpan with an int takes pixels, so a selected tab gets dpToPx of 20 dp
            // and an unselected one dpToPx of 16 dp.
            val textSize: Int = if (item.isSelect == true) JsonLogger.dpToPx(
                itemView.context,
                _selectTextSize
            ) else JsonLogger.dpToPx(
                itemView.context,
                _unSelectTextSize
            )
            val sizeSpanny: AbsoluteSizeSpan = AbsoluteSizeSpan(textSize)
            val tosinSpanny = TosinSpanny()
                .append(
                    item.tabTitle ?: "",
                    fontColorSpan,
                    styleSpan,
                    sizeSpanny
                )
            tabText.text = tosinSpanny
            tabText.isSelected = item.isSelect ?: false

            val shouldShowSelectIcon: Boolean = item.isSelect ?: false
            if (shouldShowSelectIcon) {
                ivTab.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so tabs do not shift in size
                // when the selection changes.
                ivTab.visibility = View.INVISIBLE
            }

        }
    }
}
