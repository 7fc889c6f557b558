/*
 * Lays out RecyclerView items from left to right and starts a new row when the next item would
 * pass the right padding. Each row is as tall as its tallest item. Every layout pass places all
 * items at once, whether or not they are on screen.
 */
package com.teltalor.sdk.videocsj.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** 流式排布：子项从左到右排，排不下换行。 */
class FlowLayoutManager : RecyclerView.LayoutManager() {
    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled() = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Moves every child into scrap first, so the loop can take each one back from the recycler
        // without adding duplicates.
        detachAndScrapAttachedViews(recycler)
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until itemCount) {
            val view = recycler.getViewForPosition(i)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val w = getDecoratedMeasuredWidth(view)
            val h = getDecoratedMeasuredHeight(view)
            // Wraps only when the item would overflow and the row already holds something, so an
            // item wider than the whole row sits at the row start instead of leaving an empty row
            // above it. E.g. width 300, padding 10, x=250, w=60: 310 > 290, so x goes back to 10
            // and y grows by the row height.
            if (x + w > width - paddingRight && x > paddingLeft) {
                x = paddingLeft
                y += lineHeight
                lineHeight = 0
            }
            layoutDecorated(view, x, y, x + w, y + h)
            x += w
            lineHeight = maxOf(lineHeight, h)
        }
    }
}
