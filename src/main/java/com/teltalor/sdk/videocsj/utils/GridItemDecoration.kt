/*
 * Item offsets for an even grid: no outer margin, spacing between columns, and spacing above every
 * row except the first.
 */
package com.teltalor.sdk.videocsj.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** 网格等间距：[span] 列，列间与行间都隔 [spacing] px。 */
class GridItemDecoration(private val span: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        // For example, span 3 and spacing 30 give column 0 left 0 and right 20, column 1 10 and
        // 10, and column 2 20 and 0, so every gap is 30.
        val column = position % span
        outRect.left = column * spacing / span
        outRect.right = spacing - (column + 1) * spacing / span
        if (position >= span) outRect.top = spacing
    }
}
